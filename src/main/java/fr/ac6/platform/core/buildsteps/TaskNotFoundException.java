/*
 * Reports a build task that cannot be found. The message names the task and, when a package is
 * given, the package name and version.
 */
package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.definitions.IPlatformPackage;

public class TaskNotFoundException extends Exception {

	private static final long serialVersionUID = -5305613610676742461L;

	/**
	 * Example: task "build" in package foo, version 1.0 gives: Cannot find task "build" for foo
	 * [ver. 1.0].
	 */
	public TaskNotFoundException(IPlatformPackage pkg, String taskName) {
		super("Cannot find task \"" + taskName + "\" for " + pkg.getName() + " [ver. "+ pkg.getVersion() +"]");
	}
	
	public TaskNotFoundException(String taskName) {
		super("Cannot find task \"" + taskName + "\"");
	}
	
	/**
	 * Uses the fully qualified class name as the task name.
	 */
	public TaskNotFoundException(Class<?> c) {
		super("Cannot find task \"" + c.getName() + "\"");
	}
	
	public TaskNotFoundException(Throwable cause) {
		super(cause);
	}

}
