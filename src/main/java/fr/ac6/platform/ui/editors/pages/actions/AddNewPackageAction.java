package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.NewPackageDialog;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * The action to add a new package.
 */
public class AddNewPackageAction extends AbstractEditorAction {

	/**
	 * Construct a new add new package action
	 * 
	 * @param label  the label of the action
	 * @param platform  the related platform
	 * @param viewer  the related structured viewer
	 */
	public AddNewPackageAction(String label, PlatformProject platform, StructuredViewer viewer) {
		super(label, platform, viewer);
	}

	@Override
	public void run() {
		final NewPackageDialog dialog = new NewPackageDialog(this.getShell());
		dialog.open();
		
		final IPlatformPackage pkg = dialog.getNewPackage();
		if (pkg != null) {
			this.saveNewPackage(this.getPlatform(), pkg);
			
			this.refreshViewer();
			this.select(pkg);
		}
	}
}
