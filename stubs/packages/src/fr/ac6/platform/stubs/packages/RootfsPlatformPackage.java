/*
 * Stand-in for the rootfs package of the Ac6 platform's rootfs plug-in (not available here): the
 * package type fr.ac6.platform.rootfs (PlatformManager.ROOTFS_PROJECTTYPE) of the editor's rootfs
 * table, NewRootfsDialog and the build all rootfs task, built with the label package's default
 * task sequences.
 */
package fr.ac6.platform.stubs.packages;

import fr.ac6.platform.core.packages.AbstractBasePlatformPackage;
import fr.ac6.platform.label.LabelPlatformPackage;

/**
 * Rootfs package definition
 */
public class RootfsPlatformPackage extends AbstractBasePlatformPackage {

	/** Constant TYPE_ID */
	public static final String TYPE_ID = "fr.ac6.platform.rootfs"; //$NON-NLS-1$

	/**
	 * The constructor
	 *
	 * @param name
	 * @param version
	 * @param rev
	 */
	public RootfsPlatformPackage(final String name, final String version, final String rev) {
		super(name, version, rev);

		this.setTypeId(RootfsPlatformPackage.TYPE_ID);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_BUILD_SEQUENCE);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_PACKAGE_SEQUENCE);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_CLEAN_SEQUENCE);
	}
}
