package fr.ac6.platform.core.settings;

import fr.ac6.utils.VariablesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Setting helpers
 */
public class SettingHelper {

	/** Placeholder of the package name in a setting name pattern */
	public static final String PACKAGE_NAME_PLACEHOLDER = "@"; //$NON-NLS-1$

	/**
	 * Evaluate a string: the references to variables (${name}) are replaced by
	 * the setting values of the stores, the second store overriding the first
	 * one
	 * 
	 * @param value
	 *            the string to evaluate
	 * @param firstStore
	 *            the first store (e.g. the dynamic settings), may be null
	 * @param secondStore
	 *            the second store, may be null
	 * @return the evaluated string
	 */
	public static String evalValue(String value, SettingStore firstStore, SettingStore secondStore) {
		Map<String, String> mapEnvp = new HashMap<String, String>();
		if (firstStore != null) {
			mapEnvp.putAll(firstStore.getMapSettingValue());
		}
		if (secondStore != null) {
			mapEnvp.putAll(secondStore.getMapSettingValue());
		}
		return VariablesHelper.evalValue(value, mapEnvp);
	}

	/**
	 * Build a package specific setting name from a pattern, e.g. "SECTION_@"
	 * gives "SECTION_my_pkg" for the package "my-pkg"
	 * 
	 * @param pattern
	 *            the setting name pattern, "@" standing for the package name
	 * @param pkgName
	 *            the package name
	 * @return the setting name
	 */
	public static String replacePackageName(String pattern, String pkgName) {
		return pattern.replace(PACKAGE_NAME_PLACEHOLDER, VariablesHelper.getValidVarname(pkgName));
	}
}
