/*
 * Stand-in for CDT's org.eclipse.cdt.core.IErrorParser (CDT is not available here):
 * what the classes contributed on the org.eclipse.cdt.core.ErrorParser extension point implement.
 */
package org.eclipse.cdt.core;

/**
 * Parses the lines of a build output.
 */
public interface IErrorParser {

	/**
	 * Parses one line of output.
	 *
	 * @param line
	 *            the line, without its line terminator
	 * @param epm
	 *            the manager that hands the line over
	 * @return true if the line was recognised (no other parser gets it then)
	 */
	boolean processLine(String line, ErrorParserManager epm);
}
