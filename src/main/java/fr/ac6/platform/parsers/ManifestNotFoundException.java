/*
 * Signals a missing manifest and builds its message from the file's absolute path when it was
 * given a File, or uses the supplied text otherwise.
 */
package fr.ac6.platform.parsers;

import java.io.File;

/**
 * Exception when manifest file has not been found
 */
public class ManifestNotFoundException extends Exception {

	private static final long serialVersionUID = 3418514252499996690L;

	public static final String SRC_PLATFORM = "platform";

	public static final String SRC_PACKAGE = "package";

	private File xmlFile;

	public ManifestNotFoundException(final File xmlFile) {
		super();

		this.xmlFile = xmlFile;
	}

	public ManifestNotFoundException(final String message) {
		super(message);
	}

	@Override
	public String getMessage() {
		// A null file means the String constructor was used, so the base message applies.
		if (this.xmlFile == null) {
			return super.getMessage();
		} else {
			return "Manifest file " + this.xmlFile.getAbsolutePath() + " not found";
		}
	}
}
