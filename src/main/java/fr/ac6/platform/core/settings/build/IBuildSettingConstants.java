/*
 * Keys and allowed values for the build settings that BuildSettingManager reads: keep-going as
 * "true" or "false", and parallel level as "0", "MAX" or a number.
 */
package fr.ac6.platform.core.settings.build;

public interface IBuildSettingConstants {
	public static final String CONFIG_BUILD_SETTINGS_ID = "fr.ac6.platform.build.settings";
	
	public static final String BUILD_KEEP_GOING_OPTION = "keep_going";
	public static final String BUILD_PARALLEL_LEVEL_OPTION = "parallel_level";

	/**
	 * The make parallel setting has its own key and values. Its no-parallel value is "1", while
	 * the build parallel setting uses "0".
	 */
	public static final String MAKE_PARALLEL_LEVEL_OPTION = "PARALLEL_MAKE";
	
	public static final String BUILD_KEEP_GOING_TRUE = "true";
	public static final String BUILD_KEEP_GOING_FALSE = "false";

	public static final String BUILD_KEEP_GOING_DEFAULT = "false";

	public static final String BUILD_PARALLEL_LEVEL_NO = "0";
	public static final String BUILD_PARALLEL_LEVEL_OPTIM = "MAX";
	
	public static final String BUILD_PARALLEL_LEVEL_DEFAULT = BUILD_PARALLEL_LEVEL_NO;
	
	public static final String MAKE_PARALLEL_LEVEL_NO = "1";
	public static final String MAKE_PARALLEL_LEVEL_OPTIM = "MAX";

	public static final String MAKE_PARALLEL_LEVEL_DEFAULT = MAKE_PARALLEL_LEVEL_NO;
}
