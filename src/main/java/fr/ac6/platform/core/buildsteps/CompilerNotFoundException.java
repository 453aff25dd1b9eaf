/*
 * Signals that no compiler could be found for a build. The no-argument form uses a default text
 * that asks the user to add or import a toolset and to check the platform's target configuration.
 */
package fr.ac6.platform.core.buildsteps;

public class CompilerNotFoundException extends Exception {

	private static final long serialVersionUID = -7915766194522787831L;

	private static final String defaultMessage =
			"Please verify a toolset package definition is present in the platform\n"+
					"If there is no toolset, import one from library. \n\n"+
					"Verify a toolset is defined for your platform (Go to the Platform Editor page > Configurations > Target)";

	public CompilerNotFoundException() {
		super(defaultMessage);
	}

	public CompilerNotFoundException(String message) {
		super(message);
	}

	public CompilerNotFoundException(Throwable cause) {
		super(cause);
	}

	public CompilerNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
