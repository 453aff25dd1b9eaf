/*
 * Stand-in for VersionUtils of the Ac6 utility library fr.ac6.utils (not available here):
 * comparison of dotted versions (e.g. 1.2.10 > 1.2.9).
 */
package fr.ac6.utils;

import java.math.BigInteger;

/**
 * Version comparisons. Versions are split on '.', '-' and '_'; components made of digits
 * compare as numbers, others as strings; a missing component counts as 0.
 */
public class VersionUtils {

	/**
	 * @param version
	 *            a version
	 * @param other
	 *            another version
	 * @return true if version is higher than or equal to other
	 */
	public static boolean isHigher(String version, String other) {
		return compare(version, other) >= 0;
	}

	/**
	 * @param version
	 *            a version
	 * @param other
	 *            another version
	 * @return true if version is lower than or equal to other
	 */
	public static boolean isLower(String version, String other) {
		return compare(version, other) <= 0;
	}

	/**
	 * @param version
	 *            a version
	 * @param other
	 *            another version
	 * @return true if both versions are the same (1.0 equals 1.0.0)
	 */
	public static boolean isEqual(String version, String other) {
		return compare(version, other) == 0;
	}

	/**
	 * Compares two versions component by component.
	 *
	 * @param version
	 *            a version (null counts as empty)
	 * @param other
	 *            another version (null counts as empty)
	 * @return a negative number, zero or a positive number as version is lower than, equal to
	 *         or higher than other
	 */
	private static int compare(String version, String other) {
		String[] parts1 = version == null || version.isEmpty() ? new String[0] : version.split("[.\\-_]"); //$NON-NLS-1$
		String[] parts2 = other == null || other.isEmpty() ? new String[0] : other.split("[.\\-_]"); //$NON-NLS-1$
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			String p1 = i < parts1.length ? parts1[i] : "0"; //$NON-NLS-1$
			String p2 = i < parts2.length ? parts2[i] : "0"; //$NON-NLS-1$
			int result;
			if (p1.matches("\\d+") && p2.matches("\\d+")) { //$NON-NLS-1$ //$NON-NLS-2$
				result = new BigInteger(p1).compareTo(new BigInteger(p2));
			} else {
				result = p1.compareTo(p2);
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
