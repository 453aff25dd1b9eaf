package fr.ac6.platform.core.settings;

/**
 * Condition enabling a setting
 */
public class SettingCondition implements ISettingCondition {

	private String value;

	/**
	 * @param value
	 *            the package names separated by spaces or commas
	 */
	public SettingCondition(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}
}
