/*
 * Shows a package's build-step graph as a tree of tasks and lets the user add, edit, delete,
 * invalidate, run and inspect the log of tasks. initializeContents clones the package's graph into
 * fBuildStepsGraph, and the editing handlers change only that copy. After each change, updateTree
 * rebuilds the tree from the graph's roots down through their children. performOk stores the copy
 * back on the package. createContents must run before initializeContents, because filling the tree
 * reads the tree widget and the checkbox that it creates.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.ui.dialogs.LogDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps.EditTaskDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps.NewTaskDialog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;

public class BuildStepsPage extends PackagePropertyPage {
	
	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.BuildStepsPage";
	public static final String PAGE_TITLE = "Build Steps";
	public static final String PAGE_DESCRIPTION = "Ordered step to build this package";
	
	public static final String TABLE_COLUMN_NAME = "Task name";
	public static final String TABLE_COLUMN_DATE = "Last date";

	/**
	 * Working copy of the package's graph that every edit goes to; null until initializeContents
	 * runs, and performOk stores nothing while it is null.
	 */
	private IBuildStepsGraph fBuildStepsGraph;
	/**
	 * Each item's data holds the ITask it shows, which is how selection handlers get back from
	 * items to tasks; items are never patched, only cleared and rebuilt.
	 */
	private Tree tasksTree;
	/**
	 * Its state is reread on every rebuild, so the expand-all choice survives updateTree and
	 * performDefaults.
	 */
	private Button displayCheckbox;
	
	/**
	 * @wbp.parser.entryPoint
	 */
	@Override
	public Control createContents(Composite parent) {
		// Two-column grid with no margins: the tree area takes the left column and grows, and the
		// button column sits on the right.
		Composite composite = new Composite(parent, SWT.NONE);
		
		composite.setFont(parent.getFont());
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 2;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.layout(true, true);

		createTasksTreeArea(composite);
		createButtonsArea(composite);

		return composite;
	}

	private void createTasksTreeArea(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());
		
		// Created without SWT.MULTI, so the tree allows a single selected item and
		// getSelectedTasks returns at most one task.
		tasksTree = new Tree(composite,SWT.BORDER);
		tasksTree.setHeaderVisible(true);
		tasksTree.setLinesVisible(true);
		final GridData gd = new GridData(SWT.FILL,SWT.FILL,true,true);
		gd.widthHint=200;
		gd.heightHint=200;
		tasksTree.setLayoutData(gd);
		// Double-clicking a task opens the same edit flow as the Edit button.
		tasksTree.addMouseListener(new TaskTreeMouseListener());
		
		TreeColumn clmNewColumn = new TreeColumn(tasksTree, SWT.LEFT, 0);
		clmNewColumn.setText(BuildStepsPage.TABLE_COLUMN_NAME);
		clmNewColumn.setWidth(250);

		TreeColumn tblclmnDate = new TreeColumn(tasksTree, SWT.LEFT, 1);
		tblclmnDate.setText(BuildStepsPage.TABLE_COLUMN_DATE);
		tblclmnDate.setWidth(150);

		// The checkbox goes into the tree's own one-column composite, so it sits under the tree
		// rather than in the button column.
		createDisplayCheckbox(composite);

	}
	private void createDisplayCheckbox(Composite parent) {
		displayCheckbox = new Button(parent,SWT.CHECK);
		displayCheckbox.setText("Display all");
		// Starts checked, so the first fill shows every level expanded.
		displayCheckbox.setSelection(true);
		displayCheckbox.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Applies the new state to each top-level item and, through setExpanded, to all of
				// its descendants.
				for(TreeItem item : tasksTree.getItems()) {
					setExpanded(item, displayCheckbox.getSelection());
				}
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	/**
	 * Recurses depth-first over child items, so the cost grows with the total number of items in
	 * the subtree.
	 */
	private void setExpanded(TreeItem parentItem, boolean expand) {
		parentItem.setExpanded(expand);
		for(TreeItem item : parentItem.getItems()) {
			setExpanded(item,expand);
		}
	}

	private void createButtonsArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		composite.setLayout(new GridLayout());

		// Each button gets its own GridData, because SWT layout data must not be shared between
		// controls.
		GridData griddata = new GridData(SWT.FILL, SWT.TOP, true, true);
		createAddNewTaskButton(composite, griddata);
		GridData editGridData = new GridData(SWT.FILL, SWT.TOP, true, true);
		createEditTaskButton(composite, editGridData);
		GridData delGridData = new GridData(SWT.FILL, SWT.TOP, true, true);
		createDeleteTaskButton(composite, delGridData);
		createInvalidateTaskButton(composite, new GridData(SWT.FILL,SWT.TOP,true,true));
		createExecuteTaskButton(composite, new GridData(SWT.FILL,SWT.TOP,true,true));
		createExecuteAloneTaskButton(composite, new GridData(SWT.FILL,SWT.TOP,true,true));
		createLogTaskButton(composite,new GridData(SWT.FILL,SWT.TOP,true,true));
	}

	@Override
	public void initializeContents() {
		// Cloning keeps edits off the package until performOk, so cancelling the dialog leaves the
		// stored graph unchanged.
		fBuildStepsGraph = getPackage().getBuildStepsGraph().clone();
		for (ITask task : fBuildStepsGraph.getRoots()) {
			// Only root tasks get the package set here; tasks reached through createTableItem, and
			// roots rebuilt by updateTree, do not.
			task.setPackage(getPackage());
			final TreeItem item = new TreeItem(tasksTree, SWT.NONE);
			item.setText(0, task.getName());
			item.setText(1, task.getTag().getDate());
			item.setData(task);

			createTableItem(task, item);
		}
		// Applies the checkbox's current state to the freshly built items, which are otherwise
		// collapsed.
		for(TreeItem item : tasksTree.getItems()) {
			setExpanded(item,displayCheckbox.getSelection());
		}
		
	}

	/**
	 * Adds an item for each child of cTask and recurses into it; a task listed as a child of two
	 * tasks therefore appears under both parents. For example, if C follows both A and B, it shows
	 * as A>C and as B>C.
	 */
	private void createTableItem(ITask cTask, TreeItem cItem) {
		for (ITask task : fBuildStepsGraph.getChildrenOf(cTask)) {
			final TreeItem item = new TreeItem(cItem, SWT.NONE);
			item.setText(0, task.getName());
			item.setText(1, task.getTag().getDate());
			item.setData(task);
			createTableItem(task, item);
		}
	}

	/**
	 * Returns the task behind the first selected item, or null when nothing is selected.
	 */
	private ITask getFirstSelectedTask() {
		if (tasksTree.getSelectionCount() > 0) {
			final TreeItem firstSeletedItem = tasksTree.getSelection()[0];
			final ITask task = (ITask) firstSeletedItem.getData();
			return task;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns null rather than an empty array when nothing is selected, which is why callers test
	 * for null before looping.
	 */
	private ITask[] getSelectedTasks() {
		if (tasksTree.getSelectionCount() > 0) {
			final ArrayList<ITask> listTask = new ArrayList<>();
			for(TreeItem item : tasksTree.getSelection()) {
				final ITask task = (ITask) item.getData();
				listTask.add(task);
			}
			return listTask.toArray(new ITask[0]);
		}
		else {
			return null;
		}
	}

	@Override
	public boolean performOk() {
		// An exception thrown while storing the graph is handled by SafeRunnable instead of
		// escaping, and the method returns true either way.
		SafeRunnable.run(new SafeRunnable() {
			@Override
			public void run() {
				if (fBuildStepsGraph != null) {
					getPackage().setBuildStepsGraph(fBuildStepsGraph);
				}

			}
		});

		return true;
	}

	@Override
	protected void performDefaults() {
		// Reload the tasks from the package
		tasksTree.removeAll();
		initializeContents();
	}

	@Override
	public String getTitle() {
		return PAGE_TITLE;
	}

	@Override
	public String getDescription() {
		return PAGE_DESCRIPTION;
	}

	private void createAddNewTaskButton(Composite parent, GridData griddata) {
		final Button addBtn = createButton(parent, "Add", "Add a new task", griddata);
		addBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog receives the working graph, so the tasks it offers for ordering come
				// from the unsaved copy.
				final NewTaskDialog dialog = new NewTaskDialog(getShell(), getPackage(), getPlatform(),
						fBuildStepsGraph);
				dialog.open();
				if (dialog.getReturnCode() == Dialog.OK) {
					final ITask newTask = dialog.getNewTask();
					if (newTask != null) {
						// The task has to be in the graph before setTaskDependencies links it to
						// other tasks by id.
						fBuildStepsGraph.addTask(newTask);
						final ArrayList<ITask> beforeTasks = dialog.getBeforeTasks();
						final ArrayList<ITask> afterTasks = dialog.getAfterTasks();
						final ArrayList<ITask> depTasks = dialog.getDependenciesTasks();
						setTaskDependencies(newTask, fBuildStepsGraph, beforeTasks, afterTasks, depTasks);
						updateTree();
					}
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	private void createEditTaskButton(Composite parent, GridData griddata) {
		final Button editBtn = createButton(parent, "Edit", "Edit selected task", griddata);
		editBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final ITask selectedTask = getFirstSelectedTask();
				if(selectedTask != null) {
					final EditTaskDialog dialog = new EditTaskDialog(getShell(),getPackage(), getPlatform(), fBuildStepsGraph , selectedTask);
					dialog.open();
					if (dialog.getReturnCode() == Dialog.OK) {
						// The edited task is removed and added back, then linked again from the
						// dialog's three lists. The double-click handler in TaskTreeMouseListener
						// follows the same sequence.
						fBuildStepsGraph.removeTask(selectedTask);
						fBuildStepsGraph.addTask(selectedTask);
						final ArrayList<ITask> beforeTasks = dialog.getBeforeTasks();
						final ArrayList<ITask> afterTasks = dialog.getAfterTasks();
						final ArrayList<ITask> depTasks = dialog.getDependenciesTasks();
						setTaskDependencies(selectedTask, fBuildStepsGraph, beforeTasks, afterTasks, depTasks);
						updateTree();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	private void createDeleteTaskButton(Composite parent, GridData griddata) {
		final Button delBtn = createButton(parent, "Delete", "Delete selected task", griddata);
		delBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectedTasks is called again for the loop, so each call reads the current
				// selection afresh.
				if(getSelectedTasks() != null) {
					for(ITask taskToDelete : getSelectedTasks()) {
						fBuildStepsGraph.removeTask(taskToDelete);
					}
				}
				// Runs whether or not anything was deleted, so the tree always reflects the graph
				// after a click.
				updateTree();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	private void createInvalidateTaskButton(Composite parent, GridData griddata) {
		final Button invalidBtn = createButton(parent, "Invalidate", "Invalidate selected task", griddata);
		invalidBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				if(getSelectedTasks() != null) {
					for(ITask taskToInvalidate : getSelectedTasks()) {
						// Invalidation goes through BuildStepsManager with the working graph, and
						// updateTree afterwards redraws names and dates from that graph.
						BuildStepsManager.getDefault().invalidateTask(taskToInvalidate, fBuildStepsGraph, getPackage(), getPlatform());

					}
				}
				updateTree();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void createExecuteTaskButton(Composite parent, GridData griddata) {
		final Button execBtn = createButton(parent, "Execute", "", griddata);
		execBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final ITask taskToExecute = getFirstSelectedTask();

				// Runs with the page's unsaved working graph rather than the package's stored one,
				// passing false and the page's shell.
				BuildStepsManager.getDefault().executeTask(taskToExecute,fBuildStepsGraph , getPackage(), getPlatform(), false, getShell());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	private void createExecuteAloneTaskButton(Composite parent, GridData griddata) {
		final Button execBtn = createButton(parent, "Execute Alone", "", griddata);
		execBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final ITask taskToExecute = getFirstSelectedTask();

				// Unlike Execute, no graph is passed here, and the flag is true.
				BuildStepsManager.getDefault().executeTaskAlone(taskToExecute, getPackage(), getPlatform(), true);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	private void createLogTaskButton(Composite parent, GridData griddata) {
		final Button logBtn = createButton(parent, "Display log", "", griddata);
		logBtn.addSelectionListener(new DisplayLogListener());
	}
	
	/**
	 * Same rebuild as initializeContents but keeps the current working graph and clears old items
	 * first.
	 */
	public void updateTree() {
		tasksTree.removeAll();
		for (ITask task : fBuildStepsGraph.getRoots()) {
			final TreeItem item = new TreeItem(tasksTree, SWT.NONE);
			item.setText(0, task.getName());
			item.setText(1, task.getTag().getDate());
			item.setData(task);
			createTableItem(task, item);
		}
		for(TreeItem item : tasksTree.getItems()) {
			setExpanded(item,displayCheckbox.getSelection());
		}
	}
	
	private class DisplayLogListener implements SelectionListener {
		public DisplayLogListener() {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Only the first selected task's log is shown; with no selection the click does
			// nothing.
			final ITask task = getFirstSelectedTask();
			if(task != null) {
				final LogDialog dialog = new LogDialog(getShell(),task);
				dialog.open();
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}
	public class TaskTreeMouseListener implements MouseListener {
		

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			// Mirrors the Edit button: open EditTaskDialog on the first selected task, then on OK
			// re-add the task, relink it and rebuild the tree.
			final ITask selectedTask = getFirstSelectedTask();
			if(selectedTask != null) {
				final EditTaskDialog dialog = new EditTaskDialog(getShell(),getPackage(), getPlatform(), fBuildStepsGraph , selectedTask);
				dialog.open();
				if (dialog.getReturnCode() == Dialog.OK) {
					fBuildStepsGraph.removeTask(selectedTask);
					fBuildStepsGraph.addTask(selectedTask);
					final ArrayList<ITask> beforeTasks = dialog.getBeforeTasks();
					final ArrayList<ITask> afterTasks = dialog.getAfterTasks();
					final ArrayList<ITask> depTasks = dialog.getDependenciesTasks();
					setTaskDependencies(selectedTask, fBuildStepsGraph, beforeTasks, afterTasks, depTasks);
					updateTree();
				}
			}
			
		}

		@Override
		public void mouseDown(MouseEvent e) {
		}

		@Override
		public void mouseUp(MouseEvent e) {
		}
	}
	
	/**
	 * Links task according to the dialog's lists, in three passes: tasks it must come before,
	 * tasks it must come after, then plain dependencies. A null list is skipped, but null entries
	 * are skipped only in depTasks. A cycle on one link shows an error dialog and the loop goes on
	 * with the next entry, so the links already added stay in place.
	 */
	private void setTaskDependencies(ITask task, IBuildStepsGraph graph ,ArrayList<ITask> beforeTasks, ArrayList<ITask> afterTasks, ArrayList<ITask> depTasks) {
		if(beforeTasks != null) {
			for(ITask beforeTask : beforeTasks) {
				try {
					// When addTaskBefore returns -1, the link falls back to a weak edge from task
					// to beforeTask.
					int res = graph.addTaskBefore(task, beforeTask);
					if(res == -1) {
						graph.addWeakEdge(task.getId(), beforeTask.getId());
					}
				} catch (DirectedAcyclicGraph.CycleFoundException e) {
					e.printStackTrace();
					PlatformPlugin.errorDialog("Cycle detected while creating graph edge",
							"Cycle detected: \nCannot create hierarchy link between "+beforeTask.getName()+"["+beforeTask.getId()+"] and "+task.getName()+"["+task.getId()+"]", null, e);
				}
			}
		}
		if(afterTasks != null) {
			for(ITask afterTask : afterTasks) {
				try {
					int res = graph.addTaskAfter(task, afterTask);
					if(res == -1) {
						// The weak edge here runs from afterTask to task, the reverse direction of
						// the fallback in the before pass.
						graph.addWeakEdge(afterTask.getId(), task.getId());
					}
				} catch (DirectedAcyclicGraph.CycleFoundException e) {
					PlatformPlugin.errorDialog("Cycle detected while creating graph edge",
							"Cycle detected: \nCannot create hierarchy link between "+task.getName()+"["+task.getId()+"] and "+afterTask.getName()+"["+afterTask.getId()+"]", null, e);
					e.printStackTrace();
				}
			}
		}
		if(depTasks != null) {
			for(ITask depTask : depTasks) {
				if(depTask != null) {
					// Dependencies are always added as weak edges from task to the dependency; no
					// cycle is caught here.
					graph.addWeakEdge(task.getId(), depTask.getId());	
				}
			}
		}
			
	}
}
