/*
 * Holds the string keys, variable names and directory names shared by package settings, plus the
 * plain values auto, true and false.
 */
package fr.ac6.platform.core.packages;

public interface IPackageSetting {

	public static final String PACKAGE_ID_VAR 				= "PACKAGE_ID";
	public static final String PACKAGE_NAME_VAR 			= "PACKAGE_NAME";
	public static final String PACKAGE_VERSION_VAR 			= "PACKAGE_VERSION";
	public static final String PACKAGE_REV_VAR 				= "PACKAGE_REV";
	public static final String PACKAGE_ARCH_VAR 			= "PACKAGE_ARCH";
	/**
	 * Keys ending in _@ keep the @ character as part of the string; nothing in this interface
	 * substitutes it.
	 */
	public static final String PACKAGE_DESCRIPTION 			= "DESCRIPTION_@";
	public static final String PACKAGE_SUMMARY 				= "SUMMARY_@";
	public static final String PACKAGE_SECTION	 			= "SECTION_@";
	public static final String PACKAGE_LICENSE				= "LICENSE_@";
	public static final String PACKAGE_LIC_FILES_CHKSUM		= "LIC_FILES_CHKSUM_@";
	public static final String SRC_MD5		 				= "SRC_MD5";
	public static final String SRC_SHA256	 				= "SRC_SHA256";
	public static final String SRC_REV	 					= "SRC_REV";
	public static final String SRC_BRANCH	 				= "SRC_BRANCH";
	/**
	 * Two constants share this line: SRC_DATE, then PROJECT_LOC.
	 */
	public static final String SRC_DATE		 				= "SRC_DATE";	public static final String PROJECT_LOC			 		= "PROJECT_LOC";
	public static final String INSTALL_LOC_VAR				= "install_loc";
	/**
	 * Each location variable below is paired with a folder name, for example install_loc with
	 * _install and build_loc with _build.
	 */
	public static final String INSTALL_DIRNAME				= "_install";
	public static final String BUILD_LOC_VAR				= "build_loc";
	public static final String BUILD_DIRNAME				= "_build";
	public static final String DEPLOY_LOC_VAR				= "deploy_loc";
	public static final String DEPLOY_DIRNAME				= "_deploy";
	public static final String SOURCE_LOC_VAR				= "SRC_LOC";
	public static final String RESOURCES_LOC_VAR			= "RESOURCES_LOC";
	public static final String PATCHES_LOC_VAR				= "PATCHES_LOC";
	/**
	 * The hidden build folder and fakeroot file names start with a dot, which hides them on
	 * Unix-like systems.
	 */
	public static final String HIDDEN_BUILD_DIRNAME			= ".ac6_build";
	public static final String HIDDEN_FAKEROOT_FILENAME		= ".fakeroot";
	public static final String CONFIGURE_BUILD_IN_SOURCE_TREE	= "BUILD_IN_SOURCE_TREE";
	public static final String CONFIGURE_OTHER_FLAGS_OPTION = "configure_other_flags";
	public static final String SPLIT_SPLITTED_PACKAGES 		= "splitted_packages";
	public static final String SPLIT_PATTERN_PREFIX			= "pattern_";
	/**
	 * Space-separated list of ten entries: nine made of @ followed by a suffix such as -doc or
	 * -dev, and a bare @ last.
	 */
	public static final String SPLIT_DEFAULT_SPLITTED_PACKAGES		= "@-doc @-locale @-i18n @-shlibs @-staticdev @-dev @-dbg @-test @-config @";
	public static final String SEQUENTIAL_BUILD_VAR			= "sequential_build";
	public static final String ALWAYS_RUN_VAR				= "always_run";
	/**
	 * String values for settings that accept auto as well as true or false, rather than a plain
	 * boolean.
	 */
	public static final String AUTO = "auto";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
}
