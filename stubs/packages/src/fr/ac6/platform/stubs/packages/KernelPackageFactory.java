/*
 * Stand-in for the kernel package factory of the Ac6 platform's kernel plug-in (not available
 * here): creates the kernel packages and, like the label package factory, imports a package as a
 * plain project with the package nature.
 */
package fr.ac6.platform.stubs.packages;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.label.factory.LabelPackageFactory;

/**
 * Factory in charge of Kernel package creation and import
 */
public class KernelPackageFactory extends LabelPackageFactory {

	@Override
	public IPlatformPackage createNewPackage(final String name, final String version, final String rev) {
		return new KernelPlatformPackage(name, version, rev);
	}
}
