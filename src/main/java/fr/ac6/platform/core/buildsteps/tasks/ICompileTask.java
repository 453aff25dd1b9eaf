/*
 * Holds the display name used by compile steps; no description is given.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface ICompileTask extends ITask {

	String TASK_NAME = "Compile";

}
