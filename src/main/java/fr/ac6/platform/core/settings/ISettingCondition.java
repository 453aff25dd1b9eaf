package fr.ac6.platform.core.settings;

/**
 * Condition enabling a setting: the names of the packages that must be part
 * of the build
 */
public interface ISettingCondition {

	/**
	 * @return the condition, as written by the user (package names separated
	 *         by spaces or commas)
	 */
	public String getValue();
}
