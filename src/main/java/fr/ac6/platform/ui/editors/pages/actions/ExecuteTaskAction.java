package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Opens the given Task, and executes it
 *
 * 
 */
public class ExecuteTaskAction extends AbstractEditorAction
{
	/** The task to exec. */
	private ITask taskToExec;
	
	/** The force. */
	private boolean force;
	
	
	/**
	 * Instantiates a new execute task action.
	 *
	 * @param label the label
	 * @param platform the platform
	 * @param viewer the viewer
	 * @param taskToExec the task to exec
	 * @param force the force
	 */
	public ExecuteTaskAction(String label, PlatformProject platform, StructuredViewer viewer, ITask taskToExec, boolean force)
	{
		super(label, platform, viewer);
		
		this.taskToExec = taskToExec;
		this.force = force;
	}

	/**
	 * Instantiates a new execute task action.
	 *
	 * @param label the label
	 * @param platform the platform
	 * @param viewer the viewer
	 * @param taskToExec the task to exec
	 */
	public ExecuteTaskAction(String label, PlatformProject platform, StructuredViewer viewer, ITask taskToExec)
	{
		super(label, platform, viewer);
		
		this.taskToExec = taskToExec;
		this.force = false;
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
				
				BuildStepsManager.getDefault().executeTask(taskToExec, selectedPackage, platform, this.getShell(), false);
			}
		}
	}
}
