/*
 * Stand-in for fr.ac6.linux.utils.LinuxUtils of the Ac6 Linux utils plug-in (not available
 * here): the folder of shell helper functions given to the build scripts as script_lib_dir,
 * shipped in this bundle as resources/scripts_lib.
 */
package fr.ac6.linux.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.FrameworkUtil;

/**
 * Linux utilities.
 */
public class LinuxUtils {

	/** The folder of the shell helpers in this bundle. */
	private static final String SCRIPTS_LIB_PATH = "resources/scripts_lib"; //$NON-NLS-1$

	/**
	 * @return the folder of the shell helper functions for the build scripts
	 */
	public static File getInternalScriptsLoc() {
		URL entry = FrameworkUtil.getBundle(LinuxUtils.class).getEntry(SCRIPTS_LIB_PATH);
		try {
			return new File(FileLocator.toFileURL(entry).getPath());
		} catch (IOException e) {
			throw new IllegalStateException("Cannot locate " + SCRIPTS_LIB_PATH, e); //$NON-NLS-1$
		}
	}
}
