package fr.ac6.platform.core.settings;

/**
 * A setting: a named value with a type, an owner and an optional condition
 */
public class Setting implements ISetting {

	private String name;
	private String value;
	private String type;
	private String owner;
	private ISettingCondition condition;

	/**
	 * Create a user setting with an empty value
	 * 
	 * @param name
	 *            the setting name
	 */
	public Setting(String name) {
		this(name, ""); //$NON-NLS-1$
	}

	/**
	 * Create a user setting
	 * 
	 * @param name
	 *            the setting name
	 * @param value
	 *            the setting value
	 */
	public Setting(String name, String value) {
		this(name, value, OWNER_USER);
	}

	/**
	 * Create a setting
	 * 
	 * @param name
	 *            the setting name
	 * @param value
	 *            the setting value
	 * @param owner
	 *            "user" or "internal"
	 */
	public Setting(String name, String value, String owner) {
		this(name, value, owner, "", null); //$NON-NLS-1$
	}

	/**
	 * Create a setting
	 * 
	 * @param name
	 *            the setting name
	 * @param value
	 *            the setting value
	 * @param owner
	 *            "user" or "internal"
	 * @param type
	 *            the setting type
	 * @param condition
	 *            the condition enabling the setting, may be null
	 */
	public Setting(String name, String value, String owner, String type, ISettingCondition condition) {
		this.name = name;
		this.value = value;
		this.owner = owner;
		this.type = type;
		this.condition = condition;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public void setOwner(String owner) {
		this.owner = owner;
	}

	@Override
	public boolean isUser() {
		return OWNER_USER.equals(owner);
	}

	@Override
	public boolean isInternal() {
		return OWNER_INTERNAL.equals(owner);
	}

	@Override
	public ISettingCondition getCondition() {
		return condition;
	}

	@Override
	public void setCondition(ISettingCondition condition) {
		this.condition = condition;
	}
}
