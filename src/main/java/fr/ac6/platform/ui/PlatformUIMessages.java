/*
 * Holds the translatable texts of the plug-in's user interface as public static String fields,
 * which the static initializer fills in once through NLS.initializeMessages when the class is
 * first used. NLS matches each field to the property key of the same name in the bundle named by
 * BUNDLE_NAME and sets the field by reflection. Other classes then read the fields directly, with
 * no lookup call. The class has no instances and no other state.
 */
package fr.ac6.platform.ui;

import org.eclipse.osgi.util.NLS;

/**
 * The translatable texts of the plug-in's user interface, read from
 * PlatformUIMessages.properties
 */
public class PlatformUIMessages extends NLS {

	/**
	 * Base name of the bundle, resolved by the class loader: it must match this package and the
	 * properties file name, and NLS also looks for locale variants of the same file.
	 */
	private static final String BUNDLE_NAME = "fr.ac6.platform.ui.PlatformUIMessages"; //$NON-NLS-1$

	// Build steps
	public static String BuildSteps_error_build_failed;
	/**
	 * Each field name is a property key. Renaming a field means renaming its key in the properties
	 * file as well. A field with no matching key gets NLS's missing-message text rather than null.
	 * The fields are not final because NLS assigns them after class loading.
	 */
	public static String BuildSteps_error_message_name;
	public static String BuildSteps_info_execution_cancelled;
	public static String BuildSteps_info_execution_finished;
	public static String BuildSteps_info_message_name;
	public static String BuildSteps_info_tasks_already_done;
	public static String BuildSteps_job_title;

	// Platform editor
	public static String PlatformEditor_ConfigurationsEditorPage_title;
	public static String PlatformEditor_CopyPackage_title;
	public static String PlatformEditor_CopyPackage_warning_message_not_fully_implemented;
	public static String PlatformEditor_CopyPackage_window;
	public static String PlatformEditor_ExtractPackage_error_message_failed;
	public static String PlatformEditor_ExtractPackage_error_message_file_not_found;
	public static String PlatformEditor_ExtractPackage_error_title;
	public static String PlatformEditor_FeaturesEditorPage_title;
	public static String PlatformEditor_ImportPackage_error_message_cannot_download;
	public static String PlatformEditor_ImportPackage_error_message_malformed_url;
	public static String PlatformEditor_ImportPackage_error_title;
	public static String PlatformEditor_KernelTableEditorPage_title;
	public static String PlatformEditor_NewKernel_title;
	public static String PlatformEditor_NewKernel_window;
	public static String PlatformEditor_NewPackage_default_message;
	public static String PlatformEditor_NewPackage_error_message_location;
	public static String PlatformEditor_NewPackage_error_message_location_type;
	public static String PlatformEditor_NewPackage_error_message_name;
	public static String PlatformEditor_NewPackage_error_message_name_already_exists;
	public static String PlatformEditor_NewPackage_error_message_name_retrict_char;
	public static String PlatformEditor_NewPackage_error_message_type;
	public static String PlatformEditor_NewPackage_title;
	public static String PlatformEditor_NewPackage_window;
	public static String PlatformEditor_NewRootfs_title;
	public static String PlatformEditor_NewRootfs_window;
	public static String PlatformEditor_OverviewEditorPage_title;
	public static String PlatformEditor_PackagesTreeEditorPage_title;
	public static String PlatformEditor_PropertiesEditorPage_title;
	public static String PlatformEditor_RemovePackage_error_message_failed;
	public static String PlatformEditor_RemovePackage_error_title;
	public static String PlatformEditor_TargetConfig_error_missing_cpu_message;
	public static String PlatformEditor_TargetConfig_error_missing_machine_message;
	public static String PlatformEditor_TargetConfig_title;
	public static String PlatformEditor_TargetConfig_window;
	public static String PlatformEditor_VariablesEditorPage_title;

	// Licence
	public static String PlatformLicense_error_message;

	// Preferences
	public static String PreferencePage_Library_Link_Label;
	public static String PreferencePage_License_Link_Label;

	// Variables page
	public static String VariablePage_EditVariable_info_message;
	public static String VariablePage_EditVariable_info_title;
	public static String VariablePage_EditVariable_title;
	public static String VariablePage_NewVariable_error_alreadyExists_message;
	public static String VariablePage_NewVariable_info_message;
	public static String VariablePage_NewVariable_info_title;
	public static String VariablePage_NewVariable_title;

	static {
		// Runs when the class is first loaded, so every field is filled before any caller can read
		// one.
		NLS.initializeMessages(BUNDLE_NAME, PlatformUIMessages.class);
	}

	/**
	 * Private so nothing creates an instance: the class only serves its static fields.
	 */
	private PlatformUIMessages() {
	}
}
