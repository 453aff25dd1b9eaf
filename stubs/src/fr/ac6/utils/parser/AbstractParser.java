/*
 * Stand-in for fr.ac6.utils.parser.AbstractParser of the Ac6 utility library (not available
 * here): the base of the plug-in's parsers of definition files (key=value lines, '#' comments).
 */
package fr.ac6.utils.parser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the parsers of line-based definition files.
 */
public abstract class AbstractParser {

	/**
	 * Reads the meaningful lines of a file.
	 *
	 * @param file
	 *            the file
	 * @return its lines, trimmed, without blank lines and comment lines (starting with '#')
	 * @throws IOException
	 *             if the file cannot be read
	 */
	public static List<String> getContentLinesWithoutCmt(File file) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String trimmed = line.trim();
			if (!trimmed.isEmpty() && !trimmed.startsWith("#")) { //$NON-NLS-1$
				lines.add(trimmed);
			}
		}
		return lines;
	}
}
