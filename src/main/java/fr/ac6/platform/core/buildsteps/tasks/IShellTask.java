package fr.ac6.platform.core.buildsteps.tasks;

import java.io.File;

import org.eclipse.core.resources.IFile;

public interface IShellTask extends ITask {

	String ORDER_PREPEND = "prepend";
	String ORDER_APPEND = "append";
	String PREPEND_SUFFIX = "-prepend";
	String APPEND_SUFFIX = "-append";
	String SCRIPT_EXT = ".sh";
	String TASK_BUILDSTEP_SCRIPT_VAR = "BUILDSTEP_SCRIPT";
	String TASK_BUILDSTEP_SCRIPT_PATH_VAR = "BUILDSTEP_SCRIPT_PATH";
	String BASH_BIN = "/bin/bash";
	String FAKEROOT_FILENAME = ".fakeroot";
	public static final char PARAM_SEPARATOR = '=';
	public static final char FLAG_SEPARATOR = ' ';
	public static final char VALUE_SEPARATOR = ';';
	public static final int COMMAND_CANCELED = 1;
	public static final int ILLEGAL_COMMAND = -1;
	public static final int OK = 0;
	String FAKEROOT_MODE_READWRITE = "rw";
	String FAKEROOT_MODE_READ = "r";
	String FAKEROOT_MODE_WRITE = "w";
	String FAKEROOT_MODE_TEMPORARY = "temporary";

	File getScript();

	void setScriptName(String scriptName);

	String getScriptName();

	String findScriptAbsolutePath();

	IFile findScriptIFile();

	IFile findScriptPrependIFile();

	IFile findScriptAppendIFile();

	String findScriptAbsolutePath(String suffix);

	IFile findScriptIFile(String suffix);

	String[] getEnvp();

	File getFakerootFile();

	boolean isFakeroot();

	String getFakerootMode();

	void setFakerootMode(String mode);

	void setFakerootFile(File file);

	void setFakeroot(boolean fakeRoot);

	/**
	 * Returns a reference to an internal script file.
	 * 
	 * @param path:
	 *            the path of the script file to retrieve.
	 * @return a reference to the script file or <code>null</code> if the script
	 *         could not be retrieved.
	 */
	File getInternalScriptFile(String path);

}
