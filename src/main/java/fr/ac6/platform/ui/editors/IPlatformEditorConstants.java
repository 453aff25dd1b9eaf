/*
 * Shared UI strings for the platform editor: column headers for the package, kernel and rootfs
 * views, and menu labels for package, kernel and rootfs actions.
 */
package fr.ac6.platform.ui.editors;

public interface IPlatformEditorConstants {
	public static final String TREE_COLUMN_PACKAGE_NAME = "Package Name";
	public static final String TREE_COLUMN_VERSION = "Version";
	public static final String TREE_COLUMN_LANG = "Lang";
	public static final String TREE_COLUMN_TYPE = "Type";
	public static final String TREE_COLUMN_LOCATION = "Source location";

	/**
	 * Name headers for the kernel and rootfs views, kept separate from the package tree columns.
	 */
	public static final String TREE_COLUMN_KERNEL_NAME = "Kernel Name";
	public static final String TREE_COLUMN_ROOTFS_NAME = "Rootfs Name";

	public static final String MENU_ADD_PACKAGE = "Add Package";
	public static final String MENU_ADD_NEW_PACKAGE = "New Package";
	public static final String MENU_ADD_COPY_PACKAGE = "Copy from this package";
	public static final String MENU_IMPORT_PACKAGE = "Import Package";
	public static final String MENU_IMPORT_PACKAGE_FROM_LIB = "From library";
	public static final String MENU_IMPORT_PACKAGE_FROM_WORKSPACE = "From workspace";
	public static final String MENU_IMPORT_PACKAGE_FROM_TARBALL = "From Tarball";
	public static final String MENU_EXPORT_PACKAGE = "Export Package";
	public static final String MENU_EXPORT_PACKAGE_INTO_TARBALL = "To Tarball";
	public static final String MENU_DEL_PACKAGE = "Delete";
	/**
	 * When used as SWT menu item text, the part after the tab is shown as the accelerator hint, so
	 * "DEL" appears right-aligned; the string alone creates no key binding.
	 */
	public static final String MENU_DEL_DEPENDENCY = "Delete Dependency\tDEL";
	public static final String MENU_BUILD_PACKAGE = "Build";
	public static final String MENU_REBUILD_PACKAGE = "Rebuild";
	public static final String MENU_CLEAN_PACKAGE = "Clean";
	public static final String MENU_COPY_PACKAGE = "Copy Package";
	public static final String MENU_COPY_KERNEL = "Copy Kernel";
	public static final String MENU_COPY_ROOTFS = "Copy Rootfs";
	public static final String MENU_EXECUTE_TASK_PACKAGE = "Execute task";
	public static final String MENU_EXECUTE_FORCE_TASK_PACKAGE = "Force task";
	public static final String MENU_EXECUTE_FORCE_THEN_REBUILD_TASK_PACKAGE = "Force then rebuild";
	public static final String MENU_PATCH_PACKAGE = "Apply Patch";
	public static final String MENU_EXPAND_PACKAGE = "Expand all";
	/**
	 * Same tab convention, showing F5 as the shortcut hint.
	 */
	public static final String MENU_REFRESH_PACKAGE = "Refresh\tF5";
	public static final String MENU_PROP_PACKAGE = "Properties";

	/**
	 * Kernel labels; the delete entry carries the same DEL hint as the dependency delete.
	 */
	public static final String MENU_ADD_KERNEL = "Add Kernel";
	public static final String MENU_NEW_KERNEL = "New Kernel";
	public static final String MENU_DEL_KERNEL = "Delete Kernel\tDEL";
	public static final String MENU_EXPORT_KERNEL = "Export Kernel";
	public static final String MENU_IMPORT_KERNEL = "Import Kernel";

	/**
	 * Rootfs labels mirror the five kernel labels one for one.
	 */
	public static final String MENU_ADD_ROOTFS = "Add Rootfs";
	public static final String MENU_NEW_ROOTFS = "New Rootfs";
	public static final String MENU_DEL_ROOTFS = "Delete Rootfs\tDEL";
	public static final String MENU_EXPORT_ROOTFS = "Export Rootfs";
	public static final String MENU_IMPORT_ROOTFS = "Import Rootfs";

}
