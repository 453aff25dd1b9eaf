/*
 * Holds the name, description and script for steps importing sources.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface IImportTask extends ITask {

	String TASK_NAME = "Import";
	String TASK_DESCRIPTION = "Import the package source into Eclipse project";
	String TASK_SCRIPT = "import.sh";

}
