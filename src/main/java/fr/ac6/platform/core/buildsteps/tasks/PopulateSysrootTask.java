/*
 * A shell step that runs populate_sysroot.sh and keeps its tag in the platform's native sysroot or
 * target sysroot, chosen by whether the package is native.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;

public class PopulateSysrootTask extends AbstractShellTask implements IPopulateSysrootTask {

	public static final String SUPER_ID = "fr.ac6.platform.default.task.populateSysrootTask";

	public PopulateSysrootTask() {
		super();
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
		setScriptName(POPULATE_SYSROOT_DEFAULT_SCRIPTNAME);
	}

	public PopulateSysrootTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(POPULATE_SYSROOT_DEFAULT_SCRIPTNAME);
	}

	public PopulateSysrootTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(POPULATE_SYSROOT_DEFAULT_SCRIPTNAME);
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	public File getTagParentFolder() {
		// With no package there is no sysroot to choose, so null is returned, and callers of
		// getTagParentFolder must allow for null.
		if (getPackage() != null) {
			if (getPackage().isNative())
				return new File(getPlatform().getNativeSysrootIFolder().getLocationURI());
			else
				return new File(getPlatform().getTargetSysrootIFolder().getLocationURI());
		}
		return null;
	}

}
