package fr.ac6.platform.core.buildsteps.logs;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.IPlatformConstants;
import fr.ac6.platform.core.buildsteps.tasks.ITask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log of a run of the build steps scheduler, in the platform's logs folder: one
 * line each time a task starts and ends.
 *
 */
public class BuildStepsSchedulerLogFile {
	/** The task starts */
	public static final int EXECUTION_START = 0;

	/** The task was stopped (canceled) */
	public static final int EXECUTION_STOP = 1;

	/** The task succeeded */
	public static final int EXECUTION_SUCCESS = 2;

	/** The task failed */
	public static final int EXECUTION_ERROR = 3;

	/** Labels of the execution states, by state */
	private static final String[] EXECUTION_LABELS = { "START  ", "STOP   ", "SUCCESS", "ERROR  " }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/** The logs folder */
	private File logsFolder;

	/** The log name */
	private String name;

	/** Whether [name].log links to the last log */
	private boolean linked;

	/** The writer of the opened log */
	private PrintWriter writer;

	/**
	 * Instantiates a new scheduler log file.
	 *
	 * @param platformDir the platform folder, holding the logs folder
	 * @param name        the log name
	 * @param linked      whether [name].log links to the last log
	 */
	public BuildStepsSchedulerLogFile(File platformDir, String name, boolean linked) {
		this.logsFolder = new File(platformDir, IPlatformConstants.LOGS_FOLDER);
		this.name = name;
		this.linked = linked;
	}

	/**
	 * Opens the log [name]-[timestamp].log.
	 *
	 * @param timestamp the timestamp of the log
	 */
	public synchronized void open(String timestamp) {
		// For name "build" and timestamp "T1", this is "build-T1" followed by the log extension.
		File file = new File(logsFolder, name + "-" + timestamp + LogFile.LOG_EXTENSION); //$NON-NLS-1$
		try {
			logsFolder.mkdirs();
			// The writer appends and flushes on every println, so lines reach disk as tasks run.
			// Opening the same timestamp again adds to the old file.
			writer = new PrintWriter(new FileWriter(file, true), true);
			if (linked) {
				Path link = Paths.get(logsFolder.getPath(), name + LogFile.LOG_EXTENSION);
				// createSymbolicLink fails if the link already exists, so the old link is removed
				// first.
				Files.deleteIfExists(link);
				// The target is the bare file name, so the link is resolved relative to the logs
				// folder.
				Files.createSymbolicLink(link, Paths.get(file.getName()));
			}
		} catch (IOException e) {
			// If the writer could not be created, it stays null and log writes nothing.
			PlatformPlugin.log(e);
		}
	}

	/**
	 * Closes the log.
	 */
	public synchronized void close() {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	/**
	 * Logs a change of the execution state of a task.
	 *
	 * @param task  the task
	 * @param state EXECUTION_START, EXECUTION_STOP, EXECUTION_SUCCESS or
	 *              EXECUTION_ERROR
	 */
	public synchronized void log(ITask task, int state) {
		// When the log is not open, or already closed, this call does nothing.
		if (writer != null) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); //$NON-NLS-1$
			// state indexes EXECUTION_LABELS and must be 0 to 3. The labels are padded to seven
			// characters so the task names line up.
			writer.println(time + " " + EXECUTION_LABELS[state] + " " + task.getName() + " (" + task.getId() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

}
