/*
 * Stand-in for CDT's org.eclipse.cdt.core.CommandLauncher (CDT is not available here):
 * launches a command through ProcessFactory; subclasses (utils/CDTFakerootCommandLauncher)
 * change the command line by overriding constructCommandArray.
 */
package org.eclipse.cdt.core;

import java.io.File;
import java.io.IOException;

import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Launches commands.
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

	/**
	 * Launches a command.
	 *
	 * @param commandPath
	 *            the command
	 * @param args
	 *            its arguments
	 * @param env
	 *            the environment as name=value strings, or null to inherit this process's
	 * @param workingDirectory
	 *            the working directory, or null
	 * @param monitor
	 *            the progress monitor (not used)
	 * @return the started process
	 * @throws CoreException
	 *             if the process cannot be started
	 */
	public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory,
			IProgressMonitor monitor) throws CoreException {
		String[] commandArgs = constructCommandArray(commandPath.toOSString(), args);
		File dir = workingDirectory != null ? workingDirectory.toFile() : null;
		try {
			return ProcessFactory.getFactory().exec(commandArgs, env, dir);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "fr.ac6.platform.stubs", //$NON-NLS-1$
					"Cannot launch " + String.join(" ", commandArgs), e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
