package fr.ac6.platform.ui;

import fr.ac6.platform.definitions.IPlatformPackage;

public interface IPlatformUIConstants {

	/**
	 * Choices of the package source location type: {label, location type id}.
	 * The order is fixed: the dialogs select the rows by index
	 * (0 local folder, 1 local archive, 2 remote archive, 3 source control)
	 */
	public static final String[][] LOCATION_TYPE_CHOICES = {
			{ "Local Folder", IPlatformPackage.LOCATION_LOCAL_FOLDER }, //$NON-NLS-1$
			{ "Local Archive", IPlatformPackage.LOCATION_LOCAL_ARCHIVE }, //$NON-NLS-1$
			{ "Remote Archive", IPlatformPackage.LOCATION_REMOTE_ARCHIVE }, //$NON-NLS-1$
			{ "Source Code Management System", IPlatformPackage.LOCATION_SOURCE_CONTROL } //$NON-NLS-1$
	};

}
