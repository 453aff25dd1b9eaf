package fr.ac6.platform.core.buildsteps.tasks.tags;

import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.parsers.buildsteps.TaskTagParser;
import fr.ac6.utils.MiscUtils;
import fr.ac6.utils.SHA1Utils;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * TaskTag describes the stored build state of a task
 * A task tag is defined by
 * <ul>
 * <li>A sha1tag. It associates a key to identify a task for a selected object</li>
 * <li>Last updated date</li>
 * </ul>
 * A sha1tag is calculated from the package id, the task id, the tag date, the task parameters,
 * the tags of the dependency tasks and the task poison
 *
 */
public class TaskTag {

	/**
	 * String separating label tokens in the passphrase
	 */
	private static final String LABEL_SEPARATOR = "_";

	/**
	 * Newline for passphrase 
	 */
	private static final String NEWLINE = "\n";

	/**
	 * String separating value tokens in in the passphrase
	 */
	private static final String VALUE_SEPARATOR = "=";

	/**
	 * SHA1 string of the passphrase. The string is printed as hexadecimal string
	 */
	private String sha1tag;
	/**
	 * Date of the tag refresh.
	 * @see MiscUtils
	 */
	private String date;

	/**
	 * This value forces the task to be re-executed
	 */
	public final static String DATE_TO_RECALC = "To recalculate";

	/**
	 * Default constructor
	 */
	public TaskTag() {
		setDate(DATE_TO_RECALC);
	}
	/**
	 * Main constructor for a new task
	 * 
	 * @param sha1tag
	 *            Sha1 key associated to the task
	 * @param date
	 *            Date when the key was calculated
	 */
	public TaskTag(String sha1tag, String date) {
		this.setSha1(sha1tag);
		this.setDate(date);
	}

	/**
	 * Constructor for a task which has to be recalculated
	 * 
	 * @param sha1tag
	 */
	public TaskTag(String sha1tag) {
		this(sha1tag, DATE_TO_RECALC);
	}

	/**
	 * Sets the taskTag sha1
	 * 
	 * @param sha1tag
	 *            The task Sha1 value to set
	 */
	public void setSha1(String sha1tag) {
		this.sha1tag = sha1tag;
	}

	/**
	 * Gets the task Sha1 value
	 * @return The task Sha1 value
	 */
	public String getSha1() {
		return this.sha1tag;
	}

	/**
	 * Gets the task tag date
	 * @return The task tag date
	 */
	public String getDate() {
		return this.date;
	}

	/**
	 * sets the task tag date
	 * 
	 * @param date The task tag date
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * checks if a task is outdated i.e. its stored SHA1 is different from the
	 * one generated from the current passphrase
	 * 
	 * @param pkgId
	 *            Sent to the passphrase generator
	 * @param taskId
	 *            Sent to the passphrase generator
	 * @param params
	 *            Sent to the passphrase generator
	 * @param poison
	 *            Appended to the passphrase
	 * @param mapDependencyTasks
	 *            Sent to the passphrase generator
	 * @return True if the task is outdated, false otherwise
	 */
	public boolean isOutdated(String pkgId, String taskId, String params, String poison, TreeMap<ITask, String> mapDependencyTasks) {

		// Check if this task already was built before ...
		if (this.getSha1() == null) {
			return true;
		}

		// Check if anything needs to update this tag
		if (!this.getSha1().equals(TaskTag.getCurrentTag(pkgId, taskId, this.getDate(), params, poison, mapDependencyTasks))) {
			return true;
		}
		return false;
	}

	/**
	 * updates the SHA1 of the task's passphrase
	 * 
	 * @param pkgId
	 *            Sent to the passphrase generator
	 * @param taskId
	 *            Sent to the passphrase generator
	 * @param params
	 *            Sent to the passphrase generator
	 * @param poison
	 *            Appended to the passphrase
	 * @param mapDependencyTasks
	 *            Sent to the passphrase generator
	 */
	public void updateTag(String pkgId, String taskId, String params, String poison, TreeMap<ITask, String> mapDependencyTasks) {

		this.setDate(MiscUtils.getCurrentDate("HH:mm:ss yyyy-MM-dd"));

		// We update the tag
		this.setSha1(TaskTag.getCurrentTag(pkgId, taskId, this.getDate(), params, poison, mapDependencyTasks));
	}

	/**
	 * saves the passphrase into the project build settings
	 * @param taskId Sent to a static method write which writes the passphrase into a XML 
	 * @throws IOException
	 */
	public void saveTag(String pkgId, String taskId) throws IOException {
		TaskTagParser.write(pkgId, taskId, this);
	}

	/**
	 * saves the passphrase into the project build settings
	 * @param taskId Sent to a static method write which writes the passphrase into a XML
	 * @throws IOException
	 * @throws CoreException
	 */
	public void saveTag(IProject project, String taskId) throws IOException, CoreException {
		TaskTagParser.write(project, taskId, this);
	}

	/**
	 * saves the passphrase into the project build settings
	 * @param taskId Sent to a static method write which writes the passphrase into a XML
	 * @throws IOException
	 * @throws CoreException
	 */
	public void saveTag(IResource project, String taskId) throws IOException, CoreException {
		TaskTagParser.write(project, taskId, this);
	}
	/**
	 * saves the passphrase into the project build settings
	 * @param taskId Sent to a static method write which writes the passphrase into a XML
	 * @throws IOException
	 * @throws CoreException
	 */
	public void saveTag(File srcDir, String taskId) throws IOException, CoreException {
		TaskTagParser.write(srcDir, taskId, this);
	}

	/**
	 * Computes the SHA1 tag of the task passphrase followed by the poison
	 * 
	 * @param pkgId
	 * @param taskId
	 * @param date
	 * @param params
	 * @param poison
	 * @param mapDependencyTasks
	 * @return the hexadecimal SHA1 tag
	 */
	public static String getCurrentTag(String pkgId, String taskId, String date, String params, String poison, TreeMap<ITask, String> mapDependencyTasks) {

		String passphrase = getPassphrase(pkgId, taskId, date, params, mapDependencyTasks);
		return SHA1Utils.hashHex(passphrase + poison);
	}

	private static String getPassphrase(String pkgId, String taskId, String date, String params, TreeMap<ITask, String> mapDependencyTasks) {
		StringBuilder builder = new StringBuilder();

		builder.append(pkgId + LABEL_SEPARATOR + taskId + VALUE_SEPARATOR);
		builder.append(date);
		builder.append(NEWLINE);

		if (params != null) {
			builder.append(params);
			builder.append(NEWLINE);
		}

		// Sorted so that the passphrase does not depend on the map order
		Set<String> depHashes = new TreeSet<String>();
		for (ITask task : mapDependencyTasks.keySet()) {
			depHashes.add(task.getPackage().getId() + LABEL_SEPARATOR + task.getId() + VALUE_SEPARATOR + mapDependencyTasks.get(task));
		}

		for (String hash : depHashes) {
			builder.append(hash);
			builder.append(NEWLINE);
		}

		return builder.toString();
	}

	public void reset() {
		setDate(DATE_TO_RECALC);
	}
}
