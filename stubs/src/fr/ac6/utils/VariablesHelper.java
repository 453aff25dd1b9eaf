/*
 * Stand-in for VariablesHelper of the Ac6 utility library fr.ac6.utils (not available here):
 * shell-style variables (${name}, $name) in settings, environments and build scripts.
 */
package fr.ac6.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Variable helpers.
 */
public class VariablesHelper {

	/** A braced reference: ${name}. */
	private static final Pattern BRACED_VAR = Pattern.compile("\\$\\{([A-Za-z_][A-Za-z0-9_]*)\\}"); //$NON-NLS-1$

	/** A braced (${name}) or bare ($name) reference. */
	private static final Pattern ANY_VAR = Pattern
			.compile("\\$(?:\\{([A-Za-z_][A-Za-z0-9_]*)\\}|([A-Za-z_][A-Za-z0-9_]*))"); //$NON-NLS-1$

	/**
	 * Makes a valid variable name of a string.
	 *
	 * @param name
	 *            the string
	 * @return the string with each character that is not a letter, a digit or '_' replaced by '_'
	 */
	public static String getValidVarname(String name) {
		return name.replaceAll("[^A-Za-z0-9_]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param name
	 *            a variable name
	 * @return the reference to the variable: ${name}
	 */
	public static String getEvalVarName(String name) {
		return "${" + name + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Replaces the references to variables (${name} and $name) by their values, until none
	 * remains that the map knows. References to unknown variables are kept.
	 *
	 * @param input
	 *            the string
	 * @param mapEnvp
	 *            the variables' values
	 * @return the evaluated string
	 */
	public static String evalValue(String input, Map<String, String> mapEnvp) {
		return substitute(input, mapEnvp, ANY_VAR, null);
	}

	/**
	 * Evaluates the values of a map: the braced references (${name}) to variables of the map
	 * are replaced by their values, until none remains. References to unknown variables, and
	 * of a variable to itself, are kept.
	 *
	 * @param mapEnvp
	 *            the variables
	 * @return a new map of the evaluated values
	 */
	public static Map<String, String> evalMapEnvp(Map<String, String> mapEnvp) {
		Map<String, String> result = new HashMap<>();
		for (Map.Entry<String, String> entry : mapEnvp.entrySet()) {
			result.put(entry.getKey(), substitute(entry.getValue(), mapEnvp, BRACED_VAR, entry.getKey()));
		}
		return result;
	}

	/**
	 * Unifies maps of variables in one; a variable of a later map overrides the same one of an
	 * earlier map. Null maps and null values are skipped. The values are not evaluated (see
	 * evalMapEnvp).
	 *
	 * @param maps
	 *            the maps, from the most general to the most specific
	 * @return a new map of all the variables
	 */
	@SafeVarargs
	public static Map<String, String> evalUnifiedMapVariables(Map<String, String>... maps) {
		Map<String, String> result = new HashMap<>();
		for (Map<String, String> map : maps) {
			if (map != null) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					if (entry.getKey() != null && entry.getValue() != null) {
						result.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}
		return result;
	}

	/**
	 * Gets the names of the variables a script refers to (${name} or $name).
	 *
	 * @param script
	 *            the script
	 * @return the names, empty if the script is null or cannot be read
	 */
	public static Set<String> getScriptVariables(File script) {
		Set<String> names = new TreeSet<>();
		if (script != null && script.isFile()) {
			try {
				Matcher matcher = ANY_VAR.matcher(Files.readString(script.toPath(), StandardCharsets.UTF_8));
				while (matcher.find()) {
					names.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
				}
			} catch (IOException e) {
				// unreadable script: no variables
			}
		}
		return names;
	}

	/**
	 * Replaces the references the pattern finds by the values of the map, repeatedly until
	 * nothing changes (at most as many rounds as the map has variables, so cycles end).
	 *
	 * @param input
	 *            the string, may be null
	 * @param map
	 *            the variables' values
	 * @param pattern
	 *            the pattern of a reference; its first non-null group is the name
	 * @param self
	 *            the name of a variable never to replace, or null
	 * @return the string with the known references replaced
	 */
	private static String substitute(String input, Map<String, String> map, Pattern pattern, String self) {
		String value = input;
		for (int round = 0; value != null && round <= map.size(); round++) {
			Matcher matcher = pattern.matcher(value);
			StringBuilder sb = new StringBuilder();
			boolean changed = false;
			while (matcher.find()) {
				String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
				String replacement = name.equals(self) ? null : map.get(name);
				if (replacement != null) {
					changed = true;
					matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
				} else {
					matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group()));
				}
			}
			if (!changed) {
				break;
			}
			matcher.appendTail(sb);
			value = sb.toString();
		}
		return value;
	}
}
