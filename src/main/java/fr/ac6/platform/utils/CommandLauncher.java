package fr.ac6.platform.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Launches a command in a new process, then reads its output until it ends.
 * FakerootCommandLauncher extends it to wrap the command in a fakeroot call.
 *
 */
public class CommandLauncher {
	/** The command ran to its end */
	public static final int OK = 0;

	/** The command was canceled through the progress monitor */
	public static final int COMMAND_CANCELED = 1;

	/** The command could not be launched */
	public static final int ILLEGAL_COMMAND = -1;

	/** Line separator */
	protected static final String NEWLINE = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Delay between two checks of the progress monitor, in ms */
	private static final long DELAY = 100;

	/** The launched process */
	protected Process fProcess;

	/** The command line of the process */
	protected String[] fCommandArgs;

	/** Message telling why the command could not be launched */
	protected String fErrorMessage = ""; //$NON-NLS-1$

	/** The environment of the process */
	private Properties fEnvironment;

	/**
	 * Instantiates a new command launcher.
	 */
	public CommandLauncher() {
	}

	/**
	 * Gets the message telling why the last command could not be launched.
	 *
	 * @return the error message, empty if the command was launched
	 */
	public String getErrorMessage() {
		return fErrorMessage;
	}

	/**
	 * Sets the error message.
	 *
	 * @param error the error message
	 */
	public void setErrorMessage(String error) {
		fErrorMessage = error;
	}

	/**
	 * Gets the environment of the last command, as parsed by parseEnvironment.
	 *
	 * @return the environment variables
	 */
	protected Properties getEnvironment() {
		return fEnvironment;
	}

	/**
	 * Parses an environment given as "name=value" strings.
	 *
	 * @param env the environment, null for none
	 */
	protected void parseEnvironment(String[] env) {
		fEnvironment = new Properties();
		if (env != null) {
			for (String var : env) {
				int index = var.indexOf('=');
				if (index > 0) {
					fEnvironment.setProperty(var.substring(0, index), var.substring(index + 1));
				}
			}
		}
	}

	/**
	 * Launches the command given by its path.
	 *
	 * @param commandPath      the path of the command
	 * @param args             the command args
	 * @param env              the environment, null to inherit the current one
	 * @param workingDirectory the working directory, null for the current one
	 * @param monitor          the progress monitor
	 * @return the process, null if it could not be launched (see getErrorMessage)
	 * @throws CoreException
	 */
	public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory,
			IProgressMonitor monitor) throws CoreException {
		return execute(commandPath.toOSString(), args, env, workingDirectory, monitor);
	}

	/**
	 * Launches the command with the given environment.
	 *
	 * @param command          the command
	 * @param args             the command args
	 * @param env              the environment, null to inherit the current one
	 * @param workingDirectory the working directory, null for the current one
	 * @param monitor          the progress monitor
	 * @return the process, null if it could not be launched (see getErrorMessage)
	 * @throws CoreException
	 */
	public Process execute(String command, String[] args, String[] env, IPath workingDirectory,
			IProgressMonitor monitor) throws CoreException {
		parseEnvironment(env);
		fCommandArgs = new String[args.length + 1];
		fCommandArgs[0] = command;
		System.arraycopy(args, 0, fCommandArgs, 1, args.length);

		File dir = (workingDirectory != null ? workingDirectory.toFile() : null);
		if (dir != null && !dir.isDirectory())
			dir = null;

		try {
			fProcess = ProcessFactory.getFactory().exec(fCommandArgs, env, dir);
			fErrorMessage = ""; //$NON-NLS-1$
		} catch (IOException e) {
			setErrorMessage(getCommandLine(fCommandArgs) + e.getMessage() + NEWLINE);
			fProcess = null;
		}
		return fProcess;
	}

	/**
	 * Copies the output and error streams of the launched process into the given
	 * streams until the process ends. The process is destroyed if the monitor is
	 * canceled.
	 *
	 * @param out     receives the process output
	 * @param err     receives the process error output
	 * @param monitor the progress monitor
	 * @return OK, COMMAND_CANCELED or ILLEGAL_COMMAND (no process)
	 */
	public int waitAndRead(OutputStream out, OutputStream err, IProgressMonitor monitor) {
		if (fProcess == null) {
			return ILLEGAL_COMMAND;
		}

		// The process gets no input
		try {
			fProcess.getOutputStream().close();
		} catch (IOException e) {
		}

		Thread outReader = startReader(fProcess.getInputStream(), out);
		Thread errReader = startReader(fProcess.getErrorStream(), err);

		int state = OK;
		try {
			while (!fProcess.waitFor(DELAY, TimeUnit.MILLISECONDS)) {
				if (monitor != null && monitor.isCanceled()) {
					fProcess.descendants().forEach(ProcessHandle::destroy);
					fProcess.destroy();
					fProcess.waitFor();
					state = COMMAND_CANCELED;
				}
			}
			outReader.join();
			errReader.join();
		} catch (InterruptedException e) {
			fProcess.destroy();
			state = COMMAND_CANCELED;
		}
		return state;
	}

	/**
	 * Starts a thread copying a stream of the process into another stream.
	 *
	 * @param in  the process stream
	 * @param out the destination, null to discard
	 * @return the started thread
	 */
	private Thread startReader(final InputStream in, final OutputStream out) {
		Thread reader = new Thread("Command output reader") { //$NON-NLS-1$
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						if (out != null) {
							out.write(buffer, 0, n);
						}
					}
				} catch (IOException e) {
				}
			}
		};
		reader.start();
		return reader;
	}

	/**
	 * Builds a single command line from the given arguments.
	 *
	 * @param commandArgs the command line arguments
	 * @return the command line, terminated by a new line
	 */
	protected String getCommandLine(String[] commandArgs) {
		StringBuffer buf = new StringBuffer();
		if (commandArgs != null) {
			for (String commandArg : commandArgs) {
				buf.append(commandArg);
				buf.append(' ');
			}
			buf.append(NEWLINE);
		}
		return buf.toString();
	}

}
