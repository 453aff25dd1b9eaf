/*
 * Holds the name, description and default script for configure steps.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface IConfigureTask extends ITask {

	String TASK_NAME = "Configure";
	String TASK_DESCRIPTION = "Configure the project";
	String CONFIGURE_DEFAULT_SCRIPTNAME = "configure.sh";

}
