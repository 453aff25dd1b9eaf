/*
 * Exposes a configuration's package language id and its replaceable setting store, from which
 * callers read options by key.
 */
package fr.ac6.platform.definitions;

import fr.ac6.platform.core.settings.SettingStore;

/**
 * Platform configuration
 */
public interface IPlatformConfiguration {
	
	public String getPackageLangId();
	public SettingStore getSettingStore();	
	public void setSettingStore(SettingStore settingStore);
}
