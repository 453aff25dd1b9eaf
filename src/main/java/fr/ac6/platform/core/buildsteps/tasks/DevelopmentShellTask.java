/*
 * Defines a shell task that runs shell.sh to launch a new shell instance for the package. The
 * constants give its default name, description and script, and every constructor also marks it to
 * always run by default, as the clean task does.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

/**
 * Development shell task.
 *
 */
public class DevelopmentShellTask extends AbstractShellTask
{

	// Constants
	public static final String SUPER_ID = "fr.ac6.platform.default.task.develShellTask";
	public static final String TASK_NAME = "Development shell";
	public static final String TASK_DESCRIPTION = "Launch a new shell instance";
	public static final String TASK_SCRIPT = "shell.sh";

	// Constructors
	public DevelopmentShellTask()
	{
		super();
		this.setName(TASK_NAME);
		this.setDescription(TASK_DESCRIPTION);
		this.setScriptName(TASK_SCRIPT);
		// Every constructor ends with this call, so instances built any of the three ways share
		// the always-run default.
		this.setDefaultAlwaysRun();
	}

	public DevelopmentShellTask(IPlatformPackage pkg)
	{
		super(TASK_NAME, pkg);
		this.setDescription(TASK_DESCRIPTION);
		this.setScriptName(TASK_SCRIPT);
		this.setDefaultAlwaysRun();
	}

	public DevelopmentShellTask(String name, IPlatformPackage pkg)
	{
		super(name, pkg);
		this.setDescription(TASK_DESCRIPTION);
		this.setScriptName(TASK_SCRIPT);
		this.setDefaultAlwaysRun();
	}

	// Mutators
	@Override
	public String getClassId() {
		return SUPER_ID;
	}

}
