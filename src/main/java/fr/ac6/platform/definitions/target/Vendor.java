/*
 * A target part of type "vendor" that keeps its full name in its properties under "fullname".
 */
package fr.ac6.platform.definitions.target;

public class Vendor extends AbstractTargetPart {

	public final static String TARGET_TYPE = "vendor"; //$NON-NLS-1$

	public final static String FULLNAME_ELEMENT = "fullname"; //$NON-NLS-1$

	public Vendor() {
		super();
	}

	public Vendor(String name) {
		super(name);
	}

	public void setFullName(String fullName) {
		getProperties().put(FULLNAME_ELEMENT, fullName);
	}

	@Override
	public String getTargetType() {
		return Vendor.TARGET_TYPE;
	}

	@Override
	public boolean equals(Object object) {
		// Vendors are equal by name alone, matching hashCode, so getName must not be null.
		if(object instanceof Vendor)
			return getName().equals(((Vendor)object).getName());

		return false;
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

}
