/*
 * Stand-in for the compiler package factory of the Ac6 platform's toolchain plug-in (not available
 * here): creates the compiler packages and, like the label package factory, imports a package as a
 * plain project with the package nature.
 */
package fr.ac6.platform.stubs.packages;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.label.factory.LabelPackageFactory;

/**
 * Factory in charge of Compiler package creation and import
 */
public class CompilerPackageFactory extends LabelPackageFactory {

	@Override
	public IPlatformPackage createNewPackage(final String name, final String version, final String rev) {
		return new CompilerPlatformPackage(name, version, rev);
	}
}
