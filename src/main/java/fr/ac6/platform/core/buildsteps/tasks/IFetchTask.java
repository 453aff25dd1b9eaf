/*
 * Holds the name, description and script that FetchShellTask uses.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface IFetchTask extends ITask {

	String TASK_NAME = "Fetch";
	String TASK_DESCRIPTION = "Fetch the package source";
	String TASK_SCRIPT = "fetch.sh";

}
