package fr.ac6.platform.core.settings;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Store of settings.<br>
 * The store holds all its settings in one map; the internal settings are also
 * in the internal map, which keeps the store up to date when a setting is put
 * into it or removed from it. A parent store (e.g. the platform language
 * configuration of a package) gives the values the settings of type "append"
 * and "prepend" combine with, and the values of the settings the store does
 * not have or whose condition does not hold.
 */
public class SettingStore {

	/** All the settings of the store */
	private Map<String, ISetting> mapSettings;

	/** The internal settings of the store */
	private Map<String, ISetting> mapInternalSettings;

	/** The parent store, may be null */
	private SettingStore parentSettingStore;

	/**
	 * Create an empty store
	 */
	public SettingStore() {
		this.mapSettings = new TreeMap<String, ISetting>();
		this.mapInternalSettings = new InternalSettingsMap();
	}

	/**
	 * Create a setting and add it to the store
	 * 
	 * @param key
	 *            the key of the setting
	 * @param name
	 *            the setting name
	 * @param value
	 *            the setting value
	 */
	public void addNewSetting(String key, String name, String value) {
		addSetting(key, new Setting(name, value));
	}

	/**
	 * Create a setting and add it to the store
	 * 
	 * @param key
	 *            the key of the setting
	 * @param name
	 *            the setting name
	 * @param value
	 *            the setting value
	 * @param owner
	 *            "user" or "internal"
	 */
	public void addNewSetting(String key, String name, String value, String owner) {
		addSetting(key, new Setting(name, value, owner));
	}

	/**
	 * Add a setting to the store, replacing the one with the same key
	 * 
	 * @param key
	 *            the key of the setting
	 * @param setting
	 *            the setting
	 */
	public void addSetting(String key, ISetting setting) {
		if (setting.isInternal()) {
			mapInternalSettings.put(key, setting);
		} else {
			mapInternalSettings.remove(key);
			mapSettings.put(key, setting);
		}
	}

	/**
	 * Remove a setting from the store
	 * 
	 * @param key
	 *            the key of the setting
	 */
	public void removeSetting(String key) {
		mapInternalSettings.remove(key);
		mapSettings.remove(key);
	}

	/**
	 * Get a setting. If the store does not have it, a new internal setting with
	 * an empty value is returned (not added to the store: put it into the
	 * internal settings map to keep it).
	 * 
	 * @param key
	 *            the key of the setting
	 * @return the setting
	 */
	public ISetting getSetting(String key) {
		return getSetting(key, ""); //$NON-NLS-1$
	}

	/**
	 * Get a setting. If the store does not have it, a new internal setting with
	 * the default value is returned (not added to the store).
	 * 
	 * @param key
	 *            the key of the setting
	 * @param defaultValue
	 *            the value of the new setting
	 * @return the setting
	 */
	public ISetting getSetting(String key, String defaultValue) {
		ISetting setting = mapSettings.get(key);
		if (setting == null) {
			setting = new Setting(key, defaultValue, ISetting.OWNER_INTERNAL);
		}
		return setting;
	}

	/**
	 * Get a setting
	 * 
	 * @param key
	 *            the key of the setting
	 * @return the setting, or null if the store does not have it
	 */
	public ISetting getSettingOrNull(String key) {
		return mapSettings.get(key);
	}

	/**
	 * Get the value of a setting, combined with the parent store value
	 * according to the setting type. The value of the parent store is returned
	 * if the store does not have the setting.
	 * 
	 * @param key
	 *            the key of the setting
	 * @return the value, or null if no store has the setting
	 */
	public String getValue(String key) {
		ISetting setting = mapSettings.get(key);
		if (setting == null) {
			return getParentValue(key);
		}
		return getValue(key, setting);
	}

	/**
	 * Get the value of a setting
	 * 
	 * @param key
	 *            the key of the setting
	 * @param defaultValue
	 *            the value returned if no store has the setting
	 * @return the value
	 */
	public String getValue(String key, String defaultValue) {
		String value = getValue(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Get the value of a setting, checking its condition: a setting whose
	 * condition names a package that is not in the given package names is
	 * ignored (the value of the parent store is returned).
	 * 
	 * @param key
	 *            the key of the setting
	 * @param pkgNames
	 *            the names of the packages of the build
	 * @return the value, or null if no store has an enabled setting
	 */
	public String getValue(String key, Set<String> pkgNames) {
		ISetting setting = mapSettings.get(key);
		if (setting == null || !isConditionMet(setting.getCondition(), pkgNames)) {
			return getParentValue(key);
		}
		return getValue(key, setting);
	}

	/**
	 * Combine a setting value with the parent store value according to the
	 * setting type
	 */
	private String getValue(String key, ISetting setting) {
		String value = setting.getValue();
		String parentValue = getParentValue(key);
		if (parentValue == null || parentValue.isEmpty()) {
			return value;
		}
		if (ISetting.TYPE_APPEND.equals(setting.getType())) {
			return (value == null || value.isEmpty()) ? parentValue : parentValue + " " + value; //$NON-NLS-1$
		}
		if (ISetting.TYPE_PREPEND.equals(setting.getType())) {
			return (value == null || value.isEmpty()) ? parentValue : value + " " + parentValue; //$NON-NLS-1$
		}
		return value;
	}

	private String getParentValue(String key) {
		if (parentSettingStore == null) {
			return null;
		}
		return parentSettingStore.getValue(key);
	}

	/**
	 * Check a condition: every package it names must be in the package names
	 */
	private static boolean isConditionMet(ISettingCondition condition, Set<String> pkgNames) {
		if (condition == null || condition.getValue() == null || condition.getValue().trim().isEmpty()) {
			return true;
		}
		for (String pkgName : condition.getValue().trim().split("[\\s,]+")) { //$NON-NLS-1$
			if (pkgNames == null || !pkgNames.contains(pkgName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the map of all the settings (the store map itself)
	 */
	public Map<String, ISetting> getMapSettings() {
		return mapSettings;
	}

	/**
	 * Replace the settings of the store by a copy of the given ones
	 * 
	 * @param mapSettings
	 *            the settings
	 */
	public void setMapSettings(Map<String, ISetting> mapSettings) {
		this.mapSettings = new TreeMap<String, ISetting>(mapSettings);
		this.mapInternalSettings = new InternalSettingsMap();
		for (Map.Entry<String, ISetting> entry : mapSettings.entrySet()) {
			if (entry.getValue().isInternal()) {
				this.mapInternalSettings.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * @return a new map of the setting values (see {@link #getValue(String)})
	 */
	public Map<String, String> getMapSettingValue() {
		Map<String, String> map = new HashMap<String, String>();
		for (String key : mapSettings.keySet()) {
			map.put(key, getValue(key));
		}
		return map;
	}

	/**
	 * @return the map of the internal settings: putting a setting into it or
	 *         removing one from it does the same in the store
	 */
	public Map<String, ISetting> getMapInternalSettings() {
		return mapInternalSettings;
	}

	/**
	 * @return a new map of the user settings
	 */
	public Map<String, ISetting> getMapUserSettings() {
		Map<String, ISetting> map = new TreeMap<String, ISetting>();
		for (Map.Entry<String, ISetting> entry : mapSettings.entrySet()) {
			if (entry.getValue().isUser()) {
				map.put(entry.getKey(), entry.getValue());
			}
		}
		return map;
	}

	/**
	 * Set the parent store
	 * 
	 * @param parentSettingStore
	 *            the parent store, may be null
	 */
	public void setParentSettingStore(SettingStore parentSettingStore) {
		this.parentSettingStore = parentSettingStore;
	}

	/**
	 * Get the settings a package exports to the platform (type "export"), their
	 * values evaluated with the package settings
	 * 
	 * @param pkg
	 *            the package
	 * @return the map of the exported names and values
	 */
	public static Map<String, String> getMapExportedProps(IPlatformPackage pkg) {
		Map<String, String> map = new HashMap<String, String>();
		SettingStore store = pkg.getSettingStore();
		SettingStore dynStore = null;
		for (Map.Entry<String, ISetting> entry : store.getMapSettings().entrySet()) {
			if (ISetting.TYPE_EXPORT.equals(entry.getValue().getType())) {
				if (dynStore == null) {
					dynStore = pkg.getDynamicSettingStore();
				}
				map.put(entry.getKey(), SettingHelper.evalValue(entry.getValue().getValue(), dynStore, store));
			}
		}
		return map;
	}

	/**
	 * Map of the internal settings, keeping the store map up to date
	 */
	private class InternalSettingsMap extends TreeMap<String, ISetting> {

		private static final long serialVersionUID = 1L;

		@Override
		public ISetting put(String key, ISetting setting) {
			mapSettings.put(key, setting);
			return super.put(key, setting);
		}

		@Override
		public ISetting remove(Object key) {
			mapSettings.remove(key);
			return super.remove(key);
		}
	}
}
