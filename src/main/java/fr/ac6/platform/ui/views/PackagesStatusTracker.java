package fr.ac6.platform.ui.views;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.IBuildStepsListener;
import fr.ac6.platform.core.buildsteps.IBuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.LogDialog;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;

import org.eclipse.core.runtime.PerformanceStats;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;

/**
 * AC6 Platform project task execution tracker. This view represent the status tree of the project
 * 
 */
public class PackagesStatusTracker extends ViewPart implements IBuildStepsListener, ILinkedWithEditorView {
	public static final String VIEW_ID = "fr.ac6.platform.ui.views.packagesStatusTracker";

	/**
	 * Performance strings
	 */
	private static final String PERF_CREATE_PART_CONTROL = "fr.ac6.platform.ui.views" + "/perf" + "/tasktracker"
			+ "/createPartControl";

	/**
	 * View controls
	 */
	private Button expendBtn;
	private Button collapseBtn;
	private TreeViewer treeViewer;
	private IEditorPart lastActiveEditor;

	/**
	 * Current platform observed
	 */
	private PlatformProject fPlatform;

	/**
	 * Execute menu item
	 */
	private MenuItem executeMenuItem;
	private MenuItem frcExecuteMenuItem;

	private boolean schedulerBusy;

	/**
	 * Creates the view
	 */
	public PackagesStatusTracker() {
		// Register as an status changes listener
		BuildStepsManager.getDefault().addListener(this);
	}

	/**
	 * Returns true if a scheduler is busy
	 * 
	 * @return true if a scheduler is busy
	 */
	public boolean isSchedulerBusy() {
		return schedulerBusy;
	}

	/**
	 * Sets scheduler "busy" value
	 * 
	 * @param isSchedulerBusy
	 */
	public void setSchedulerBusy(boolean isSchedulerBusy) {
		this.schedulerBusy = isSchedulerBusy;

		executeMenuItem.setEnabled(!isSchedulerBusy);
		frcExecuteMenuItem.setEnabled(!isSchedulerBusy);
	}

	@Override
	public void createPartControl(Composite parent) {
		// Perf measure
		PerformanceStats stats = PerformanceStats.getStats(PERF_CREATE_PART_CONTROL, this);
		stats.startRun();

		// Top
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Expend button
		expendBtn = new Button(composite, SWT.PUSH);
		expendBtn.setText("Expand All");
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

		// Collapse button
		collapseBtn = new Button(composite, SWT.PUSH);
		collapseBtn.setText("Collapse All");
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

		// Initializes tree viewer
		treeViewer = new TreeViewer(composite);
		treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		treeViewer.getTree().setHeaderVisible(true);
		treeViewer.setContentProvider(new PackagesStatusTrackerContentProvider());
		treeViewer.setLabelProvider(new PackagesStatusTrackerLabelProvider());
		treeViewer.getTree().addMouseListener(new MouseListener() {

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Finds TreeItem that´s been double clicked on
				Point p = new Point(e.x, e.y);
				TreeItem item = treeViewer.getTree().getItem(p);

				// Checks whether its a ITask or not
				if (item != null) {
					Object o = item.getData();
					if (o instanceof ITask) {
						// Opens the log dialog
						ITask task = (ITask) o;
						LogDialog dialog = new LogDialog(parent.getShell(), task);

						dialog.open();
					}
				}
			}
		});

		// Initializes columns
		TreeColumn nameTreeColumn = new TreeColumn(treeViewer.getTree(), SWT.NONE, ITaskTrackerConstants.TASKNAME_COLUMN_INDEX);
		nameTreeColumn.setText(ITaskTrackerConstants.TASKNAME_COLUMN_TITLE);
		nameTreeColumn.setWidth(150);

		TreeColumn stateTreeColumn = new TreeColumn(treeViewer.getTree(), SWT.NONE, ITaskTrackerConstants.STATUS_COLUMN_INDEX);
		stateTreeColumn.setText(ITaskTrackerConstants.STATUS_COLUMN_TITLE);
		stateTreeColumn.setWidth(100);

		// Others UI initialization
		treeViewer.expandAll();

		// Context menu
		createMenu(treeViewer);

		// Ends measure
		stats.endRun();

		// Link the view with the currently active editor
		getSite().getPage().addPartListener(new LinkWithEditorPartListener(this));
	}

	/**
	 * Creates the context menu of the viewer
	 * 
	 * @param viewer
	 */
	public void createMenu(TreeViewer viewer) {
		// Create menu and menu items
		Menu menu = new Menu(viewer.getControl());
		createMenuItems(menu);

		// Attach the menu to the viewer control
		viewer.getControl().setMenu(menu);
	}

	/**
	 * Creates the context menu item of the viewer
	 * 
	 * @param menu
	 */
	public void createMenuItems(Menu menu) {

		// "Execute" menu item
		executeMenuItem = addMenuItem(menu, "Execute", new ExecuteListener(), SWT.PUSH);

		// "Force execute" menu item
		frcExecuteMenuItem = addMenuItem(menu, "Force Execute", new ExecuteListener(true), SWT.PUSH);
	}

	/**
	 * Creates and add a menu item to the specified parent menu
	 * 
	 * @param parentMenu
	 *            Menu to which the item will be added
	 * @param label
	 *            Label of the menu item
	 * @param listener
	 *            Selection listener called when triggered
	 * @param style
	 *            Style flags (see SWT constants)
	 * @return Newly created menu item
	 */
	public MenuItem addMenuItem(Menu parentMenu, String label, SelectionListener listener, int style) {
		// Create menu item
		MenuItem mItem = new MenuItem(parentMenu, style);
		mItem.setText(label);

		// Register selection listener
		if (listener != null) {
			mItem.addSelectionListener(listener);
		}

		return mItem;
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void hasStarted(IBuildStepsScheduler scheduler) {
		// Refreshes the viewer if it is instantiated
		if (treeViewer != null) {
			treeViewer.refresh(true);
		}

		setSchedulerBusy(true);
	}

	@Override
	public void hasChanged(IBuildStepsScheduler scheduler) {
		// Refreshes the viewer if it is instantiated
		if (treeViewer != null) {
			treeViewer.refresh(true);
		}
	}

	@Override
	public void hasFinished(IBuildStepsScheduler scheduler) {
		// Refreshes the viewer if it is instantiated
		if (treeViewer != null) {
			treeViewer.refresh(true);
		}

		setSchedulerBusy(false);
	}

	@Override
	public void hasFailed(IBuildStepsScheduler scheduler) {
		// Refreshes the viewer if it is instantiated
		if (treeViewer != null) {
			treeViewer.refresh(true);
		}

		setSchedulerBusy(false);
	}

	@Override
	public void dispose() {
		// Unregister the listener
		BuildStepsManager.getDefault().removeListener(this);
	}

	/**
	 * Selection listener class for the Execute and Force-Execute menu item
	 */
	private class ExecuteListener implements SelectionListener {
		private boolean force;

		/**
		 * Creates a new execute listener which is not in forced mode
		 */
		public ExecuteListener() {
			this.force = false;
		}

		/**
		 * Creates a new listener with specified forced mode
		 * 
		 * @param force
		 */
		public ExecuteListener(boolean force) {
			this.force = force;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Gets selection
			ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
			Object element = selection.getFirstElement();

			if (!isTask(element)) {
				return;
			}

			ITask task = (ITask) element;
			IPlatformPackage pkg = task.getPackage();

			if (pkg != null) {
				// Invalidates the task
				if (force) {
					BuildStepsManager.getDefault().invalidateTask(task, pkg.getBuildStepsGraph(), pkg, fPlatform);
				}

				// Schedules task for execution, display exceptions
				BuildStepsManager.getDefault().executeTask(task, pkg, fPlatform, treeViewer.getControl().getShell(), false);
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		/**
		 * Checks if param is a ITask or not
		 * 
		 * @param element
		 * @return True if element is a ITask
		 *         False otherwise
		 */
		private boolean isTask(Object element) {
			return element instanceof ITask;
		}
	}

	@Override
	public void editorActivated(IEditorPart activeEditor) {
		// Checks if view is visible
		if (!getViewSite().getPage().isPartVisible(this)) {
			return;
		}

		if (activeEditor instanceof PlatformManifestEditor) {
			PlatformManifestEditor editor = (PlatformManifestEditor) activeEditor;
			if (editor != null) {
				// Checks if activeEditor is the known lastActiveEditor
				if (activeEditor.equals(lastActiveEditor)) {
					return;
				}

				// Registers the new active editor as the lastActiveEditor
				lastActiveEditor = activeEditor;

				// Updates the current Platform & refreshes the view
				fPlatform = editor.getPlatform();
				treeViewer.setInput(fPlatform);
			}
		}
	}
}
