/*
 * Stand-in for the Ac6 licence validator's fr.ac6.platform.license.validator.core.ILicenseListener
 * (the licence server is not available here): told when the licence changes.
 */
package fr.ac6.platform.license.validator.core;

/**
 * Listener of licence changes.
 */
public interface ILicenseListener {

	/**
	 * Called when the licence changes.
	 *
	 * @param license
	 *            the new licence
	 */
	void licenseChanged(License license);
}
