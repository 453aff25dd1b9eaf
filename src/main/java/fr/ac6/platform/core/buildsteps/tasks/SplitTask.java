package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Task to split a package into development, debug, doc subentity.
 *
 */
public class SplitTask extends AbstractShellTask implements ISplitTask {
	public static final String SUPER_ID = "fr.ac6.platform.default.task.splitTask";

	public SplitTask() {
		super();
		setName("Split");
		setDescription("Split the generated files into development, debug, docs subentity");
		setScriptName("split.sh");
		setFakeroot(true);
		setFakerootMode("r");
	}

	public SplitTask(IPlatformPackage pkg) {
		super("Split", pkg);
		setDescription("Split the generated files into development, debug, docs subentity");
		setScriptName("split.sh");
		setFakeroot(true);
		setFakerootMode("r");
	}

	public SplitTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription("Split the generated files into development, debug, docs subentity");
		setScriptName("split.sh");
		setFakeroot(true);
		setFakerootMode("r");
	}

	@Override
	/**
	 * Return the classId
	 *
	 * @return SplitTask.SUPER_ID
	 */
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	/**
	 * Get the tag back up parent folder
	 * The platform feeds folder as tag backup parent folder
	 *
	 * In case the feeds folder does not exists, it is created
	 *
	 * @return the tag backup parent folder
	 */
	public File getTagParentFolder() {
		File feedsFolder = new File(getPlatform().getIProject().getFolder("feeds").getLocationURI());
		if (!feedsFolder.exists())
			feedsFolder.mkdirs();

		return feedsFolder;
	}

	@Override
	protected String getParams() {
		String parentParams = super.getParams();

		String splitParams = "";
		Map<String, String> mapEnvp = new TreeMap<>(getPackageEnvp());

		for (String key : mapEnvp.keySet()) {
			// Get all the envp begining by pattern_
			if (key.startsWith("pattern_")) {
				splitParams += key + "=" + mapEnvp.get(key) + "\n";
			}
		}

		return parentParams + splitParams;
	}

}
