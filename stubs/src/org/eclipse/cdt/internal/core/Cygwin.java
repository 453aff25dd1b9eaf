/*
 * Stand-in for CDT's org.eclipse.cdt.internal.core.Cygwin (CDT is not available here).
 * Only used on Windows; paths are left as they are.
 */
package org.eclipse.cdt.internal.core;

/**
 * Cygwin path conversions.
 */
public class Cygwin {

	/**
	 * Converts a Cygwin path to a Windows path.
	 *
	 * @param cygwinPath
	 *            the Cygwin path
	 * @param envPath
	 *            the PATH to find Cygwin in
	 * @return the path, unchanged (no Cygwin here)
	 */
	public static String cygwinToWindowsPath(String cygwinPath, String envPath) {
		return cygwinPath;
	}
}
