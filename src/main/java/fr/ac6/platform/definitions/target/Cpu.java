package fr.ac6.platform.definitions.target;

import fr.ac6.platform.internal.parsers.DefinitionsParser;

import java.util.Map;

public class Cpu extends AbstractTargetPart {

	public final static String TARGET_TYPE = "cpu"; //$NON-NLS-1$
	
	public static final String CPU_ELEMENT = "cpu";	//$NON-NLS-1$
	public static final String FPU_ELEMENT = "fpu";	//$NON-NLS-1$
	public static final String FLOAT_ABI_ELEMENT = "float-abi";	//$NON-NLS-1$
	public static final String MISC_ELEMENT = "misc"; //$NON-NLS-1$
	public static final String GENERIC_ARCH_ELEMENT = "generic";	//$NON-NLS-1$
	
	public static final String FLOAT_ABI_HARD = "hard";	//$NON-NLS-1$
	public static final String FLOAT_ABI_SOFT = "soft";	//$NON-NLS-1$
	
	public Cpu() {
		super();
	}
	
	public Cpu(String name) {
		super(name);
	}

	/**
	 * Gives options parsed from {@link DefinitionsParser} given properties
	 * 
	 * @return Options string representing properties
	 * 
	 */
	public String getOptsString() {

		String line = ""; //$NON-NLS-1$
		
		Map<String, String> mapOpts = DefinitionsParser.parseGCCOpts();
		
		for(String key : getProperties().keySet()) {
			if(mapOpts.containsKey(key))
				line += mapOpts.get(key).replace("$value", getProperties().get(key)) + " "; //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if(getProperties().get(MISC_ELEMENT) != null)
			line += getProperties().get(MISC_ELEMENT);
		
		return line;
	}
	
	/**
	 * Convenience method, returning the generic arch used by the processor
	 * 
	 * @return Generic arch name
	 */
	public String getArch() {
		return getProperties().get(GENERIC_ARCH_ELEMENT);
	}
	
	@Override
	public String getTargetType() {
		return Cpu.TARGET_TYPE;
	}
	
	@Override
	public boolean equals(Object object) {
		if(object instanceof Cpu)
			return getName().equals(((Cpu)object).getName());
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
	
}
