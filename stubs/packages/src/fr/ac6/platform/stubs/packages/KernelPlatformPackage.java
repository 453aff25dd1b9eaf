/*
 * Stand-in for the kernel package of the Ac6 platform's kernel plug-in (not available here): the
 * package type fr.ac6.platform.c.kernel (PlatformManager.KERNEL_PROJECTTYPE) of the editor's kernel
 * table, NewKernelDialog and the build all kernels task, built with the label package's default
 * task sequences.
 */
package fr.ac6.platform.stubs.packages;

import fr.ac6.platform.core.packages.AbstractBasePlatformPackage;
import fr.ac6.platform.label.LabelPlatformPackage;

/**
 * Kernel package definition
 */
public class KernelPlatformPackage extends AbstractBasePlatformPackage {

	/** Constant TYPE_ID */
	public static final String TYPE_ID = "fr.ac6.platform.c.kernel"; //$NON-NLS-1$

	/**
	 * The constructor
	 *
	 * @param name
	 * @param version
	 * @param rev
	 */
	public KernelPlatformPackage(final String name, final String version, final String rev) {
		super(name, version, rev);

		this.setTypeId(KernelPlatformPackage.TYPE_ID);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_BUILD_SEQUENCE);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_PACKAGE_SEQUENCE);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_CLEAN_SEQUENCE);
	}
}
