/*
 * Stand-in for TarUtils of the Ac6 utility library fr.ac6.utils (not available here):
 * extraction of tar archives with the system's tar.
 */
package fr.ac6.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Tar utilities.
 */
public class TarUtils {

	/** The extension of a bzip2-compressed tar archive. */
	public static final String ARCHIVE_TAR_BZ2_EXTENSION = ".tar.bz2"; //$NON-NLS-1$

	/**
	 * Extracts a tar archive (any compression tar knows) with the system's tar.
	 *
	 * @param archive
	 *            the archive
	 * @param dest
	 *            the folder to extract into (created if needed)
	 * @param entries
	 *            the entries to extract, or null for all
	 * @param monitor
	 *            the progress monitor (not used)
	 * @throws FileNotFoundException
	 *             if the archive does not exist
	 * @throws IOException
	 *             if the extraction fails
	 */
	public static void untarBash(File archive, File dest, String[] entries, IProgressMonitor monitor)
			throws FileNotFoundException, IOException {
		if (!archive.isFile()) {
			throw new FileNotFoundException(archive.getAbsolutePath());
		}
		dest.mkdirs();
		List<String> cmd = new ArrayList<>(Arrays.asList("tar", "-xf", archive.getAbsolutePath(), "-C", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				dest.getAbsolutePath()));
		if (entries != null) {
			cmd.addAll(Arrays.asList(entries));
		}
		ArchiveUtils.run(cmd, true);
	}
}
