/*
 * A shell packaging step that runs package.sh in temporary fakeroot mode and keeps its tag in the
 * platform project's feeds folder. Unlike InstallTask, its constructors set the mode but never
 * call setFakeroot.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;

public class PackageTask extends AbstractShellTask implements IPackageTask {

	public static final String SUPER_ID = "fr.ac6.platform.default.task.packageTask";

	public PackageTask() {
		super();
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
		setScriptName(PACKAGE_DEFAULT_SCRIPTNAME);
		setFakerootMode(FAKEROOT_MODE_TEMPORARY);
	}

	public PackageTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(PACKAGE_DEFAULT_SCRIPTNAME);
		setFakerootMode(FAKEROOT_MODE_TEMPORARY);
	}

	public PackageTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(PACKAGE_DEFAULT_SCRIPTNAME);
		setFakerootMode(FAKEROOT_MODE_TEMPORARY);
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	public File getTagParentFolder() {
		// Uses the feeds folder of the platform project, not the source package's project.
		return new File(getPlatform().getIProject().getFolder("feeds").getLocationURI());
	}

}
