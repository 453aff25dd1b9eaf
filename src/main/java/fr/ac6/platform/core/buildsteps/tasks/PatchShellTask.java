/*
 * A patch step that runs patch.sh and exports the package's patches folder to the script as
 * PATCHES_LOC. It appends each patch file's hash to the tag params, so adding, removing or editing
 * a .patch file changes the params string the tag compares.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.utils.SHA1Utils;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class PatchShellTask extends AbstractShellTask implements IPatchTask {

	public final static String SUPER_ID = "fr.ac6.platform.default.task.patchTask";
	public static final String PARAM_PATCHES_LOC = "PATCHES_LOC";

	public PatchShellTask() {
		super();
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPT);
	}

	public PatchShellTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPT);
	}

	@Override
	public Map<String, String> getTaskEnvp() {
		Map<String, String> mapEnvp = super.getTaskEnvp();
		mapEnvp.put(PARAM_PATCHES_LOC, getPackage().getPatchesFolder(getPlatform()).getAbsolutePath());
		return mapEnvp;
	}

	@Override
	protected String getParams() {

		StringBuilder builder;
		// Keying the map on file name sorts the lines by name, so the string does not depend on
		// the order getPatches returns. If two files share a name, only the last one is kept.
		TreeMap<String, File> mapFile = new TreeMap<String, File>();
		// Include patches params manually
		for (File file : getPackage().getPatches(getPlatform())) {
			if (file.isFile() && file.getName().endsWith(".patch"))
				mapFile.put(file.getName(), file);
		}

		// With no .patch files, the params are exactly the superclass's and no file lines are
		// added.
		if (mapFile.size() == 0)
			return super.getParams();
		else {
			builder = new StringBuilder();
			for (String filename : mapFile.keySet()) {
				builder.append("file=");
				builder.append(filename);
				builder.append(':');
				builder.append(SHA1Utils.hash(mapFile.get(filename)));
				builder.append('\n');
			}

			// For example, a.patch and b.patch append "file=a.patch:<sha1>" and then
			// "file=b.patch:<sha1>", each ending in a newline.
			return super.getParams() + builder.toString();
		}
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

}
