/*
 * Holds the name, description and script that InstallTask uses.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface IInstallTask extends ITask {

	String TASK_NAME = "Install";
	String TASK_DESCRIPTION = "Install the packages";
	String TASK_SCRIPTNAME = "install.sh";

}
