package fr.ac6.platform.engine;

import fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyPage;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyNode;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPageAssociation;

import java.util.ArrayList;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * <h1>Package property page extension loading engine</h1>
 * 
 *
 */
public final class PlatformPackagePropertyPageExtensionEngine {
		
	// Element specific commands
	public static final String PROPERTY_PAGE_ELEMENT_PAGE = "page"; //$NON-NLS-1$
	public static final String PROPERTY_PAGE_PAGE_ID = "id"; //$NON-NLS-1$
	public static final String PROPERTY_PAGE_PAGE_NAME = "name"; //$NON-NLS-1$
	public static final String PROPERTY_PAGE_PAGE_CLASS = "pageClass"; //$NON-NLS-1$
	
	// Platform definitions extension point
	private static final String PROPERTY_PAGE_EXTENSION_POINT_ID = "fr.ac6.platform.ui.editor.dialog.PropertyPage"; //$NON-NLS-1$
	
	// Specific sub-element
	public static final String PROPERTY_PAGE_ELEMENT_ASSOCIATION = "association"; //$NON-NLS-1$
	
	public static final String PROPERTY_PAGE_ASSOCIATION_PAGE_ID = "pageId"; //$NON-NLS-1$
	public static final String PROPERTY_PAGE_ASSOCIATION_PACKAGE_TYPE_ID = "packageTypeId"; //$NON-NLS-1$
	public static final String PROPERTY_PAGE_ASSOCIATION_PAGE_AFTER = "after"; //$NON-NLS-1$
	
	// Platform definitions extension point
	private static final String PROPERTY_PAGE_ASSOCIATION_EXTENSION_POINT_ID = "fr.ac6.platform.ui.editor.PropertyPageAssociation"; //$NON-NLS-1$
	
	/**
	 * Loads the package property page list
	 * 
	 * @return Package property page list
	 * 
	 * @throws BuildException
	 */
	public static ArrayList<PackagePropertyNode> loadPropertyPageExtensions() throws BuildException {
		return loadPropertyPageExtensionsSynchronized();
	}
	
	/**
	 * Loads the package property page association list
	 * 
	 * @return Package property page association list
	 * 
	 * @throws BuildException
	 */
	public static ArrayList<PackagePropertyPageAssociation> loadPropertyPageAssociationExtensions() throws BuildException {
		return loadPropertyPageAssociationExtensionsSynchronized();
	}

	/**
	 * Loads the package property page list in a synchronized way
	 * 
	 * @return Package property page list
	 * 
	 * @throws BuildException
	 */
	private static synchronized ArrayList<PackagePropertyNode> loadPropertyPageExtensionsSynchronized() throws BuildException {		
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(PROPERTY_PAGE_EXTENSION_POINT_ID);
		if(point != null) {
			IExtension[] extensions = point.getExtensions();
			
			// Just store the parser results
			ArrayList<PackagePropertyNode> listNodes = new ArrayList<PackagePropertyNode>();
			
			if(extensions != null) {
				for (int i = 0; i < extensions.length; i++) { 
					IExtension extension = extensions[i]; 
		            
					// Start the first element
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
		        		IConfigurationElement element = elements[k];

		        		// Only "page" elements have to be parsed
		        		if (element.getName().equals(PROPERTY_PAGE_ELEMENT_PAGE)) {
		        			String id = element.getAttribute(PROPERTY_PAGE_PAGE_ID);
		        			@SuppressWarnings("unused") String name = element.getAttribute(PROPERTY_PAGE_PAGE_NAME);
		        			
		        			try {
		        				Object object = element.createExecutableExtension(PROPERTY_PAGE_PAGE_CLASS);
		        				
		        				// Check the extension
		        				if(object instanceof IPackagePropertyPage) {
		        					PackagePropertyNode node = new PackagePropertyNode(id, (IPackagePropertyPage) object);
		        					listNodes.add(node);
		        				}
		        			
		        			} catch (CoreException e) {
		        				e.printStackTrace();
		        			}
					  	} // End page element
					
					} // End all elements loop
				
				} // End extension loop
				
				return listNodes;			
			
			} else {	// End if extension != null
				return listNodes;
			
			}
			
		} else {	// End if extension point != null	
			return null;
		
		}
		
	}
		
	/**
	 * Loads the package property page association list in a synchronized way
	 * 
	 * @return Package property page association list
	 * 
	 * @throws BuildException
	 */
	private static synchronized ArrayList<PackagePropertyPageAssociation> loadPropertyPageAssociationExtensionsSynchronized() throws BuildException {		
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(PROPERTY_PAGE_ASSOCIATION_EXTENSION_POINT_ID);
		if(point != null) {
			IExtension[] extensions = point.getExtensions();
			
			// Just store the parser results
			ArrayList<PackagePropertyPageAssociation> listAssocs = new ArrayList<PackagePropertyPageAssociation>();
			
			if(extensions != null) {
				for (int i = 0; i < extensions.length; i++) { 
					IExtension extension = extensions[i]; 
		            
					// Start the first element
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
		        		IConfigurationElement element = elements[k];

		        		// Only "association" elements have to be parsed
		        		if (element.getName().equals(PROPERTY_PAGE_ELEMENT_ASSOCIATION)) {
		        			String pageId = element.getAttribute(PROPERTY_PAGE_ASSOCIATION_PAGE_ID);
		        			String packageTypeId = element.getAttribute(PROPERTY_PAGE_ASSOCIATION_PACKAGE_TYPE_ID);
		        			String after = element.getAttribute(PROPERTY_PAGE_ASSOCIATION_PAGE_AFTER);
		        			
		        			PackagePropertyPageAssociation assoc = new PackagePropertyPageAssociation(pageId, packageTypeId, after);
		        			listAssocs.add(assoc);
					  	} // End association element
					
					} // End all elements loop
				
				} // End extension loop
				
				return listAssocs;			
			
			} else {	// End if extension != null
				return listAssocs;
			
			}
			
		} else {	// End if extension point != null	
			return null;
		
		}
		
	}

	
}
