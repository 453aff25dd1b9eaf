/*
 * Sorts console output lines into build problems by their leading tag: a WARNING: line becomes a
 * warning, and an ERROR: or FATAL: line becomes a build error. The CDT pattern-based parser base
 * class does the matching.
 */
package fr.ac6.platform.ui.console;

import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.errorparsers.AbstractErrorParser;
import org.eclipse.cdt.core.errorparsers.ErrorPattern;

public class ErrorParser extends AbstractErrorParser {
	public static final String PARSER_ID = "fr.ac6.platform.ui.console.ErrorParser"; //$NON-NLS-1$
	/**
	 * Each pattern is anchored to the start of the line, so a tag that appears later in a line
	 * does not match.
	 */
	private static final ErrorPattern patterns[] = {
		new ErrorPattern("^WARNING:.*$", 0, IMarkerGenerator.SEVERITY_WARNING),  //$NON-NLS-1$
		new ErrorPattern("^ERROR:.*$", 0, IMarkerGenerator.SEVERITY_ERROR_BUILD),  //$NON-NLS-1$
		new ErrorPattern("^FATAL:.*$", 0, IMarkerGenerator.SEVERITY_ERROR_BUILD)  //$NON-NLS-1$

	};
	
	/** Construct the parser with the known patterns. */
	public ErrorParser() {
		super(patterns);
	}
}
