package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.logs.BuildStepsSchedulerLogFile;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressManager;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.TopologicalOrderIterator;

/**
 * Scheduler to execute a tree of tasks
 */
@SuppressWarnings("nls")
public class BuildStepsScheduler extends AbstractBuildStepsProvider implements IBuildStepsScheduler {
	
	/**
	 * Number of unfinished dependencies per task: 0 means ready, -1 means finished, already done,
	 * failed or halted. Entries are only changed through the synchronized removeTask,
	 * removeFailedTask and haltSchedule.
	 */
	private Map<ITask, Integer> mapTasksNbDependencies;
	/**
	 * Tasks already handed to the executor. This is what keeps a ready task, still at 0 while it
	 * runs, from being submitted twice.
	 */
	private Set<ITask> setExecutedTasks;
	private DirectedAcyclicGraph<ITask, DefaultEdge> graph;
	private PlatformProject platform;
	private Map<String, String> platformEnvp;
	private boolean force;
	private boolean keepGoing = false;
	private int parallelLevel = 1;
	private Set<IBuildStatusTracker> setStatusTrackers;
	
	private CompletionService<IStatus> completionService;
	private List<Future<IStatus>> futures;
	private int tasksNumber;
	private int tasksCount;
	private int tasksOnGoing;
	private int tasksFailedCount;
	private int tasksAlreadyDoneCount;
	private BuildStepsSchedulerLogFile logFile;
	
	public BuildStepsScheduler(PlatformProject platform, 
			Map<ITask, Integer> mapTasksNbDependencies,
				DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		
		this.platform = platform;
		this.mapTasksNbDependencies = mapTasksNbDependencies;
		this.graph = graph;
		this.setExecutedTasks = new HashSet<>();
		this.listeners = new HashSet<>();
		// Must follow the assignment of mapTasksNbDependencies, because the trackers are built
		// from the sources of its tasks.
		this.setStatusTrackers = createPackageStatusAggregatorTrackers();
		
		// Also reads the task map. It is computed once here, so the whole run shares one platform
		// environment.
		platformEnvp = getPlatformEnvp();
		keepGoing = BuildSettingManager.isKeepGoing(platform);
		parallelLevel = BuildSettingManager.getParallelLevelValue(platform);
		
     }

	/**
	 * Get the number of tasks
	 * 
	 * @return the number of tasks
	 */
	public int getTasksNumber() {
		return tasksNumber;
	}


	/**
	 * Set the number of tasks
	 * 
	 * @param tasksNumber The number of tasks
	 */
	public void setTasksNumber(int tasksNumber) {
		this.tasksNumber = tasksNumber;
	}


	/**
	 * Get the number of executed tasks
	 * 
	 * @return the number of executed tasks
	 */
	public int getTasksCount() {
		return tasksCount;
	}


	/**
	 * Set the number of executed tasks
	 * 
	 * @param tasksCount The number of executed tasks
	 */
	public void setTasksCount(int tasksCount) {
		this.tasksCount = tasksCount;
	}

	@Override
	public Map<ITask, Integer> getMapTasks() {
		return mapTasksNbDependencies;
	}

	@Override
	public void setMapTasks(Map<ITask, Integer> mapTasks) {
		this.mapTasksNbDependencies = mapTasks;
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
		return parallelLevel;
	}

	/**
	 * Give the of environment variables of a package
	 * @param pkg The package
	 * @return The map of environment variables
	 */
	private Map<String, String> getPackageEnvp(IPlatformPackage pkg) {
		
		if(pkg == null)
			return new HashMap<>();
		
		SettingStore pkgStore = pkg.getSettingStore();
		SettingStore pkgDynStore = pkg.getDynamicSettingStore();
		// For a non-null pkg its type and both configurations are always dereferenced; only the
		// stores themselves are checked for null.
		SettingStore platformLangStore = platform.getConfiguration(pkg.getType().getLang()).getSettingStore();
		SettingStore platformArchStore = platform.getConfiguration(pkg.getArchSettingId()).getSettingStore();
		
		// Fill map with platform-scenario & package settings
		Map<String, String> map = new HashMap<>();
		
		// Fill map with platform language settings
		if(platformLangStore != null) {
			// Each later loop overwrites earlier keys. Precedence rises from language settings
			// through architecture, machine, compiler and package dynamic settings to package
			// settings.
			for(String key : platformLangStore.getMapSettings().keySet()) {
				map.put(key, platformLangStore.getValue(key));
			}
		}
		
		// Fill map with platform architecture settings
		if(platformArchStore != null) {
			
			for(String key : platformArchStore.getMapSettings().keySet()) {
				map.put(key, platformArchStore.getValue(key));
			}
			
			// add target machine properties
			String machineName = platformArchStore.getValue("machine");
			Map<String, String> machineProps = PlatformCore.getDefault().getTargetInfo("machine", machineName);
			for(String key : machineProps.keySet()) {
				map.put(key, machineProps.get(key));
			}
			
			
			// add target compiler properties
			Map<String, String> compilerProps = PlatformManager.getDefault().getTargetCompilerExportedSettings(platform, pkg);
			for(String key : compilerProps.keySet()) {
				map.put(key, compilerProps.get(key));
			}
			
		}
		
		// Fill map with package dyn settings
		if(pkgDynStore != null) {
			for(String key : pkgDynStore.getMapSettings().keySet()) {
				map.put(key, pkgDynStore.getValue(key));
			}
		}
		
		// Fill map with package settings after feature definition replacement
		if(pkgStore != null) {
		
			Set<String> featuresInBuildTree = new HashSet<String>();
			// Names of every package in this build, passed to getValue so package values are
			// resolved against the build tree.
			for(IPlatformBuildable source : getListSources()) {
				
				if(source instanceof IPlatformPackage) {
					featuresInBuildTree.add(source.getName());
				}
			}
			
			// We provide pkg a reference to platform language config store
			pkgStore.setParentSettingStore(platformLangStore);
			
			for(String key : pkgStore.getMapSettings().keySet()) {
				map.put(key, pkgStore.getValue(key, featuresInBuildTree));
			}
			
			return map;
		}
		else return map;
	}
	
	/**
	 * Give the environment variables of the platform
	 * @return The map of environment variables
	 */
	private Map<String, String> getPlatformEnvp() {
		
		// Fill map with platform-scenario & platform internal settings
		Map<String, String> map = new HashMap<>();
		
		// Fill map with platform internal settings
		Map<String, ISetting> mapInternalSettings = platform.getInternalEnvVars();
		// Internal variables are overridden by the platform's own variables and then by exported
		// package settings. Among packages, a later source overwrites an earlier one's key.
		for(String key : mapInternalSettings.keySet()) {
			map.put(key, mapInternalSettings.get(key).getValue());
		}
		
		// Fill map with platform-scenario dyn settings
		Map<String, ISetting> mapSettings = platform.getEnvVars();
		for(String key : mapSettings.keySet()) {
			map.put(key, mapSettings.get(key).getValue());
		}
		
		// Fill map with exported settings from packages
		for(IPlatformBuildable source : getListSources()) {
			
			if(source instanceof IPlatformPackage) {
				IPlatformPackage pkg = (IPlatformPackage) source;
				Map<String, String> mapExportedSettings = SettingStore.getMapExportedProps(pkg);
				
				if(!mapExportedSettings.isEmpty()) {
					map.putAll(mapExportedSettings);
				}
			}
				
		}
		
		return map;
	}
	
	/**
	 * Add system paths to sysroot
	 * Also add paths according to special requirements of target
	 * 
	 * @param mapEnvp The environment variables to be completed
	 */
	protected void addPathVariable(Map<String, String> mapEnvp, IPlatformPackage pkg) {
		
		// Gives native bin, then sysroot/sbin, sysroot/usr/sbin, sysroot/usr/bin and
		// sysroot/usr/local/bin, all before the previous PATH, joined with ':' as on Unix hosts.
		String newPath = platform.getNativeBinIFolder().getLocation().toOSString()
				+ ":" + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "sbin"
				+ ":" + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "usr"
				+ File.separatorChar + "sbin"
				+ ":" + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "usr"
				+ File.separatorChar + "bin" 
				+ ":" + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "usr"
				+ File.separatorChar + "local" + File.separatorChar + "bin" + ":" + mapEnvp.get("PATH");
		
		// If a package is given, add any additional path specific to target
		if(pkg != null) {
			
			String compilerRelativePath = PlatformManager.getDefault().getTargetCompilerLoc(platform, pkg);
			if(compilerRelativePath != null) {
				// The compiler location is appended to the sysroot without a separator, and its
				// bin goes ahead of everything else. For example, location /tc gives
				// <sysroot>/tc/bin first.
				newPath = platform.getNativeSysrootIFolder().getLocation().toOSString() 
						+ compilerRelativePath
						+ File.separatorChar
						+ "bin"
						+ ":"
						+ newPath;
			}
		}
		
		mapEnvp.put("PATH", newPath);
	}
	
	/**
	 * Add paths to sysroot where to find libraries
	 * 
	 * @param mapEnvp The environment variables to be completed
	 */
	protected void addLdLibPaths(Map<String, String> mapEnvp) {
		
		// Sysroot lib and usr/lib are searched before the previous LD_LIBRARY_PATH.
		String newPath = platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "lib"
				+ ":" + platform.getNativeSysrootIFolder().getLocation().toOSString() + File.separatorChar + "usr"
				+ File.separatorChar + "lib" + ":" + mapEnvp.get("LD_LIBRARY_PATH");
		
		mapEnvp.put("LD_LIBRARY_PATH", newPath);
	}
	
	
	/**
	 * Give the map of environment variables for a task and a given source
	 * 
	 * Strategy: mapEnvp = Env machine (System.getenv) U Platform envp U pkg envp U Task envp
	 * There could be interractions between pkg and task setting
	 * 			e.g. setting manager of pkg give a value to TOP_INCLUDE_FLAG
	 * 				 while a task redefines TOP_INCLUDE_FLAG with additional -I flags
	 * 
	 * @param source The source: a platform package or the platform
	 * 
	 * @return The environment variables
	 */
	public Map<String, String> getMapEnvp(ITask task, IPlatformBuildable source) {
		
		Map<String, String> mapEnvp = new HashMap<>();
		
		if(source instanceof IPlatformPackage) {
			
			IPlatformPackage pkg = (IPlatformPackage) source;
			
			String compilerRelativePath = PlatformManager.getDefault().getTargetCompilerLoc(platform, pkg);
			if(compilerRelativePath != null) {
				// compiler_loc goes only into the first map, and only when the target compiler
				// location is known.
				mapEnvp.put("compiler_loc", compilerRelativePath);
			}
			
			// Maps are passed from most general to most specific: seeded map, process environment,
			// platform, package, task. PATH is extended after the merge so its prefixes precede
			// the merged PATH. Braced variables are expanded last, so those in PATH are replaced
			// too.
			mapEnvp = VariablesHelper.evalUnifiedMapVariables(new Map[] {
					mapEnvp, 
					System.getenv(),
					platformEnvp,
					getPackageEnvp(pkg),
					task.getTaskEnvp()
			});
			
			// Finalize the environment
			addPathVariable(mapEnvp, pkg);
		}
		else {
			
			// A source that is not a package gets no package settings and no compiler entry in
			// PATH.
			mapEnvp = VariablesHelper.evalUnifiedMapVariables(new Map[] {
					mapEnvp,
					System.getenv(),
					platformEnvp,
					task.getTaskEnvp()
			});
			
			// Finalize the environment
			addPathVariable(mapEnvp, null);
		}
		
		// Replace braced variables
		mapEnvp = VariablesHelper.evalMapEnvp(mapEnvp);
		
		return mapEnvp;
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Perform the scheduling of the build steps tree
	 */
	@Override
	public int run() {
		
		Assert.isNotNull(mapTasksNbDependencies);
		Assert.isNotNull(platform);
		Assert.isNotNull(keepGoing);
		
		// Initialize the task statuses
		for (ITask task : mapTasksNbDependencies.keySet()) {
			// An empty status is shown as Waiting... by getPackageStatus.
			task.setPlatform(platform);
			task.getTag();
			task.setStatus("");
		}
		
		// Store useful information
		tasksNumber = mapTasksNbDependencies.size();
		// Counters restart on each run. tasksCount grows only in removeTask, so it counts finished
		// and already-done tasks but not failed ones.
		tasksCount = 0;
		tasksOnGoing = 0;
		tasksFailedCount = 0;
		tasksAlreadyDoneCount=0;
		
		// Opened before the job starts and closed only by the job's done listener.
		logFile = new BuildStepsSchedulerLogFile(new File(platform.getIProject().getLocation().toOSString()), "build", true);
		logFile.open(RuntimeHelper.timestampLog(System.currentTimeMillis()));
		
		// The start is reported on the calling thread; the other notifications are posted to the
		// UI thread.
		notifyStarted();
		
		// The build steps scheduler job
		Job schedulerJob = new Job(PlatformUIMessages.BuildSteps_job_title) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				SubMonitor subMonitor = SubMonitor.convert(monitor, tasksNumber);
				
				final int level = getParallelLevel();
				
				ExecutorService executor =  Executors.newFixedThreadPool(level);
				completionService = new ExecutorCompletionService<IStatus>(executor);
				futures = new ArrayList<>();
				
				// Execute as long as possible
				// If we don't use the "keep going" mode, as soon as an action fails we stop the scheduler
				while (hasTasksToExec(isKeepGoing())) {
					
					if (subMonitor.isCanceled()) {
						// Every count is set to -1 before the executor is interrupted, so no
						// further task becomes ready.
						haltSchedule();
				        // shut down the executor service now
				        executor.shutdownNow();
						return new Status(IStatus.CANCEL, "fr.ac6.platform", "Schedule cancelled");
					}
					
					for (final ITask task : mapTasksNbDependencies.keySet()) {
						
						// If too many tasks already submited, wait a bit before submitting more
						if (tasksOnGoing  > level + 2) {
							break;
						}
								
						if (mapTasksNbDependencies.get(task) == 0 && !isTaskExecuted(task)) {
							
							addExecutingTask(task);

							Future<IStatus> future = completionService.submit(new Callable<IStatus>() {
								public IStatus call() throws Exception {
									IStatus res = Status.OK_STATUS;

									try {
										task.loadHistory();

										res = executeTask(task, platformEnvp, subMonitor.newChild(1, 2));
									} catch (RuntimeException e) {
										if (!isKeepGoing())
											haltSchedule();
										else
											removeFailedTask(task);
										throw e;
									}
									if (!res.isOK())
										tasksFailedCount++;
									updatePackageTracker(task.getSource());

									return res;
								}
							});
							futures.add(future);
						}
						
					}
					
				}
				
				subMonitor.done();
				
				executor.shutdown();
				
				StringBuilder statusMsgBuilder = new StringBuilder();
				boolean hasErrors = false;
				boolean isCancelled = false;
				// Each submitted future is taken exactly once, in completion order. The first
				// interrupted wait or failed future returns at once and the remaining results are
				// not read.
				for (int i = 0; i < futures.size(); i++) {
					try {
						Future<IStatus> future = completionService.take();
						IStatus res = future.get();
						
						if (res.matches(IStatus.ERROR)) {
							hasErrors = true;
							statusMsgBuilder.append(res.getMessage());
							statusMsgBuilder.append(NEWLINE);
						} else if (res.matches(IStatus.CANCEL)) {
							isCancelled = true;
							statusMsgBuilder.append(res.getMessage());
							statusMsgBuilder.append(NEWLINE);
						}
						
					} catch (InterruptedException e) {
						e.printStackTrace();
						return new Status(IStatus.ERROR, "fr.ac6.platform", "Execution was interrupted while waiting", e);
					} catch (ExecutionException e) {
						e.printStackTrace();
						return new Status(IStatus.ERROR, "fr.ac6.platform", "Concurrent exception", e);
					}
				}
				
				IStatus runStatus = new Status(IStatus.OK, "fr.ac6.platform", PlatformUIMessages.BuildSteps_info_tasks_already_done);
				// A cancellation outranks errors. The message holds one line per cancelled or
				// failed task.
				if (isCancelled) {
					runStatus = new Status(IStatus.CANCEL, "fr.ac6.platform", statusMsgBuilder.toString());
				} else if (hasErrors) {
					statusMsgBuilder.append(PlatformUIMessages.BuildSteps_error_build_failed);
					runStatus = new Status(IStatus.ERROR, "fr.ac6.platform", statusMsgBuilder.toString());
				}
				
				return runStatus;
			}
		};
		
		// Refresh the packages whose tasks were not already done, then the platform
		Job refreshJob = new Job("Refresh projects") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				for (IBuildStatusTracker tracker : getListPackageTrackers()) {
					// Sources whose tasks were all already done, and sources that are not
					// packages, are not refreshed. The platform is always refreshed.
					if (!tracker.getStatus().equals("Already done")) {
						if (tracker.getSource() instanceof IPlatformPackage) {
							IPlatformBuildable source = tracker.getSource();
							if (source != null) {
								source.refresh(monitor);
							}
						}
					}
				}
				
				platform.refresh(monitor);
				
				return new Status(IStatus.OK, "fr.ac6.platform", "Refresh done");
			}
		};
		
		// Report the result of the scheduler job once it is done
		schedulerJob.addJobChangeListener(new JobChangeAdapter() {
			
			public void done(IJobChangeEvent event) {
				// The listener removes itself so it fires once. The log file is closed whatever
				// the result.
				event.getJob().removeJobChangeListener(this);
				logFile.close();
				Display display = Display.getDefault();
				// syncExec keeps the job's completion waiting until the UI thread has handled the
				// result and closed any dialog.
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						if (event. getResult().isOK()) {
							System.out.println("> The execution of the task tree is FINISHED");
							
							notifyComplete();
							
							// Only when every task was skipped as already done.
							if (tasksAlreadyDoneCount==tasksNumber)
								MessageDialog.openInformation(
										PlatformPlugin.getActiveWorkbenchShell(),
										PlatformUIMessages.BuildSteps_info_message_name,PlatformUIMessages.BuildSteps_info_tasks_already_done);
							else {
								//Refresh
								
								if (!hasTasksToExec(keepGoing)) {
									// The refresh and the finish dialog happen only once no task
									// remains to execute under the configured mode.
									refreshJob.schedule();
									MessageDialog.openInformation(PlatformPlugin.getActiveWorkbenchShell(),
																  PlatformUIMessages.BuildSteps_info_message_name,PlatformUIMessages.BuildSteps_info_execution_finished);
								} 
								
							}

						} else if (event.getResult().matches(IStatus.CANCEL)) {
							System.err.println("> The execution of the task tree has been CANCELLED");
							notifyFailed();
							MessageDialog.openInformation(PlatformPlugin.getActiveWorkbenchShell(),
									  					  PlatformUIMessages.BuildSteps_info_message_name,PlatformUIMessages.BuildSteps_info_execution_cancelled);
						} else if (event.getResult().matches(IStatus.ERROR)) {
							// An ERROR result only notifies listeners; no dialog is opened.
							System.err.println("> The execution of the task tree has been FAILED");
							notifyFailed();
						}
					}
				});
			}
		});
		
	    ProgressManager.getInstance().showInDialog(PlatformPlugin.getActiveWorkbenchShell(), schedulerJob);
	    schedulerJob.setPriority(Job.BUILD);
	    refreshJob.setPriority(Job.LONG);
	    schedulerJob.schedule();
	    
	    // Returns before any task runs; the outcome arrives through listeners and dialogs.
	    return 0;
	}
	
	@Override
	public int run(Shell shell) {
		if (shell == null)
			shell = new Shell();
		return run();
	}

	/**
	 * Tells if there are tasks to execute
	 * @return true if some tasks remain to be executed
	 */
	private synchronized boolean hasTasksToExec(boolean keepGoing) {
		
		int sum = 0;
		
		// Normal mode where we stop the execution of tasks if an error occurs
		if (!keepGoing) {
			for (ITask task : mapTasksNbDependencies.keySet()) {
				sum += mapTasksNbDependencies.get(task);
			}
			
			// The sum stays above minus the map size while any entry is above -1. With three tasks
			// at -1, -1 and 2 the sum is 0 against -3, so scheduling goes on. Three entries at -1
			// give -3 and end it.
			if (sum > -mapTasksNbDependencies.size()) {
				return true;
			} else {
				return false;
			}
		} 
		// keepGoing mode where we execute a maximum number of tasks even if an error occured
		else {
			// Look for a task ready to be executed
			for (ITask task : mapTasksNbDependencies.keySet()) {
				// A failed task never decrements its dependents, so in keep-going mode they stay
				// above 0 and the loop ends once nothing is ready. A submitted task stays at 0
				// until it finishes, so the loop keeps polling while it runs.
				if (mapTasksNbDependencies.get(task) == 0) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Execute a task
	 * 
	 * @param task The task to be executed
	 * @param platformEnvp The platform environment variables
	 */
	private IStatus executeTask(ITask task, Map<String, String> platformEnvp, IProgressMonitor monitor) {
		
		Assert.isNotNull(task);
		Assert.isNotNull(platformEnvp);
		
		// An up-to-date task is skipped unless the build is forced. It still goes through
		// removeTask so its dependents are released, but it skips update and saveHistory and never
		// counts in tasksOnGoing.
		if (!task.isOutdated(graph) && !isForce()) {
			task.setStatus("Already done");
			IStatus executionStatus = new Status(IStatus.OK, "fr.ac6.platform", task.getSource().getName() + ": The task '" + task.getName() + "' is already done");
			removeTask(task);
			monitor.setTaskName("[" + tasksCount + "/" + tasksNumber + "] Already Done " + task.getSource().getName() + " task: " + task.getName());
			tasksAlreadyDoneCount++;
			return executionStatus;
		}
		
		Map<String, String> envMap = getMapEnvp(task, task.getSource());
		String[] envp = RuntimeHelper.envMapToEnvp(envMap);
		
		System.out.println("... Executing ... " + task.getId() + " [" + task.getName() + "] " + tasksCount + "/" + tasksNumber);
		
		task.setStatus("Executing...");
		updatePackageTracker(task.getSource(), "Executing...");
		
		monitor.setTaskName("[" + tasksCount + "/" + tasksNumber + "] Executing " + task.getSource().getName() + " task: " + task.getName());
		
		logFile.log(task, BuildStepsSchedulerLogFile.EXECUTION_START);
		tasksOnGoing++;
		
		// Do the real job
		int res = task.execute(envp, monitor);

		if (monitor.isCanceled()) {
			logFile.log(task, BuildStepsSchedulerLogFile.EXECUTION_STOP);
			task.setStatus("Failed");
			return new Status(IStatus.CANCEL, "fr.ac6.platform", task.getSource().getName() + ": The task '" + task.getName() + "' has been cancelled");
		}
		
		IStatus executionStatus;
		
		if(res == 0) {
			logFile.log(task, BuildStepsSchedulerLogFile.EXECUTION_SUCCESS);
			task.setStatus("Done");
			removeFinishedTask(task);
			executionStatus = new Status(IStatus.OK, "fr.ac6.platform", task.getSource().getName() + ": The task '" + task.getName() + "' is done");
		}
		else {
			logFile.log(task, BuildStepsSchedulerLogFile.EXECUTION_ERROR);
			task.invalidate();
			task.setStatus("Failed");
			updatePackageTracker(task.getSource(), "Failed");
			// In keep-going mode the failed task is only marked -1 and its dependents are not
			// decremented, so nothing depending on it is ever submitted. Otherwise the whole
			// schedule is halted.
			if (!isKeepGoing()) {
				// break scheduling tasks
				haltSchedule();
			} else {
				// remove only failed task
				removeFailedTask(task);
			}
			executionStatus = new Status(IStatus.ERROR, "fr.ac6.platform", task.getSource().getName() + ": The task '" + task.getName() + "' has failed");
		}
		
		tasksOnGoing--;
		return executionStatus;
	}

	/**
	 * Remove a done task from the tree and update its dependency tasks number
	 * 
	 * @param task The done task
	 */
	@SuppressWarnings("unused")
	private void removeDoneTask(ITask task, IProgressMonitor monitor) {
		
		System.out.println("... Already done ... " + task.getId() + " [" + task.getName() + "] " + tasksCount + "/" + tasksNumber);
		
		removeTask(task);
	
	}
	
	/**
	 * Remove a finished task from the tree and update its dependency tasks number
	 * 
	 * @param task The done task
	 */
	private void removeFinishedTask(ITask task) {

		// The graph is updated before removeTask and the history saved after it. The dependents
		// become ready inside removeTask, so they may be submitted before saveHistory returns.
		task.update(graph);
		removeTask(task);
		task.saveHistory();
	}

	/**
	 * Remove task which failed 
	 * 
	 * @param task The failed task
	 */
	private synchronized void removeFailedTask(ITask task) {
		
		// we just set its dependencies to -1;
		mapTasksNbDependencies.put(task, -1);
	}
	
	private synchronized void removeTask(ITask task) {
		
		// Remove the task from the list
		mapTasksNbDependencies.put(task, -1);
		tasksCount++;

		// The task may be part of the tree
		// or just an unplanned task outside the tree
		// and already executed on the fly

		if (mapTasksNbDependencies.containsKey(task)) {
			// Edges point from a task to the tasks it depends on. The sources of this task's
			// incoming edges are therefore the tasks waiting for it, and each one loses one
			// pending dependency.
			Set<DefaultEdge> outputEdgesLst = graph.incomingEdgesOf(task);
			ITask depTask;
			int currentNbDep;

			for (DefaultEdge edge : outputEdgesLst) {

				depTask = graph.getEdgeSource(edge);

				if (mapTasksNbDependencies.containsKey(depTask)) {
					currentNbDep = mapTasksNbDependencies.get(depTask);
					mapTasksNbDependencies.put(depTask, currentNbDep - 1);
				}
			}
		}
	}
	
	/**
	 * Stop scheduling tasks 
	 */
	private synchronized void haltSchedule() {

		// The dependencies for each task are set to -1
		for (ITask task : mapTasksNbDependencies.keySet()) {
			mapTasksNbDependencies.put(task, -1);
		}
	}
	
	private synchronized boolean isTaskExecuted(final ITask task) {
		return setExecutedTasks.contains(task);
	}
	
	private synchronized void addExecutingTask(final ITask task) {
		setExecutedTasks.add(task);
	}
	
	@Override
	public Set<ITask> getListTasks() {
		return mapTasksNbDependencies.keySet();
	}
	
	public IPlatformBuildable[] getListSources() {
		// Drops duplicate sources but keeps the order in which tasks are iterated.
		Set<IPlatformBuildable> setPackages = new LinkedHashSet<>();
		for (ITask task : getListTasks()) {
			setPackages.add(task.getSource());
		}
		return setPackages.toArray(
				new IPlatformBuildable[setPackages.size()]);
	}
	
	@Override
	public ITask[] getListTasks(IPlatformBuildable source) {
		return getOrderedListTasks(source);
	}
	
	/**
	 * Get the ordered list of tasks for a given source
	 * @param source The source 
	 * @return The ordered list of tasks related to source 
	 */
	private ITask[] getOrderedListTasks(IPlatformBuildable source) {
		Set<ITask> setTasks = new HashSet<>();
		for (ITask task : getListTasks()) {
			if (task.getSource() != null) {
				if (task.getSource().equals(source)) {
					setTasks.add(task);
				}
			}
		}
		
		ITask[] orderedTasks = new ITask[setTasks.size()];
		int i = setTasks.size()-1;
		// Walks the source's own graph in topological order and fills the array back to front, so
		// tasks come out in reverse of that order. Graph tasks not in this scheduler are skipped.
		TopologicalOrderIterator<ITask, DefaultEdge> it = new TopologicalOrderIterator<ITask, DefaultEdge>(source.getBuildStepsGraph().getGraph());
		while(it.hasNext()) {
			
			ITask nextTask = it.next();
			
			if(setTasks.contains(nextTask)) {
				orderedTasks[i] = nextTask;
				i--;
			}
		}
		return (orderedTasks);
	}
	
	@Override
	public ITask[] getListTasks(IBuildStatusTracker tracker) {
		return getListTasks(tracker.getSource());
	}
	
	/**
	 * Get the status of a source
	 * 
	 * @param The source
	 * 
	 * @return The status of the source
	 */
	public String getPackageStatus(IPlatformBuildable source) {
		
		String status = "Already done";
		
		for (ITask task : getListTasks(source)) {
			
			String taskStatus = task.getStatus();
			
			// Any status other than Done or Already done wins at once, with an empty one shown as
			// Waiting.... Otherwise a single Done makes the source Done. A source with no tasks
			// counts as Already done.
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
	
	private Set<IBuildStatusTracker> createPackageStatusAggregatorTrackers() {
		
		Set<IBuildStatusTracker> setTrackers = new LinkedHashSet<>();
		
		for (IPlatformBuildable src : getListSources()) {
				setTrackers.add(new PackageTracker(src, "Waiting..."));
		}
		
		return setTrackers;
	}
	
	/**
	 * Get the status trackers of the sources
	 * 
	 * @return The status trackers
	 */
	@Override
	public IBuildStatusTracker[] getListPackageTrackers() {
		return setStatusTrackers.toArray(new IBuildStatusTracker[setStatusTrackers.size()]);
	}
	
	/**
	 * @param source The source whose status is to be updated
	 */
	private void updatePackageTracker(IPlatformBuildable source) {
		if (source == null)
			return;
		
		for (IBuildStatusTracker tracker : getListPackageTrackers()) {
			// Only the first tracker for the source is updated, with a status recomputed from all
			// of its tasks.
			if (tracker.getSource().equals(source)) { 
				String status = getPackageStatus(source);
				tracker.setStatus(status);
				notifyChanged();
				return;
			}
		}
	}
	
	/**
	 * 
	 * 
	 * @param source The source whose status is to be updated
	 * @param status The status to be attributed
	 */
	private void updatePackageTracker(IPlatformBuildable source, String status) {
		if (source == null)
			return;
		
		// Sets the given status directly instead of aggregating the task statuses.
		for (IBuildStatusTracker tracker : getListPackageTrackers()) {
			if (tracker.getSource().equals(source)) { 
				tracker.setStatus(status);
				notifyChanged();
				return;
			}
		}
	}
	
	public void notifyChanged() {
		
		
		final IBuildStepsScheduler scheduler = this;
		// Posted asynchronously so worker threads can call it without waiting on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				
				for (IBuildStepsListener listener : listeners) {
					listener.hasChanged(scheduler);
				}
			}
		});
	}
	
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
		
		for (IBuildStepsListener listener : listeners) {
			listener.hasStarted(this);
		}
	}
	
}
