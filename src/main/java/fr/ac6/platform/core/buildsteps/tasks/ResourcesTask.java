/*
 * Copies a package's platform-specific resource files into its existing Eclipse project, closing
 * an open project during the copy and reopening it afterwards, even when the copy throws. Its
 * parameter string extends the inherited one with each resource's name and SHA-1 hash, so changing
 * a resource file changes the parameters.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.utils.ResourcesUtils;
import fr.ac6.utils.SHA1Utils;

import java.io.File;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ResourcesTask extends AbstractInternalTask implements IResourcesTask {

	public static final String SUPER_ID = "fr.ac6.platform.default.task.resourcesTask";

	public ResourcesTask() {
		super();
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
	}

	public ResourcesTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);
		setDescription(TASK_DESCRIPTION);
	}

	public ResourcesTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription(TASK_DESCRIPTION);
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	protected String getParams() {

		StringBuilder builder;
		// Keyed by file name so entries come out sorted and the string is the same across runs;
		// two files with the same name keep only the last one.
		TreeMap<String, File> mapFile = new TreeMap<String, File>();
		// Include resources params manually
		for (File file : getPackage().getResources(getPlatform())) {
			if (file.isFile())
				mapFile.put(file.getName(), file);
		}

		// Without regular resource files the inherited parameters are returned unchanged; with
		// b.txt and a.txt it appends file=a.txt:<hash> then file=b.txt:<hash>, each on its own
		// line.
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

			return super.getParams() + builder.toString();
		}
	}

	@Override
	public int execute(String[] envp, IProgressMonitor monitor) {
		// check if there are any resources:
		if (getPackage().getResources(getPlatform()).length == 0)
			return 0;
		// the project must exist
		if (!getPackage().getIProject().exists())
			return EXECUTION_FAIL;

		// Remembers whether the project was open so that only a project this method closed is
		// reopened, both after the copy and on failure.
		boolean toClose = false;
		try {
			// close an open project during the copy, then re-open it
			if (getPackage().getIProject().isOpen())
				toClose = true;
			if (toClose)
				getPackage().getIProject().close(monitor);

			ResourcesUtils.copyResourcesToProject(getPlatform(), getPackage(), monitor);

			if (toClose)
				getPackage().getIProject().open(monitor);
		} catch (CoreException e) {
			e.printStackTrace();
			if (toClose) {
				try {
					getPackage().getIProject().open(monitor);
				} catch (CoreException e2) {
					e2.printStackTrace();
				}
			}
			return EXECUTION_FAIL;
		}

		return EXECUTION_DONE;
	}

}
