/*
 * Holds the display name and description shared by build steps.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface IBuildTask extends ITask {

	String TASK_NAME = "Build";
	String TASK_DESCRIPTION = "Build the package source";

}
