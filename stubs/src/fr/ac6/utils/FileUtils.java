/*
 * Stand-in for FileUtils of the Ac6 utility library fr.ac6.utils (not available here):
 * file listing, copying, deleting and downloading, with the members the plug-in calls.
 */
package fr.ac6.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * File utilities.
 */
public class FileUtils {

	/**
	 * Lists the files of a folder.
	 *
	 * @param dir
	 *            the folder
	 * @return its regular files (no sub-folders), empty if it cannot be read
	 */
	public static File[] listFiles(File dir) {
		File[] files = dir.listFiles(File::isFile);
		return files != null ? files : new File[0];
	}

	/**
	 * Lists the files of a folder and of its sub-folders.
	 *
	 * @param dir
	 *            the folder
	 * @return its regular files, at any depth
	 */
	public static List<File> getRecustiveListFiles(File dir) {
		List<File> result = new ArrayList<>();
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					result.addAll(getRecustiveListFiles(child));
				} else {
					result.add(child);
				}
			}
		}
		return result;
	}

	/**
	 * Copies a file. A folder is copied with its content.
	 *
	 * @param src
	 *            the file to copy
	 * @param dst
	 *            an existing folder to copy it into, or else the destination file
	 * @throws IOException
	 *             if the copy fails
	 */
	public static void copyFileInto(File src, File dst) throws IOException {
		copyFileInto(src, dst, null);
	}

	/**
	 * Copies a file. A folder is copied with its content.
	 *
	 * @param src
	 *            the file to copy
	 * @param dst
	 *            an existing folder to copy it into, or else the destination file
	 * @param monitor
	 *            the progress monitor (not used)
	 * @throws IOException
	 *             if the copy fails
	 */
	public static void copyFileInto(File src, File dst, IProgressMonitor monitor) throws IOException {
		File target = dst.isDirectory() ? new File(dst, src.getName()) : dst;
		copy(src, target);
	}

	/**
	 * Copies a folder, with its content, into another folder.
	 *
	 * @param src
	 *            the folder to copy
	 * @param dstDir
	 *            the folder to copy it into (created if needed); the copy is dstDir/src.getName()
	 * @param monitor
	 *            the progress monitor (not used)
	 * @throws IOException
	 *             if the copy fails
	 */
	public static void copyFolderInto(File src, File dstDir, IProgressMonitor monitor) throws IOException {
		dstDir.mkdirs();
		copy(src, new File(dstDir, src.getName()));
	}

	/**
	 * Copies a file or a folder with its content, replacing existing files.
	 *
	 * @param src
	 *            the file or folder to copy
	 * @param dst
	 *            the copy
	 * @throws IOException
	 *             if the copy fails
	 */
	private static void copy(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			dst.mkdirs();
			File[] children = src.listFiles();
			if (children == null) {
				throw new IOException("Cannot read " + src.getAbsolutePath()); //$NON-NLS-1$
			}
			for (File child : children) {
				copy(child, new File(dst, child.getName()));
			}
		} else {
			Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.COPY_ATTRIBUTES);
		}
	}

	/**
	 * Deletes a file, or a folder with its content.
	 *
	 * @param file
	 *            the file or folder
	 * @throws IOException
	 *             if something cannot be deleted
	 */
	public static void delete(File file) throws IOException {
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		if (!file.delete() && Files.exists(file.toPath(), LinkOption.NOFOLLOW_LINKS)) {
			throw new IOException("Cannot delete " + file.getAbsolutePath()); //$NON-NLS-1$
		}
	}

	/**
	 * Downloads a file.
	 *
	 * @param url
	 *            the URL (any that java.net.URL can open, e.g. file: or http:), or a local path
	 * @param dst
	 *            the destination file
	 * @param monitor
	 *            the progress monitor (not used)
	 * @return the path of the downloaded file
	 * @throws MalformedURLException
	 *             if url is neither a URL nor a local path
	 * @throws FileNotFoundException
	 *             if there is nothing at url
	 * @throws IOException
	 *             if the download fails
	 */
	public static String download(String url, String dst, IProgressMonitor monitor)
			throws MalformedURLException, FileNotFoundException, IOException {
		URL source;
		File local = new File(url);
		if (local.isAbsolute()) {
			source = local.toURI().toURL();
		} else {
			try {
				source = new URI(url).toURL();
			} catch (Exception e) {
				MalformedURLException malformed = new MalformedURLException(url);
				malformed.initCause(e);
				throw malformed;
			}
		}
		File dstFile = new File(dst);
		if (dstFile.getParentFile() != null) {
			dstFile.getParentFile().mkdirs();
		}
		try (InputStream in = source.openStream()) {
			Files.copy(in, dstFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return dstFile.getAbsolutePath();
	}

	/**
	 * Gets the last name of a path or URL.
	 *
	 * @param path
	 *            the path or URL
	 * @return what follows its last '/' (trailing '/' ignored)
	 */
	public static String getFileName(String path) {
		String name = path;
		while (name.endsWith("/") && name.length() > 1) { //$NON-NLS-1$
			name = name.substring(0, name.length() - 1);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * Strips the extension of a file name.
	 *
	 * @param fileName
	 *            the file name
	 * @return the name without what follows its last '.'
	 */
	public static String stripFileExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}
}
