package fr.ac6.platform.utils;

import java.io.File;
import java.io.IOException;

import org.eclipse.cdt.internal.core.Cygwin;
import org.eclipse.cdt.utils.PathUtil;
import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Slight modification of the Cygwin CommandLauncher default implementation to
 * encapsulate commands in fakeroot call
 *
 */
public class FakerootCommandLauncher extends CommandLauncher {
	/** The fakeroot state file. */
	private File fakerootFile;

	/** The fakeroot mode */
	private String fakerootMode;

	/**
	 * Instantiates a new fakeroot command launcher.
	 *
	 * @param fakerootFile the fakeroot state file
	 * @param mode         fakeroot mode
	 */
	public FakerootCommandLauncher(File fakerootFile, String mode) {
		setFakerootFile(fakerootFile);
		setFakerootMode(mode);
	}

	/**
	 * Gets the fakeroot file.
	 *
	 * @return the fakeroot state file
	 */
	public File getFakerootFile() {
		return fakerootFile;
	}

	/**
	 * Set the fakeroot file.
	 *
	 * @param fakerootFile the fakeroot state file
	 */
	public void setFakerootFile(File fakerootFile) {
		this.fakerootFile = fakerootFile;
	}

	/**
	 * Gets the fakeroot mode.
	 *
	 * @return the fakeroot mode
	 */
	public String getFakerootMode() {
		return fakerootMode;
	}

	/**
	 * Sets the fakeroot mode.
	 *
	 * @param fakerootMode the mode
	 */
	public void setFakerootMode(String fakerootMode) {
		this.fakerootMode = fakerootMode;
	}

	/**
	 * Construct the right command line to call to simulate a fakeroot call
	 * 
	 * @param command         the command
	 * @param commandArgs     the command args
	 * @param fakerootFileLoc location of the fakeroot state file
	 * @param mode            the mode as defined by fakeroot
	 * @return the full fakeroot command
	 */
	public static String[] constructFakerootCommandArray(String command, String[] commandArgs, String fakerootFileLoc,
			String mode) {
		String[] fakerootCmd = null;
		// A null mode, like any unknown mode, falls through to "rw", which both loads and saves
		// the state file.
		if (mode == null) {
			mode = "rw";
		}
		switch (mode) {
		case "temporary":
			// No state file is passed here, so fakerootFileLoc is ignored.
			fakerootCmd = new String[] { "fakeroot" };
			break;
		case "r":
			fakerootCmd = new String[] { "fakeroot", "-i", fakerootFileLoc };
			break;
		case "w":
			fakerootCmd = new String[] { "fakeroot", "-s", fakerootFileLoc };
			break;
		case "rw":
		default:
			fakerootCmd = new String[] { "fakeroot", "-i", fakerootFileLoc, "-s", fakerootFileLoc };
			break;
		}
		// Layout is the fakeroot prefix, then the command, then its arguments. For example, mode
		// "r", command "make" and args {"all"} give {"fakeroot", "-i", loc, "make", "all"}, of
		// length 1 + 1 + 3 = 5. commandArgs must not be null.
		String[] args = new String[1 + commandArgs.length + fakerootCmd.length];
		args[fakerootCmd.length] = command;
		System.arraycopy(fakerootCmd, 0, args, 0, fakerootCmd.length);
		System.arraycopy(commandArgs, 0, args, fakerootCmd.length + 1, commandArgs.length);
		return args;
	}

	/**
	 * Launches the command given by its path, wrapped in a fakeroot call.
	 */
	@Override
	public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory,
			IProgressMonitor monitor) throws CoreException {
		String command = commandPath.toOSString();
		return execute(command, args, env, workingDirectory, monitor);
	}

	/**
	 * Launches the command wrapped in a fakeroot call, using the given
	 * environment.
	 */
	@Override
	public Process execute(String command, String[] args, String[] env, IPath workingDirectory,
			IProgressMonitor monitor) throws CoreException {
		parseEnvironment(env);
		String envPathValue = (String) getEnvironment().get("PATH");
		Boolean isFound = null;
		// The fakeroot file must be set, since its absolute path is taken here.
		fCommandArgs = constructFakerootCommandArray(command, args, getFakerootFile().getAbsolutePath(),
				getFakerootMode());
		// See if we can locate the program.
		if (Platform.getOS().equals(Platform.OS_WIN32)) {
			IPath location = PathUtil.findProgramLocation(command, envPathValue);
			isFound = (location != null);
			if (location != null) {
				try {
					// Overwrites the command slot, which sits just before the user arguments, with
					// the Windows form of the located program. If the conversion throws, the
					// command is left as given.
					fCommandArgs[fCommandArgs.length - args.length - 1] = Cygwin.cygwinToWindowsPath(location.toString(),
							envPathValue);
				} catch (Exception e) {
				}
			}
		}

		File dir = (workingDirectory != null ? workingDirectory.toFile() : null);
		// A path that is not an existing directory is treated as no working directory.
		if (dir != null && !dir.isDirectory())
			dir = null;

		try {
			fProcess = ProcessFactory.getFactory().exec(fCommandArgs, env, dir);
			// Clears any message left by an earlier failed launch.
			fErrorMessage = "";
		} catch (IOException e) {
			// Off Windows no lookup has run yet. It is done only now, for the error message, so by
			// the check below isFound is never null.
			if (isFound == null) {
				IPath location = PathUtil.findProgramLocation(command, envPathValue);
				isFound = (location != null);
			}

			String errorMessage = getCommandLineQuoted(fCommandArgs, true);
			String exMsg = e.getMessage();
			if (exMsg != null && !exMsg.isEmpty()) {
				errorMessage += exMsg + NEWLINE;
			}

			if (!isFound) {
				if (envPathValue == null) {
					envPathValue = System.getenv("PATH"); //$NON-NLS-1$
				}

				errorMessage += NEWLINE + command + " not found " + NEWLINE; //$NON-NLS-1$
				errorMessage += "PATH=[" + envPathValue + "]" + NEWLINE; //$NON-NLS-1$ //$NON-NLS-2$
			}
			setErrorMessage(errorMessage);
			fProcess = null;
		}
		return fProcess;
	}

	/**
	 * Builds a single command line from the given arguments.
	 *
	 * @param commandArgs the command line arguments
	 * @param quote       whether to quote arguments containing spaces, quotes or backslashes
	 * @return the command line, terminated by a new line
	 */
	private String getCommandLineQuoted(final String[] commandArgs, boolean quote) {
		StringBuffer buf = new StringBuffer();
		if (commandArgs != null) {
			for (String commandArg : commandArgs) {
				if (quote && (commandArg.contains(" ") || commandArg.contains("\"") || commandArg.contains("\\"))) { //$NON-NLS-1$
					// Backslashes are doubled before quotes are escaped, so a\b becomes "a\\b" and
					// the added backslashes are not escaped again.
					commandArg = '"' + commandArg.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"") + '"'; //$NON-NLS-1$
				}
				buf.append(commandArg);
				buf.append(' ');
			}
			// Only a non-null array gets the trailing newline; null yields an empty string.
			buf.append(NEWLINE);
		}
		return buf.toString();
	}

	/**
	 * Builds an unquoted command line from the given arguments.
	 *
	 * @param commandArgs the command line arguments
	 * @return the command line
	 */
	@Override
	protected String getCommandLine(String[] commandArgs) {
		return getCommandLineQuoted(commandArgs, false);
	}

}
