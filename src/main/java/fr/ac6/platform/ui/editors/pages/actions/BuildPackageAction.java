package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.TaskNotFoundException;
import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * The action to build a package.
 */
public class BuildPackageAction extends AbstractEditorAction {
	
	private static final String ERROR_DIALOG_TITLE = "Build Error";
	private static final String ERROR_DIALOG_MESSAGE = "Cannot find build step, this package might be corrupted";

	/**
	 * Construct a new build package action
	 * 
	 * @param label  the label of the action
	 * @param platform  the related platform
	 * @param viewer  the related structured viewer
	 */
	public BuildPackageAction(String label, PlatformProject platform, StructuredViewer viewer) {
		super(label, platform, viewer);
	}

	@Override
	public void run() {
		if (this.getSelectedPackage() == null) {
			return;
		}
		
		final IPlatformPackage selectedPackage = this.getSelectedPackage();
		ITask buildTask;
		try {
			buildTask = selectedPackage.getBuildStepsGraph().getTaskFromClass(IBuildTask.class);
			BuildStepsManager.getDefault().executeTask(buildTask, selectedPackage, this.platform);
		} catch (TaskNotFoundException e) {
			MessageDialog.openError(this.getShell(), ERROR_DIALOG_TITLE, ERROR_DIALOG_MESSAGE);
		}
	}
}
