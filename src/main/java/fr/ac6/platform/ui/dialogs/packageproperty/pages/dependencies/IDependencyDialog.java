/*
 * Declares a dialog that edits package dependencies, together with the display strings shared by
 * the dependency pages. The type, condition and source labels are what the label provider maps
 * stored keywords onto, so changing one of them changes what the table shows. openDialog returns
 * the resulting dependency set, or null when the dialog is cancelled.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies;

import fr.ac6.platform.core.dependencies.IPackageDependency;

import java.util.Set;

public interface IDependencyDialog {

	/* Constants */
	public static final String COMBO_DEPENDENCY_TYPE_BUILDTIME = "Build-time";
	/**
	 * Type labels, matched from the stored keywords buildtime, runtime, runtimeRecommends,
	 * runtimeSuggests, conflict and alias.
	 */
	public static final String COMBO_DEPENDENCY_TYPE_RUNTIME = "Runtime";
	public static final String COMBO_DEPENDENCY_TYPE_RECOMMENDS = "Runtime Recommends";
	public static final String COMBO_DEPENDENCY_TYPE_SUGGEST = "Runtime Suggest";
	public static final String COMBO_DEPENDENCY_TYPE_CONFLICT = "Conflict";
	public static final String COMBO_DEPENDENCY_TYPE_ALIAS = "Alias";
	public static final String COMBO_DEPENDENCY_TYPE_BUILTIN = "Built-in";
	/**
	 * This is not a stored type. It appears in the type column for any dependency whose name is in
	 * the label provider's disabled set.
	 */
	public static final String COMBO_DEPENDENCY_TYPE_DISABLED = "Disabled";
	
	/**
	 * Condition labels, matched from the stored keywords none, atleast, equals, atmost and
	 * different.
	 */
	public static final String COMBO_DEPENDENCY_COMPARATOR_NONE = "None";
	public static final String COMBO_DEPENDENCY_COMPARATOR_ATLEAST = "At least";
	public static final String COMBO_DEPENDENCY_COMPARATOR_EQUALS = "Equals";
	public static final String COMBO_DEPENDENCY_COMPARATOR_ATMOST = "At most";
	public static final String COMBO_DEPENDENCY_COMPARATOR_DIFFERENT = "Different";
	
	/**
	 * The label provider shows a blank source for package dependencies instead of this value.
	 */
	public static final String COMBO_DEPENDENCY_SRC_PACKAGE = "Package";
	/**
	 * Shown for dependencies whose stored source is platform, machine or builtin respectively.
	 */
	public static final String COMBO_DEPENDENCY_SRC_PLATFORM = "Platform";
	public static final String COMBO_DEPENDENCY_SRC_MACHINE = "Machine";
	public static final String COMBO_DEPENDENCY_SRC_BUILTIN = "Built-in";

	public static final String LABEL_VERSION = "Version:";
	public static final String LABEL_CONDITION = "Condition:";
	public static final String LABEL_DEPENDENCY_TYPE = "Dependency type:";
	public static final String LABEL_PACKAGES_LIST = "Packages list";
	public static final String LABEL_ALIASES_LIST = "Aliases list";
	public static final String LABEL_OTHER_ALIAS = "Enter other alias:";
	
	public static final String TABLE_COLUMN_NAME = "Name";
	public static final String TABLE_COLUMN_VERSION = "Version";
	public static final String TABLE_COLUMN_REVISION = "Rev";
	
	/**
	 * Opens the dialog.
	 * @return the dependencies set by the dialog, null if it was cancelled
	 */
	public Set<IPackageDependency> openDialog();
}
