/*
 * Checked exception that carries the source package, the conflicting package and the dependency
 * rule between them, and builds a two-line message from all three when they are set; otherwise it
 * falls back to the plain Exception message.
 */
package fr.ac6.platform.core.dependencies;

import fr.ac6.platform.definitions.IPlatformPackage;

public class ConflictingDependencyException extends Exception {

	private static final long serialVersionUID = 760599872420657741L;

	private IPlatformPackage pkg;
	private IPlatformPackage depPkg;
	private IPackageDependency dep;

	public ConflictingDependencyException(IPlatformPackage pkg, IPlatformPackage depPkg, IPackageDependency dep) {
		super();
		this.pkg = pkg;
		this.depPkg = depPkg;
		this.dep = dep;
	}

	public ConflictingDependencyException(String message) {
		super(message);
	}

	public ConflictingDependencyException(Throwable cause) {
		super(cause);
	}

	public ConflictingDependencyException(String message, Throwable cause) {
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
		// If any of the three fields is null, getMessage returns the standard message. This is
		// always the case after the message or cause constructors, since only the three-argument
		// constructor sets all three and depPkg has no setter.
		if (pkg == null || depPkg == null || dep == null)
			return super.getMessage();
		String message = "Conflicting dependency detected between " + pkg.getName() + "(" + pkg.getVersion() + ") and "+ depPkg.getName() + "(" + depPkg.getVersion() +")\n";
		message += "["
				+ "name: " + dep.getName() 
				+ ", comparator:" + dep.getVersionComparator()
				+ ", version:" + dep.getVersion()
				+ "]";
		return message;
	}



}
