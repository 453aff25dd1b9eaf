/*
 * Reports that adding a dependency between two tasks would close a cycle in the build order. When
 * built from the two tasks, getMessage composes the text on demand from their source ids and
 * names. The other constructors fall back to the usual message and cause.
 */
package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.core.buildsteps.tasks.ITask;

public class BuildCycleFoundException extends Exception {

	private static final long	serialVersionUID	= 4686773756322632164L;
	private ITask				task1;
	private ITask				task2;

	/**
	 * Passes no message up, so getMessage builds its text from these two tasks.
	 */
	public BuildCycleFoundException(ITask task1, ITask task2) {
		this.task1 = task1;
		this.task2 = task2;
	}

	public BuildCycleFoundException(String message) {
		super(message);
	}

	public BuildCycleFoundException(Throwable cause) {
		super(cause);
	}

	public BuildCycleFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public String getMessage() {
		// Built without the two tasks: use the message given to the constructor
		if (task1 == null || task2 == null) {
			return super.getMessage();
		}
		// Example: a task named compile from source A and a task named link from source B give the
		// line "Adding the dependency between [A: compile] and [B: link]".
		String message = "A build cycle has been detected.\n";
		message += "Adding the dependency between " ;
		message += "[" + task1.getSource().getId() + ": " + task1.getName() + "] and ";
		message += "[" + task2.getSource().getId() + ": " + task2.getName() + "]\n";
		message += "has created a cycle in the build sequence.\n\n";
		message += "Note: The issue origin might be located on other dependencies";
		return message;
	}
}
