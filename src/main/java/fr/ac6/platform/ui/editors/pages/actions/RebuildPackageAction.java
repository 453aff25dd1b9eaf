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
 * The Action class to rebuild a package
 *
 */
public class RebuildPackageAction extends AbstractEditorAction
{
	/** The Constant ERROR_DIALOG_TITLE. */
	private static final String ERROR_DIALOG_TITLE = "Build Error";
	
	/** The Constant ERROR_DIALOG_MESSAGE. */
	private static final String ERROR_DIALOG_MESSAGE = "Cannot find build step, this package might be corrupted";
	
	/**
	 * Instantiates a new rebuild package action.
	 *
	 * @param label the label
	 * @param platform the platform
	 * @param viewer the viewer
	 */
	public RebuildPackageAction(String label, PlatformProject platform, StructuredViewer viewer)
	{
		super(label, platform, viewer);
	}
	
	@Override
	public void run()
	{
		if(getSelectedPackage() != null)
		{
			IPlatformPackage selectedPackage = getSelectedPackage();
			
			try
			{
				ITask buildTask = selectedPackage.getBuildStepsGraph().getTaskFromClass(IBuildTask.class);
				
				//invalidate all children of the build task recursively, and then exec build task
				for(ITask parentTask : selectedPackage.getBuildStepsGraph().getRecursiveChildrenOf(buildTask))
				{
					parentTask.invalidate();
				}
				
				BuildStepsManager.getDefault().executeTask(buildTask, selectedPackage, platform, false);
			}
			catch (TaskNotFoundException e)
			{
				MessageDialog.openError(getShell(), ERROR_DIALOG_TITLE, ERROR_DIALOG_MESSAGE);
			}
		}
	}
}
