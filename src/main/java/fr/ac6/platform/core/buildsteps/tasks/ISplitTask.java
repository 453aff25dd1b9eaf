/*
 * Holds the name, description and script for steps splitting generated files.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface ISplitTask extends ITask {

	String TASK_NAME = "Split";
	String TASK_DESCRIPTION = "Split the generated files into development, debug, docs subentity";
	String SPLIT_SCRIPT = "split.sh";

}
