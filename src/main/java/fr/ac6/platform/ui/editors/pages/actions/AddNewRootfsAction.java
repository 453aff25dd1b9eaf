package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.NewPackageDialog;
import fr.ac6.platform.ui.dialogs.NewRootfsDialog;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * The action to add a new rootfs.
 */
public class AddNewRootfsAction extends AbstractEditorAction {

	/**
	 * Construct a new add new rootfs action
	 * 
	 * @param label  the label of the action
	 * @param platform  the related platform
	 * @param viewer  the related structured viewer
	 */
	public AddNewRootfsAction(String label, PlatformProject platform, StructuredViewer viewer) {
		super(label, platform, viewer);
	}

	@Override
	public void run() {
		final NewPackageDialog dialog = new NewRootfsDialog(this.getShell());
		dialog.open();
		
		final IPlatformPackage pkg = dialog.getNewPackage();
		if (pkg != null) {
			this.saveNewPackage(this.getPlatform(), pkg);
			
			this.refreshViewer();
			this.select(pkg);
		}
	}
}
