/*
 * Checked exception reporting that no package satisfies a dependency rule; it keeps the source
 * package and the rule, and getMessage describes the rule by its name, comparator and version.
 */
package fr.ac6.platform.core.dependencies;

import fr.ac6.platform.definitions.IPlatformPackage;

public class NoMatchedDependencyException extends Exception {

	private static final long serialVersionUID = -7915766194522787831L;

	private IPlatformPackage pkg;
	private IPackageDependency dep;

	public NoMatchedDependencyException(IPlatformPackage pkg, IPackageDependency dep) {
		super();
		this.pkg = pkg;
		this.dep = dep;
	}

	public NoMatchedDependencyException(String message) {
		super(message);
	}

	public NoMatchedDependencyException(Throwable cause) {
		super(cause);
	}

	public NoMatchedDependencyException(String message, Throwable cause) {
		super(message, cause);
	}

	public IPlatformPackage getSourcePackage() {
		return pkg;
	}

	public void setSourcePackage(IPlatformPackage pkg) {
		this.pkg = pkg;
	}

	public IPackageDependency getDependency() {
		return dep;
	}

	public void setDependency(IPackageDependency dep) {
		this.dep = dep;
	}

	@Override
	public String getMessage() {
		// Only the rule is needed for the custom text, so pkg may be null. With no rule, as after
		// the message or cause constructors, the standard message is returned.
		if (dep == null) {
			return super.getMessage();
		}
		String message = "Cannot find package satisfying following rule :\n";
		message += "["
				+ "name: " + dep.getName() 
				+ ", comparator:" + dep.getVersionComparator()
				+ ", version:" + dep.getVersion()
				+ "]";
		return message;
	}



}
