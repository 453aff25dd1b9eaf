/*
 * Stand-in for CDT's org.eclipse.cdt.core.errorparsers.ErrorPattern (CDT is not available here):
 * a regular expression that recognises a problem line and reports it through the
 * ErrorParserManager's marker generator, on the manager's project.
 */
package org.eclipse.cdt.core.errorparsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.ProblemMarkerInfo;

/**
 * A pattern of problem line.
 */
public class ErrorPattern {

	/** The pattern searched for in a line. */
	private final Pattern pattern;

	/** The group of the match that is the description of the problem (0: the whole match). */
	private final int groupDesc;

	/** One of the IMarkerGenerator.SEVERITY_* constants. */
	private final int severity;

	/**
	 * @param pattern
	 *            the regular expression searched for in a line
	 * @param groupDesc
	 *            the group of the match that is the description (0: the whole match)
	 * @param severity
	 *            one of the IMarkerGenerator.SEVERITY_* constants
	 */
	public ErrorPattern(String pattern, int groupDesc, int severity) {
		this.pattern = Pattern.compile(pattern);
		this.groupDesc = groupDesc;
		this.severity = severity;
	}

	/**
	 * Reports the line as a problem if the pattern is found in it.
	 *
	 * @param line
	 *            the line
	 * @param epm
	 *            the manager, whose project and marker generator are used
	 * @return true if the pattern was found
	 */
	public boolean processLine(String line, ErrorParserManager epm) {
		Matcher matcher = pattern.matcher(line);
		if (!matcher.find()) {
			return false;
		}
		epm.addProblemMarker(new ProblemMarkerInfo(epm.getProject(), 0, matcher.group(groupDesc), severity, null));
		return true;
	}
}
