/*
 * Stand-in for ArchiveUtils of the Ac6 utility library fr.ac6.utils (not available here):
 * reading, extracting and making source archives (tar.gz, tgz, tar.bz2, tar.xz, tar, zip)
 * with the system's tar and unzip.
 */
package fr.ac6.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Archive utilities.
 */
public class ArchiveUtils {

	/** The archive extensions known, longest first. */
	private static final String[] EXTENSIONS = { ".tar.bz2", ".tar.gz", ".tar.xz", ".tgz", ".tar", ".zip" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/** The zip extension. */
	private static final String ZIP_EXTENSION = ".zip"; //$NON-NLS-1$

	/**
	 * @param file
	 *            a file
	 * @return true if its name ends with an archive extension
	 */
	public static boolean isArchive(File file) {
		return getExtension(file.getName()) != null;
	}

	/**
	 * @param name
	 *            an archive name
	 * @return the name without its archive extension (e.g. foo-1.0 for foo-1.0.tar.gz)
	 */
	public static String stripExtension(String name) {
		String ext = getExtension(name);
		return ext != null ? name.substring(0, name.length() - ext.length()) : name;
	}

	/**
	 * Counts the entries at the root of an archive.
	 *
	 * @param archive
	 *            the archive
	 * @param dest
	 *            where it is to be extracted (not used)
	 * @param monitor
	 *            the progress monitor (not used)
	 * @return the number of root entries, -1 if the archive cannot be read
	 */
	public static int readRootLevelSize(File archive, File dest, IProgressMonitor monitor) {
		Set<String> roots = readRoots(archive);
		return roots != null ? roots.size() : -1;
	}

	/**
	 * Gets the first entry at the root of an archive.
	 *
	 * @param archive
	 *            the archive
	 * @param dest
	 *            where it is to be extracted (not used)
	 * @param monitor
	 *            the progress monitor (not used)
	 * @return the name of the first root entry, null if the archive is empty or cannot be read
	 */
	public static String readRootContent(File archive, File dest, IProgressMonitor monitor) {
		Set<String> roots = readRoots(archive);
		return roots != null && !roots.isEmpty() ? roots.iterator().next() : null;
	}

	/**
	 * Extracts an archive into a folder.
	 *
	 * @param archive
	 *            the archive
	 * @param dest
	 *            the folder (created if needed)
	 * @param monitor
	 *            the progress monitor (not used)
	 * @throws FileNotFoundException
	 *             if the archive does not exist
	 * @throws IOException
	 *             if the extraction fails
	 */
	public static void extract(File archive, File dest, IProgressMonitor monitor) throws FileNotFoundException,
			IOException {
		extract(archive, dest, 0, monitor);
	}

	/**
	 * Extracts an archive into a folder, leaving out the first levels of folders.
	 *
	 * @param archive
	 *            the archive
	 * @param dest
	 *            the folder (created if needed)
	 * @param strip
	 *            the number of leading path components to remove from the entries
	 * @param monitor
	 *            the progress monitor (not used)
	 * @throws FileNotFoundException
	 *             if the archive does not exist
	 * @throws IOException
	 *             if the extraction fails
	 */
	public static void extract(File archive, File dest, int strip, IProgressMonitor monitor)
			throws FileNotFoundException, IOException {
		if (!archive.isFile()) {
			throw new FileNotFoundException(archive.getAbsolutePath());
		}
		dest.mkdirs();
		if (!ZIP_EXTENSION.equals(getExtension(archive.getName()))) {
			List<String> cmd = new ArrayList<>(Arrays.asList("tar", "-xf", archive.getAbsolutePath(), "-C", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					dest.getAbsolutePath()));
			if (strip > 0) {
				cmd.add("--strip-components=" + strip); //$NON-NLS-1$
			}
			run(cmd, true);
		} else if (strip == 0) {
			run(Arrays.asList("unzip", "-o", "-q", archive.getAbsolutePath(), "-d", dest.getAbsolutePath()), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} else {
			// unzip cannot strip: extract aside, then move what lies at depth strip
			File tmp = Files.createTempDirectory(dest.toPath(), ".extract").toFile(); //$NON-NLS-1$
			try {
				run(Arrays.asList("unzip", "-o", "-q", archive.getAbsolutePath(), "-d", tmp.getAbsolutePath()), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						true);
				moveStripped(tmp, dest, strip);
			} finally {
				FileUtils.delete(tmp);
			}
		}
	}

	/**
	 * Makes a tar archive of a folder; the compression follows the archive's extension (e.g.
	 * .tar.bz2). The archive holds the folder itself at its root.
	 *
	 * @param srcDir
	 *            the folder
	 * @param archive
	 *            the archive to make
	 * @param monitor
	 *            the progress monitor (not used)
	 * @throws IOException
	 *             if the archive cannot be made
	 */
	public static void compress(File srcDir, File archive, IProgressMonitor monitor) throws IOException {
		File parent = srcDir.getAbsoluteFile().getParentFile();
		run(Arrays.asList("tar", "-caf", archive.getAbsolutePath(), "-C", parent.getAbsolutePath(), srcDir.getName()), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				true);
	}

	/**
	 * Runs a command and waits for it.
	 *
	 * @param cmd
	 *            the command and its arguments
	 * @param withErrors
	 *            whether the error output is part of the output
	 * @return the output of the command
	 * @throws IOException
	 *             if the command cannot run or exits with a non-zero status (its output is the
	 *             message)
	 */
	static String run(List<String> cmd, boolean withErrors) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(cmd);
		if (withErrors) {
			builder.redirectErrorStream(true);
		} else {
			builder.redirectError(ProcessBuilder.Redirect.DISCARD);
		}
		Process process = builder.start();
		process.getOutputStream().close();
		String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
		try {
			if (process.waitFor() != 0) {
				throw new IOException(String.join(" ", cmd) + " failed:\n" + output); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new InterruptedIOException(String.join(" ", cmd)); //$NON-NLS-1$
		}
		return output;
	}

	/**
	 * @param name
	 *            a file name
	 * @return its archive extension, or null if it has none
	 */
	private static String getExtension(String name) {
		String lower = name.toLowerCase();
		for (String ext : EXTENSIONS) {
			if (lower.endsWith(ext)) {
				return ext;
			}
		}
		return null;
	}

	/**
	 * Lists the root entries of an archive.
	 *
	 * @param archive
	 *            the archive
	 * @return the names of the root entries in the archive's order, null if it cannot be read
	 */
	private static Set<String> readRoots(File archive) {
		String listing;
		try {
			if (ZIP_EXTENSION.equals(getExtension(archive.getName()))) {
				listing = run(Arrays.asList("unzip", "-Z1", archive.getAbsolutePath()), false); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				listing = run(Arrays.asList("tar", "-tf", archive.getAbsolutePath()), false); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (IOException e) {
			return null;
		}
		Set<String> roots = new LinkedHashSet<>();
		for (String entry : listing.split("\n")) { //$NON-NLS-1$
			while (entry.startsWith("./")) { //$NON-NLS-1$
				entry = entry.substring(2);
			}
			while (entry.startsWith("/")) { //$NON-NLS-1$
				entry = entry.substring(1);
			}
			int slash = entry.indexOf('/');
			String root = slash >= 0 ? entry.substring(0, slash) : entry;
			if (!root.isEmpty() && !root.equals(".")) { //$NON-NLS-1$
				roots.add(root);
			}
		}
		return roots;
	}

	/**
	 * Moves the files found at a depth of a folder into another folder, merging folders.
	 *
	 * @param src
	 *            the folder to take from
	 * @param dest
	 *            the folder to move into
	 * @param depth
	 *            the depth of the files to move (1: the children of src's children)
	 * @throws IOException
	 *             if a file cannot be moved
	 */
	private static void moveStripped(File src, File dest, int depth) throws IOException {
		File[] children = src.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (depth == 0) {
				merge(child, new File(dest, child.getName()));
			} else if (child.isDirectory()) {
				moveStripped(child, dest, depth - 1);
			}
		}
	}

	/**
	 * Moves a file or folder, merging it into an existing folder.
	 *
	 * @param src
	 *            the file or folder to move
	 * @param dst
	 *            where to move it
	 * @throws IOException
	 *             if it cannot be moved
	 */
	private static void merge(File src, File dst) throws IOException {
		if (src.isDirectory() && dst.isDirectory()) {
			File[] children = src.listFiles();
			if (children != null) {
				for (File child : children) {
					merge(child, new File(dst, child.getName()));
				}
			}
		} else {
			Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
