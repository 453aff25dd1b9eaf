package fr.ac6.platform.core.buildsteps.logs;

import fr.ac6.platform.core.IPlatformConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The log of a task: the logs of the runs are in the "logs" sub-folder of the
 * task folder (&lt;taskId&gt;_&lt;timestamp&gt;.log), and the link file
 * &lt;taskId&gt;.log of the task folder is a symbolic link to the last one
 */
public class LogFile implements ILogFile {

	/** Extension of the log files */
	public static final String LOG_EXTENSION = ".log"; //$NON-NLS-1$

	/** Folder of the task (e.g. the _build folder of its package) */
	private File parentFolder;

	/** Id of the task */
	private String taskId;

	/** Log file of the current run */
	private File file;

	/** Stream writing the log file of the current run */
	private OutputStream outputStream;

	/**
	 * @param parentFolder
	 *            the folder of the task
	 * @param taskId
	 *            the task id
	 */
	public LogFile(File parentFolder, String taskId) {
		this.parentFolder = parentFolder;
		this.taskId = taskId;
	}

	@Override
	public File getLinkFile() {
		return new File(parentFolder, taskId + LOG_EXTENSION);
	}

	@Override
	public void open(String timestamp) throws IOException {
		close();

		File logsFolder = new File(parentFolder, IPlatformConstants.LOGS_FOLDER);
		logsFolder.mkdirs();
		file = new File(logsFolder, taskId + "_" + timestamp + LOG_EXTENSION); //$NON-NLS-1$
		outputStream = new FileOutputStream(file);

		// Link the task log to this run
		Path link = getLinkFile().toPath();
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, parentFolder.toPath().relativize(file.toPath()));
	}

	@Override
	public OutputStream getOutputStream() {
		return outputStream;
	}

	@Override
	public void close() throws IOException {
		if (outputStream != null) {
			outputStream.close();
			outputStream = null;
		}
	}
}
