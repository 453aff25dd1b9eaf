package fr.ac6.platform.ui;

import fr.ac6.platform.definitions.IPlatformPackage;

public interface IPlatformUIConstants {

	/**
	 * Choices of the package source location type: {label, location type id}.
	 * The order is fixed: the dialogs select the rows by index
	 * (0 local folder, 1 local archive, 2 remote archive, 3 source control)
	 */
	public static final String[][] LOCATION_TYPE_CHOICES = {
			{ "Local folder", IPlatformPackage.LOCATION_LOCAL_FOLDER }, //$NON-NLS-1$
			{ "Local archive", IPlatformPackage.LOCATION_LOCAL_ARCHIVE }, //$NON-NLS-1$
			{ "Remote archive", IPlatformPackage.LOCATION_REMOTE_ARCHIVE }, //$NON-NLS-1$
			{ "Source control (git, svn)", IPlatformPackage.LOCATION_SOURCE_CONTROL } //$NON-NLS-1$
	};

}
