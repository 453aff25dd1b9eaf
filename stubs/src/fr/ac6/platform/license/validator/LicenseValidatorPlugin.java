/*
 * Stand-in for the Ac6 licence validator's fr.ac6.platform.license.validator.LicenseValidatorPlugin
 * (the licence server is not available here): it refuses every licence, always.
 */
package fr.ac6.platform.license.validator;

import fr.ac6.platform.license.validator.core.ILicenseListener;

/**
 * The licence validator: no licence is ever valid.
 */
public class LicenseValidatorPlugin {

	/** The shared instance. */
	private static final LicenseValidatorPlugin DEFAULT = new LicenseValidatorPlugin();

	/**
	 * @return the shared instance
	 */
	public static LicenseValidatorPlugin getDefault() {
		return DEFAULT;
	}

	/**
	 * Adds a listener of licence changes. The licence never changes here, so the listener is
	 * never called (and not kept).
	 *
	 * @param listener
	 *            the listener
	 */
	public void addLicenseListener(ILicenseListener listener) {
	}

	/**
	 * @param featureId
	 *            the id of the feature
	 * @return false: no licence is valid here
	 */
	public boolean isLicenseValid(String featureId) {
		return false;
	}
}
