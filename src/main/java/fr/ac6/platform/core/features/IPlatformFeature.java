/*
 * Describes a platform feature by its name, its description and the names it excludes, plus string
 * constants for feature key names.
 */
package fr.ac6.platform.core.features;

import java.util.Set;

public interface IPlatformFeature {
	public static final String PROVIDE_FEATURE = "PROVIDE_FEATURE"; //$NON-NLS-1$
	public static final String FEATURE_PREFIX = "FEATURE_"; //$NON-NLS-1$
	public static final String FEATURE_DESC_SUFFIX = "_DESCRIPTION"; //$NON-NLS-1$
	public static final String FEATURE_EXLUDES_SUFFIX = "_EXCLUDES"; //$NON-NLS-1$

	String getName();

	String getDescription();

	/**
	 * Names of other features that cannot be combined with this one.
	 */
	Set<String> getExcludes();
}
