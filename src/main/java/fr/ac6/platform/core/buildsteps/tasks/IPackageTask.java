/*
 * Holds the name, description and default script that PackageTask uses.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface IPackageTask extends ITask {

	String TASK_NAME = "Package";
	String TASK_DESCRIPTION = "Package the project";
	String PACKAGE_DEFAULT_SCRIPTNAME = "package.sh";

}
