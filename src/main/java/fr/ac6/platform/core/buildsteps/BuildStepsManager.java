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
import org.jgrapht.traverse.ClosestFirstIterator;

/**
 * Manages the build steps graphs used to execute the build of an
 * IPlatformPackage.
 * 
 */
public class BuildStepsManager {

	private static BuildStepsManager manager = null;
	private Set<IBuildStepsListener> listeners;
	private ITask virtualRootTask;
	private Set<IPlatformBuildable> listBuildable;
	private Map<String, IPlatformPackage> mapBuiltInToolPackages;
	private Map<IPlatformPackage, Set<IPlatformPackage>> mapBuiltInToolDependencies;
	private IBuildStepsScheduler scheduler;


	/**
	 * Return the default instance of BuildStepsManager
	 * 
	 * @return A BuildStepsManager
	 */
	public static BuildStepsManager getDefault() {
		if (manager == null) {
			manager = new BuildStepsManager();
			manager.listeners = new HashSet<>();
		}
		return manager;
	}

	/**
	 * Add a new listener.
	 * 
	 * @param listener Listener to add
	 */
	public void addListener(IBuildStepsListener listener) {
		listeners.add(listener);
		if(scheduler != null) {
			scheduler.addListener(listener);
		}
	}

	/**
	 * Remove a listener.
	 * 
	 * @param listener Listener to remove
	 */
	public void removeListener(IBuildStepsListener listener) {
		listeners.remove(listener);
	}

	/*
	 * Throw a specific Exception with the name of the conflicting packages.
	 */
	private boolean hasConflicts(DirectedAcyclicGraph<ITask, DefaultEdge> graph, Set<IPlatformBuildable> setBuildables,
			PlatformProject platform) throws ConflictingDependencyException {
		// Look if a conflicting dependency is present in the build graph, throw excpetion if any.
		for (IPlatformBuildable buildable : setBuildables) {
			if (buildable instanceof IPlatformPackage) {
				IPlatformPackage pkg = (IPlatformPackage) buildable;
				for (IPackageDependency dep : pkg.getDependencies()) {
					if (dep.isConflict()) {
						if (isConflicting(dep, setBuildables, pkg, platform)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Used by hasConflicts to throw the exception with the name of both packages
	 * that are in conflict.
	 * 
	 * @param dep
	 *            The dependency that has been marked as a conflict
	 * @param setBuildables
	 *            The build graph currently built by BuildStepsManager
	 * @param pkg
	 *            The package that define the conflicting dependency
	 * @param platform
	 *            The platform that contains the package
	 * @return Return false if no other package has been found as a conflict, else throw
	 *         the exception
	 * @throws ConflictingDependencyException
	 *             Contains the name of the source package and the conflicting package
	 */
	private boolean isConflicting(IPackageDependency dep, Set<IPlatformBuildable> setBuildables, IPlatformPackage pkg,
			PlatformProject platform) throws ConflictingDependencyException {
		try {
			IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(pkg, dep, platform);
			// The conflicting pkg exists, check whether it is in the build graph
			if (setBuildables.contains(depPkg)) {
				throw new ConflictingDependencyException(pkg, depPkg, dep);
			}
		} catch (NoMatchedDependencyException ex) {
			return false;
		}
		return false;
	}

	/**
	 * Execute a single task on a package. This
	 * task will not be combined with other tasks in the technological stack.
	 * 
	 * @param taskToExecute
	 *            The task to execute
	 * @param pkg
	 *            The platform package on which we perform the task
	 * @param platform
	 *            The current platform
	 * @param force Force the task to be executed, even it it has already been done.
	 * @return The task status returned by the scheduler.
	 */
	public int executeTaskAlone(ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform, boolean force) {
		Map<ITask, Integer> mapTasks = new HashMap<>();
		mapTasks.put(taskToExecute, 0);
		scheduler = new BuildStepsScheduler(platform, mapTasks, pkg.getBuildStepsGraph().getGraph());
		scheduler.setForce(force);
		for (IBuildStepsListener listener : listeners) {
			scheduler.addListener(listener);
		}
		return scheduler.run();
	}
	

	/**
	 * Execute an existing Task on a Platform Package.
	 * 
	 * @param taskToExecute
	 *            The IBuildTask to execute.
	 * @param pkg
	 *            The IPlatformPackage that is the target of the task.
	 * @param platform
	 * 			  The current platform
	 * @param force Force the task to be executed, even it it has already been done.
	 * @return A status. 0 for success, another number for a failure.
	 */
	public int executeTask(ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform, boolean force) {
		return executeTask(taskToExecute, pkg.getBuildStepsGraph(), pkg, platform, force, null);
	}
	

	/**
	 * Execute an existing Task on a Platform Package.
	 * 
	 * @param taskToExecute
	 *            The IBuildTask to execute.
	 * @param pkg
	 *            The IPlatformPackage that is the target of the task.
	 * @param platform
	 *            The current platform
	 * @param force Force the task to be executed, even it it has already been done.
	 * @param shell
	 *            The Shell on which the task will be executed
	 * @return A status. 0 for success, another number for a failure.
	 */
	public int executeTask(ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform, Shell shell, boolean force) {
		return executeTask(taskToExecute, pkg.getBuildStepsGraph(), pkg, platform, force, shell);
	}

	/**
	 * Execute an existing Task on a Platform Package.
	 * 
	 * @param taskToExecute
	 *            The IBuildTask to execute.
	 * @param pkg
	 *            The IPlatformPackage that is the target of the task.
	 * @param platform
	 *            The current platform
	 * @return A status. 0 for success, another number for a failure.
	 */
	public int executeTask(ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform) {
		return executeTask(taskToExecute, pkg.getBuildStepsGraph(), pkg, platform, false, null);
	}

	/**
	 * Execute an existing Task on a Platform Package.
	 * 
	 * @param taskToExecute
	 *            The IBuildTask to execute.
	 * @param pkg
	 *            The IPlatformPackage that is the target of the task.
	 * @param platform
	 *            The current platform
	 * @param shell
	 *            The Shell on which the task will be executed
	 * @return A status. 0 for success, another number for a failure.
	 */
	public int executeTask(ITask taskToExecute, IPlatformPackage pkg, PlatformProject platform, Shell shell) {
		return executeTask(taskToExecute, pkg.getBuildStepsGraph(), pkg, platform, false, shell);
	}


	/**
	 * Execute an existing Task on a Platform Package.
	 *
	 * @param taskToExecute
	 *            The IBuildTask to execute.
	 * @param buildStepsGraph
	 *            The technological stack of the Platform Package
	 * @param pkg
	 *            The IPlatformPackage that is the target of the task.
	 * @param platform
	 *            The current platform
	 * @param force
	 *            Force the build of all packages in the
	 *            technological stack
	 * @param shell
	 *            The shell on which the task will be executed
	 * @return A status. 0 for success, another number for a failure.
	 */
	public int executeTask(ITask taskToExecute, IBuildStepsGraph buildStepsGraph, IPlatformPackage pkg,
			PlatformProject platform, boolean force, Shell shell) {
		Assert.isNotNull(taskToExecute);
		Assert.isNotNull(buildStepsGraph);
		Assert.isNotNull(pkg);
		Assert.isNotNull(platform);
		pkg.setBuildStepsGraph(buildStepsGraph);

		try {
			IBuildStepsScheduler scheduler = getExecutionScheduler(taskToExecute, platform, pkg, shell);
			scheduler.setForce(force);
			return scheduler.run(shell);

		} catch (NoMatchedDependencyException e) {
			PlatformPlugin.errorDialog("Unsatifying dependency",
					"Cannot find dependency on " + e.getDependency().getName() + " to build "
							+ e.getSourcePackage().getName(),
					"Missing compatible package", e);
			e.printStackTrace();
		} catch (ConflictingDependencyException e) {
			PlatformPlugin.errorDialog("Conflict build graph",
					"A conflict has been detected between " + e.getSourcePackage().getName() + " and "
							+ e.getDependency().getName(),
					"A conflicting dependency is defined in " + e.getSourcePackage().getName(), e);
			e.printStackTrace();
		} catch (NullPointerException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Cannot generate build sequence, your platform is corrupted", "", e);
			e.printStackTrace();
		} catch (BuildCycleFoundException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Cycle dependencies detected, cannot execute the task "
					+ taskToExecute.getName() + " for " + pkg.getId(), "Dependencies between packages creates a cycle", e);
			e.printStackTrace();
		} catch (CompilerNotFoundException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Compiler not found, please select a valid compiler in the platform Configuration",
					"Invalid toolset", e);
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Execute an existing Task on a Platform.
	 * 
	 * @param taskToExecute
	 *            The ITask to execute.
	 * @param platform
	 *            The current platform
	 * @param shell
	 *            The Shell on which the task will be executed
	 * @param force
	 *            Force the build of all packages in the
	 *            technological stack
	 *
	 * @return A status. 0 for success, another number for a failure.
	 * @throws TaskNotFoundException
	 *             Cannot find the task to execute
	 */
	public int executePlatformTask(ITask taskToExecute, PlatformProject platform, Shell shell, boolean force) throws TaskNotFoundException {

		try {
			scheduler = getExecutionScheduler(taskToExecute, platform, null, shell);
			scheduler.setForce(force);
			return scheduler.run(shell);
		} catch (NoMatchedDependencyException e) {
			PlatformPlugin.errorDialog("Error dependency",
					"Cannot find dependency on " + e.getDependency().getName() + " to build "
							+ e.getSourcePackage().getName(),
					"Missing compatible package", e);
			e.printStackTrace();
		} catch (ConflictingDependencyException e) {
			PlatformPlugin.errorDialog("Conflict build graph",
					"A conflict has been detected between " + e.getSourcePackage().getName() + " and "
							+ e.getDependency().getName(),
					"A conflicting dependency is defined in " + e.getSourcePackage().getName(), e);
			e.printStackTrace();
		} catch (BuildCycleFoundException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Cycle dependencies detected, cannot execute the task "
					+ taskToExecute.getName(), "Dependencies between packages creates a cycle", e);
			e.printStackTrace();
		} catch (CompilerNotFoundException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Compiler not found, please select a valid compiler in the platform Configuration",
					"Invalid toolset", e);
			e.printStackTrace();
		}
		return -1;
	}

	// Return an empty graph with virtual root task
	private DirectedAcyclicGraph<ITask, DefaultEdge> generateInitialGraph() {

		DirectedAcyclicGraph<ITask, DefaultEdge> graph = new DirectedAcyclicGraph<>(DefaultEdge.class);
		virtualRootTask = new PlatformBuildTask();
		virtualRootTask.setId("virtual-root-node");
		graph.addVertex(virtualRootTask);
		
		return graph;
	}

	/**
	 * Generate the initial task execution graph with all packages included.
	 * 
	 * @param taskToExecute
	 *            The Task to execute.
	 * @param platform
	 *            The current platform.
	 * @return A scheduler over the tasks, each mapped to the number of
	 *         outgoing edges in the graph.
	 */
	public IBuildStepsScheduler getExecutionScheduler(ITask taskToExecute, PlatformProject platform, IPlatformPackage pkg, Shell shell)
			throws NoMatchedDependencyException, ConflictingDependencyException, BuildCycleFoundException, CompilerNotFoundException {
		Assert.isNotNull(taskToExecute);
		Assert.isNotNull(platform);
		if (shell == null) {
			shell = PlatformPlugin.getActiveWorkbenchShell();
		}
		
		initializeBuildtimeCompilersMap(platform);
		listBuildable = new LinkedHashSet<>();
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = generateInitialGraph();
		
		if (pkg == null) {
			Graphs.addGraph(graph, this.generatePlatformBuildCompleteGraph(taskToExecute, platform));
		} else {
			Graphs.addGraph(graph, this.generateCompleteGraph(pkg, platform));
		}
		
		if (graph == null) {
			return null;
		}

		// Check if a conflict occur in build graph
		if (hasConflicts(graph, listBuildable, platform)) {
			return null;
		}
				
		// generate fetch links between identical packages
		generateFetchDependencies(graph, listBuildable);

		try {
			graph.addDagEdge(virtualRootTask, taskToExecute);
		} catch (CycleFoundException e) {
			return null;
		}

		// Result of the Iterator is a layered sorted graph
		ClosestFirstIterator<ITask, DefaultEdge> it = new ClosestFirstIterator<>(graph, virtualRootTask);
		Map<ITask, Integer> mapTasks = new LinkedHashMap<>();
		ArrayList<ITask> executionStack = new ArrayList<>();
		
		while (it.hasNext()) {
			ITask task = it.next();
			executionStack.add(0, task);
		}
		executionStack.remove(virtualRootTask);
		for (ITask task : executionStack) {
			mapTasks.put(task, graph.outgoingEdgesOf(task).size());
		}
		
		scheduler = new BuildStepsScheduler(platform, mapTasks, graph);
		for (IBuildStepsListener listener : listeners) {
			scheduler.addListener(listener);
		}
		
		return scheduler;
	}
	
	public void invalidateTask(ITask taskToInvalid, IBuildStepsGraph buildStepsGraph, IPlatformPackage pkg, PlatformProject platform) {
		
		taskToInvalid.invalidate();
		
	}

	/**
	 * Generate a build sequence for a Platform Package.
	 * 
	 * @param pkg
	 *            The Platform package on which the task will be performed.
	 * @param platform
	 *            The current platform.
	 * @return A dependency graph of all ITask required to be executed. Also
	 *         plugged to the virtualRootTask
	 * @throws NoMatchedDependencyException
	 * @throws BuildCycleFoundException
	 */
	public DirectedAcyclicGraph<ITask, DefaultEdge> generateCompleteGraph(IPlatformPackage pkg, PlatformProject platform)
			throws NoMatchedDependencyException, BuildCycleFoundException, CompilerNotFoundException {
		
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = new DirectedAcyclicGraph<>(DefaultEdge.class);
		return generateCompleteGraph(graph, pkg, platform);
	}

	/**
	 * Generate a build sequence for a Platform Package.
	 * 
	 * @param graph
	 *            The graph onto which the build goal will be attached.
	 * @param pkg
	 *            The Platform package on which the task will be performed.
	 * @param platform
	 *            The current platform.
	 * @return A dependency graph of all ITask required to be executed. Also
	 *         plugged to the virtualRootTask
	 * @throws NoMatchedDependencyException
	 * @throws BuildCycleFoundException
	 */
	public DirectedAcyclicGraph<ITask, DefaultEdge> generateCompleteGraph(DirectedAcyclicGraph<ITask, DefaultEdge> graph,
			IPlatformPackage pkg, PlatformProject platform) throws NoMatchedDependencyException, BuildCycleFoundException, CompilerNotFoundException {
		Assert.isNotNull(graph);
		
		Set<Entry<String, String>> weakEdges = new HashSet<>();
		Graphs.addGraph(graph, pkg.getBuildStepsGraph().getGraph());
		weakEdges.addAll(pkg.getBuildStepsGraph().getListWeakEdges());
		listBuildable.add(pkg);
		
		for (IPackageDependency toolDep : DependenciesManager.getActiveBuiltInDependencies(pkg)) {
			IPlatformPackage toolPkg = getToolPackage(toolDep, pkg, platform);
			addBuiltInToolPackage(toolPkg, platform);

			// add possible inter-task dependencies
			Set<Entry<String, String>> dependencyEntries = pkg.getTaskDependencyEntries(toolPkg, toolDep);
			if (dependencyEntries != null && !dependencyEntries.isEmpty()) {
				weakEdges.addAll(dependencyEntries);
			}
			
			if (!listBuildable.contains(toolPkg)) {
				generateCompleteGraph(graph, toolPkg, platform);
			}
		}

		for (IPackageDependency dep : pkg.getDependencies()) {
			if (!addDependantGraph(graph, weakEdges, dep, pkg, platform)) {
				return null;
			}
		}

		convertWeakIntoHardEdges(graph, weakEdges);
		return graph;
	}

	private ITask getTask(Graph<ITask, DefaultEdge> graph, String id) {
		for (ITask task : graph.vertexSet()) {
			if (task.getId().startsWith(id)) {
				return task;
			}
		}
		return null;
	}

	private boolean addDependantGraph(DirectedAcyclicGraph<ITask, DefaultEdge> graph,
			Set<Entry<String, String>> weakEdges, IPackageDependency dep, IPlatformPackage pkg,
			PlatformProject platform)
					throws NoMatchedDependencyException, BuildCycleFoundException, CompilerNotFoundException {
		Assert.isNotNull(graph);
		
		try {
			if (!dep.isConflict()) {
				IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(pkg, dep, platform);
				
				// add possible inter-task dependencies
				Set<Entry<String, String>> dependencyEntries = pkg.getTaskDependencyEntries(depPkg, dep);
				if (dependencyEntries != null && !dependencyEntries.isEmpty()) {
					weakEdges.addAll(dependencyEntries);
				}

				if (!listBuildable.contains(depPkg)) {
					generateCompleteGraph(graph, depPkg, platform);
				}

				weakEdges.addAll(depPkg.getBuildStepsGraph().getListWeakEdges());
			}
		} catch (NullPointerException e) {
			PlatformPlugin.errorDialog("Error build sequence", "Following dependency corrupted: " + dep.getName(), null, e);
			e.printStackTrace();
			return false;
		}
		return true;
		
	}

	private void initializeBuildtimeCompilersMap(PlatformProject platform) throws NoMatchedDependencyException {
		mapBuiltInToolPackages = new HashMap<>();
		for (IPlatformPackage pkg : PlatformManager.getDefault().getListPackages()) {

			if (PlatformManager.isCompilerPackage(pkg) || PlatformManager.isToolsetPackage(pkg)) {
				mapBuiltInToolPackages.put(pkg.getId(), pkg);
			}
		}

		mapBuiltInToolDependencies = new HashMap<>();
		for (String compilerId : mapBuiltInToolPackages.keySet()) {
			IPlatformPackage compilerPkg = mapBuiltInToolPackages.get(compilerId);
			Set<IPlatformPackage> compilerDeps = PlatformManager.getListDependencies(compilerPkg, platform);
			mapBuiltInToolDependencies.put(compilerPkg, compilerDeps);
		}
	}

	private void convertWeakIntoHardEdges(DirectedAcyclicGraph<ITask, DefaultEdge> graph,
			Set<Entry<String, String>> weakEdges) throws BuildCycleFoundException {
		for (Entry<String, String> edge : weakEdges) {
			ITask fromTask;
			ITask toTask;
			if (edge.getValue() == null) {
				fromTask = virtualRootTask;
				toTask = getTask(graph, edge.getKey());
			} else {
				fromTask = getTask(graph, edge.getKey());
				toTask = getTask(graph, edge.getValue());
			}
			try {
				if (!graph.containsEdge(fromTask, toTask)) {
					graph.addDagEdge(fromTask, toTask);
				}
			} catch (CycleFoundException e) {
				throw new BuildCycleFoundException(fromTask, toTask);
			} catch (IllegalArgumentException e) {
				if (fromTask.equals(toTask)) {
					PlatformPlugin.errorDialog("Error build sequence",
							"[" + fromTask.getSource().getId() + "] The task " + fromTask.getName() + " cannot depends on itself", null, e);
				} else {
					PlatformPlugin.errorDialog("Error build sequence", "Failed to create edge", null, e);
				}
				e.printStackTrace();
			}
		}
	}

	private void addBuiltInToolPackage(IPlatformPackage toolPkg, PlatformProject platform) throws NoMatchedDependencyException {
		if (mapBuiltInToolPackages.containsKey(toolPkg.getId())) {
			return;
		}
		mapBuiltInToolPackages.put(toolPkg.getId(), toolPkg);
		Set<IPlatformPackage> toolPkgDeps = PlatformManager.getListDependencies(toolPkg, platform);
		mapBuiltInToolDependencies.put(toolPkg, toolPkgDeps);
	}

	private IPlatformPackage findCompilerPackage(IPlatformPackage pkg, PlatformProject platform, String compilerType) throws CompilerNotFoundException {

		String archConfig = "fr.ac6.platform.arch.target.settings";
		if (pkg.isNative()) {
			archConfig = "fr.ac6.platform.arch.native.settings";
		}

		String compilerSettingName = null;
		if (compilerType.equals("toolset")) {
			compilerSettingName = "package_compiler_package";
		} else if (compilerType.equals("compiler")) {
			compilerSettingName = "kernel_compiler_package";
		}
		if( compilerSettingName == null) {
			throw new CompilerNotFoundException();
		}

		String compilerPkgId = platform.getConfiguration(archConfig).getSettingStore().getValue(compilerSettingName);
		
		if (compilerPkgId == null) {
			throw new CompilerNotFoundException();
		}
		
		IPlatformPackage compilerPkg = mapBuiltInToolPackages.get(compilerPkgId);
		if(compilerPkg == null) {
			throw new CompilerNotFoundException();
		}
		
		return compilerPkg;
	}

	private IPlatformPackage getToolPackage(IPackageDependency toolDep, IPlatformPackage pkg, PlatformProject platform) throws CompilerNotFoundException, NoMatchedDependencyException {
		IPlatformPackage toolPkg = null;
		
		if (isCompilerDependency(toolDep)) {
			toolPkg = findCompilerPackage(pkg, platform, toolDep.getName());
		} else {
			toolPkg = DependenciesManager.getMatchedPackage(pkg, toolDep, platform);
		}
		
		return toolPkg;
	}

	/**
	 * Return the Fetch task from the build steps graph of a package.
	 * 
	 * @param pkg
	 *            The package to peek
	 * @return The fetch task
	 * @throws TaskNotFoundException The fetch task has not been found in the technological stack
	 */
	public static ITask findFetchTask(IPlatformPackage pkg) throws TaskNotFoundException {
		Assert.isNotNull(pkg);
		
		ITask fetchTask = pkg.getBuildStepsGraph().getTaskFromClass(IFetchTask.class);
		
		if (fetchTask == null) {
			throw new TaskNotFoundException(pkg, "Fetch");
		}
		
		return fetchTask;
	}

	private static Set<IPlatformPackage> findEqualsSourceLocation(IPlatformPackage pkg,
			Set<IPlatformBuildable> setBuildables) {
		Assert.isNotNull(pkg);

		Set<IPlatformPackage> setIdenticalSource = new HashSet<>();

		for (IPlatformBuildable buildable : setBuildables) {
			if (buildable instanceof IPlatformPackage) {
				IPlatformPackage cPkg = (IPlatformPackage) buildable;
				if (pkg != cPkg) {
					String uri1 = pkg.getSourceLocation();
					String uri2 = cPkg.getSourceLocation();

					if (uri1.equals(uri2) || FileUtils.getFileName(uri1).equals(FileUtils.getFileName(uri2))) {
						setIdenticalSource.add(cPkg);
					}
				}
			}
		}

		if (setIdenticalSource.isEmpty()) {
			return null;
		}

		return setIdenticalSource;
	}

	private static void generateFetchDependencies(DirectedAcyclicGraph<ITask, DefaultEdge> graph,
			Set<IPlatformBuildable> setBuildables) {

		Assert.isNotNull(graph);

		Set<IPlatformBuildable> setChecked = new HashSet<>();

		for (IPlatformBuildable buildable : setBuildables) {
			if (buildable instanceof IPlatformPackage) {
				IPlatformPackage pkg = (IPlatformPackage) buildable;

				if (!setChecked.contains(pkg) && !pkg.getSourceLocation().equals("empty")) {
					Set<IPlatformPackage> setIdenticalSource = findEqualsSourceLocation(pkg, setBuildables);

					if (setIdenticalSource == null || setIdenticalSource.isEmpty()) {
						continue;
					}

					IPlatformPackage prevPkg = pkg;
					for (IPlatformPackage cPkg : setIdenticalSource) {
						try {
							ITask parentFetchTask = findFetchTask(prevPkg);
							ITask childFetchTask = findFetchTask(cPkg);
							graph.addDagEdge(parentFetchTask, childFetchTask);

						} catch (TaskNotFoundException | IllegalArgumentException e) {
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
	}

	/**
	 * Execute the Fetch task in every Platform Package in the Platform.
	 * 
	 * @param platform
	 *            The current platform
	 * @param shell
	 *            The Shell on which the task will be executed
	 * @return 0 for success, another number for a failure.
	 */
	public int fetchAll(PlatformProject platform, Shell shell) {

		Set<IPlatformBuildable> listBuildable = new LinkedHashSet<>();
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = new DirectedAcyclicGraph<>(DefaultEdge.class);

		ITask fetchTask = null;
		for (IPlatformPackage pkg : PlatformManager.getDefault().getAllPackages()) {
			try {
				fetchTask = findFetchTask(pkg);
				graph.addVertex(fetchTask);
				listBuildable.add(pkg);
			} catch (TaskNotFoundException e) {
				// No fetch tasks in this package, do nothing
			}
		}
		// Generate fetch dependencies between identical packages
		generateFetchDependencies(graph, listBuildable);

		Map<ITask, Integer> mapTasks = new HashMap<>();
		
		for (ITask task : graph.vertexSet()) {
			mapTasks.put(task, graph.outgoingEdgesOf(task).size());
		}

		scheduler = new BuildStepsScheduler(platform, mapTasks, graph);
		for (IBuildStepsListener listener : listeners) {
			scheduler.addListener(listener);
		}
		return scheduler.run(shell);
	}

	/**
	 * Generate a graph of composite tasks (all toolchain tasks
	 * for each IPlatformPackage) and set the right inter-task sequence for
	 * the generation of the requested composite task.
	 *
	 * @param taskToExec
	 * 		Particular composite task to execute.
	 * @param platform
	 *      Associated tasks of this platform to include.
	 * @return The graph of all the required tasks that will perform the build of the selected packages of the platform
	 * @throws NoMatchedDependencyException
	 * @throws BuildCycleFoundException
	 */
	private DirectedAcyclicGraph<ITask, DefaultEdge> generatePlatformBuildCompleteGraph(ITask taskToExec, PlatformProject platform)
			throws NoMatchedDependencyException, BuildCycleFoundException, CompilerNotFoundException {

		Set<IPlatformPackage> setPackages = new HashSet<>();
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = new DirectedAcyclicGraph<>(DefaultEdge.class);

		Set<Entry<String, String>> weakEdges = new HashSet<>();
		platform.getBuildStepsGraph().getListWeakEdges().clear();
		
		// Get list of necessary packages
		if(taskToExec.getClassId().equals("fr.ac6.platform.label.task.platform.platformBuildTask")) {
			setPackages = new HashSet<>(PlatformManager.getDefault().getListPackages());
			setPackages.addAll(PlatformManager.getDefault().getListKernels());
			setPackages.addAll(PlatformManager.getDefault().getListRootfs());
		}
		else if(taskToExec.getClassId().equals("fr.ac6.platform.label.task.platform.buildAllPackagesTask")) {
			setPackages = PlatformManager.getDefault().getListPackages();
		}
		else if(taskToExec.getClassId().equals("fr.ac6.platform.label.task.platform.buildAllRootfsTask")) {
			setPackages = PlatformManager.getDefault().getListRootfs();
		}
		else if(taskToExec.getClassId().equals("fr.ac6.platform.label.task.platform.buildAllKernelsTask")) {
			setPackages = PlatformManager.getDefault().getListKernels();
		}
		
		// Add all the packages goal in a Set to ensure no duplication
		for (IPlatformPackage pkgParent : setPackages) {
			IBuildStepsGraph graphParent = pkgParent.getBuildStepsGraph();

			try {
				ITask parentBuild = graphParent.getTaskFromClass(IBuildTask.class);
				platform.getBuildStepsGraph().addWeakEdge(taskToExec.getId(), parentBuild.getId());
			} catch (TaskNotFoundException e) {
				// Do nothing if the package does not have a build task
			}
			generateCompleteGraph(graph, pkgParent, platform);
			weakEdges.addAll(pkgParent.getBuildStepsGraph().getListWeakEdges());
		}

		// Add platform graph as base graph
		Graphs.addGraph(graph, platform.getBuildStepsGraph().getGraph());
		weakEdges.addAll(platform.getBuildStepsGraph().getListWeakEdges());

		convertWeakIntoHardEdges(graph, weakEdges);
		return graph;
	}
	
	private boolean isCompilerDependency(IPackageDependency dep) {
		String depName = dep.getName();
		
		if (!depName.equals("toolset") && !depName.equals("compiler")) {
			return false;
		}
		
		return true;
	}

}
