package fr.ac6.platform.definitions.target;

public class Soc extends AbstractTargetPart {
	
	public final static String TARGET_TYPE = "soc"; //$NON-NLS-1$
	
	// Element names
	public final static String CPU_ELEMENT = "cpu";	//$NON-NLS-1$
	
	public Soc() {
		super();
	}
	
	public Soc(String name) {
		super(name);
	}
	
	@Override
	public String getTargetType() {
		return Soc.TARGET_TYPE;
	}
	
	/**
	 * Convenience method, returning the CPU used by this SoC
	 * 
	 * @return CPU name
	 */
	public String getCpu() {
		return getProperties().get(CPU_ELEMENT);
	}
	
	@Override
	public boolean equals(Object object) {
		if(object instanceof Soc)
			return getName().equals(((Soc)object).getName());
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
	
}
