/*
 * Stand-in for CDT's org.eclipse.cdt.core.IMarkerGenerator (CDT is not available here):
 * the receiver of the problems found by the error parsers (see ErrorParserManager).
 */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IResource;

/**
 * Receives the problems reported by the error parsers.
 */
public interface IMarkerGenerator {

	/** Severity of a warning. */
	int SEVERITY_WARNING = 1;
	/** Severity of an error of the build itself. */
	int SEVERITY_ERROR_BUILD = 3;

	/**
	 * Reports a problem.
	 *
	 * @param problemMarkerInfo
	 *            the problem
	 */
	void addMarker(ProblemMarkerInfo problemMarkerInfo);

	/**
	 * Reports a problem.
	 *
	 * @param file
	 *            the resource the problem is about
	 * @param lineNumber
	 *            the line number, 0 when unknown
	 * @param errorDesc
	 *            the description
	 * @param severity
	 *            one of the SEVERITY_* constants
	 * @param errorVar
	 *            the variable name the problem is about, or null
	 */
	void addMarker(IResource file, int lineNumber, String errorDesc, int severity, String errorVar);
}
