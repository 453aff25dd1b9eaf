/*
 * Models the "arch" target part; the name constructor also stores the name under the "arch"
 * property key.
 */
package fr.ac6.platform.definitions.target;

public class Arch extends AbstractTargetPart {

	public final static String TARGET_TYPE = "arch"; //$NON-NLS-1$
	
	public static final String KERNEL_ARCH = "kernel_arch";	//$NON-NLS-1$
	
	public Arch() {
		super();
	}
	
	public Arch(String name) {
		super(name);
	}
	
	@Override
	public boolean equals(Object object) {
		// Equality and hashing use only the name, so a null name throws NullPointerException.
		if(object instanceof Arch)
			return getName().equals(((Arch)object).getName());
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
	
	@Override
	public String getTargetType() {
		return Arch.TARGET_TYPE;
	}
	
}
