/*
 * Names the two task kinds a factory deals with: internal or script.
 */
package fr.ac6.platform.core.buildsteps.tasks;

public interface ITaskFactory {

	String TYPE_INTERNAL = "internal";
	String TYPE_SCRIPT = "script";

}
