package fr.ac6.platform.ui.preferences;

import fr.ac6.platform.PlatformPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default preference values.
 * 
 * 
 */
public class PreferencesInitializer extends AbstractPreferenceInitializer {
	/**
	 * @see IPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// Only fetches the plugin's preference store; no default value is set here.
		PlatformPlugin.getDefault().getPreferenceStore();
	}
}
