package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.core.buildsteps.tasks.IFetchTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.platform.PlatformBuildTask;
import fr.ac6.platform.core.dependencies.ConflictingDependencyException;
import fr.ac6.platform.core.dependencies.DependenciesManager;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.NoMatchedDependencyException;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.definitions.IPlatformBuildable;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Shell;
import org.jgrapht.Graph;
import org.jgrapht.Graphs;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph.CycleFoundException;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.EdgeReversedGraph;
import org.jgrapht.traverse.ClosestFirstIterator;

@Deprecated
public class BuildStepsManager3 {
	private static BuildStepsManager3 manager = null;
	private Set<IBuildStepsListener> listeners;
	private ITask virtualRootTask;
	private Set<IPlatformBuildable> listBuildable;
	private Map<String, IPlatformPackage> mapBuiltInToolPackages;
	private Map<IPlatformPackage, Set<IPlatformPackage>> mapBuiltInToolDependencies;
	private IBuildStepsScheduler scheduler;

	public static BuildStepsManager3 getDefault () {
		if (manager == null) {
			manager = new BuildStepsManager3 ();
			manager.listeners = new HashSet<IBuildStepsListener>();
		}
		return manager;
	}

	public void addListener (IBuildStepsListener listener) {
		listeners.add(listener);
		if(scheduler != null)
			scheduler.addListener(listener);
	}

	public void removeListener (IBuildStepsListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Check for conflict dependencies.
	 * @param graph2
	 *            origin graph
	 * @param setBuildables2
	 *            list buildable generated
	 * @return true if conflicting dependency is found
	 * @throws ConflictingDependencyException
	 */
	private boolean hasConflicts (DirectedAcyclicGraph<ITask, DefaultEdge> graph2, Set<IPlatformBuildable> setBuildables2, PlatformProject platform) throws ConflictingDependencyException {
		for (IPlatformBuildable buildable : setBuildables2) {

			/* Check if the builtable is a package and search valid dependency */
			if (buildable instanceof IPlatformPackage) {
				IPlatformPackage pkg = (IPlatformPackage) buildable;
				for (IPackageDependency dep : pkg.getDependencies()) {
					if(dep.isConflict())
						if(isConflicting (dep, setBuildables2, pkg, platform))
							return true;
				}
			}
		}

		return false;
	}

	private boolean isConflicting (IPackageDependency dep, Set<IPlatformBuildable> setBuildables2, IPlatformPackage pkg, PlatformProject platform) throws ConflictingDependencyException {
		try {
			IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(pkg, dep, platform);
			if (setBuildables2.contains(depPkg))
				throw new ConflictingDependencyException (pkg, depPkg, dep);
		} catch (NoMatchedDependencyException e) { /* continue */ }
		return false;
	}

	/**
	 * Execute the ITask alone, without its dependencies.
	 * @param taskToExecute
	 *            The task to execute in the scheduler
	 * @param pkg
	 *            The package
	 * @return the result of the scheduler execution
	 */
	public int executeTaskAlone (ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform, boolean force) {
		Map<ITask, Integer> mapTasks = new HashMap<>();
		mapTasks.put(taskToExecute, 0);
		scheduler = new BuildStepsScheduler (platform, mapTasks, pkg.getBuildStepsGraph().getGraph());
		scheduler.setForce(force);
		for (IBuildStepsListener listener : listeners)
			scheduler.addListener(listener);

		return scheduler.run();
	}

	/**
	 * Execute the ITask in the ITaskSequencer with Fetch/Build/Configure..
	 *
	 * @param taskToExecute
	 *            The task to execute in the scheduler
	 * @param pkg
	 *            The package
	 * @return the result of the execution, -1 on error
	 */
	public int executeTask (ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform, boolean force) {
		return executeTask (taskToExecute, pkg.getBuildStepsGraph(), pkg, platform, force, null);
	}

	/**
	 * Execute the ITask in the ITaskSequencer with Fetch/Build/Configure..
	 *
	 * @param taskToExecute
	 *            The task to execute in the scheduler
	 * @param pkg
	 *            The package
	 * @return the result of the execution, -1 on error
	 */
	public int executeTask (ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform, Shell shell, boolean force) {
		return executeTask (taskToExecute, pkg.getBuildStepsGraph(), pkg, platform, force, shell);
	}

	/**
	 * Execute the ITask in the ITaskSequencer with Fetch/Build/Configure..
	 *
	 * @param taskToExecute
	 *            The task to execute in the scheduler
	 * @param pkg
	 *            The package
	 * @return the result of the execution, -1 on error
	 */
	public int executeTask (ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform) {
		return executeTask (taskToExecute, pkg.getBuildStepsGraph(), pkg, platform, false, null);
	}

	/**
	 * Execute the ITask in the ITaskSequencer with Fetch/Build/Configure..
	 *
	 * @param taskToExecute
	 *            The task to execute in the scheduler
	 * @param pkg
	 *            The package
	 * @return the result of the execution, -1 on error
	 */
	public int executeTask (ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform, Shell shell) {
		return executeTask (taskToExecute, pkg.getBuildStepsGraph(), pkg, platform, false, shell);
	}

	/**
	 * Execute the ITask in the ITaskSequencer with Fetch/Build/Configure..
	 *
	 * @param taskToExecute
	 *            The task to execute in the scheduler
	 * @param buildStepsGraph
	 *            The GraphTask
	 * @param pkg
	 *            The package
	 * @return the result of the execution, -1 on error
	 */
	public int executeTask (ITask taskToExecute, IBuildStepsGraph buildStepsGraph, IPlatformPackage pkg, PlatformProject platform, boolean force, Shell shell) {
		Assert.isNotNull(taskToExecute);
		Assert.isNotNull(buildStepsGraph);
		Assert.isNotNull(pkg);
		Assert.isNotNull(platform);

		try {
			IBuildStepsScheduler scheduler = getExecutionScheduler(taskToExecute, platform, pkg, shell);
			scheduler.setForce(force);
			return scheduler.run(shell);
		} catch (CompilerNotFoundException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Compiler not found, please select a valid compiler in the platform Configuration",
					"Invalid toolset", e);
			e.printStackTrace();
		} catch (NoMatchedDependencyException e) {
			PlatformPlugin.errorDialog("Unsatifying dependency", "Cannot find dependency on " + e.getDependency().getName() + " to build "
					+ e.getSourcePackage().getName(), "Missing compatible package", e);
			e.printStackTrace();
		} catch (ConflictingDependencyException e) {
			PlatformPlugin.errorDialog("Conflict build graph", "A conflict has been detected between " + e.getSourcePackage().getName() + " and "
					+ e.getDependency().getName(), "A conflicting dependency is defined in " + e.getSourcePackage().getName(), e);
			e.printStackTrace();
		} catch (NullPointerException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Cannot generate build sequence, your platform is corrupted", "", e);
			e.printStackTrace();
		} catch (BuildCycleFoundException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Cycle dependencies detected, cannot execute the task " + taskToExecute.getName()
					+ " for " + pkg.getId(), "Dependencies between packages creates a cycle", e);
			e.printStackTrace();
		}

		return -1;

	}

	public int executePlatformTask (ITask taskToExecute, PlatformProject platform, Shell shell, boolean force) throws TaskNotFoundException {
		try {
			scheduler = getExecutionScheduler(taskToExecute, platform, null, shell);
			scheduler.setForce(force);
			return scheduler.run(shell);
		} catch (CompilerNotFoundException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Compiler not found, please select a valid compiler in the platform Configuration",
					"Invalid toolset", e);
			e.printStackTrace();
		} catch (NoMatchedDependencyException e) {
			PlatformPlugin.errorDialog("Error dependency", "Cannot find dependency on " + e.getDependency().getName() + " to build "
					+ e.getSourcePackage().getName(), "Missing compatible package", e);
			e.printStackTrace();
		} catch (ConflictingDependencyException e) {
			PlatformPlugin.errorDialog("Conflict build graph", "A conflict has been detected between " + e.getSourcePackage().getName() + " and "
					+ e.getDependency().getName(), "A conflicting dependency is defined in " + e.getSourcePackage().getName(), e);
			e.printStackTrace();
		} catch (BuildCycleFoundException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Cycle dependencies detected, cannot execute the task " + taskToExecute.getName()
					, "Dependencies between packages creates a cycle", e);
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Compute list of tasks to execute and return scheduler that can be launched
	 * later :<br>
	 * <code>BuildStepsManager3.getDefault().getExecutionScheduler(task, platform, pkg, shell).run(shell);</code>
	 * @throws BuildCycleFoundException 
	 * @throws ConflictingDependencyException 
	 * @throws NoMatchedDependencyException 
	 * @throws CompilerNotFoundException 
	 */
	public IBuildStepsScheduler getExecutionScheduler (ITask taskToExecute, PlatformProject platform, IPlatformPackage pkg, Shell shell) throws CompilerNotFoundException, NoMatchedDependencyException, ConflictingDependencyException, BuildCycleFoundException {
		Assert.isNotNull(taskToExecute);
		Assert.isNotNull(platform);
		
		if(shell == null)
			shell = PlatformPlugin.getActiveWorkbenchShell();

		/* Generate list of all build time compiler in platform */
		initializeBuildtimeCompilersMap(platform);

		listBuildable = new LinkedHashSet<IPlatformBuildable>();
		this.virtualRootTask = new PlatformBuildTask ();
		virtualRootTask.setId("virtual-root-node");

		/* Execute the specific ITask on Platform taking his dependency in account */
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = null;

		if(pkg == null) {
			/* Generate task for platform */
			graph = generatePlatformBuildCompleteGraph(taskToExecute, platform);
		}
		else
			graph = generateCompleteGraph (pkg, platform);
		
		if(graph == null)
			return null;

		/*
		 * Check if a conflict will appears and display a warning to the user
		 * with conflicting package
		 */
		if (hasConflicts (graph, listBuildable, platform))
			return null;
		
		generateFetchDependencies(graph, listBuildable);

		try {
			graph.addDagEdge(virtualRootTask, taskToExecute);
		} catch (CycleFoundException e1) {
			return null;
		}

		ClosestFirstIterator<ITask, DefaultEdge> it = new ClosestFirstIterator<ITask, DefaultEdge>(graph, virtualRootTask);
		Map<ITask, Integer> mapTasks = new LinkedHashMap<>();
		ArrayList<ITask> executionStack = new ArrayList<ITask> ();
		ITask task;
		while (it.hasNext()) {
			task = it.next();
			executionStack.add(0, task);
		}
		executionStack.remove(virtualRootTask);

		for (ITask t : executionStack)
			mapTasks.put(t, graph.outgoingEdgesOf(t).size());

		scheduler = new BuildStepsScheduler (platform, mapTasks, graph);
		for (IBuildStepsListener listener : listeners)
			scheduler.addListener(listener);
		
		return scheduler;
	}

	/**
	 * Invalidate the ITask in ITaskSequencer without compiler
	 *
	 * @param taskToInvalid
	 * @param buildStepsGraph
	 * @param pkg
	 */
	public void invalidateTask (ITask taskToInvalid, IBuildStepsGraph buildStepsGraph, IPlatformPackage pkg, PlatformProject platform) {
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = null;

		try {
			listBuildable = new LinkedHashSet<IPlatformBuildable>();
			graph = generateNoCompilerGraph (buildStepsGraph, pkg, platform);
		} catch (BuildCycleFoundException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Cycle dependencies detected, cannot invalidate the task " + taskToInvalid.getName()
					, "Dependencies between packages creates a cycle", e);
			e.printStackTrace();
			return;
		}

		/* Launch invalidation for concerned configuration/task */
		EdgeReversedGraph<ITask, DefaultEdge> reversedGraph = new EdgeReversedGraph<ITask, DefaultEdge>(graph);
		ClosestFirstIterator<ITask, DefaultEdge> it = new ClosestFirstIterator<ITask, DefaultEdge>(reversedGraph, taskToInvalid);
		ITask task;
		while (it.hasNext()) {
			task = it.next();
			task.setPlatform(platform);
			task.invalidate();
		}
	}

	/**
	 * Generate the given package into the ITaskSequencer with
	 * Fetch/Build/Configure..
	 * 
	 * @param pkg
	 *            The package
	 * @param platform
	 *            The platform
	 * @return the ITaskGraph generated
	 * @throws BuildCycleFoundException
	 * @throws NoMatchedDependencyException
	 * @throws CompilerNotFoundException 
	 */
	public DirectedAcyclicGraph<ITask, DefaultEdge> generateCompleteGraph (IPlatformPackage pkg, PlatformProject platform) throws CompilerNotFoundException, NoMatchedDependencyException, BuildCycleFoundException {
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = new DirectedAcyclicGraph<ITask, DefaultEdge>(DefaultEdge.class);
		graph.addVertex(this.virtualRootTask);
		return generateCompleteGraph (graph, pkg, platform);
	}

	/**
	 * Generate the given package into the ITaskSequencer with
	 * Fetch/Build/Configure..
	 * @param graph
	 *            The graph to complete
	 * @param pkg
	 *            The package
	 * @param platform
	 *            The platform
	 * @return the ITaskGraph generated
	 * @throws CompilerNotFoundException
	 * @throws NoMatchedDependencyException
	 * @throws BuildCycleFoundException
	 */
	public DirectedAcyclicGraph<ITask, DefaultEdge> generateCompleteGraph (DirectedAcyclicGraph<ITask, DefaultEdge> graph, IPlatformPackage pkg, PlatformProject platform) throws CompilerNotFoundException, NoMatchedDependencyException, BuildCycleFoundException {
		Assert.isNotNull(graph);

		Set<Entry<String, String>> weakEdges = new HashSet<>();

		Graphs.addGraph(graph, pkg.getBuildStepsGraph().getGraph());
		weakEdges.addAll(pkg.getBuildStepsGraph().getListWeakEdges());

		listBuildable.add(pkg);

		if (!(PlatformManager.isPrebuiltPackage(pkg) || PlatformManager.isToolsetPackage(pkg) || PlatformManager.isCompilerPackage(pkg) || PlatformManager.isRootfsPackage(pkg))) {
			IPlatformPackage compilerPkg = findCompilerPackage(pkg, platform);

			if (needBuildTimeTool(pkg, compilerPkg)) {

				Set<Entry<String, String>> dependencyEntries = pkg.getTaskDependencyEntries(compilerPkg, new PackageDependency("buildtime", compilerPkg.getName()));
				if(dependencyEntries != null && !dependencyEntries.isEmpty())
					weakEdges.addAll(dependencyEntries);

				if(!listBuildable.contains(compilerPkg))
					generateCompleteCompilerGraph (graph, compilerPkg, platform);
			}
		}

		for (IPackageDependency toolDep : DependenciesManager.getActiveBuiltInDependencies(pkg)) {
			IPlatformPackage toolPkg = DependenciesManager.getMatchedPackage (pkg, toolDep, platform);
			addBuiltInToolPackage (toolPkg, platform);

			if (needBuildTimeTool(pkg, toolPkg)) {

				Set<Entry<String, String>> dependencyEntries = pkg.getTaskDependencyEntries(toolPkg, toolDep);
				if(dependencyEntries != null && !dependencyEntries.isEmpty())
					weakEdges.addAll(dependencyEntries);

				if(!listBuildable.contains(toolPkg))
					generateCompleteGraph (graph, toolPkg, platform);
			}

		}

		for (IPackageDependency dep : pkg.getDependencies())
			if(!addDependantGraph (graph, weakEdges, dep, pkg, platform))
				return null;

		convertWeakIntoHardEdges(graph, weakEdges);

		return graph;
	}

	/**
	 * Generate the given buildStepsGraph into the ITaskSequencer with
	 * Fetch/Build/Configure..
	 * @param pkg
	 *            The package
	 * @param platform
	 *            The platform
	 * @param currentStepsGraph
	 *            The GraphTask
	 * @throws BuildCycleFoundException
	 */
	public DirectedAcyclicGraph<ITask, DefaultEdge> generateNoCompilerGraph (IBuildStepsGraph currentStepsGraph, IPlatformPackage pkg, PlatformProject platform) throws BuildCycleFoundException {
		Assert.isNotNull(currentStepsGraph);

		DirectedAcyclicGraph<ITask, DefaultEdge> graph = new DirectedAcyclicGraph<ITask, DefaultEdge>(DefaultEdge.class);
		Set<Entry<String, String>> weakEdges = new HashSet<>();

		Graphs.addGraph(graph, currentStepsGraph.getGraph());
		weakEdges.addAll(currentStepsGraph.getListWeakEdges());

		listBuildable.add(pkg);

		for (IPackageDependency dep : pkg.getDependencies()) {
			IPlatformPackage depPkg = null;

			try {
				depPkg = DependenciesManager.getMatchedPackage(pkg, dep, platform);

				/* If not still browse generate the graph */
				if (depPkg != null && !listBuildable.contains(depPkg))
					Graphs.addGraph(graph, generateNoCompilerGraph(depPkg.getBuildStepsGraph(), depPkg, platform));

				weakEdges.addAll(depPkg.getBuildStepsGraph().getListWeakEdges());
			} catch (NullPointerException e) {
				PlatformPlugin.errorDialog("Error build sequence", "Following dependency corrupted: " + dep.getName(), null, e);
				e.printStackTrace();
			} catch (NoMatchedDependencyException e) {
				e.printStackTrace();
			}
		}

		convertWeakIntoHardEdges(graph, weakEdges);

		return graph;
	}

	/**
	 * Generate the given compiler package into the ITaskSequencer with
	 * Fetch/Build/Configure..
	 * @param graph
	 *            The graph to complete
	 * @param compilerPkg
	 *            The package of compiler
	 * @param platform
	 *            The platform
	 * @return the ITaskGraph generated
	 * @throws NoMatchedDependencyException
	 * @throws BuildCycleFoundException
	 */
	public DirectedAcyclicGraph<ITask, DefaultEdge> generateCompleteCompilerGraph (DirectedAcyclicGraph<ITask, DefaultEdge> graph, IPlatformPackage compilerPkg, PlatformProject platform) throws NoMatchedDependencyException, BuildCycleFoundException {
		Assert.isNotNull(graph);

		Set<Entry<String, String>> weakEdges = new HashSet<>();

		Graphs.addGraph(graph, compilerPkg.getBuildStepsGraph().getGraph());
		weakEdges.addAll(compilerPkg.getBuildStepsGraph().getListWeakEdges());

		listBuildable.add(compilerPkg);

		for (IPackageDependency dep : compilerPkg.getDependencies())
			addDependantCompilerGraph (graph, weakEdges, dep, compilerPkg, platform);

		convertWeakIntoHardEdges(graph, weakEdges);

		return graph;
	}

	/** Find a ITask given with id */
	private ITask getTask (Graph<ITask, DefaultEdge> graph, String id) {
		for (ITask t : graph.vertexSet())
			if(t.getId().startsWith(id))
				return t;
		return null;
	}

	/** Add a dependant graph to main graph */
	private boolean addDependantGraph (DirectedAcyclicGraph<ITask, DefaultEdge> graph, Set<Entry<String, String>> weakEdges, IPackageDependency dep, IPlatformPackage pkg, PlatformProject platform) throws CompilerNotFoundException, NoMatchedDependencyException, BuildCycleFoundException {
		Assert.isNotNull(graph);
		try {
			if (!dep.isConflict()) {
				IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(pkg, dep, platform);

				Set<Entry<String, String>> dependencyEntries = pkg.getTaskDependencyEntries(depPkg, dep);
				if(dependencyEntries != null && !dependencyEntries.isEmpty())
					weakEdges.addAll(dependencyEntries);

				if(!listBuildable.contains(depPkg))
					generateCompleteGraph (graph, depPkg, platform);

				weakEdges.addAll(depPkg.getBuildStepsGraph().getListWeakEdges());
			}
		} catch (NullPointerException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Following dependency corrupted: " + dep.getName(), null, e);
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/** Add a dependant compiler graph to main graph */
	private boolean addDependantCompilerGraph (DirectedAcyclicGraph<ITask, DefaultEdge> graph, Set<Entry<String, String>> weakEdges, IPackageDependency dep, IPlatformPackage pkg, PlatformProject platform) throws NoMatchedDependencyException, BuildCycleFoundException {
		Assert.isNotNull(graph);
		try {
			IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(pkg, dep, platform);

			Set<Entry<String, String>> dependencyEntries = pkg.getTaskDependencyEntries(depPkg, dep);
			if(dependencyEntries != null && !dependencyEntries.isEmpty())
				weakEdges.addAll(dependencyEntries);

			if(!listBuildable.contains(depPkg))
				generateCompleteCompilerGraph (graph, depPkg, platform);

			weakEdges.addAll(depPkg.getBuildStepsGraph().getListWeakEdges());

		} catch (NullPointerException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Following dependency corrupted: " + dep.getName(), null, e);
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Initialize the compileStepsManager (ArrayList and Map for compilerPkg,
	 * dependencies and all packages)<br>
	 *
	 * @param platform
	 *            The platform
	 * @throws NoMatchedDependencyException
	 */
	private void initializeBuildtimeCompilersMap (PlatformProject platform) throws NoMatchedDependencyException {
		mapBuiltInToolPackages = new HashMap<String, IPlatformPackage>();

		/* Make a Map with compiler package and id */
		for (IPlatformPackage pkg : PlatformManager.getDefault().getListPackages())
			if(PlatformManager.isCompilerPackage(pkg) || PlatformManager.isToolsetPackage(pkg))
				mapBuiltInToolPackages.put(pkg.getId(), pkg);

		mapBuiltInToolDependencies = new HashMap<IPlatformPackage, Set<IPlatformPackage>>();

		/* List compilers dependencies and add it to the Map */
		for (String compilerId : mapBuiltInToolPackages.keySet()) {
			IPlatformPackage compilerPkg = mapBuiltInToolPackages.get(compilerId);
			Set<IPlatformPackage> compilerDeps = PlatformManager.getListDependencies(compilerPkg, platform);
			mapBuiltInToolDependencies.put(compilerPkg, compilerDeps);
		}
	}

	/**
	 * Conversion of all Weak Edges into Hard Edges.
	 * @param graph
	 *            graphTask
	 * @param weakEdges 
	 *            weakEdges
	 * @throws BuildCycleFoundException
	 */
	private void convertWeakIntoHardEdges (DirectedAcyclicGraph<ITask, DefaultEdge> graph, Set<Entry<String, String>> weakEdges) throws BuildCycleFoundException {

		for (Entry<String, String> edge : weakEdges) {
			ITask fromTask, toTask;

			if(edge.getValue() == null) {
				fromTask = this.virtualRootTask;
				toTask = getTask (graph, edge.getKey());
			}
			else {
				fromTask = getTask (graph, edge.getKey());
				toTask = getTask (graph, edge.getValue());
			}
			try {
				if(!graph.containsEdge(fromTask, toTask))
					graph.addDagEdge(fromTask, toTask);
			} catch (CycleFoundException e) {
				throw new BuildCycleFoundException (fromTask, toTask);
			} catch (IllegalArgumentException e) {
				if (fromTask.equals(toTask))
					PlatformPlugin.errorDialog("Error build sequence", "[" + fromTask.getSource().getId() + "] The task " + fromTask.getName() + " cannot depends on itself", null, e);
				else
					PlatformPlugin.errorDialog("Error build sequence", "Failed to create edge", null, e);
				e.printStackTrace();
			}
		}
	}

	/** Add a build time tool package to the global list of all tools and its depencies */
	private void addBuiltInToolPackage (IPlatformPackage toolPkg, PlatformProject platform) throws NoMatchedDependencyException {

		if (mapBuiltInToolPackages.containsKey(toolPkg.getId()))
			return ;

		mapBuiltInToolPackages.put(toolPkg.getId(), toolPkg);
		Set<IPlatformPackage> toolPkgDeps = PlatformManager.getListDependencies(toolPkg, platform);
		mapBuiltInToolDependencies.put(toolPkg, toolPkgDeps);
	}


	/** @return the compilerPackage corresponding with package */
	private IPlatformPackage findCompilerPackage (IPlatformPackage pkg, PlatformProject platform) throws CompilerNotFoundException {
		String archConfig = "fr.ac6.platform.arch.target.settings";

		if(pkg.isNative())
			archConfig = "fr.ac6.platform.arch.native.settings";

		String compilerPkgId = platform.getConfiguration(archConfig).getSettingStore().getValue("package_compiler_package");

		if (PlatformManager.isKernelPackage(pkg) || PlatformManager.isModulePackage(pkg))
			compilerPkgId = platform.getConfiguration(archConfig).getSettingStore().getValue("kernel_compiler_package");


		IPlatformPackage compilerPkg = mapBuiltInToolPackages.get(compilerPkgId);

		if (compilerPkg == null)
			throw new CompilerNotFoundException();

		return compilerPkg;
	}

	/** @return if toolPkg is a buildtime tool required for pkg */
	private boolean needBuildTimeTool (IPlatformPackage pkg, IPlatformPackage toolPkg) {
		for (IPlatformPackage tmp : mapBuiltInToolDependencies.get(toolPkg))
			if (pkg.getId().equals(tmp.getId()))
				return false;
		return true;
	}

	/**
	 * Find the Fetch task of a Package.
	 * @param pkg
	 *            Package
	 * @return the Fetch task of this pkg
	 * @throws TaskNotFoundException if the package has no Fetch task
	 */
	public static ITask findFetchTask (IPlatformPackage pkg) throws TaskNotFoundException {
		Assert.isNotNull(pkg);
		ITask fetchTask = pkg.getBuildStepsGraph().getTaskFromClass(IFetchTask.class);
		if (fetchTask == null)
			throw new TaskNotFoundException (pkg, "Fetch");
		return fetchTask;
	}

	/**
	 * Find identical source location.
	 * @param pkg
	 *            base package
	 * @param setBuildables 
	 * 			  setBuildables existing
	 * @return set of packages with this pkg
	 */
	private static Set<IPlatformPackage> findEqualsSourceLocation (IPlatformPackage pkg, Set<IPlatformBuildable> setBuildables) {
		Assert.isNotNull(pkg);

		Set<IPlatformPackage> setIdenticalSource = new HashSet<IPlatformPackage> ();
		for (IPlatformBuildable buildable : setBuildables) {
			if (buildable instanceof IPlatformPackage) {
				IPlatformPackage cPkg = (IPlatformPackage) buildable;

				if(pkg != cPkg) {
					String uri1 = pkg.getSourceLocation();
					String uri2 = cPkg.getSourceLocation();

					if(!uri1.equals(uri2))
						if(!FileUtils.getFileName(uri1).equals(FileUtils.getFileName(uri2)))
							continue;

					setIdenticalSource.add(cPkg);
				}
			}
		}

		if(setIdenticalSource.isEmpty())
			return null;
		
		return setIdenticalSource;
	}

	/**
	 * Generate ITask Fetch Dependencies.
	 * @param graph
	 *            The graph to complete
	 * @param setBuildables 
	 * 			  setBuildables existing
	 */
	private static void generateFetchDependencies (DirectedAcyclicGraph<ITask, DefaultEdge> graph, Set<IPlatformBuildable> setBuildables) {
		Assert.isNotNull(graph);

		Set<IPlatformBuildable> setChecked = new HashSet<IPlatformBuildable> ();

		for (IPlatformBuildable buildable : setBuildables)
			if (buildable instanceof IPlatformPackage) {
				IPlatformPackage pkg = (IPlatformPackage) buildable;

				if(!setChecked.contains(pkg) && !pkg.getSourceLocation().equals("empty")) {
					Set<IPlatformPackage> setIdenticalSource = findEqualsSourceLocation (pkg, setBuildables);
					
					if(setIdenticalSource == null || setIdenticalSource.isEmpty())
						continue;

					IPlatformPackage prevPkg = pkg;
					ITask parentFetchTask, childFetchTask;
					for (IPlatformPackage cPkg :  setIdenticalSource) {
						/* Generate ITaskGraph with FetchTask */
						try {
							parentFetchTask = findFetchTask(prevPkg);
							childFetchTask = findFetchTask(cPkg);
							graph.addDagEdge(parentFetchTask, childFetchTask);
						}catch (TaskNotFoundException | IllegalArgumentException e) {
							continue;
						} catch (CycleFoundException e) {
							e.printStackTrace();
							continue;
						}
						setChecked.add(cPkg);
						
						prevPkg = cPkg;
					}
					setChecked.add(pkg);
				}
			}
	}

	/**
	 * Execute the fetch task for all packages.
	 *
	 * @param platform
	 *            the platform
	 * @param shell 
	 *            the shell 
	 */
	public int fetchAll (PlatformProject platform, Shell shell) {
		Set<IPlatformBuildable> listBuildable = new LinkedHashSet<IPlatformBuildable>();
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = new DirectedAcyclicGraph<ITask, DefaultEdge>(DefaultEdge.class);
		ITask fetchTask = null;

		/* Find and add fetch task of all packages */
		for(IPlatformPackage pkg : PlatformManager.getDefault().getAllPackages()) {
			try {
				fetchTask = findFetchTask (pkg);
				graph.addVertex(fetchTask);
				listBuildable.add(pkg);
			} catch (TaskNotFoundException e) {
				/* continue */
			}
		}

		/* Generate list of dependencies between fetchTask */
		generateFetchDependencies (graph, listBuildable);

		/* Add Outgoing edge to Map */
		Map<ITask, Integer> mapTasks = new HashMap<ITask, Integer>();
		for (ITask t : graph.vertexSet())
			mapTasks.put(t, graph.outgoingEdgesOf(t).size());

		scheduler = new BuildStepsScheduler (platform, mapTasks, graph);

		for (IBuildStepsListener listener : listeners)
			scheduler.addListener(listener);

		return scheduler.run(shell);
	}

	/**
	 * Generate complete graph for Platform ITask.
	 * @param taskToExec
	 *            the task to execute
	 * @param platform
	 *            the platform
	 * @return the build complete graph of platform
	 * @throws BuildCycleFoundException
	 * @throws NoMatchedDependencyException
	 * @throws CompilerNotFoundException
	 */
	private DirectedAcyclicGraph<ITask, DefaultEdge> generatePlatformBuildCompleteGraph (ITask taskToExec, PlatformProject platform) throws CompilerNotFoundException, NoMatchedDependencyException, BuildCycleFoundException {

		Set<IPlatformPackage> setPackages = new HashSet<>();
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = new DirectedAcyclicGraph<ITask, DefaultEdge>(DefaultEdge.class);
		Set<Entry<String, String>> weakEdges = new HashSet<>();

		graph.addVertex(this.virtualRootTask);
		platform.getBuildStepsGraph().getListWeakEdges().clear();

		/* Add origin graph */
		if(taskToExec.getClassId().equals("fr.ac6.platform.label.task.platform.platformBuildTask")) {
			setPackages = PlatformManager.getDefault().getListPackages();
			setPackages.addAll(PlatformManager.getDefault().getListKernels());
			setPackages.addAll(PlatformManager.getDefault().getListRootfs());
		}
		else if (taskToExec.getClassId().equals("fr.ac6.platform.label.task.platform.buildAllPackagesTask"))
			setPackages = PlatformManager.getDefault().getListPackages();
		else if (taskToExec.getClassId().equals("fr.ac6.platform.label.task.platform.buildAllRootfsTask"))
			setPackages = PlatformManager.getDefault().getListRootfs();
		else if (taskToExec.getClassId().equals("fr.ac6.platform.label.task.platform.buildAllKernelsTask"))
			setPackages = PlatformManager.getDefault().getListKernels();

		for (IPlatformPackage pkgParent : setPackages) {
			IBuildStepsGraph graphParent = pkgParent.getBuildStepsGraph();

			// Add A weak edge between each parent and the build task 
			try {
				ITask parentBuild = graphParent.getTaskFromClass (IBuildTask.class);
				platform.getBuildStepsGraph().addWeakEdge(taskToExec.getId(), parentBuild.getId());						
			} catch (TaskNotFoundException e) {
				/* Continue */
			}

			generateCompleteGraph (graph, pkgParent, platform);
			weakEdges.addAll(pkgParent.getBuildStepsGraph().getListWeakEdges());
		}

		Graphs.addGraph(graph, platform.getBuildStepsGraph().getGraph());
		weakEdges.addAll(platform.getBuildStepsGraph().getListWeakEdges());

		convertWeakIntoHardEdges(graph, weakEdges);

		return graph;
	}

}
