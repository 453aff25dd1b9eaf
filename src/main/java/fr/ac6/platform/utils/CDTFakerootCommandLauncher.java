package fr.ac6.platform.utils;

import java.io.File;

/**
 * Implementation of fakeroot call using CDT
 */
public class CDTFakerootCommandLauncher extends org.eclipse.cdt.core.CommandLauncher {
	/** The fakeroot state file. */
	private File fakerootFile;

	/** The fakeroot mode */
	private String fakerootMode;

	/**
	 * Instantiates a new fakeroot command launcher.
	 *
	 * @param fakerootFile
	 *            the fakeroot state file
	 * @param mode
	 *            fakeroot mode
	 */
	public CDTFakerootCommandLauncher(File fakerootFile, String mode) {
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
	 * @param fakerootFile
	 *            the fakeroot state file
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
	 * @param fakerootMode
	 *            the mode
	 */
	public void setFakerootMode(String fakerootMode) {
		this.fakerootMode = fakerootMode;
	}

	/**
	 * Construct command to use in the command execution.
	 *
	 * @param command
	 *            command as typed by the user
	 * @param commandArgs
	 *            command args as typed by the user
	 * @return a ready to use command line with fakeroot
	 */
	@Override
	protected String[] constructCommandArray(String command, String[] commandArgs) {
		String fakerootFileLoc = getFakerootFile().getAbsolutePath();
		String[] fakerootCmd = null;
		String mode = "rw";
		if (getFakerootMode() != null) {
			mode = getFakerootMode();
		}
		switch (mode) {
		case "temporary":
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
		String[] args = new String[1 + commandArgs.length + fakerootCmd.length];
		args[fakerootCmd.length] = command;
		System.arraycopy(fakerootCmd, 0, args, 0, fakerootCmd.length);
		System.arraycopy(commandArgs, 0, args, fakerootCmd.length + 1, commandArgs.length);
		return args;
	}

}
