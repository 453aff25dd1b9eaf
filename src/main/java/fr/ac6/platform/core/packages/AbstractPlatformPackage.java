/*
 * Base package that adds a build-time dependency on toolset to its parent's built-in dependencies;
 * the constructors only forward name, version and revision.
 */
package fr.ac6.platform.core.packages;

import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;

import java.util.Set;

public abstract class AbstractPlatformPackage  extends AbstractBasePlatformPackage {

	public AbstractPlatformPackage(String name) {
		super(name);
	}

	public AbstractPlatformPackage(String name, String version) {
		super(name, version);
	}

	public AbstractPlatformPackage(String name, String version, String rev) {
		super(name, version, rev);
	}

	@Override
	public Set<IPackageDependency> getBuiltInDependencies() {
		Set<IPackageDependency> deps = super.getBuiltInDependencies();
		// Adds to the set returned by super, which must therefore be modifiable.
		deps.add(new PackageDependency("buildtime", "toolset"));
		return deps;
	}
}
