/*
 * Stand-in for CDT's org.eclipse.cdt.core.CommandLauncher (CDT is not available here): the
 * command line builder that subclasses (utils/CDTFakerootCommandLauncher) override.
 */
package org.eclipse.cdt.core;

/**
 * Builds the command lines of launched commands.
 */
public class CommandLauncher {

	/**
	 * Builds the command line to run.
	 *
	 * @param command
	 *            the command
	 * @param commandArgs
	 *            its arguments
	 * @return the command followed by its arguments
	 */
	protected String[] constructCommandArray(String command, String[] commandArgs) {
		String[] args = new String[1 + commandArgs.length];
		args[0] = command;
		System.arraycopy(commandArgs, 0, args, 1, commandArgs.length);
		return args;
	}
}
