package fr.ac6.platform.engine;

import fr.ac6.platform.core.packages.PlatformLang;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.ui.pages.ISettingPage;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * <h1>Package language extension loading engine</h1>
 * 
 *
 */
public final class PlatformLanguageExtensionEngine {
	
	/**
	 * Specific sub-element for lang page extensions
	 */

	public static final String ELEMENT_LANG = "lang"; //$NON-NLS-1$
	
	/**
	 * Specific attribute name for lang identifier
	 */
	public static final String LANG_ID = "id"; //$NON-NLS-1$
	
	/**
	 * Specific attribute for lang name 
	 */
	public static final String LANG_NAME = "name"; //$NON-NLS-1$
	
	/**
	 * Specific attribute for lang page class
	 */
	public static final String LANG_PAGE = "page"; //$NON-NLS-1$

	/**
	 * Specific attribute for lang class extension
	 */
	public static final String LANG_CLASS = "class"; //$NON-NLS-1$
	
	// Platform definitions extension point
	private static final String EXTENSION_POINT_ID = "fr.ac6.platform.definitions.PlatformLang"; //$NON-NLS-1$
		
	/**
	 * Loads the package lang list
	 * 
	 * @return Lang list
	 * 
	 * @throws BuildException
	 */
	public static Set<IPlatformLang> loadExtensions() throws BuildException {
		return loadExtensionsSynchronized();
	}

	/**
	 * Loads the package lang list in a synchronized way
	 * 
	 * @return Lang list
	 * 
	 * @throws BuildException
	 */
	private static synchronized Set<IPlatformLang> loadExtensionsSynchronized() throws BuildException {		
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT_ID);
		if(point != null) {
			IExtension[] extensions = point.getExtensions();
			
			// Store the parser results
			Set<IPlatformLang> listLang = new TreeSet<>();
			
			if(extensions != null) {
				for (int i = 0; i < extensions.length; i++) { 
					IExtension extension = extensions[i]; 
		            
					// Start the first element
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
		        		IConfigurationElement element = elements[k];

		        		if (element.getName().equals(ELEMENT_LANG)) {
		        			String id = element.getAttribute(LANG_ID);
		        			String name = element.getAttribute(LANG_NAME);
		        			
		        			String pageClass = element.getAttribute(LANG_PAGE);
		        			
		        			String langClass = element.getAttribute(LANG_CLASS);
		        			
		        			try {
		        				PlatformLang lang = null;
		        				
		        				if(langClass != null) {
		        					Object object = element.createExecutableExtension(LANG_CLASS);
		        					lang = (PlatformLang) object;
		        					
		        					lang.setId(id);
		        					lang.setName(name);
		        				}
		        				
		        				if(lang == null)
		        					lang = new PlatformLang(id, name);		        				

		        				lang.setPageClass(pageClass);
		        				
		        				Object object = element.createExecutableExtension(LANG_PAGE);
		        				if(object instanceof ISettingPage)
		        					lang.setPage((ISettingPage) object);
		        				
		        				listLang.add(lang);
		        			
		        			} catch (CoreException e) {
		        				e.printStackTrace();
		        			}
					  	} // End lang element
					
					} // End all elements loop
				
				} // End extension loop
				
				return listLang;			
			
			} else {	// End if extension != null
				return listLang;
			
			}
			
		} else {	// End if extension point != null	
			return null;
		
		}
		
	}
	
}
