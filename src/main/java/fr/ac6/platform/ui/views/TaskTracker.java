/*
 * Eclipse view that follows a build-steps run as a two-column tree (task name and status) of
 * package trackers and their tasks, with a progress bar below it. The view registers with the
 * BuildStepsManager singleton when constructed and unregisters in dispose. The manager's
 * hasStarted, hasChanged, hasFinished and hasFailed callbacks make the current scheduler the
 * tree's input, expand or collapse package rows according to their status, refresh the tree, and
 * drive the progress bar and the busy flag. The context menu and double-click act on the first
 * selected element, which is either a task or a package tracker, to execute it, open a development
 * shell, activate a console or show a log.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.IBuildStepsListener;
import fr.ac6.platform.core.buildsteps.IBuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.TaskNotFoundException;
import fr.ac6.platform.core.buildsteps.tasks.DevelopmentShellTask;
import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.LogDialog;
import fr.ac6.utils.swt.SortTreeItemListener;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.part.ViewPart;

public class TaskTracker extends ViewPart implements IBuildStepsListener {

	public static final String VIEW_ID = "fr.ac6.platform.ui.views.taskTracker"; //$NON-NLS-1$
	private Button expendBtn;
	private Button collapseBtn;
	private Button checkTrack;
	private TreeViewer treeViewer;
	private ProgressBar progressBar;
	private MenuItem executeMenuItem;
	private MenuItem forceExecuteMenuItem;
	private MenuItem openDevShellMenuItem;
	private MenuItem showConsoleMenuItem;
	private MenuItem logMenuItem;
	/**
	 * Scheduler from the latest callback; it is both the tree input and the source of the task
	 * counts the progress bar reads.
	 */
	private IBuildStepsScheduler fScheduler;
	
	/**
	 * Starts true to match the checkbox's initial state; when false, hasChanged leaves the rows'
	 * expansion as the user set it.
	 */
	private boolean trackingTask = true;
	/**
	 * Set true in hasStarted and false in hasFinished and hasFailed; menuShown reads it to disable
	 * the actions that start work while a run is active.
	 */
	private boolean schedulerBusy;
	/**
	 * Kept so the context menu and dialogs created later can reach the view's shell.
	 */
	private Composite parent;
	
	/**
	 * Registration happens before createPartControl, so callbacks can arrive while treeViewer is
	 * still null; the callbacks check treeViewer for null before touching the tree.
	 */
	public TaskTracker() {
		BuildStepsManager.getDefault().addListener(this);
	}

	public boolean isSchedulerBusy() {
		return schedulerBusy;
	}

	private void setSchedulerBusy(boolean isSchedulerBusy) {
		this.schedulerBusy = isSchedulerBusy;
	}

	@Override
	public void createPartControl(final Composite parent) {
		
		this.parent = parent;

		// Two columns: the Expand and Collapse buttons share the first row, while the checkbox,
		// tree and progress bar each span both columns.
		Composite composite = new Composite(parent, 0);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		expendBtn = new Button(composite, SWT.PUSH);
		expendBtn.setText("Expand All"); //$NON-NLS-1$
		expendBtn.setBackground(parent.getBackground());
		expendBtn.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		expendBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				treeViewer.expandAll();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		collapseBtn = new Button(composite, SWT.PUSH);
		collapseBtn.setText("Collapse All"); //$NON-NLS-1$
		collapseBtn.setBackground(parent.getBackground());
		collapseBtn.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		collapseBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				treeViewer.collapseAll();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		checkTrack = new Button(composite, SWT.CHECK);
		checkTrack.setText("Track running tasks"); //$NON-NLS-1$
		checkTrack.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		// Initialised from the field so the checkbox and trackingTask agree before any click.
		checkTrack.setSelection(trackingTask);
		checkTrack.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button checkTrack = (Button) e.widget;
				// The new value takes effect at the next hasChanged; rows already expanded or
				// collapsed are not changed now.
				trackingTask = checkTrack.getSelection();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		treeViewer = new TreeViewer(composite);
		treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		treeViewer.getTree().setHeaderVisible(true);
		// The content provider maps the scheduler to package trackers and each tracker to its
		// tasks; the comparator orders only the trackers.
		treeViewer.setContentProvider(new TaskTrackerContentProvider());
		treeViewer.setComparator(new TaskTrackerContentComparator());
		ColumnViewerToolTipSupport.enableFor(treeViewer);
		treeViewer.getTree().addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) { }
			
			@Override
			public void mouseDown(MouseEvent e) { } 
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Only the first selected element counts, and only a task opens a log;
				// double-clicking a package tracker does nothing.
				ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
				if (selection.size() > 0) {

					Object o = selection.getFirstElement();
					if (o instanceof ITask) {
						ITask task = (ITask) o;
						//Display the dialog box in function of task
						LogDialog dialog = new LogDialog(parent.getShell(), task);
						dialog.open();
					}
				}
			}
		});

		// Column index 0 holds the task name and index 1 the status; each header click is handled
		// by a SortTreeItemListener.
		TreeViewerColumn nameTreeColumn = new TreeViewerColumn(treeViewer, SWT.NONE, 0);
		nameTreeColumn.setLabelProvider(new TaskTrackerNameProvider());
		nameTreeColumn.getColumn().setText("Task"); //$NON-NLS-1$
		nameTreeColumn.getColumn().addSelectionListener(new SortTreeItemListener());
		nameTreeColumn.getColumn().setWidth(180);

		TreeViewerColumn stausTreeColumn = new TreeViewerColumn(treeViewer, SWT.NONE, 1);
		stausTreeColumn.setLabelProvider(new TaskTrackerStatusProvider());
		stausTreeColumn.getColumn().setText("Status"); //$NON-NLS-1$
		stausTreeColumn.getColumn().addSelectionListener(new SortTreeItemListener());
		stausTreeColumn.getColumn().setWidth(100);

		//expand all the nodes
		treeViewer.expandAll();

		//create menu
		createMenu(treeViewer);

		// Created last so it sits under the tree; its range is set again at the start of every
		// run.
		progressBar = new ProgressBar(composite, SWT.SMOOTH | SWT.HORIZONTAL);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
	}

	/**
	 * Menu items are stored in fields so menuShown can relabel and enable them; Execute and Force
	 * Execute share ExecuteListener and differ only in its force flag.
	 */
	public void createMenu(TreeViewer viewer) {
		Menu menu = new Menu(viewer.getControl());

		executeMenuItem = addMenuItem(menu, "Execute", new ExecuteListener(), SWT.PUSH); //$NON-NLS-1$
		forceExecuteMenuItem = addMenuItem(menu, "Force Execute", new ExecuteListener(true), SWT.PUSH); //$NON-NLS-1$
		openDevShellMenuItem = addMenuItem(menu, "Open Devshell", new DevShellListener(parent.getShell()), SWT.PUSH);
		showConsoleMenuItem = addMenuItem(menu, "Show Console", new ShowConsoleListener(), SWT.PUSH);
		logMenuItem = addMenuItem(menu, "Display log", new DisplayLogListener(), SWT.PUSH);
		
		//enable or disable MenuItem
		menu.addMenuListener(new MenuListener() {
			@Override
			public void menuShown(MenuEvent e) {
				// Runs each time the menu opens, so item states always come from the current
				// selection.
				ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
				if (selection.size() > 0){

					Object o = selection.getFirstElement();
					// A tracker whose source is a package relabels the items Build and Rebuild and
					// disables the log, because the log dialog only takes a task; a task restores
					// the Execute labels.
					if (o instanceof IBuildStatusTracker) {
						if (((IBuildStatusTracker) o).getSource() instanceof IPlatformPackage) {
							executeMenuItem.setText("Build"); //$NON-NLS-1$
							forceExecuteMenuItem.setText("Rebuild"); //$NON-NLS-1$
							logMenuItem.setEnabled(false);
						}
					} else if (o instanceof ITask) {
						executeMenuItem.setText("Execute"); //$NON-NLS-1$
						forceExecuteMenuItem.setText("Force Execute"); //$NON-NLS-1$
						logMenuItem.setEnabled(true);
					}
					// The actions that start work stay disabled while a run is busy; Show Console
					// is enabled whenever something is selected.
					executeMenuItem.setEnabled(!isSchedulerBusy());
					forceExecuteMenuItem.setEnabled(!isSchedulerBusy());
					openDevShellMenuItem.setEnabled(!isSchedulerBusy());
					showConsoleMenuItem.setEnabled(true);
				} else {
					executeMenuItem.setEnabled(false);
					forceExecuteMenuItem.setEnabled(false);
					showConsoleMenuItem.setEnabled(false);
					logMenuItem.setEnabled(false);
				}
			}

			@Override
			public void menuHidden(MenuEvent e) { }
		});

		
		viewer.getControl().setMenu(menu);
	}

	/**
	 * Add menu to the parent
	 */
	public MenuItem addMenuItem(Menu parentMenu, String label, SelectionListener listener, int style) {
		// A null listener is allowed and yields an item with no action.
		MenuItem mItem = new MenuItem(parentMenu, style);
		mItem.setText(label);
		if (listener != null) {
			mItem.addSelectionListener(listener);
		}
		return mItem;
	}
	
	/**
	 * Initialize the progressBar
	 */
	private void beginProgressBar(IBuildStepsScheduler scheduler) {
		// The range runs from 0 to the scheduler's task total, e.g. 12 tasks gives 0..12;
		// resetting to NORMAL clears the ERROR state left by a previous failed run.
		progressBar.setMinimum(0);
		progressBar.setMaximum(fScheduler.getTasksNumber());
		progressBar.setState(SWT.NORMAL);
	}

	/**
	 * set the selection in function of progress
	 */
	private void workProgressBar(IBuildStepsScheduler scheduler) {
		// The selection is the number of tasks counted so far, so with 5 of 12 the tooltip reads
		// "5/12".
		progressBar.setSelection(fScheduler.getTasksCount());
		progressBar.setToolTipText(progressBar.getSelection() + "/" + progressBar.getMaximum()); //$NON-NLS-1$
	}
	
	/**
	 * In error case set selection to the maximum
	 */
	private void failedProgressBar() {
		// The tooltip is built before the selection jumps to the maximum, so it records where the
		// run stopped, e.g. "Failed 5/12", and the bar is then filled and shown in the error
		// state.
		progressBar.setToolTipText("Failed " + progressBar.getSelection() + "/" + progressBar.getMaximum()); //$NON-NLS-1$ //$NON-NLS-2$
		progressBar.setSelection(progressBar.getMaximum());
		progressBar.setState(SWT.ERROR);
	}

	/**
	 * In finish case reset the state of the progress bar
	 */
	private void finishedProgressBar() {
		// The selection is left where the last hasChanged put it; only the tooltip and the state
		// change.
		progressBar.setToolTipText("Done"); //$NON-NLS-1$
		progressBar.setState(SWT.NORMAL);
	}

	////////////////////// OBSERVER ///////////////////////////

	@Override
	public void hasStarted(IBuildStepsScheduler scheduler) {

		// The view is raised first, so every new run makes it visible.
		getViewSite().getPage().bringToTop(this);

		if (treeViewer != null) {
			// Each run replaces the previous scheduler and rebuilds the tree from it.
			fScheduler = scheduler;
			treeViewer.setInput(fScheduler);
		}

		beginProgressBar(fScheduler);
		// The busy flag is set after the progress range, so menus disable the run actions from
		// this point on.
		setSchedulerBusy(true);
	}

	@Override
	public void hasChanged(IBuildStepsScheduler scheduler) {

		if (treeViewer != null) {

			// The input is set only when the tree has none yet, e.g. when the view opened after
			// the run started; an existing fScheduler is kept over the callback's argument.
			if (treeViewer.getInput() == null) {
				if (fScheduler == null) {
					fScheduler = scheduler;
				}
				treeViewer.setInput(fScheduler);
			}

			//expand in function of the progress
			if (trackingTask) {
				// Only top-level rows, the package trackers, are visited: "Executing..." and
				// "Failed" expand, "Done", "Already done" and "Waiting..." collapse, and any other
				// status leaves the row unchanged.
				for (TreeItem item : treeViewer.getTree().getItems()) {
					IBuildStatusTracker tracker = (IBuildStatusTracker) item.getData();
					String status = tracker.getStatus();

					if (status.equals("Done") || status.equals("Already done")) { //$NON-NLS-1$ //$NON-NLS-2$
						item.setExpanded(false);
					} else if (status.equals("Executing...")) { //$NON-NLS-1$
						item.setExpanded(true);
					} else if (status.equals("Failed")) { //$NON-NLS-1$
						item.setExpanded(true);
					} else if (status.equals("Waiting...")) { //$NON-NLS-1$
						item.setExpanded(false);
					}
				}
			}

			//refresh the view
			treeViewer.refresh(true);
			// The progress count is read after the refresh, at each change notification.
			workProgressBar(fScheduler);
		}
	}

	@Override
	public void hasFinished(IBuildStepsScheduler scheduler) {

		if (treeViewer != null) {

			// When the tree already has an input it is set again, so the viewer fetches its
			// elements anew for the final state.
			if (treeViewer.getInput() != null) {
				if (fScheduler == null) {
					fScheduler = scheduler;
				}
				treeViewer.setInput(fScheduler);
			}

			//refresh the view
			treeViewer.refresh(true);
		}

		// Clearing the busy flag re-enables the run actions the next time the menu opens.
		setSchedulerBusy(false);
		finishedProgressBar();
	}

	@Override
	public void hasFailed(IBuildStepsScheduler scheduler) {
		if (treeViewer != null) {

			// Same late-input handling as in hasChanged, for a view opened while a run was active.
			if (treeViewer.getInput() == null) {
				if (fScheduler == null) {
					fScheduler = scheduler;
				}
				treeViewer.setInput(fScheduler);
			}

			//expand in function of the progress
			for (TreeItem item : treeViewer.getTree().getItems()) {
				IBuildStatusTracker tracker = (IBuildStatusTracker) item.getData();
				String status = tracker.getStatus();

				if (status.equals("Failed")) { //$NON-NLS-1$
					item.setExpanded(true);
				}
			}

			//refresh the view
			treeViewer.refresh(true);
		}

		setSchedulerBusy(false);
		// Marks the bar full and red after the busy flag is cleared; the tooltip keeps the last
		// count.
		failedProgressBar();
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Matches the registration in the constructor.
		BuildStepsManager.getDefault().removeListener(this);
	}

	/**
	 * Base listener for the menu items
	 *
	 */
	private abstract class MenuItemSelectionListener implements SelectionListener {

		public MenuItemSelectionListener() { }

		@Override
		public void widgetDefaultSelected(SelectionEvent e) { }

		/**
		 * Shared type tests used by every menu listener to tell task rows from package-tracker
		 * rows.
		 */
		protected boolean isTask(Object element) {
			if (element instanceof ITask)
				return true;
			return false;
		}

		protected boolean isPackageTracker(Object element) {
			if (element instanceof IBuildStatusTracker)
				return true;
			return false;
		}
		
		/*
		 * Look for build task
		 */
		protected ITask findBuildTask(IBuildStepsGraph buildStepsGraph) {
			// Returns the first IBuildTask in the graph's task list order, or null when the graph
			// has none.
			for (ITask task : buildStepsGraph.getListTasks()) {
				if (task instanceof IBuildTask) {
					return task;
				}
			}
			return null;
		}
	}

	/**
	 * The Listener associated with the execute and forceexecute menu Item 
	 *
	 */
	private class ExecuteListener extends MenuItemSelectionListener {
		
		/**
		 * False for Execute, true for Force Execute (shown as Rebuild on package rows).
		 */
		private boolean force = false;
		
		public ExecuteListener() { }
		
		public ExecuteListener(boolean force) {
			this.force = force;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) { 
			
			// Only the first selected element is used; a multi-selection acts on that element
			// alone.
			ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
			Object element = selection.getFirstElement();

			if (isTask(element)) {
				ITask task = (ITask) element;
				IPlatformPackage pkg = task.getPackage();
				PlatformProject platform = task.getPlatform();
				
				// A task with no package is ignored.
				if (pkg != null) { 
					if (force) {
						// With force, the task is invalidated through the manager first and then
						// executed as a plain Execute would be.
						BuildStepsManager.getDefault().invalidateTask(task, pkg.getBuildStepsGraph(), pkg, platform);
					}
					BuildStepsManager.getDefault().executeTask(task, pkg, platform, treeViewer.getControl().getShell(), false);
				}
			} else if (isPackageTracker(element)) {

				IBuildStatusTracker tracker = (IBuildStatusTracker) element;
				
				if (tracker.getSource() instanceof IPlatformPackage) {
					
					IPlatformPackage pkg = (IPlatformPackage) tracker.getSource();
					//we select the build task
					ITask buildTask = findBuildTask(pkg.getBuildStepsGraph());
					
					//if the user choose force we need to invalidate current package
					if (force) {
						// With force, every task returned by getRecursiveChildrenOf for the build
						// task is invalidated directly on the task object before execution.
						for (ITask parentTask : pkg.getBuildStepsGraph().getRecursiveChildrenOf(buildTask)) {
							parentTask.invalidate();
						}
					}
					if (buildTask != null) {
						// Here the three-argument executeTask is used and the platform comes from
						// the build task itself.
						BuildStepsManager.getDefault().executeTask(buildTask, pkg, buildTask.getPlatform());
					}
				}
			}
		}
	}
	
	/**
	 * The Listener associated with the Open Dev Shell Menu Item 
	 *
	 */
	private class DevShellListener extends MenuItemSelectionListener {
		
		/**
		 * Shell that parents the error dialog shown when no development shell task exists.
		 */
		private Shell shell;
		
		public DevShellListener(Shell shell) {
			this.shell = shell;
		}
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			
			ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
			Object element = selection.getFirstElement();

			if (isTask(element)) {
				ITask task = (ITask) element;
				IPlatformPackage pkg = task.getPackage();
				PlatformProject platform = task.getPlatform();
				if (pkg != null) {

					try {
						// Open the devShell Task for any tasks
						ITask devShellTask = pkg.getBuildStepsGraph().getTaskFromClass(DevelopmentShellTask.class);
						BuildStepsManager.getDefault().executeTask(devShellTask, pkg, platform);
					} catch (TaskNotFoundException e1) {
						MessageDialog.openError(shell, "Development Shell", "No Development shell found");
					}
				}
			} else if (isPackageTracker(element)) {

				IBuildStatusTracker tracker = (IBuildStatusTracker) element;
				if (tracker.getSource() instanceof IPlatformPackage) {

					IPlatformPackage pkg = (IPlatformPackage) tracker.getSource();
					
					try {
						// Open the devShell Task for any tasks
						ITask devShellTask = pkg.getBuildStepsGraph().getTaskFromClass(DevelopmentShellTask.class);
						// For a package row the platform comes from the shell task itself; for a
						// task row it comes from the selected task.
						BuildStepsManager.getDefault().executeTask(devShellTask, pkg, devShellTask.getPlatform());
					} catch (TaskNotFoundException e1) {
						MessageDialog.openError(shell, "Development Shell", "No Development shell found");
					}
				}
			}
		}
	}
	
	/**
	 * The Listener associated with the Show Console Menu Item 
	 *
	 */
	private class ShowConsoleListener extends MenuItemSelectionListener {
		
		private ShowConsoleListener() { }
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			
			ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();

			IPlatformPackage pkg = null;
			
			Object element = selection.getFirstElement();
			// pkg stays null for any other element kind, and then nothing happens.
			if (isTask(element)) {
				ITask task = (ITask) element;
				pkg = task.getPackage();
			} else if (isPackageTracker(element)) {
				IBuildStatusTracker tracker = (IBuildStatusTracker) element;
				if (tracker.getSource() instanceof IPlatformPackage) {
					pkg = (IPlatformPackage) tracker.getSource();
				}
			}
			
			if (pkg != null) {
				IProject project = pkg.getIProject();
				// Activate the package console only when the project is not ready
				if ((project == null) || (!project.exists())
						|| (!project.isOpen() || !isCdtProjectCreated(project))) {
					// The console is looked up by package id; a null result is ignored.
					IOConsole console = (IOConsole) PlatformPlugin.getConsole(pkg.getId());
					if (console != null) {
						console.activate();
					}
				}
			}
		}
		
		/**
		 * Evaluate if CDT Project is created
		 */
		private boolean isCdtProjectCreated(IProject project) {

			// The false argument asks CDT for a read-only description; the result is true only
			// when a description exists and is no longer being created.
			ICProjectDescription des = CoreModel.getDefault().getProjectDescription(project, false);
			if (des != null) {
				if (! des.isCdtProjectCreating()) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * The Listener associated with the Display Log Menu Item 
	 *
	 */
	private class DisplayLogListener extends MenuItemSelectionListener {
		
		public DisplayLogListener() { }
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			
			ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
			Object element = selection.getFirstElement();

			// Package-tracker rows are ignored, as with double-click, because the log dialog needs
			// a task.
			if (isTask(element)) {
				ITask task = (ITask) element;
				
				//Display the dialog box in function of task
				LogDialog dialog = new LogDialog(parent.getShell(), task);
				dialog.open();
			}
		}
	}
}
