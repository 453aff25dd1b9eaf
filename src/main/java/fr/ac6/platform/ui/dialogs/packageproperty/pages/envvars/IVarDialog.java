/*
 * Holds the label text and setting-type choices shared by environment-variable dialogs, and the
 * one accessor through which a dialog returns the entered name and value.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars;

import java.util.Map;

public interface IVarDialog {

	/**
	 * Field captions shown beside each input, plus the title of the advanced section.
	 */
	public static final String VAR_NAME_LABEL = "Name:";
	public static final String VAR_VALUE_LABEL = "Value:";
	public static final String VAR_EXPORT_LABEL = "Export to platform";
	public static final String VAR_TYPE_LABEL = "Type:";
	public static final String VAR_ENABLE_CONDITION_LABEL = "If package:";
	public static final String SECTION_ADVANCED_TITLE = "Advanced";

	public static final String SETTING_TYPE_DEFAULT = "default";
	public static final String SETTING_TYPE_REPLACE = "replace";
	public static final String SETTING_TYPE_APPEND = "append";
	public static final String SETTING_TYPE_PREPEND = "prepend";

	/**
	 * Lists all four setting types, in the order default, replace, append, prepend.
	 */
	public static final String[] settingTypeDefaultChoices = {
			SETTING_TYPE_DEFAULT,
			SETTING_TYPE_REPLACE,
			SETTING_TYPE_APPEND,
			SETTING_TYPE_PREPEND
	};

	/**
	 * Returns the name and value to be displayed in the environment variable table.
	 * @return a name and value tuple
	 */
	public Map.Entry<String, String> getValue();
	
}
