/*
 * Holds the name, description and default script for sysroot cleaning steps.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface ICleanSysrootTask extends ITask {

	String TASK_NAME = "Clean sysroot";
	String TASK_DESCRIPTION = "Clean package items installed into sysroot";
	String DEFAULT_SCRIPTNAME = "clean_sysroot.sh";

}
