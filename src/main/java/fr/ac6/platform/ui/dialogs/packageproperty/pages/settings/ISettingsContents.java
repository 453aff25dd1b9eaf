/*
 * Contract for a settings panel that builds its widgets into a parent, fills them, reports whether
 * they are valid and handles OK or Cancel, working on a platform project, a package, an editing
 * object and a map of string attributes.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.settings;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ISettingsContents {
	
	public Control createContents(Composite parent);
	public void initializeContents();
	public boolean isValid();
	public boolean performCancel();
	public boolean performOk();
	

	public PlatformProject getPlatform();
	public void setPlatform(PlatformProject project);
	public IPlatformPackage getPackage();
	public void setPackage(IPlatformPackage pkg);
	public void setEditingObject(Object object);
	public HashMap<String, String> getAttributes();
}
