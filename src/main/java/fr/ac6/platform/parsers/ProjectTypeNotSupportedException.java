/*
 * Reports a project type that cannot be packaged, from either the package identity parts or a
 * ready message; getMessage picks the text by whether projectType was set.
 */
package fr.ac6.platform.parsers;

/**
 * Exception raised when trying to create a new package from a
 * project that is not supported!
 */
public class ProjectTypeNotSupportedException extends Exception {
	
	private static final long serialVersionUID = -6295070339131891830L;
	private String projectType;
	private String pkgName;
	private String pkgVers;
	private String pkgRev;
	
	public ProjectTypeNotSupportedException(String projectType, String pkgName, String pkgVers, String pkgRev) {
		this.projectType = projectType;
		this.pkgName = pkgName;
		this.pkgVers = pkgVers;
		this.pkgRev = pkgRev;
	}
	public ProjectTypeNotSupportedException(String message) {
		super(message);
	}

	@Override
	public String getMessage() {
		// A null projectType means the message-only constructor was used, so that message is
		// returned as is.
		if (this.projectType == null)
			return super.getMessage();
		// For example, name foo, version 1.0, revision 2 and type bar give: Cannot create package
		// foo_1.0-2 -- project type "bar" is not supported.
		return "Cannot create package " + this.pkgName + "_" + this.pkgVers + "-" + this.pkgRev + 
				" -- project type \"" + this.projectType + "\" is not supported";
	}
}
