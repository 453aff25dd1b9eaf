/*
 * Base for bare-metal platform packages; each constructor forwards to the base class, and the
 * built-in dependencies gain a build-time compiler dependency.
 */
package fr.ac6.platform.core.packages;

import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;

import java.util.Set;

public abstract class AbstractBaremetalPlatformPackage extends AbstractBasePlatformPackage {

	public AbstractBaremetalPlatformPackage(String name) {
		super(name);
	}

	public AbstractBaremetalPlatformPackage(String name, String version) {
		super(name, version);
	}

	public AbstractBaremetalPlatformPackage(String name, String version, String rev) {
		super(name, version, rev);
	}

	@Override
	public Set<IPackageDependency> getBuiltInDependencies() {
		// Adds to the set the superclass returned, so that set must accept additions; inherited
		// dependencies stay and the compiler entry joins them.
		Set<IPackageDependency> deps = super.getBuiltInDependencies();
		deps.add(new PackageDependency("buildtime", "compiler")); //$NON-NLS-1$ //$NON-NLS-2$
		return deps;
	}
}
