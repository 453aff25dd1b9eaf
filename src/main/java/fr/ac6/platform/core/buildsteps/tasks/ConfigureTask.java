/*
 * Defines the configure step as a shell task running configure.sh, with the same description and
 * script set by every constructor. It also reports two extra variable names on top of what its
 * superclass provides.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.TreeSet;

/**
 * Configure task.
 *
 */
public class ConfigureTask extends AbstractShellTask implements IConfigureTask
{

	// Constants
	public static final String SUPER_ID = "fr.ac6.platform.default.task.configureTask";

	// Constructors
	public ConfigureTask()
	{
		super();
		this.setName("Configure");
		this.setDescription("Configure the project");
		this.setScriptName("configure.sh");
	}

	public ConfigureTask(IPlatformPackage pkg)
	{
		super("Configure", pkg);
		this.setDescription("Configure the project");
		this.setScriptName("configure.sh");
	}

	public ConfigureTask(String name, IPlatformPackage pkg)
	{
		super(name, pkg);
		this.setDescription("Configure the project");
		this.setScriptName("configure.sh");
	}

	// Mutators
	@Override
	public TreeSet<String> getExtraVariables()
	{
		// A new set is built on each call, so changes a caller makes to it do not carry over to
		// later calls. TreeSet keeps natural String order, which puts uppercase before lowercase,
		// so BUILD_IN_SOURCE_TREE comes before configure_other_flags.
		TreeSet<String> variables = new TreeSet<String>();
		variables.add("configure_other_flags");
		variables.add("BUILD_IN_SOURCE_TREE");

		return variables;
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

}
