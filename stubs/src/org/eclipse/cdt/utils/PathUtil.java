/*
 * Stand-in for CDT's org.eclipse.cdt.utils.PathUtil (CDT is not available here):
 * finding a program in a PATH-style list of folders.
 */
package org.eclipse.cdt.utils;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Path utilities.
 */
public class PathUtil {

	/**
	 * Finds a program in a list of folders.
	 *
	 * @param prog
	 *            the program name, or a path to it
	 * @param pathsStr
	 *            the folders, separated by the path separator (null: the PATH of this process)
	 * @return the location of the program, or null if it is not found
	 */
	public static IPath findProgramLocation(String prog, String pathsStr) {
		File progFile = new File(prog);
		if (progFile.isAbsolute() || prog.contains(File.separator)) {
			return progFile.isFile() && progFile.canExecute() ? new Path(progFile.getAbsolutePath()) : null;
		}
		if (pathsStr == null) {
			pathsStr = System.getenv("PATH"); //$NON-NLS-1$
			if (pathsStr == null) {
				return null;
			}
		}
		for (String dir : pathsStr.split(File.pathSeparator)) {
			File candidate = new File(dir.isEmpty() ? "." : dir, prog); //$NON-NLS-1$
			if (candidate.isFile() && candidate.canExecute()) {
				return new Path(candidate.getAbsolutePath());
			}
		}
		return null;
	}
}
