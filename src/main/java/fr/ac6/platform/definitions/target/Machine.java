package fr.ac6.platform.definitions.target;

public class Machine extends AbstractTargetPart {
	
	public final static String TARGET_TYPE = "machine"; //$NON-NLS-1$
	
	public final static String CPU_ELEMENT = "cpu";	//$NON-NLS-1$
	public final static String SOC_ELEMENT = "soc"; //$NON-NLS-1$
	
	public Machine() {
		super();
	}
	
	public Machine(String name) {
		super(name);
	}
	
	/**
	 * Convenience method, returning this machine SoC
	 * 
	 * @return SoC name
	 */
	public String getSoc() {
		return getProperties().get(SOC_ELEMENT);
	}
	
	/**
	 * Convenience method, returning the CPU used by this machine
	 * 
	 * @return CPU name
	 */
	public String getCpu() {
		return getProperties().get(CPU_ELEMENT);
	}
	
	@Override
	public String getTargetType() {
		return Machine.TARGET_TYPE;
	}
	
	@Override
	public boolean equals(Object object) {
		if(object instanceof Machine)
			return getName().equals(((Machine)object).getName());
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
	
}
