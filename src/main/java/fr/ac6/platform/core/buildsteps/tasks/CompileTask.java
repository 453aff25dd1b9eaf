/*
 * Defines the compile step as a shell task that runs compile.sh. The constants supply the default
 * name, description and script, so all three constructors configure it the same way, except that
 * one takes a caller-chosen name.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

/**
 * Compile task.
 *
 */
public class CompileTask extends AbstractShellTask implements ICompileTask
{

	// Constants
	public static final String SUPER_ID = "fr.ac6.platform.default.task.compileTask";
	public static final String TASK_NAME = "Compile";
	public static final String TASK_DESCRIPTION = "Compile the packages";
	public static final String TASK_SCRIPT = "compile.sh";

	// Constructors
	public CompileTask()
	{
		super();
		this.setName(TASK_NAME);
		this.setDescription(TASK_DESCRIPTION);
		this.setScriptName(TASK_SCRIPT);
	}

	public CompileTask(IPlatformPackage pkg)
	{
		super(TASK_NAME, pkg);
		this.setDescription(TASK_DESCRIPTION);
		this.setScriptName(TASK_SCRIPT);
	}

	public CompileTask(String name, IPlatformPackage pkg)
	{
		super(name, pkg);
		this.setDescription(TASK_DESCRIPTION);
		this.setScriptName(TASK_SCRIPT);
	}

	// Mutators
	@Override
	public String getClassId() {
		// Returns the shared constant, so every instance reports the same identifier whatever name
		// it was given.
		return SUPER_ID;
	}

}
