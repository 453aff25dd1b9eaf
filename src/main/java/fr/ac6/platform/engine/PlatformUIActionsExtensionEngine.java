package fr.ac6.platform.engine;

import fr.ac6.platform.ui.editors.pages.actions.IEditorAction;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * This class is responsible to manage extensions for Packages editors and parts
 * to handle all extentions for actions
 *
 */
public final class PlatformUIActionsExtensionEngine {

	/* Actions extensions parameters */

	public final static String ELEMENT_ACTION = "action"; //$NON-NLS-1$

	public final static String ACTION_ID = "id"; //$NON-NLS-1$

	public final static String ACTION_LABEL = "label"; //$NON-NLS-1$

	public final static String ACTION_CLASS = "class"; //$NON-NLS-1$

	private static final String IMPORT_ACTION_EXTENSION_POINT_ID = "fr.ac6.platform.ui.editor.actions.ImportPackage"; //$NON-NLS-1$

	private static final String EXPORT_ACTION_EXTENSION_POINT_ID = "fr.ac6.platform.ui.editor.actions.ExportPackage"; //$NON-NLS-1$

	public static Set<IEditorAction> loadImportExtensions() throws BuildException {
		return loadExtensionsSynchronized(IMPORT_ACTION_EXTENSION_POINT_ID);

	}

	public static Set<IEditorAction> loadExportExtensions() throws BuildException {
		return loadExtensionsSynchronized(EXPORT_ACTION_EXTENSION_POINT_ID);

	}

	/**
	 * Load all actions contributed to the given extension point.
	 * 
	 * @return The set of contributed actions, or null if the extension point does not exist
	 * @throws BuildException
	 */
	private synchronized static Set<IEditorAction> loadExtensionsSynchronized(String extentionId)
			throws BuildException {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(extentionId);
		if (extp != null) {
			IExtension exts[] = extp.getExtensions();
			Set<IEditorAction> setActions = new TreeSet<IEditorAction>();
			if (exts != null) {
				for (int i = 0; i < exts.length; i++) {
					IExtension ext = exts[i];

					IConfigurationElement ce[] = ext.getConfigurationElements();
					for (int k = 0; k < ce.length; k++) {
						IConfigurationElement cEl = ce[k];

						if (cEl.getName().equals(ELEMENT_ACTION)) {
							String label = cEl.getAttribute(ACTION_LABEL);

							try {
								Object o = cEl.createExecutableExtension(ACTION_CLASS);
								if (o instanceof IEditorAction) {
									IEditorAction action = (IEditorAction) o;
									action.setText(label);
									setActions.add(action);
								}
							} catch (CoreException e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
			return setActions;

		} else {
			return null;
		}
	}

}
