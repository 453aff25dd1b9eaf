package fr.ac6.platform.core.buildsteps.tasks.tags;

import fr.ac6.utils.MiscUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.resources.IResource;

/**
 * Project build and tasks build status poison
 * This class helps you to get / set poison status on a task given on a platform project
 *
 */
public class TaskPoisonHelper {

	/**
	 * Appended to the task ID to name the marker file, e.g. task "link" uses
	 * ".ac6_build/link.poison" under the project directory.
	 */
	public static final String TASK_POISON_FILE_EXTENSION = ".poison";

	/**
	 * Returns the current formatted date
	 * @return the current date
	 */
	private static String getUniqueID() {
		// The token has one-second resolution, so two poisonings of a task within the same second
		// store the same value and cannot be told apart.
		return MiscUtils.getCurrentDate("HH:mm:ss yyyy-MM-dd");
	}

	/**
	 * Gets the format unique ID if a task is poisonned. Else it returns null
	 * 
	 * @param resource
	 *            The project resource
	 * @param taskId
	 *            The ID of the task to check
	 * @return The poison passphrase, or null if the task is not poisoned
	 */
	public static synchronized String getPoisonPassphrase(IResource resource, String taskId) {

		// Any I/O failure is printed and yields null, the same result as a task that was never
		// poisoned.
		try {
			// Check if that project exists
			if (!resource.exists()) {
				return null;
			}
			// Get project hidden settings path
			final File projectDir = new File(resource.getLocationURI());
			final File settingFile = new File(projectDir, ".ac6_build");

			final File taskFile = new File(settingFile, taskId + TASK_POISON_FILE_EXTENSION);
			// Check if task exists
			if (!taskFile.exists() || !taskFile.isFile()) {
				return null;
			}

			BufferedReader br = new BufferedReader(new FileReader(taskFile));
			// if the task has been poisoned, there is a poison value in the
			// file.
			// the purpose of the file token is to avoid to recompile if the
			// task hasn't changed ...
			String uniqueId;
			try {
				uniqueId = br.readLine();
			} finally {
				br.close();
			}
			// A marker file that exists but is empty counts as not poisoned.
			if ( uniqueId ==null) {
				return null;
			}

			// The passphrase is the file name plus the stored token, e.g. "link.poison" followed
			// by the time string. A changed passphrase means the task was poisoned again.
			return taskFile.getName() + uniqueId;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Poison a task
	 * @param resource
	 * @param taskId
	 */
	public static synchronized void updatePoison(IResource resource, String taskId) {

		try {
			// Check if that project exists
			if (resource.exists()) {
				// Get project hidden settings path
				final File projectDir = new File(resource.getLocationURI());
				final File settingFile = new File(projectDir, ".ac6_build");

				// ckeck if directory exists
				if (!settingFile.exists() || !settingFile.isDirectory()) {
					// The result of mkdirs is not checked. If the directory cannot be made,
					// opening the writer throws and the exception is printed below.
					settingFile.mkdirs();
				}

				final File taskFile = new File(settingFile, taskId + TASK_POISON_FILE_EXTENSION);

				if (!taskFile.exists() || !taskFile.isFile()) {
					taskFile.createNewFile();
				}

				// FileWriter truncates the file, so the previous token is replaced. No line break
				// is written, so the token is the whole first line the readers see.
				FileWriter fw = new FileWriter(taskFile);
				BufferedWriter bw = new BufferedWriter(fw);

				bw.write(TaskPoisonHelper.getUniqueID());
				bw.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Poison a task
	 * @param srcDir
	 * @param taskId
	 */
	public static synchronized void updatePoison(File srcDir, String taskId) {

		try {
			// Check if that project exists
			if (srcDir.exists()) {
				// Get project hidden settings path
				final File settingFile = new File(srcDir, ".ac6_build");

				// ckeck if directory exists
				if (!settingFile.exists() || !settingFile.isDirectory()) {
					settingFile.mkdirs();
				}

				final File taskFile = new File(settingFile, taskId + TASK_POISON_FILE_EXTENSION);

				if (!taskFile.exists() || !taskFile.isFile()) {
					taskFile.createNewFile();
				}

				FileWriter fw = new FileWriter(taskFile);
				BufferedWriter bw = new BufferedWriter(fw);

				bw.write(TaskPoisonHelper.getUniqueID());
				bw.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the format unique ID if a task is poisonned. Else it returns null
	 * 
	 * @param srcDir
	 *            The project directory
	 * @param taskId
	 *            The ID of the task to check
	 * @return The poison passphrase, or null if the task is not poisoned
	 */
	public static synchronized String getPoisonPassphrase(File srcDir, String taskId) {

		try {
			// Check if that project exists
			if (srcDir == null || !srcDir.exists()) {
				return null;
			}
			// Get project hidden settings path
			final File settingFile = new File(srcDir, ".ac6_build");

			final File taskFile = new File(settingFile, taskId + TASK_POISON_FILE_EXTENSION);
			// Check if task exists
			if (!taskFile.exists() || !taskFile.isFile()) {
				return null;
			}

			BufferedReader br = new BufferedReader(new FileReader(taskFile));
			// if the task has been poisoned, there is a poison value in the
			// file.
			// the purpose of the file token is to avoid to recompile if the
			// task hasn't changed ...
			String uniqueId;
			try {
				uniqueId = br.readLine();
			} finally {
				br.close();
			}
			if ( uniqueId ==null) {
				return null;
			}

			return taskFile.getName() + uniqueId;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
