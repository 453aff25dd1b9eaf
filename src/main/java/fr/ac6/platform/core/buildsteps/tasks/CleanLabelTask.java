/*
 * Defines the clean step of a package. It always reports itself outdated, and every constructor
 * marks it to always run by default. When executed, it finds the package's build task in the
 * build-steps graph and calls invalidate on it.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.core.buildsteps.TaskNotFoundException;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Clean task. Invalidates the package build
 *
 */
public class CleanLabelTask extends AbstractLabelTask implements ICleanTask
{

	// Constants
	public static final String SUPER_ID = "fr.ac6.platform.label.task.cleanTask";

	// Constructors
	public CleanLabelTask()
	{
		super();
		this.setName("Clean");
		this.setDescription("Clean the package");
		this.setDefaultAlwaysRun();
	}

	public CleanLabelTask(IPlatformPackage pkg)
	{
		super("Clean", pkg);
		this.setDescription("Clean the package");
		this.setDefaultAlwaysRun();
	}

	public CleanLabelTask(String name, IPlatformPackage pkg)
	{
		super(name, pkg);
		this.setDescription("Clean the package");
		this.setDefaultAlwaysRun();
	}

	// Mutators
	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	public boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> graph)
	{
		// The graph is ignored, so the clean step counts as outdated whatever state its neighbours
		// in the graph are in.
		return true;
	}

	@Override
	public int execute(String[] envp, IProgressMonitor monitor)
	{

		// In case of a clean, we invalidate any build
		try
		{
			// Finds the build task by the IBuildTask interface rather than by name or identifier.
			ITask buildTask = this.getPackage().getBuildStepsGraph().getTaskFromClass(IBuildTask.class);
			buildTask.invalidate();
		}
		catch (TaskNotFoundException e)
		{
			// A missing build task is only printed, and execution still returns 0, so callers
			// cannot tell a failed lookup from a successful clean.
			e.printStackTrace();
		}

		return 0;

	}

}
