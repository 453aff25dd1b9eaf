/*
 * Holds the display name and description for resource-copying steps.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface IResourcesTask extends ITask {

	String TASK_NAME = "Copy Resources";
	String TASK_DESCRIPTION = "Copy the resources into the project directory";

}
