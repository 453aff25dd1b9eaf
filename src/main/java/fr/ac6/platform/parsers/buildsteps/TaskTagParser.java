/*
 * Reads and writes per-task tag files that hold a SHA-1 line followed by a date line. Most methods
 * keep these files in a build-settings subfolder of a source directory, while the package-keyed
 * methods keep them under a history folder in the workspace root. Parsing returns an empty TaskTag
 * when any folder or file on the path is absent. Writing creates missing folders and the file,
 * then overwrites its content. Every method is static synchronized, so all calls share the class
 * lock and a read never interleaves with a write made through this class.
 */
package fr.ac6.platform.parsers.buildsteps;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskTag;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class TaskTagParser {

    /**
     * Folder in the workspace root holding one subfolder per package id; only the package-keyed
     * parse and write use it.
     */
    private static final String SETTING_FOLDER = ".ac6history";

    /**
     * Suffix added to the task id to name the output-stamp file that parseOutstamp reads beside
     * the plain tag file.
     */
    private static final String OUTSTAMP_EXTENSION = ".outstamp";

    /**
     * Returns the existing regular file named after the task id in the settings subfolder of the
     * resource's location. It returns null when the resource has no location URI, when the
     * directory or settings folder is missing, or when the task entry is absent or is a directory.
     */
    public static synchronized File getTagFile(IResource resource, String taskId) {
        URI uri = resource.getLocationURI();
        if (uri == null) {
            return null;
        }
        File srcDir = new File(uri);
        if (srcDir.exists()) {
            File settingFile = new File(srcDir, ".ac6_build");
            if (!settingFile.exists()) {
                return null;
            }
            File taskFile = new File(settingFile, taskId);
            if (!taskFile.exists() || !taskFile.isFile()) {
                return null;
            }
            return taskFile;
        }
        return null;
    }

    /**
     * Reads at most two lines: the first is the SHA-1 and the second the date. A missing location,
     * folder or file gives an empty TaskTag, and a one-line file gives a tag without a date. A
     * file with no lines gives null rather than an empty tag, so callers of this overload must
     * handle null.
     */
    public static synchronized TaskTag parse(IResource resource, String taskId) throws IOException {
        URI uri = resource.getLocationURI();
        if (uri == null) {
            return new TaskTag();
        }
        File srcDir = new File(uri);
        if ((srcDir == null) || !srcDir.exists()) {
            return new TaskTag();
        }
        File settingFile = new File(srcDir, ".ac6_build");
        if (!settingFile.exists()) {
            return new TaskTag();
        }
        File taskFile = new File(settingFile, taskId);
        if (!taskFile.exists() || !taskFile.isFile()) {
            return new TaskTag();
        }
        BufferedReader br = new BufferedReader(new FileReader(taskFile));
        String sha1 = br.readLine();
        if (sha1 == null) {
            return null;
        }
        String date = br.readLine();
        br.close();
        if (date == null) {
            return new TaskTag(sha1);
        }
        return new TaskTag(sha1, date);
    }

    /**
     * Writes SHA-1 and date as two lines, replacing any earlier content because FileWriter
     * truncates the file. Nothing is written when the resource has no location or its directory
     * does not exist; only the settings subfolder and the task file are created on demand.
     */
    public static synchronized void write(IResource resource, String taskId, TaskTag tag) throws IOException, CoreException {
		URI uri = resource.getLocationURI();
		if (uri == null) {
			return;
		}
        File srcDir = new File(uri);
		if (!srcDir.exists())
		{
			return;
		}
		File settingFile = new File(srcDir,".ac6_build");
		if ((!settingFile.exists()) || (!settingFile.isDirectory())) {
			settingFile.mkdirs();
		}
		File taskFile = new File(settingFile,taskId);
		if((!taskFile.exists()) || (!taskFile.isFile()))
		{
			taskFile.createNewFile();
		}
		FileWriter fw = new FileWriter(taskFile);
		BufferedWriter bw = new BufferedWriter(fw);
		bw.write(tag.getSha1());
		bw.newLine();
		bw.write(tag.getDate());
		bw.close();
		fw.close();
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
// Other version that use File rather than IResource
////////////////////////////////////////////////////////////////////////////////////////////////////

    public static synchronized File getTagFile(File srcDir, String taskId) {
        // Same lookup as the resource-based getTagFile, starting directly from a file-system
        // directory.
        if (srcDir.exists()) {
            File settingFile = new File(srcDir, ".ac6_build");
            if (!settingFile.exists()) {
                return null;
            }
            File taskFile = new File(settingFile,taskId);
            if((!taskFile.exists()) || (!taskFile.isFile())){
                return null;
            }
            return taskFile;
        }
        return null;
    }

    /**
     * Same two-line read as the resource-based parse, except that a null directory or a file with
     * no lines gives an empty TaskTag instead of null.
     */
    public static synchronized TaskTag parse(File srcDir, String taskId) throws IOException {
        if ((srcDir == null) || !srcDir.exists()) {
            return new TaskTag();
        }
        File settingFile = new File(srcDir, ".ac6_build");
        if (!settingFile.exists()) {
            return new TaskTag();
        }
        File taskFile = new File(settingFile,taskId);
        if((!taskFile.exists()) || (!taskFile.isFile())){
            return new TaskTag();
        }
        BufferedReader br = new BufferedReader(new FileReader(taskFile));
        String sha1 = br.readLine();
        if (sha1 == null) {
            return new TaskTag();
        }
        String date = br.readLine();
        br.close();
        if (date == null) {
            return new TaskTag(sha1);
        }
        return new TaskTag(sha1, date);
    }

    /**
     * Joins every line of the task's output-stamp file with no separator, so lines ab and cd yield
     * abcd, and an empty file yields an empty string. It returns null when the directory, settings
     * folder or file is missing.
     */
    public static synchronized String parseOutstamp(File srcDir, String taskId) throws IOException {
        if ((srcDir == null) || !srcDir.exists()) {
            return null;
        }
        File settingFile = new File(srcDir, ".ac6_build");
        if (!settingFile.exists()) {
            return null;
        }
        File taskFile = new File(settingFile,taskId + OUTSTAMP_EXTENSION);
        if((!taskFile.exists()) || (!taskFile.isFile())){
            return null;
        }

        StringBuilder strBuilder = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(taskFile));
        String line;
        while ((line = br.readLine()) != null) {
            strBuilder.append(line);
        }
        br.close();
        return strBuilder.toString();
    }

    /**
     * Unlike the resource-based write, a missing source directory is created rather than skipped;
     * only a null directory stops the write.
     */
    public static synchronized void write(File srcDir, String taskId, TaskTag tag) throws IOException, CoreException {
		if((srcDir == null))
		{
			return;
		}
		if(!srcDir.exists())
		{
			srcDir.mkdirs();
		}
		File settingFile = new File(srcDir,".ac6_build");
		if ((!settingFile.exists()) || (!settingFile.isDirectory())) {
			settingFile.mkdirs();
		}
		File taskFile = new File(settingFile,taskId);
		if((!taskFile.exists()) || (!taskFile.isFile()))
		{
			taskFile.createNewFile();
		}
		FileWriter fw = new FileWriter(taskFile);
		BufferedWriter bw = new BufferedWriter(fw);
		bw.write(tag.getSha1());
		bw.newLine();
		bw.write(tag.getDate());
		bw.close();
		fw.close();
    }


////////////////////////////////////////////////////////////////////////////////////////////////////
// Other version keyed by package id
// The stamps are saved in the history folder of the workspace
////////////////////////////////////////////////////////////////////////////////////////////////////

    public static synchronized TaskTag parse(String pkgId, String taskId) throws IOException {
		// Resolves the workspace root on disk and reads the tag from the package's subfolder of
		// the history folder, giving an empty TaskTag for any missing folder or file.
		File workspaceFile  = new File(PlatformPlugin.getWorkspace().getRoot().getLocationURI());
		File settingFile = new File(workspaceFile, SETTING_FOLDER);
		if (!settingFile.exists()) {
			return new TaskTag();
		}
		File pkgDir = new File(settingFile, pkgId);
		if (!pkgDir.exists() || !pkgDir.isDirectory()) {
			return new TaskTag();
		}
        File taskFile = new File(pkgDir,taskId);
        if((!taskFile.exists()) || (!taskFile.isFile())){
            return new TaskTag();
        }
        BufferedReader br = new BufferedReader(new FileReader(taskFile));
        String sha1 = br.readLine();
        if (sha1 == null) {
            return new TaskTag();
        }
        String date = br.readLine();
        br.close();
        if (date == null) {
            return new TaskTag(sha1);
        }
        return new TaskTag(sha1, date);
    }

    /**
     * Creates the history folder and package subfolder as needed, then overwrites any earlier tag
     * for this package and task.
     */
    public static synchronized void write(String pkgId, String taskId, TaskTag tag) throws IOException {
		File workspaceFile  = new File(PlatformPlugin.getWorkspace().getRoot().getLocationURI());
		File settingFile = new File(workspaceFile, SETTING_FOLDER);
		if ((!settingFile.exists()) || (!settingFile.isDirectory())) {
			settingFile.mkdirs();
		}
		File pkgDir = new File(settingFile, pkgId);
		if ((!pkgDir.exists()) || (!pkgDir.isDirectory())) {
			pkgDir.mkdirs();
		}
		File taskFile = new File(pkgDir,taskId);
		if((!taskFile.exists()) || (!taskFile.isFile()))
		{
			taskFile.createNewFile();
		}
		FileWriter fw = new FileWriter(taskFile);
		BufferedWriter bw = new BufferedWriter(fw);
		bw.write(tag.getSha1());
		bw.newLine();
		bw.write(tag.getDate());
		bw.close();
		fw.close();
    }



}
