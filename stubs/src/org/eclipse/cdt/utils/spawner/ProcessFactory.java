/*
 * Stand-in for CDT's org.eclipse.cdt.utils.spawner.ProcessFactory (CDT is not available here):
 * starts processes with the JDK's Runtime.exec.
 */
package org.eclipse.cdt.utils.spawner;

import java.io.File;
import java.io.IOException;

/**
 * Starts processes.
 */
public class ProcessFactory {

	/** The shared instance. */
	private static final ProcessFactory INSTANCE = new ProcessFactory();

	/**
	 * @return the shared instance
	 */
	public static ProcessFactory getFactory() {
		return INSTANCE;
	}

	/**
	 * Starts a process.
	 *
	 * @param cmdarray
	 *            the command and its arguments
	 * @param envp
	 *            the environment as name=value strings, or null to inherit this process's
	 * @param dir
	 *            the working directory, or null for this process's
	 * @return the started process
	 * @throws IOException
	 *             if the process cannot be started
	 */
	public Process exec(String[] cmdarray, String[] envp, File dir) throws IOException {
		return Runtime.getRuntime().exec(cmdarray, envp, dir);
	}
}
