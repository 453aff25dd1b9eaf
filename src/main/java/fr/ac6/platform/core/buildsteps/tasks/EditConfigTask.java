/*
 * A shell step, built on DevelopmentShellTask, that runs edit_config.sh to edit package
 * configuration. Each constructor sets the same description and script. Only the no-argument one
 * sets the name, because the other two pass a name to the superclass.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

public class EditConfigTask extends DevelopmentShellTask {

	public static final String SUPER_ID = "fr.ac6.platform.default.task.editConfigTask";
	public static final String TASK_NAME = "Edit config";
	public static final String TASK_DESCRIPTION = "Edit the packages configuration";
	public static final String TASK_SCRIPT = "edit_config.sh";

	public EditConfigTask() {
		super();
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPT);
	}

	public EditConfigTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPT);
	}

	public EditConfigTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPT);
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}
}
