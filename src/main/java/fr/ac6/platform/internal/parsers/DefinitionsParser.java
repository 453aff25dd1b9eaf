/*
 * Reads the gcc-opts file in the plugin's definitions resource directory and turns each of its
 * lines into one key/value entry of a map.
 */
package fr.ac6.platform.internal.parsers;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.utils.parser.AbstractParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class DefinitionsParser extends AbstractParser {

	public final static String DEFINITIONS_DIRNAME = "definitions";
	public final static String GCCOPTS_FILENAME = "gcc-opts";
	public final static String GCCOPTS_KEY_VAL_SEPARATOR = "=";

	public static Map<String, String> parseGCCOpts() {
		try {
			Map<String, String> mapOpts = new HashMap<String, String>();

			File gccOptsFile = new File(PlatformPlugin.getResourceLocation() + File.separatorChar + DEFINITIONS_DIRNAME
					+ File.separatorChar + GCCOPTS_FILENAME);

			for (String line : getContentLinesWithoutCmt(gccOptsFile)) {
				// The limit of 2 splits only at the first separator, so "a=b=c" gives key "a" and
				// value "b=c"; a repeated key keeps the last value.
				String[] opt = line.split(GCCOPTS_KEY_VAL_SEPARATOR, 2);
				mapOpts.put(opt[0], opt[1]);
			}

			return mapOpts;

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when a URI or I/O error was caught, so callers get null rather than a
		// partial map.
		return null;
	}

}
