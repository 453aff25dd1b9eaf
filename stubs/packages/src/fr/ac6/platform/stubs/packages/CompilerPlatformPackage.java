/*
 * Stand-in for the compiler package of the Ac6 platform's toolchain plug-in (not available here):
 * the package type fr.ac6.platform.compiler (PlatformManager.COMPILER_PROJECTTYPE) that a platform
 * configuration names (package_compiler_package, kernel_compiler_package) to build its non-native
 * packages. Its toolchain is the host's gcc: compiler_loc, the toolchain folder relative to the
 * native sysroot (the builds put ${compiler_loc}/bin of the native sysroot in the PATH), climbs
 * from the native sysroot of a platform at any location to the root, then goes down to the host
 * folder whose bin holds gcc; CC, the "cross" compiler, is gcc in that folder. Both are
 * exported to the packages built with it. Built with the label package's default task sequences.
 */
package fr.ac6.platform.stubs.packages;

import fr.ac6.platform.core.packages.AbstractBasePlatformPackage;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.label.LabelPlatformPackage;

import java.io.File;

/**
 * Compiler package definition
 */
public class CompilerPlatformPackage extends AbstractBasePlatformPackage {

	/** Constant TYPE_ID */
	public static final String TYPE_ID = "fr.ac6.platform.compiler"; //$NON-NLS-1$

	/** The toolchain folder, relative to the native sysroot */
	public static final String COMPILER_LOC = "compiler_loc"; //$NON-NLS-1$

	/** The C compiler */
	public static final String CC = "CC"; //$NON-NLS-1$

	/**
	 * The constructor
	 *
	 * @param name
	 * @param version
	 * @param rev
	 */
	public CompilerPlatformPackage(final String name, final String version, final String rev) {
		super(name, version, rev);

		this.setTypeId(CompilerPlatformPackage.TYPE_ID);
		this.setSourceLocation(LabelPlatformPackage.EMPTY_SOURCE_LOC);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_BUILD_SEQUENCE);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_PACKAGE_SEQUENCE);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_CLEAN_SEQUENCE);

		// climb from the native sysroot to the root, then go down to the host toolchain: ".." stays at the root, and
		// a sysroot path that leaves PATH_MAX (4096) room for 820 ".." has fewer than 820 folders
		String climb = "/..".repeat(820); //$NON-NLS-1$
		this.getSettingStore().addSetting(COMPILER_LOC, new Setting(COMPILER_LOC, climb + getHostToolchainLoc(),
				ISetting.OWNER_INTERNAL, ISetting.TYPE_EXPORT, null));
		this.getSettingStore().addSetting(CC, new Setting(CC, "${NATIVE_SYSROOT_LOC}${compiler_loc}/bin/gcc", //$NON-NLS-1$
				ISetting.OWNER_INTERNAL, ISetting.TYPE_EXPORT, null));
	}

	/**
	 * @return the host folder whose bin holds the first gcc of the PATH (/usr if none)
	 */
	private static String getHostToolchainLoc() {
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) { //$NON-NLS-1$
			File gcc = new File(dir, "gcc"); //$NON-NLS-1$
			if (gcc.canExecute()) {
				return gcc.getAbsoluteFile().getParentFile().getParent();
			}
		}
		return "/usr"; //$NON-NLS-1$
	}
}
