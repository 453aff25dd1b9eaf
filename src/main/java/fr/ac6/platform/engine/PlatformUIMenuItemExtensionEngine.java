package fr.ac6.platform.engine;

import fr.ac6.platform.definitions.ui.IImportMenuItem;
import fr.ac6.platform.definitions.ui.ImportMenuItem;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.events.SelectionListener;

/**
 * This class is responsible to manage extensions for Packages editors and parts
 * to handle all extentions for menus
 *
 */
public final class PlatformUIMenuItemExtensionEngine {

	/* Menu item extensions parameters */

	public final static String ELEMENT_MENUITEM = "menuItem"; //$NON-NLS-1$

	public final static String MENUITEM_ID = "id"; //$NON-NLS-1$

	public final static String MENUITEM_LABEL = "label"; //$NON-NLS-1$

	public final static String MENUITEM_CLASS = "class"; //$NON-NLS-1$

	private static final String MENUITEM_EXTENSION_POINT_ID = "fr.ac6.platform.ui.editor.ImportPackage"; //$NON-NLS-1$

	public static Set<IImportMenuItem> loadExtensions() throws BuildException {
		return loadExtensionsSynchronized();

	}

	/**
	 * Load all import menu items contributed to the menu item extension point.
	 * 
	 * @return The set of contributed menu items, or null if the extension point does not exist
	 * @throws BuildException
	 */
	private synchronized static Set<IImportMenuItem> loadExtensionsSynchronized() throws BuildException {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(MENUITEM_EXTENSION_POINT_ID);
		if (extp != null) {
			IExtension exts[] = extp.getExtensions();
			Set<IImportMenuItem> setMenuItem = new HashSet<IImportMenuItem>();
			if (exts != null) {
				for (int i = 0; i < exts.length; i++) {
					IExtension ext = exts[i];

					IConfigurationElement ce[] = ext.getConfigurationElements();
					for (int k = 0; k < ce.length; k++) {
						IConfigurationElement cEl = ce[k];

						if (cEl.getName().equals(ELEMENT_MENUITEM)) {
							String menuItemId = cEl.getAttribute(MENUITEM_ID);
							String menuItemName = cEl.getAttribute(MENUITEM_LABEL);
							String menuItemClass = cEl.getAttribute(MENUITEM_CLASS);

							try {
								Object o = cEl.createExecutableExtension(MENUITEM_CLASS);
								if (o instanceof SelectionListener) {
									IImportMenuItem menuItem = new ImportMenuItem();
									if (menuItemId != null)
										menuItem.setId(menuItemId);
									if (menuItemName != null)
										menuItem.setLabel(menuItemName);
									menuItem.setListener((SelectionListener) o);
									setMenuItem.add(menuItem);
								}
							} catch (CoreException e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
			return setMenuItem;

		} else {
			return null;
		}
	}

}
