package fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps;

import fr.ac6.platform.core.buildsteps.tasks.ITask;

import java.util.ArrayList;

/**
 * Dialog editing a task of the build steps graph.
 */
public interface ITaskDialog
{
	/**
	 * @return the tasks of other packages the task depends on, as chosen in the dialog
	 */
	public ArrayList<ITask> getDependenciesTasks();
}
