/*
 * Holds the display name and description shared by clean steps.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface ICleanTask extends ITask {

	String TASK_NAME = "Clean";
	String TASK_DESCRIPTION = "Clean the package";

}
