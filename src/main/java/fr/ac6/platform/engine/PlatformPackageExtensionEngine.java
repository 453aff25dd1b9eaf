package fr.ac6.platform.engine;

import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.core.packages.PlatformPackageType;
import fr.ac6.platform.definitions.IPlatformPackageFactory;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * <h1>Package type extension loading engine</h1>
 * 
 *
 */
public final class PlatformPackageExtensionEngine {
	
	// Specific sub-element
	public static final String ELEMENT_PACKAGE = "package"; //$NON-NLS-1$
	
	// Element specific commands
	public static final String PACKAGE_ID = "id"; //$NON-NLS-1$
	public static final String PACKAGE_NAME = "name"; //$NON-NLS-1$
	public static final String PACKAGE_LANG = "lang"; //$NON-NLS-1$

	public static final String PACKAGE_CLASS = "class"; //$NON-NLS-1$
	public static final String PACKAGE_FACTORY_CLASS = "factoryClass"; //$NON-NLS-1$
	
	// Platform definitions extension point
	private static final String EXTENSION_POINT_ID = "fr.ac6.platform.definitions.PlatformPackage"; //$NON-NLS-1$
	
	/**
	 * Loads the package type list
	 * 
	 * @return Package type list
	 * 
	 * @throws BuildException
	 */
	public static Set<IPlatformPackageType> loadExtensions() throws BuildException {
		return loadExtensionsSynchronized();
	}

	/**
	 * Loads the package type list in a synchronized way
	 * 
	 * @return Package type list
	 * 
	 * @throws BuildException
	 */
	private static synchronized Set<IPlatformPackageType> loadExtensionsSynchronized() throws BuildException {		
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT_ID);
		if(point != null) {
			IExtension[] extensions = point.getExtensions();
			
			// Just store the parser results
			Set<IPlatformPackageType> listPackageType = new TreeSet<>();
			
			if(extensions != null) {
				for (int i = 0; i < extensions.length; i++) { 
					IExtension extension = extensions[i]; 
		            
					// Start the first element
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
		        		IConfigurationElement element = elements[k];

		        		// Only "package" elements have to be parsed
		        		if (element.getName().equals(ELEMENT_PACKAGE)) {

		        			String id = element.getAttribute(PACKAGE_ID);
		        			String name = element.getAttribute(PACKAGE_NAME);
		        			String lang = element.getAttribute(PACKAGE_LANG);
		        			
		        			PlatformPackageType packageType = new PlatformPackageType(id, name, lang);
		        			
		        			try {
		        				Object object = element.createExecutableExtension(PACKAGE_FACTORY_CLASS);
		        				if(object instanceof IPlatformPackageFactory)
		        					packageType.setFactory((IPlatformPackageFactory) object);
		        			
		        			} catch (CoreException e) {
		        				e.printStackTrace();
		        			}
		        			
		        			listPackageType.add(packageType);
					  	} // End package element
					
					} // End all elements loop
				
				} // End extension loop
				
				return listPackageType;			
			
			} else {	// End if extension != null
				return listPackageType;
			
			}
			
		} else {	// End if extension point != null	
			return null;
		
		}
		
	}
	
}
