package fr.ac6.platform.utils;

import fr.ac6.platform.core.buildsteps.logs.ILogFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Runs a command through a CommandLauncher and sends its output, line by line,
 * to the console, to the task log file and to the error parsers.
 * <p>
 * Call order: setLaunchParameters, prepareStreams, greeting, exec, close,
 * goodbye, then getExitValue.
 *
 */
public class RuntimeHelper {
	/** Format of the timestamps of the log files */
	private static final String TIMESTAMP_FORMAT = "yyyyMMdd-HHmmss"; //$NON-NLS-1$

	/** Line separator */
	private static final String NEWLINE = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

	private CommandLauncher launcher;
	private IPath command;
	private String[] args;
	private IPath workingDirectory;
	private String[] envp;

	/** Where the output lines go: console, log file, error parsers and other parsers */
	private List<OutputStream> outputs;
	private MessageConsoleStream consoleStream;
	private ILogFile logFile;
	private ErrorParserManager errorParserManager;
	private List<? extends OutputStream> parsers;

	/** Line splitters of the process output and error output */
	private LineOutputStream stdout;
	private LineOutputStream stderr;

	private long startTime;
	private int exitValue = -1;

	/**
	 * Converts an environment map into an array of "name=value" strings as
	 * Runtime.exec() expects.
	 *
	 * @param envMap the environment variables
	 * @return the environment array
	 */
	public static String[] envMapToEnvp(Map<String, String> envMap) {
		List<String> envp = new ArrayList<>();
		for (Map.Entry<String, String> entry : envMap.entrySet()) {
			envp.add(entry.getKey() + "=" + entry.getValue()); //$NON-NLS-1$
		}
		return envp.toArray(new String[envp.size()]);
	}

	/**
	 * Gives the timestamp used in the names of the log files.
	 *
	 * @param time the time in ms
	 * @return the timestamp, such as 20240131-235959
	 */
	public static String timestampLog(long time) {
		return new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date(time));
	}

	/**
	 * Sets the command to run.
	 *
	 * @param launcher the launcher running the command
	 * @param cmd      the command
	 * @param args     the command arguments
	 * @param cwd      the working directory
	 * @param envp     the environment, as "name=value" strings
	 */
	public void setLaunchParameters(CommandLauncher launcher, IPath cmd, String[] args, URI cwd, String[] envp) {
		this.launcher = launcher;
		this.command = cmd;
		this.args = args;
		this.workingDirectory = (cwd != null ? URIUtil.toPath(cwd) : null);
		this.envp = envp;
	}

	/**
	 * Opens the streams the output of the command goes to.
	 *
	 * @param epm      the error parsers manager, fed with every output line
	 * @param parsers  other streams fed with every output line
	 * @param console  the console showing the output
	 * @param logFile  the log file of the task, opened for this run
	 * @param monitor  the progress monitor
	 * @throws IOException
	 * @throws CoreException
	 */
	public void prepareStreams(ErrorParserManager epm, List<? extends OutputStream> parsers, MessageConsole console,
			ILogFile logFile, IProgressMonitor monitor) throws IOException, CoreException {
		this.errorParserManager = epm;
		this.parsers = parsers;
		this.logFile = logFile;
		this.outputs = new ArrayList<>();

		if (console != null) {
			consoleStream = console.newMessageStream();
			outputs.add(consoleStream);
		}
		if (logFile != null) {
			logFile.open(timestampLog(System.currentTimeMillis()));
			outputs.add(logFile.getOutputStream());
		}
		if (epm != null) {
			outputs.add(epm);
		}
		if (parsers != null) {
			outputs.addAll(parsers);
		}

		stdout = new LineOutputStream();
		stderr = new LineOutputStream();
	}

	/**
	 * Writes the opening message of the run.
	 *
	 * @param msg the message
	 * @throws IOException
	 */
	public void greeting(String msg) throws IOException {
		startTime = System.currentTimeMillis();
		writeLine("**** " + msg + " ****"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Runs the command and reads its output until it ends.
	 *
	 * @param monitor the progress monitor, whose cancellation stops the command
	 * @throws CoreException
	 * @throws IOException
	 */
	public void exec(IProgressMonitor monitor) throws CoreException, IOException {
		Process process = launcher.execute(command, args, envp, workingDirectory, monitor);
		if (process == null) {
			writeLine(launcher.getErrorMessage().trim());
			exitValue = -1;
			return;
		}

		writeLine(launcher.getCommandLine(launcher.fCommandArgs).trim());
		if (launcher.waitAndRead(stdout, stderr, monitor) == CommandLauncher.OK) {
			exitValue = process.exitValue();
		} else {
			exitValue = -1;
		}
	}

	/**
	 * Flushes the last output lines and closes the parsers.
	 *
	 * @throws IOException
	 */
	public void close() throws IOException {
		if (stdout != null) {
			stdout.close();
			stderr.close();
		}
		if (errorParserManager != null) {
			errorParserManager.close();
		}
		if (parsers != null) {
			for (OutputStream parser : parsers) {
				parser.close();
			}
		}
	}

	/**
	 * Writes the closing message of the run, then closes the log file and the
	 * console stream.
	 *
	 * @throws IOException
	 */
	public void goodbye() throws IOException {
		goodbye("Execution"); //$NON-NLS-1$
	}

	/**
	 * Writes the closing message of the run, then closes the log file and the
	 * console stream.
	 *
	 * @param msg the message
	 * @throws IOException
	 */
	public void goodbye(String msg) throws IOException {
		long duration = (System.currentTimeMillis() - startTime) / 1000;
		String result = (exitValue == 0 ? " done" : " failed (exit value " + exitValue + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		writeLine("**** " + msg + result + " in " + duration + "s ****"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		if (logFile != null) {
			logFile.close();
		}
		if (consoleStream != null) {
			consoleStream.close();
		}
	}

	/**
	 * Gets the exit value of the command.
	 *
	 * @return the exit value, -1 if the command could not run to its end
	 */
	public int getExitValue() {
		return exitValue;
	}

	/**
	 * Writes a message line to the console and to the log file.
	 *
	 * @param line the line
	 * @throws IOException
	 */
	private synchronized void writeLine(String line) throws IOException {
		byte[] bytes = (line + NEWLINE).getBytes();
		if (consoleStream != null) {
			consoleStream.write(bytes);
		}
		if (logFile != null) {
			logFile.getOutputStream().write(bytes);
		}
	}

	/**
	 * Sends a whole output line to every output.
	 *
	 * @param line the line bytes
	 * @param length the line length
	 * @throws IOException
	 */
	private synchronized void writeOutput(byte[] line, int length) throws IOException {
		for (OutputStream out : outputs) {
			out.write(line, 0, length);
		}
	}

	/**
	 * Stream cutting the output of the process into lines, so that the lines of
	 * the output and of the error output do not mix.
	 */
	private class LineOutputStream extends OutputStream {
		private ByteArrayOutputStream line = new ByteArrayOutputStream();

		@Override
		public void write(int b) throws IOException {
			line.write(b);
			if (b == '\n') {
				writeOutput(line.toByteArray(), line.size());
				line.reset();
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			for (int i = off; i < off + len; i++) {
				write(b[i]);
			}
		}

		@Override
		public void close() throws IOException {
			if (line.size() > 0) {
				line.write('\n');
				writeOutput(line.toByteArray(), line.size());
				line.reset();
			}
		}
	}

}
