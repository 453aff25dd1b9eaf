package fr.ac6.platform.core.buildsteps.logs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The log of a task: each run writes a new log file, named with the time of
 * the run; the link file always leads to the log of the last run
 */
public interface ILogFile {

	/**
	 * @return the link file: the log of the last run (it may not exist yet)
	 */
	public File getLinkFile();

	/**
	 * Start the log of a new run: create its log file and point the link
	 * file to it
	 * 
	 * @param timestamp
	 *            the time of the run, used in the log file name
	 * @throws IOException
	 */
	public void open(String timestamp) throws IOException;

	/**
	 * @return the stream writing the log file of the current run, null if
	 *         the log is not open
	 */
	public OutputStream getOutputStream();

	/**
	 * End the log of the current run
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException;
}
