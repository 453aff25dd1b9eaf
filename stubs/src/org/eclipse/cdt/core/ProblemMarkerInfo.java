/*
 * Stand-in for CDT's org.eclipse.cdt.core.ProblemMarkerInfo (CDT is not available here):
 * a plain holder of a problem found by an error parser.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IResource;

/**
 * A problem found in the output of a build.
 */
public class ProblemMarkerInfo {

	/** The resource the problem is about. */
	public IResource file;
	/** The line number, 0 when unknown. */
	public int lineNumber;
	/** The description of the problem. */
	public String description;
	/** One of the IMarkerGenerator.SEVERITY_* constants. */
	public int severity;
	/** The variable name the problem is about, or null. */
	public String variableName;

	/**
	 * @param file
	 *            the resource the problem is about
	 * @param lineNumber
	 *            the line number, 0 when unknown
	 * @param description
	 *            the description of the problem
	 * @param severity
	 *            one of the IMarkerGenerator.SEVERITY_* constants
	 * @param variableName
	 *            the variable name the problem is about, or null
	 */
	public ProblemMarkerInfo(IResource file, int lineNumber, String description, int severity, String variableName) {
		this.file = file;
		this.lineNumber = lineNumber;
		this.description = description;
		this.severity = severity;
		this.variableName = variableName;
	}
}
