/*
 * Stand-in for CDT's org.eclipse.cdt.managedbuilder.core.BuildException (CDT is not available here).
 * The plug-in only declares and catches it.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * Checked exception of a build definition failure.
 */
public class BuildException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param msg
	 *            the failure message
	 */
	public BuildException(String msg) {
		super(msg);
	}
}
