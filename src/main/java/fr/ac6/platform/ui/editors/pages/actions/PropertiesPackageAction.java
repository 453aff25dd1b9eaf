/*
 * Opens a properties dialog for the package selected in the editor's viewer, saves that package to
 * the platform when the user confirms with OK, and then refreshes the package in the viewer.
 */
package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.PackagePropertyDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyManager;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.window.Window;

public class PropertiesPackageAction extends AbstractEditorAction
{
	
	public PropertiesPackageAction(String label, PlatformProject platform, StructuredViewer viewer)
	{
		super(label, platform, viewer);
	}
	
	@Override
	public void run()
	{
		if(getSelectedPackage() != null)
		{
			IPlatformPackage selection = getSelectedPackage();
			PackagePropertyManager manager = new PackagePropertyManager(getPlatform(), selection);
			try
			{
				// Property nodes are set up before the dialog is built, and a BuildException is
				// only printed, so the dialog still opens after such a failure.
				manager.initializePropertiesNodes();
			}
			catch (BuildException e1)
			{
				e1.printStackTrace();
			}

			PackagePropertyDialog dialog = new PackagePropertyDialog(getShell(), manager);
			if (dialog.open() == Window.OK)
				savePackage(getPlatform(), selection);
			
			// The refresh runs whether the dialog was confirmed or cancelled.
			getViewer().refresh(selection);
		}
	}
}
