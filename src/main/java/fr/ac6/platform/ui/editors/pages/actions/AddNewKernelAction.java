package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.NewKernelDialog;
import fr.ac6.platform.ui.dialogs.NewPackageDialog;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * The action to add a new kernel.
 */
public class AddNewKernelAction extends AbstractEditorAction {

	/**
	 * Construct a new add new kernel action
	 * 
	 * @param label  the label of the action
	 * @param platform  the platform related to the action
	 * @param viewer  the structured viewer related to the action
	 */
	public AddNewKernelAction(String label, PlatformProject platform, StructuredViewer viewer) {
		super(label, platform, viewer);
	}

	@Override
	public void run() {
		final NewPackageDialog dialog = new NewKernelDialog(this.getShell());
		dialog.open();
		
		final IPlatformPackage pkg = dialog.getNewPackage();
		if (pkg != null) {
			this.saveNewPackage(this.getPlatform(), pkg);
			
			this.refreshViewer();
			this.select(pkg);
		}
	}
	
}
