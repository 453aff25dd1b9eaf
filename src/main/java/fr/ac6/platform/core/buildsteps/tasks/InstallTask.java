/*
 * A shell install step that runs install.sh under fakeroot in write mode. All three constructors
 * set these the same way. Its tag is kept in an _install folder of the source's Eclipse project.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class InstallTask extends AbstractShellTask implements IInstallTask {

	public static final String SUPER_ID = "fr.ac6.platform.default.task.installTask";

	public InstallTask() {
		super();
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPTNAME);
		setFakeroot(true);
		setFakerootMode(FAKEROOT_MODE_WRITE);
	}

	public InstallTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPTNAME);
		setFakeroot(true);
		setFakerootMode(FAKEROOT_MODE_WRITE);
	}

	public InstallTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPTNAME);
		setFakeroot(true);
		setFakerootMode(FAKEROOT_MODE_WRITE);
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	public File getTagParentFolder() {
		IProject proj = getSource().getIProject();
		// When the project does not exist, the path is built from the workspace root location plus
		// the folder's workspace path. For example, root /ws and project P give /ws/P/_install.
		// Otherwise the project's own location is used, which need not lie under the root.
		if (!proj.exists()) {
			IFolder folder = proj.getFolder("_install");
			IPath path = folder.getFullPath();
			String loc = path.toOSString();
			File workspaceFolder = new File(proj.getWorkspace().getRoot().getLocationURI());
			return new File(workspaceFolder, loc);
		} else {
			return new File(proj.getLocation().toOSString(), "_install");
		}

	}

}
