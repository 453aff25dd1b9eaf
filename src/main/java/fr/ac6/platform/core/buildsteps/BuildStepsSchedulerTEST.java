/*
 * Runs a dependency graph of build tasks as Eclipse jobs, with at most a set number running at
 * once, and reports per-package progress to listeners. Each task has a counter in mapTasks. run()
 * starts an outer job that keeps scanning for tasks at zero and hands each one to its own child
 * job. The child's executeTask either skips the task when its history shows it is current, or runs
 * it with an environment merged from system, platform, package and task settings. Finishing or
 * skipping a task sets it to -1 and lowers the counters of tasks that point to it in the graph, so
 * a later scan can start them; this counter, slot and started-task state is shared between jobs
 * through synchronized methods on this object.
 */
package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.core.settings.build.BuildSettingManager;
import fr.ac6.platform.definitions.IPlatformBuildable;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.views.IBuildStatusTracker;
import fr.ac6.platform.ui.views.PackageTracker;
import fr.ac6.platform.utils.RuntimeHelper;
import fr.ac6.utils.VariablesHelper;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.Future;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressManager;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

public class BuildStepsSchedulerTEST extends AbstractBuildStepsProvider implements IBuildStepsScheduler {
	/**
	 * Readiness counter per task: 0 means ready to start, -1 means finished, skipped, failed or
	 * halted, and any higher value drops by one each time a task it points to in the graph is
	 * retired. hasTasksToExec assumes no value goes below -1.
	 */
	private Map<ITask, Integer> mapTasks;
	/**
	 * Tasks already handed to a child job. A running task stays at 0 in mapTasks until it ends, so
	 * without this set every scan would start it again.
	 */
	private Set<ITask> setExecutedTasks;
	private DirectedAcyclicGraph<ITask, DefaultEdge> graph;
	private PlatformProject platform;
	private Map<String, String> platformEnvp;
	/**
	 * When true, executeTask runs every task even if its history says it is not outdated.
	 */
	private boolean force;
	/**
	 * On a failure, false halts the whole schedule. True only retires the failed task, which
	 * leaves tasks waiting on it stuck above 0.
	 */
	private boolean keepGoing = false;
	/**
	 * Maximum number of child jobs running at once; 1 runs tasks one after another.
	 */
	private int parallelLevel = 1;

	private Set<IBuildStatusTracker> setPackageTrackers;

	private CompletionService<IStatus> completionService;
	private List<Future<IStatus>> futures;
	/**
	 * Task total captured when run() starts; used for the progress units and the n/total text in
	 * logs and the monitor.
	 */
	private int tasksNumber;
	/**
	 * Counts tasks passed through removeTask, which covers done and skipped tasks but not failed
	 * ones.
	 */
	private int tasksCount;
	private int tasksFailedCount;
	/**
	 * Counts tasks skipped as up to date. When it equals tasksNumber, the done handler shows the
	 * already-done message.
	 */
	private int tasksAlreadyDoneCount;
	/**
	 * Child jobs scheduled and not yet returned; changed only under this object's lock.
	 */
	private int runningTaskNb;

	public BuildStepsSchedulerTEST(PlatformProject platform, Map<ITask, Integer> mapTasks,
			DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		this.platform = platform;
		this.mapTasks = mapTasks;
		this.graph = graph;
		this.setExecutedTasks = new HashSet<>();
		this.listeners = new HashSet<>();
		// mapTasks and platform must be assigned before this call and the next one, since the
		// trackers and the platform environment are both built from the sources of the tasks in
		// mapTasks.
		this.setPackageTrackers = initPackageTrackers();

		platformEnvp = getPlatformEnvp();
		this.keepGoing = BuildSettingManager.isKeepGoing(platform);
		this.parallelLevel = BuildSettingManager.getParallelLevelValue(platform);
	}

	@Override
	public Map<ITask, Integer> getMapTasks() {
		return mapTasks;
	}

	@Override
	public void setMapTasks(Map<ITask, Integer> mapTasks) {
		// Trackers and platformEnvp were computed in the constructor, so replacing the map here
		// does not rebuild them.
		this.mapTasks = mapTasks;
	}

	@Override
	public DirectedAcyclicGraph<ITask, DefaultEdge> getGraph() {
		return graph;
	}

	@Override
	public void setGraph(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		this.graph = graph;
	}

	public boolean isForce() {
		return force;
	}

	@Override
	public void setForce(boolean force) {
		this.force = force;
	}

	public boolean isKeepGoing() {
		return keepGoing;
	}

	public void setKeepGoing(boolean keepGoing) {
		this.keepGoing = keepGoing;
	}

	public void setParallelLevel(int parallelLevel) {
		this.parallelLevel = parallelLevel;
	}

	public int getParallelLevel() {
		return this.parallelLevel;
	}

	/**
	 * Layers four setting stores into one map, with each later layer overwriting keys of the
	 * earlier ones: language configuration, then architecture configuration plus its machine
	 * properties, then the package's dynamic settings, then the package's own settings. A null
	 * package yields an empty map, and a missing store is skipped.
	 */
	private Map<String, String> getPackageEnvp(IPlatformPackage pkg) {
		if (pkg == null) return new HashMap<>();
		SettingStore pkgStore = pkg.getSettingStore();
		SettingStore pkgDynStore = pkg.getDynamicSettingStore();
		SettingStore platformLangStore = platform.getConfiguration(pkg.getType().getLang()).getSettingStore();
		SettingStore platformArchStore = platform.getConfiguration(pkg.getArchSettingId()).getSettingStore();
		Map<String, String> map = new HashMap<>();

		// a) Add Language setting vars
		if (platformLangStore != null) {
			for (String key : platformLangStore.getMapSettings().keySet()) {
				map.put(key, platformLangStore.getValue(key));
			}
		}

		// b) Add Arch/Machine setting vars
		if (platformArchStore != null) {
			for (String key : platformArchStore.getMapSettings().keySet()) {
				map.put(key, platformArchStore.getValue(key));
			}
			// Add the properties of the selected machine
			String machineName = platformArchStore.getValue("machine");
			Map<String, String> machineProps = PlatformCore.getDefault().getTargetInfo("machine", machineName);
			for (String key : machineProps.keySet()) {
				map.put(key, machineProps.get(key));
			}
		}

		// c) Add Var settings
		if (pkgDynStore != null) {
			for (String key : pkgDynStore.getMapSettings().keySet()) {
				map.put(key, pkgDynStore.getValue(key));
			}
		}

		// d) Add Package settings
		if (pkgStore != null) {
			// Names of every package that has a task in this schedule; package setting values are
			// resolved against this set.
			Set<String> featuresInBuildTree = new HashSet<>();
			for (IPlatformBuildable source : getListSources()) {
				if (source instanceof IPlatformPackage) {
					featuresInBuildTree.add(source.getName());
				}
			}
			// The language store is set as parent before any package value is read, so every
			// lookup in the loop below sees it.
			pkgStore.setParentSettingStore(platformLangStore);
			for (String key : pkgStore.getMapSettings().keySet()) {
				map.put(key, pkgStore.getValue(key, featuresInBuildTree));
			}
			return map;
		}

		return map;
	}

	/**
	 * Get envp list as key = value
	 * 
	 * @return envp
	 */
	private Map<String, String> getPlatformEnvp() {
		// Later puts win: user environment variables override internal ones with the same key.
		// Each package's exported properties override both, and packages later in getListSources
		// override earlier ones.
		Map<String, String> map = new HashMap<>();

		// Global env vars settings
		Map<String, ISetting> mapInternalSettings = platform.getInternalEnvVars();
		for (String key : mapInternalSettings.keySet()) {
			map.put(key, mapInternalSettings.get(key).getValue());
		}
		Map<String, ISetting> mapSettings = platform.getEnvVars();
		for (String key : mapSettings.keySet()) {
			map.put(key, mapSettings.get(key).getValue());
		}

		// For each package :
		// Get exported props
		for (IPlatformBuildable source : getListSources()) {
			if (source instanceof IPlatformPackage) {
				IPlatformPackage pkg = (IPlatformPackage) source;
				Map<String, String> mapExportedSettings = SettingStore.getMapExportedProps(pkg);
				if (!mapExportedSettings.isEmpty()) {
					map.putAll(mapExportedSettings);
				}
			}
		}

		return map;
	}

	/**
	 * Prepends tool folders to PATH in this order: the native bin folder, then the sysroot's sbin,
	 * usr/sbin, usr/bin and usr/local/bin, then the existing value. With a compiler location, that
	 * compiler's bin folder goes in front of all of them. The location is appended directly to the
	 * sysroot path, so it must begin with a separator. Example: sysroot /s with location /gcc
	 * gives /s/gcc/bin:<native bin>:/s/sbin:...
	 */
	protected void addPaths(Map<String, String> mapEnvp, IPlatformPackage pkg) {
		String compilerRelativePath = PlatformManager.getDefault().getTargetCompilerLoc(platform, pkg);
		String newPath = platform.getNativeBinIFolder().getLocation().toOSString() + ":"
				+ platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "sbin"
				+ ":" + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "usr" + File.separatorChar + "sbin"
				+ ":" + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "usr" + File.separatorChar + "bin"
				+ ":" + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "usr" + File.separatorChar + "local" + File.separatorChar + "bin"
				+ ":" + mapEnvp.get("PATH");
		if (compilerRelativePath != null) {
			newPath = platform.getNativeSysrootIFolder().getLocation().toOSString()
					+ compilerRelativePath + File.separatorChar + "bin" + ":" + newPath;
		}
		mapEnvp.put("PATH", newPath);
	}

	/**
	 * Puts the sysroot's lib and usr/lib ahead of the existing LD_LIBRARY_PATH, so libraries there
	 * are found first.
	 */
	protected void addLdLibPaths(Map<String, String> mapEnvp) {
		String newPath = platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "lib"
				+ ":" + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "usr" + File.separatorChar + "lib"
				+ ":" + mapEnvp.get("LD_LIBRARY_PATH");
		mapEnvp.put("LD_LIBRARY_PATH", newPath);
	}

	/**
	 * Builds the complete environment for one task run. When pkg is null, getPackageEnvp adds
	 * nothing and only the other layers apply.
	 */
	public Map<String, String> getMapEnvp(IPlatformPackage pkg, ITask task) {
		Map<String, String> mapEnvp = new HashMap<>();

		// Add compiler loc path
		String compilerRelativePath = PlatformManager.getDefault().getTargetCompilerLoc(platform, pkg);
		if (compilerRelativePath != null) {
			// Placed in the local map so it takes part in the variable evaluation that follows.
			mapEnvp.put("compiler_loc", compilerRelativePath);
		}

		// Eval map variables
		// Order of priority: tasks > pkg > dyn > arch > lang
		mapEnvp = VariablesHelper.evalUnifiedMapVariables(new Map[] { //
				mapEnvp, // w: local
				System.getenv(), // x: java
				platformEnvp, // y: global
				getPackageEnvp(pkg), // z: package & global
				task.getTaskEnvp() // t: task
		});

		// Eval map vars
		mapEnvp = VariablesHelper.evalMapEnvp(mapEnvp);

		// Add native bin and sysroot paths to the PATH
		addPaths(mapEnvp, pkg);

		// Add sysroot to the LD_LIBRARY_PATH
		addLdLibPaths(mapEnvp);

		// PATH and LD_LIBRARY_PATH are extended only after evaluation, so the added folders are
		// prepended to the already resolved values.
		return mapEnvp;
	}

	/**
	 * Run Task
	 * 
	 * @param task
	 * @param subMonitor
	 * @param monitor
	 * @return status
	 */
	public IStatus executeTask(ITask task, SubMonitor subMonitor, IProgressMonitor monitor) {
		// Runs inside a child job. History is reloaded first so isOutdated sees the last saved
		// state. An up-to-date task without force is marked Already done and retired through
		// removeDoneTask; otherwise it runs. A failed run returns before the cancel check and the
		// tracker refresh, so its tracker keeps the Failed status set during the run.
		SubMonitor taskMonitor = SubMonitor.convert(monitor, -1);

		// Check if it needs to execute task
		task.loadHistory();
		if (!isForce() && !task.isOutdated(graph)) {
			task.setStatus("Already done");
			removeDoneTask(task, subMonitor.newChild(1, SubMonitor.SUPPRESS_BEGINTASK));
			tasksAlreadyDoneCount++;
		} else {
			// Execute task
			IStatus status = executeTask(task, platformEnvp, subMonitor.newChild(1, SubMonitor.SUPPRESS_BEGINTASK));
			if (!status.isOK()) {
				tasksFailedCount++;
				return status;
			}
		}
		// Handle cancellation
		if (taskMonitor.isCanceled()) {
			// Passes this job's cancellation to the shared monitor, which the outer scan loop
			// checks before scheduling more.
			subMonitor.setCanceled(true);
			return new Status(IStatus.CANCEL, "fr.ac6.platform",
					task.getSource().getName() + ": " + task.getName() + " cancelled");
		}
		// Change tracker status
		updatePackageTracker(task.getSource());
		taskMonitor.done();
		return Status.OK_STATUS;
	}

	private synchronized void addRunningTask() {
		this.runningTaskNb++;
	}

	private synchronized void removeRunningTask() {
		this.runningTaskNb--;
	}

	/**
	 * Full when the running child jobs reach level; for example, with level 2 and two jobs
	 * running, the scan waits.
	 */
	private synchronized boolean isSchedulerFull(int level) {
		if (this.runningTaskNb >= level)
			return true;
		else
			return false;
	}
	/**
	 * Start the Task scheduler
	 * 
	 * @return status
	 */
	@Override
	public int run() {
		// Returns Window.OK as soon as the outer job is scheduled, before any task runs; results
		// arrive later through the job listener and the notify methods.
		Assert.isNotNull(mapTasks);
		Assert.isNotNull(platform);
		Assert.isNotNull(keepGoing);

		// Statuses are cleared so getPackageStatus reports Waiting... for each package until its
		// tasks run.
		for (ITask task : mapTasks.keySet()) {
			task.setPlatform(platform);
			task.setStatus("");
		}
		tasksNumber = mapTasks.size();
		tasksCount = 0;
		tasksFailedCount = 0;
		tasksAlreadyDoneCount = 0;
		runningTaskNb = 0;
		notifyStarted();
		Job job = new Job(PlatformUIMessages.BuildSteps_job_title) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// One progress unit per task; each child takes its unit from this shared monitor
				// through newChild.
				final SubMonitor subMonitor = SubMonitor.convert(monitor, tasksNumber);
				IStatus runStatus = new Status(IStatus.OK, "fr.ac6.platform",
						PlatformUIMessages.BuildSteps_info_tasks_already_done);
				int level = getParallelLevel();
				// Schedule tasks
				while (hasTasksToExec(isKeepGoing())) {
					// Scans again until hasTasksToExec reports nothing left. Running tasks stay at
					// 0, so in both modes the loop also waits for started tasks to end.
					for (ITask task : mapTasks.keySet()) {
						if (mapTasks.get(task) == 0 && !isTaskExecuted(task)) {
							// Marked as started before its job exists, so later scans skip it
							// while its counter still reads 0.
							addExecutingTask(task);
							Job job = new Job(
									"Executing " + task.getSource().getName() + " task : " + task.getName()) {
								@Override
								protected IStatus run(IProgressMonitor monitor) {
									// Runs on a worker thread; removeRunningTask frees the slot
									// whatever status the task returns.
									IStatus status = executeTask(task, subMonitor, monitor);
									removeRunningTask();
									return status;
								}
							};
							// Wait until a slot is free
							while (isSchedulerFull(level)) {

							}
							// The loop above spins until a slot frees. Only this scanning thread
							// takes slots, so the running count cannot exceed level.
							addRunningTask();
							job.schedule();
						}
						// Handle cancellation i.e. 1 task is cancelled
						if (subMonitor.isCanceled())
							return new Status(IStatus.CANCEL, "fr.ac6.platform",
									task.getSource().getName() + ": " + task.getName() + " cancelled");
					}
				}
				// Reached once scheduling stops; the refresh below then covers each package whose
				// tracker shows work.
				subMonitor.done();

				// Handle completion status
				StringBuilder statusMsgBuilder = new StringBuilder();
				boolean hasErrors = false;
				boolean isCancelled = false;
				if (isCancelled) {
					runStatus = new Status(IStatus.CANCEL, "fr.ac6.platform", statusMsgBuilder.toString());
				} else if (hasErrors) {
					runStatus = new Status(IStatus.ERROR, "fr.ac6.platform", statusMsgBuilder.toString());
				}

				// Refresh package tracker projects ...
				try {
					for (IBuildStatusTracker tracker : getListPackageTrackers()) {
						// Only packages whose tasks did something are refreshed, and kernel
						// packages are skipped.
						if (!tracker.getStatus().equals("Already done")) {
							boolean isClosed = false;
							if (tracker.getSource() instanceof IPlatformPackage) {
								if (PlatformManager.isKernelPackage((IPlatformPackage) tracker.getSource())) {
									continue;
								}
								// A closed project is opened for the refresh and closed again
								// afterwards, so it ends in the state it started in.
								if (tracker.getSource().getIProject().exists()) {
									if (!tracker.getSource().getIProject().isOpen()) {
										isClosed = true;
									}
									if (isClosed) {
										tracker.getSource().getIProject().open(monitor);
									}
									tracker.getSource().getIProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
									if (isClosed) {
										tracker.getSource().getIProject().close(monitor);
									}
								}
							}
						}
					}
					// Refresh platform
					platform.getIProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
				} catch (CoreException e) {
					// A refresh failure is only printed and does not change the returned status.
					e.printStackTrace();
				}
				return runStatus;
			}
		};
		// The progress dialog is attached to the job before it is scheduled.
		ProgressManager.getInstance().showInDialog(PlatformPlugin.getActiveWorkbenchShell(), job);
		// Add a job listener reporting the build result
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// The result is reported on the display thread because it opens dialogs; syncExec
				// holds the job's done handling until that code has run.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						if (event.getResult().isOK()) {
							System.out.println("> The execution of the task tree is FINISHED");
							// Case order matters: all tasks skipped wins over failures and over
							// the finished message. Example: 5 tasks with 5 skipped shows the
							// already-done message.
							if (tasksAlreadyDoneCount == tasksNumber) { // If all tasks have already been executed
								MessageDialog.openInformation(PlatformPlugin.getActiveWorkbenchShell(),
										PlatformUIMessages.BuildSteps_info_message_name,
										PlatformUIMessages.BuildSteps_info_tasks_already_done);
							} else if (tasksFailedCount > 0) {
								PlatformPlugin.errorDialog(PlatformUIMessages.BuildSteps_error_message_name,
										"Build failure", event.getResult());
							} else if (!hasTasksToExec(keepGoing)) {
								MessageDialog.openInformation(PlatformPlugin.getActiveWorkbenchShell(),
										PlatformUIMessages.BuildSteps_info_message_name,
										PlatformUIMessages.BuildSteps_info_execution_finished);
							}
							notifyComplete();
						} else {
							// Only cancel and error severities notify failure; any other non-OK
							// severity notifies no listener.
							if (event.getResult().getSeverity() == IStatus.CANCEL) { // JOB is cancelled
								MessageDialog.openInformation(PlatformPlugin.getActiveWorkbenchShell(),
										PlatformUIMessages.BuildSteps_info_message_name,
										PlatformUIMessages.BuildSteps_info_execution_cancelled);
								System.err.println("> The execution of the task tree has been CANCELLED");
								notifyFailed();
							} else if (event.getResult().getSeverity() == IStatus.ERROR) {
								System.err.println("> The execution of the task tree has been FAILED");
								notifyFailed();
							}
						}
					}
				});
			}
		});
		// schedule job
		job.schedule();

		return Window.OK;
	}

	@Override
	public int run(Shell parentShell) {
		if (parentShell == null) {
			parentShell = new Shell();
		}
		return run();
	}

	/**
	 * Without keepGoing, returns true while any counter is above -1, tested through the sum: 3
	 * tasks at -1, -1, 0 sum to -2, which is above -3, so true; all at -1 sum to -3, so false.
	 * With keepGoing, returns true only while some task is at 0, so tasks blocked behind a failed
	 * one do not keep the scan alive.
	 */
	private synchronized boolean hasTasksToExec(boolean keepGoing) {
		int sum = 0;
		if (!keepGoing) {
			for (ITask task : mapTasks.keySet()) {
				sum += mapTasks.get(task);
			}
			if (sum > -mapTasks.size()) return true;
			else return false;
		} else {
			for (ITask task : mapTasks.keySet()) {
				if (mapTasks.get(task) == 0) return true;
			}
			return false;
		}
	}

	/**
	 * Run a task.
	 * 
	 * @param task      : task to run
	 * @param platformEnvp
	 * @return status
	 */
	private IStatus executeTask(ITask task, Map<String, String> platformEnvp, IProgressMonitor monitor) {
		Assert.isNotNull(task);
		Assert.isNotNull(platformEnvp);
		System.out.println(task.getId() + " to be executed");

		// Get task env vars
		IPlatformPackage pkg = null;
		// The package layer of the environment is used only when the source is an
		// IPlatformPackage; other sources run without it.
		if (task.getSource() instanceof IPlatformPackage) {
			pkg = (IPlatformPackage) task.getSource();
		}
		final Map<String, String> envMap = getMapEnvp(pkg, task);
		final String[] envp = RuntimeHelper.envMapToEnvp(envMap);

		System.out.println(
				"... Executing ... " + task.getId() + " [" + task.getName() + "] " + tasksCount + "/" + tasksNumber);
		task.setStatus("Executing...");
		updatePackageTracker(task.getSource(), "Executing...");
		monitor.setTaskName("[" + tasksCount + "/" + tasksNumber + "] Executing " + task.getSource().getName()
				+ " task: " + task.getName());
		int res = task.execute(envp, monitor);

		// Exit code 0 is success: the task is retired, which lowers the counters of tasks waiting
		// on it, and its history is saved.
		if (res == 0) {
			removeFinishedTask(task);
			task.setStatus("Done");
			return Status.OK_STATUS;
		} else {
			// Without keepGoing, every counter is set to -1, so the scan loop ends; child jobs
			// that are already running still finish.
			if (!isKeepGoing()) {
				haltSchedule();
			} else {
				removeFailedTask(task);
			}
			task.invalidate();
			task.setStatus("Failed");
			updatePackageTracker(task.getSource(), "Failed");
			return new Status(IStatus.ERROR, "fr.ac6.platform",
					task.getSource().getName() + ": task " + task.getName() + " has failed");
		}
	}

	/**
	 * Done tasks are tasks which has already been executed
	 * 
	 * @param task
	 */
	private void removeDoneTask(ITask task, IProgressMonitor monitor) {
		System.out.println(
				"... Already done ... " + task.getId() + " [" + task.getName() + "] " + tasksCount + "/" + tasksNumber);
		// Remove task and update above tasks
		removeTask(task);
	}

	/**
	 * Finished tasks are tasks which has successfully finished execution
	 * 
	 * @param task
	 *            : task to remove
	 */
	private void removeFinishedTask(ITask task) {
		// The task is updated against the graph before it is retired. History is saved last, so
		// the next run's loadHistory sees this result.
		task.update(graph);
		removeTask(task);
		task.saveHistory();
	}

	/**
	 * Failed tasks are tasks which has failed execution
	 * 
	 * @param task
	 *            : task to remove
	 */
	private synchronized void removeFailedTask(ITask task) {
		// Unlike removeTask, this changes neither tasksCount nor the counter of any task waiting
		// on this one.
		mapTasks.put(task, -1);
	}

	/**
	 * Retires a task and lowers by one the counter of every mapped task whose graph edge points
	 * into it. Example: if B has an edge to A and sits at 1, retiring A puts B at 0, and the next
	 * scan starts B.
	 */
	private synchronized void removeTask(ITask task) {
		// remove task from the current Scheduler Map and update above tasks
		mapTasks.put(task, -1);
		tasksCount++;
		if (mapTasks.containsKey(task)) {
			for (DefaultEdge edge : graph.incomingEdgesOf(task)) {
				ITask depTask = graph.getEdgeSource(edge);
				if (mapTasks.containsKey(depTask)) {
					mapTasks.put(depTask, mapTasks.get(depTask) - 1);
				}
			}
		}
	}

	/**
	 * Halt the schedule by setting all tasks to not ready status
	 */
	private synchronized void haltSchedule() {
		// Prevents new starts and ends the scan loop; it does not stop child jobs that are already
		// running.
		for (ITask task : mapTasks.keySet()) {
			mapTasks.put(task, -1);
		}
	}

	/**
	 * Check if a task is already start executing.
	 * 
	 * @param task
	 * @return isExecuted
	 */
	private synchronized boolean isTaskExecuted(ITask task) {
		return setExecutedTasks.contains(task);
	}

	private synchronized void addExecutingTask(ITask task) {
		setExecutedTasks.add(task);
	}

	@Override
	public Set<ITask> getListTasks() {
		return mapTasks.keySet();
	}

	public IPlatformBuildable[] getListSources() {
		// Distinct task sources in the iteration order of mapTasks; trackers and environment
		// merges follow this order.
		Set<IPlatformBuildable> setPackages = new LinkedHashSet<>();
		for (ITask task : getListTasks()) {
			setPackages.add(task.getSource());
		}
		return setPackages.toArray(new IPlatformBuildable[setPackages.size()]);
	}

	@Override
	public ITask[] getListTasks(IPlatformBuildable source) {
		Set<ITask> setTasks = new LinkedHashSet<>();
		for (ITask task : getListTasks()) {
			// Tasks with no source never match.
			if (task.getSource() != null && task.getSource().equals(source)) {
				setTasks.add(task);
			}
		}
		return setTasks.toArray(new ITask[setTasks.size()]);
	}

	@Override
	public ITask[] getListTasks(IBuildStatusTracker tracker) {
		Set<ITask> setTasks = new LinkedHashSet<>();
		for (ITask task : getListTasks()) {
			if (tracker.getSource().equals(task.getSource())) {
				setTasks.add(task);
			}
		}
		return setTasks.toArray(new ITask[setTasks.size()]);
	}

	public String getPackageStatus(IPlatformBuildable source) {
		// Any task that is neither done nor already done decides the result at once, and an empty
		// status becomes Waiting.... Otherwise the result is Done if at least one task ran, else
		// Already done. Example: Already done then Done gives Done; Done then Executing... gives
		// Executing....
		String status = "Already done";
		for (ITask task : getListTasks(source)) {
			String taskStatus = task.getStatus();
			if (taskStatus.equals("Done")) {
				status = taskStatus;
			} else if (!taskStatus.equals("Already done")) {
				if (taskStatus.equals("")) {
					return "Waiting...";
				} else {
					return taskStatus;
				}
			}
		}
		return status;
	}

	private Set<IBuildStatusTracker> initPackageTrackers() {
		Set<IBuildStatusTracker> setPackageTrackers = new LinkedHashSet<>();
		for (IPlatformBuildable src : getListSources()) {
			// Each source gets exactly one tracker, created once here and starting at Waiting....
			setPackageTrackers.add(new PackageTracker(src, "Waiting..."));
		}
		return setPackageTrackers;
	}

	@Override
	public IBuildStatusTracker[] getListPackageTrackers() {
		return setPackageTrackers.toArray(new IBuildStatusTracker[setPackageTrackers.size()]);
	}

	private void updatePackageTracker(IPlatformBuildable source) {
		for (IBuildStatusTracker tracker : getListPackageTrackers()) {
			// Stops at the first match; since sources are distinct, there is at most one tracker
			// per source.
			if (tracker.getSource().equals(source)) {
				String status = getPackageStatus(source);
				tracker.setStatus(status);
				notifyChanged();
				break;
			}
		}
	}

	private void updatePackageTracker(IPlatformBuildable source, String status) {
		for (IBuildStatusTracker tracker : getListPackageTrackers()) {
			if (tracker.getSource().equals(source)) {
				tracker.setStatus(status);
				notifyChanged();
				break;
			}
		}
	}

	@Override
	public void notifyChanged() {
		final IBuildStepsScheduler scheduler = this;
		// Listeners run later on the display thread, so callers on job threads do not wait for
		// them.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IBuildStepsListener listener : listeners) {
					listener.hasChanged(scheduler);
				}
			}
		});
	}

	@Override
	public void notifyComplete() {
		final IBuildStepsScheduler scheduler = this;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IBuildStepsListener listener : listeners) {
					listener.hasFinished(scheduler);
				}
			}
		});
	}

	@Override
	public void notifyFailed() {
		final IBuildStepsScheduler scheduler = this;
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IBuildStepsListener listener : listeners) {
					listener.hasFailed(scheduler);
				}
			}
		});
	}

	@Override
	public void notifyStarted() {
		// notify the listeners before starting
		for (IBuildStepsListener listener : listeners) {
			// Called from run() on the caller's thread before the job starts, unlike the other
			// notifications.
			listener.hasStarted(this);
		}
	}

	@Override
	public int getTasksNumber() {
		return 0;
	}

	@Override
	public int getTasksCount() {
		return 0;
	}
}
