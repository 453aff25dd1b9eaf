/*
 * Holds the name, description and default script that PopulateSysrootTask uses.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface IPopulateSysrootTask extends ITask {
	String TASK_NAME = "Populate sysroot";
	String TASK_DESCRIPTION = "Populating the sysroot";
	String POPULATE_SYSROOT_DEFAULT_SCRIPTNAME = "populate_sysroot.sh";
}
