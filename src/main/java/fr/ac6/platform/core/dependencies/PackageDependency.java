/*
 * PackageDependency records a dependency on another package by name: its kind (type), its origin
 * (source) and an optional version constraint given as a comparator string plus a version. The is*
 * predicates classify the dependency by exact match on the type string. Equality, hashing and
 * ordering use only the name, so a set keeps one dependency per package name whatever its type or
 * version. isCompatible checks a candidate package against the name and the version constraint.
 */
package fr.ac6.platform.core.dependencies;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.utils.VersionUtils;

public class PackageDependency implements IPackageDependency {

	private String type;
	private String source;
	private String name;
	private String version;
	private String versComparator;

	/**
	 * Create simple package dependencies from package name and source
	 * 
	 * @param type
	 * @param packageName
	 */
	public PackageDependency(String type, String packageName) {
		this.setType(type);
		this.setName(packageName);
		// With comparator "none", isCompatible accepts any version of the named package, so the
		// version field is left null here.
		this.setVersionComparator("none"); //$NON-NLS-1$
		this.setSource("package"); //$NON-NLS-1$
	}

	/**
	 * Create simple package dependencies from package name, version comparator
	 * and target version
	 * 
	 * @param type
	 * @param packageName
	 */
	public PackageDependency(String type, String packageName, String versionCmp, String version) {
		this.setType(type);
		this.setSource("package"); //$NON-NLS-1$
		this.setName(packageName);
		this.setVersionComparator(versionCmp);
		this.setVersion(version);
	}

	/**
	 * Create simple package dependencies from package name, version comparator,
	 * target version and source
	 * 
	 * @param type
	 * @param packageName
	 * @param source
	 */
	public PackageDependency(String type, String packageName, String versionCmp, String version, String source) {
		this.setType(type);
		this.setSource(source);
		this.setName(packageName);
		this.setVersionComparator(versionCmp);
		this.setVersion(version);
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public boolean isType(String type) {
		// Calls equals on the argument, so a null argument throws, while a null stored type just
		// yields false.
		return type.equals(getType());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String packageName) {
		this.name = packageName;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String packageVersion) {
		this.version = packageVersion;
	}

	@Override
	public String getVersionComparator() {
		return versComparator;
	}

	@Override
	public void setVersionComparator(String versionComparator) {
		this.versComparator = versionComparator;
	}

	@Override
	public boolean isRuntime() {
		// These predicates call equals on the stored type, so they throw if the type was set to
		// null.
		return getType().equals("runtime"); //$NON-NLS-1$
	}

	@Override
	public boolean isBuildtime() {
		return getType().equals("buildtime"); //$NON-NLS-1$
	}

	@Override
	public boolean isSuggest() {
		return getType().equals("runtimeSuggests"); //$NON-NLS-1$
	}

	@Override
	public boolean isRecommend() {
		return getType().equals("runtimeRecommends"); //$NON-NLS-1$
	}

	@Override
	public boolean isConflict() {
		return getType().equals("conflict"); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof IPackageDependency) {
			// Only names are compared, so two dependencies on the same package with different
			// types or versions are equal, and a set keeps whichever was added first.
			return ((IPackageDependency) o).getName().equals(this.getName());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getName() == null ? 0 : getName().hashCode();
	}

	@Override
	public int compareTo(IPackageDependency dep) {
		// Case-sensitive name ordering matches equals, so a TreeSet treats same-name dependencies
		// as duplicates.
		return this.getName().compareTo(dep.getName());
	}

	/**
	 * A name mismatch gives false. Otherwise the comparator picks the version test, with the
	 * package's version as the first argument; e.g. "atleast" with version "1.2" against a package
	 * at "1.3" returns VersionUtils.isHigher("1.3", "1.2").
	 */
	public boolean isCompatible(IPlatformPackage pkg) {
		if (this.getName().equals(pkg.getName())) {
			switch (this.getVersionComparator()) {
			case "atleast": //$NON-NLS-1$
				return VersionUtils.isHigher(pkg.getVersion(), this.getVersion());
			case "atmost": //$NON-NLS-1$
				return VersionUtils.isLower(pkg.getVersion(), this.getVersion());
			case "different": //$NON-NLS-1$
				return !VersionUtils.isEqual(pkg.getVersion(), this.getVersion());
			case "equals": //$NON-NLS-1$
				return VersionUtils.isEqual(pkg.getVersion(), this.getVersion());
			case "none": //$NON-NLS-1$
				return true;
			// Unrecognised comparators, including case variants such as "Equals", make the package
			// incompatible.
			default:
				return false;
			}
		}
		return false;
	}

}
