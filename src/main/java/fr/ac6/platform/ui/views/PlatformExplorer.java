package fr.ac6.platform.ui.views;

import org.eclipse.ui.navigator.CommonNavigator;

/**
 * PlatformExplorer class is the implementation of the platform explorer.
 *
 */
public class PlatformExplorer extends CommonNavigator {
}
