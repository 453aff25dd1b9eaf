/*
 * Holds the setting keys and configuration ids for architecture settings, which come in two
 * scopes: target and native. Per-tool keys come in pairs, a plain key such as GCC_OPTIONS and an
 * arch-prefixed key such as ARCH_GCC_OPTIONS. Each arch-prefixed key has a matching *_VALUE
 * constant. That value is built when the interface is initialised by joining
 * VariablesHelper.getEvalVarName of the shared ARCH_OPTIONS key and of the tool key.
 */
package fr.ac6.platform.core.settings.arch;

import fr.ac6.utils.VariablesHelper;

public interface IArchSettingConstants {
	public static final String CONFIG_ARCH_TARGET_SETTINGS_ID = "fr.ac6.platform.arch.target.settings";
	public static final String CONFIG_ARCH_NATIVE_SETTINGS_ID = "fr.ac6.platform.arch.native.settings";
	
	public static final String ARCH_OPTIONS = "arch_options";
	public static final String GCC_OPTIONS = "gcc_options";
	public static final String GPP_OPTIONS = "gPP_options";
	public static final String LD_OPTIONS = "ld_options";
	public static final String AS_OPTIONS = "as_options";
	
	public static final String ARCH_GCC_OPTIONS = "arch_gcc_options";
	public static final String ARCH_GPP_OPTIONS = "arch_gPP_options";
	public static final String ARCH_LD_OPTIONS = "arch_ld_options";
	public static final String ARCH_AS_OPTIONS = "arch_as_options";
	
	public static final String KERNEL_COMPILER = "kernel_compiler_package";
	public static final String PACKAGE_COMPILER = "package_compiler_package";
	
	/**
	 * The two parts are joined with a single space, and the shared arch options always come before
	 * the tool-specific ones. The same pattern repeats below for g++, ld and as.
	 */
	public static final String ARCH_GCC_OPTIONS_VALUE =
			VariablesHelper.getEvalVarName(ARCH_OPTIONS) + " " + VariablesHelper.getEvalVarName(GCC_OPTIONS);
	public static final String ARCH_GPP_OPTIONS_VALUE =
			VariablesHelper.getEvalVarName(ARCH_OPTIONS) + " " + VariablesHelper.getEvalVarName(GPP_OPTIONS);
	public static final String ARCH_LD_OPTIONS_VALUE =
			VariablesHelper.getEvalVarName(ARCH_OPTIONS) + " " + VariablesHelper.getEvalVarName(LD_OPTIONS);
	public static final String ARCH_AS_OPTIONS_VALUE =
			VariablesHelper.getEvalVarName(ARCH_OPTIONS) + " " + VariablesHelper.getEvalVarName(AS_OPTIONS);
	
	public static final String MACHINE_NAME = "machine";
	public static final String ARCH_NAME = "arch_name";
	public static final String KARCH_NAME = "karch_name";
	public static final String ARCH_TRIPLET = "arch_triplet";
	public static final String ARCH_COMPILER_PREFIX = "arch_compiler_prefix";

	public static final String PACKAGE_ARCH = "PACKAGE_ARCH";
}
