/*
 * Defines the build step of a package as a label task. Each constructor sets the same description,
 * the no-argument one also sets the name, and getClassId reports one fixed identifier.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

/**
 * Build task.
 *
 */
public class BuildLabelTask extends AbstractLabelTask implements IBuildTask
{

	// Constants
	public static final String SUPER_ID = "fr.ac6.platform.label.task.buildTask";

	// Constructors
	public BuildLabelTask()
	{
		super();
		this.setName("Build");
		this.setDescription("Build the package source");
	}

	public BuildLabelTask(IPlatformPackage pkg)
	{
		super("Build", pkg);
		this.setDescription("Build the package source");
	}

	public BuildLabelTask(String name, IPlatformPackage pkg)
	{
		super(name, pkg);
		this.setDescription("Build the package source");
	}

	// Mutators
	@Override
	public String getClassId() {
		// Returns the shared constant, so every instance reports the same identifier whatever its
		// name.
		return SUPER_ID;
	}

}
