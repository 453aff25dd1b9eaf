/*
 * Declares a scheduler that keeps build tasks in a directed acyclic graph and a task-to-integer
 * map, lists tasks per buildable or tracker, and runs the build with or without an SWT shell. As a
 * provider, it also reports progress to listeners. The shared constants hold sentinel counts and
 * the names of the environment variables it deals with.
 */
package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformBuildable;
import fr.ac6.platform.ui.views.IBuildStatusTracker;

import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

public interface IBuildStepsScheduler extends IBuildStepsProvider {

	final int SCHEDULE_EXECUTION_DONE 	= -1;
	final int NO_REMAINED_DEP			= 0;

	final String NEWLINE 				= System.getProperty("line.separator");
	final String PATH_VAR				= "PATH";
	final String LD_LIBRARY_PATH_VAR	= "LD_LIBRARY_PATH";
	/**
	 * Colon separator, as in Unix-style PATH and LD_LIBRARY_PATH lists.
	 */
	final String PATH_SEPARATOR			= ":"; 
	final String COMPILER_LOC_VAR		= "compiler_loc";
	
	void setForce(boolean value);
	
	int getTasksNumber();
	
	int getTasksCount();

	Map<ITask, Integer> getMapTasks();

	void setMapTasks(Map<ITask, Integer> mapTasks);

	/**
	 * The jgrapht DirectedAcyclicGraph refuses edges that would create a cycle, so the task
	 * ordering it holds stays acyclic.
	 */
	DirectedAcyclicGraph<ITask, DefaultEdge> getGraph(); 

	void setGraph(DirectedAcyclicGraph<ITask, DefaultEdge> graph);

	Set<ITask> getListTasks();
	
	public ITask[] getListTasks(IPlatformBuildable buildable);
	
	public ITask[] getListTasks(IBuildStatusTracker tracker);
	
	public IBuildStatusTracker[] getListPackageTrackers();

	int run();

	int run(Shell shell);
}
