/*
 * Holds the name, description and script that PatchShellTask uses.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface IPatchTask extends ITask {

	String TASK_NAME = "Apply Patches";
	String TASK_DESCRIPTION = "Patch the project sources";
	String TASK_SCRIPT = "patch.sh";

}
