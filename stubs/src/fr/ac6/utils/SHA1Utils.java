/*
 * Stand-in for SHA1Utils of the Ac6 utility library fr.ac6.utils (not available here):
 * SHA-1 digests, in hexadecimal, of files and strings.
 */
package fr.ac6.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * SHA-1 utilities.
 */
public class SHA1Utils {

	/**
	 * @param file
	 *            a file
	 * @return the SHA-1 of its content in hexadecimal, or null if it cannot be read
	 */
	public static String hash(File file) {
		if (file == null) {
			return null;
		}
		try {
			return HexFormat.of().formatHex(sha1().digest(Files.readAllBytes(file.toPath())));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @param text
	 *            a string
	 * @return the SHA-1 of its UTF-8 bytes in hexadecimal
	 */
	public static String hashHex(String text) {
		return HexFormat.of().formatHex(sha1().digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * @return a SHA-1 digest (every Java platform has one)
	 */
	private static MessageDigest sha1() {
		try {
			return MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
