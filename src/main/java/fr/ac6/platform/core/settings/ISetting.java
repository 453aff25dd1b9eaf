package fr.ac6.platform.core.settings;

/**
 * A setting: a named value with a type, an owner ("user" or "internal") and
 * an optional condition
 */
public interface ISetting {

	/** Owner of the settings the user defines */
	public static final String OWNER_USER = "user"; //$NON-NLS-1$

	/** Owner of the settings the plug-in defines */
	public static final String OWNER_INTERNAL = "internal"; //$NON-NLS-1$

	/** Type of a setting whose value is added after the parent store value */
	public static final String TYPE_APPEND = "append"; //$NON-NLS-1$

	/** Type of a setting whose value is added before the parent store value */
	public static final String TYPE_PREPEND = "prepend"; //$NON-NLS-1$

	/** Type of a package setting exported to the platform */
	public static final String TYPE_EXPORT = "export"; //$NON-NLS-1$

	public String getName();

	public String getValue();
	public void setValue(String value);

	/**
	 * Get the setting type: how the value combines with the value of the parent
	 * store ("default", "replace", "append", "prepend"), or "export" for a
	 * value exported to the platform
	 * 
	 * @return the setting type
	 */
	public String getType();
	public void setType(String type);

	public String getOwner();
	public void setOwner(String owner);

	/**
	 * @return true if the setting is owned by the user
	 */
	public boolean isUser();

	/**
	 * @return true if the setting is owned by the plug-in
	 */
	public boolean isInternal();

	/**
	 * @return the condition enabling the setting, or null if always enabled
	 */
	public ISettingCondition getCondition();
	public void setCondition(ISettingCondition condition);
}
