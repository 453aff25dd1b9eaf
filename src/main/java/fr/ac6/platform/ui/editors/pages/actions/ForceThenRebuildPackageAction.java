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
public class ForceThenRebuildPackageAction extends AbstractEditorAction
{
	/** The Constant ERROR_DIALOG_TITLE. */
	private static final String ERROR_DIALOG_TITLE = "Build Error";
	
	/** The Constant ERROR_DIALOG_MESSAGE. */
	private static final String ERROR_DIALOG_MESSAGE = "Cannot find build step, this package might be corrupted";
	
	/** The task to exec. */
	private ITask taskToExec;
	
	/** The force. */
	private boolean force;
	
	/**
	 * Instantiates a new force then rebuild package action.
	 *
	 * @param label the label
	 * @param platform the platform
	 * @param viewer the viewer
	 * @param taskToExec the task to exec
	 */
	public ForceThenRebuildPackageAction(String label, PlatformProject platform, StructuredViewer viewer, ITask taskToExec)
	{
		super(label, platform, viewer);
		
		this.taskToExec = taskToExec;
		this.force = true;
	}
	
	@Override
	public void run()
	{
		if(getSelectedPackage() != null)
		{
			IPlatformPackage selectedPackage = getSelectedPackage();
			
			if(selectedPackage != null)
			{
				if(force)
				{
					BuildStepsManager.getDefault().invalidateTask(taskToExec, selectedPackage.getBuildStepsGraph(), selectedPackage, platform);
				}
				
				try
				{
					ITask buildTask = selectedPackage.getBuildStepsGraph().getTaskFromClass(IBuildTask.class);
					
					BuildStepsManager.getDefault().executeTask(buildTask, selectedPackage, platform);
				}
				catch (TaskNotFoundException e)
				{
					MessageDialog.openError(getShell(), ERROR_DIALOG_TITLE, ERROR_DIALOG_MESSAGE);
				}
			}
		}
	}
}
