/*
 * Stand-in for CDT's org.eclipse.cdt.core.errorparsers.AbstractErrorParser (CDT is not available here):
 * an error parser made of ErrorPatterns, tried in order on each line.
 */
package org.eclipse.cdt.core.errorparsers;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IErrorParser;

/**
 * Error parser that runs its patterns on each line.
 */
public abstract class AbstractErrorParser implements IErrorParser {

	/** The patterns, tried in order. */
	private final ErrorPattern[] patterns;

	/**
	 * @param patterns
	 *            the patterns, tried in order
	 */
	protected AbstractErrorParser(ErrorPattern[] patterns) {
		this.patterns = patterns;
	}

	@Override
	public boolean processLine(String line, ErrorParserManager epm) {
		for (ErrorPattern pattern : patterns) {
			if (pattern.processLine(line, epm)) {
				return true;
			}
		}
		return false;
	}
}
