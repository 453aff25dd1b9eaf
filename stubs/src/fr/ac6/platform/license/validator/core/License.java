/*
 * Stand-in for the Ac6 licence validator's fr.ac6.platform.license.validator.core.License
 * (the licence server is not available here): a licence on which every feature has expired.
 */
package fr.ac6.platform.license.validator.core;

/**
 * A licence.
 */
public class License {

	/**
	 * @param featureId
	 *            the id of the feature
	 * @return true: no feature is licensed here
	 */
	public boolean isFeatureLicenseExpired(String featureId) {
		return true;
	}
}
