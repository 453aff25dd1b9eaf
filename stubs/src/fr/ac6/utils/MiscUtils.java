/*
 * Stand-in for MiscUtils of the Ac6 utility library fr.ac6.utils (not available here).
 */
package fr.ac6.utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Miscellaneous utilities.
 */
public class MiscUtils {

	/**
	 * @param format
	 *            a SimpleDateFormat pattern
	 * @return the current date in that format
	 */
	public static String getCurrentDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * Concatenates two arrays.
	 *
	 * @param first
	 *            the first array
	 * @param second
	 *            the second array, may be null
	 * @return a new array (of the first one's component type) with the elements of both
	 */
	public static <T> T[] concat(T[] first, T[] second) {
		if (second == null) {
			return Arrays.copyOf(first, first.length);
		}
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
