/*
 * Dialog that lists the tasks of a build steps graph in a two-column table, in the order given by
 * getOrderedListTasks, for the user to pick one. Each table row carries its task as data. OK, or a
 * double-click on a row, copies the selected row's task into fTask, which getValue returns once
 * the dialog is closed.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps;

import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.ITask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Dialog to pick one task of a build steps graph.
 */
public class SelectTaskDialog extends SelectionDialog {

	/**
	 * Set as the dialog title in the constructor.
	 */
	private static final String PAGE_TITLE = "Select a task"; //$NON-NLS-1$

	/** The graph holding the tasks to choose from */
	private IBuildStepsGraph fBuildStepsGraph;

	private Table taskTable;

	/** The selected task */
	private ITask fTask;

	/**
	 * Constructor
	 * @param parentShell the parent shell
	 * @param buildStepsGraph the graph holding the tasks to choose from
	 */
	public SelectTaskDialog(Shell parentShell, IBuildStepsGraph buildStepsGraph) {
		super(parentShell);
		fBuildStepsGraph = buildStepsGraph;
		setTitle(PAGE_TITLE);
		setHelpAvailable(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		// SWT.SINGLE allows at most one selected row, so okPressed reads only the first entry of
		// the selection.
		taskTable = new Table(dialogArea, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		taskTable.setHeaderVisible(true);
		taskTable.setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 300;
		gd.widthHint = 400;
		taskTable.setLayoutData(gd);
		taskTable.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}

			// Runs on a double-click or Enter on a row, which selects the row and closes the
			// dialog in one step.
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Double-click picks the task
				okPressed();
			}
		});

		TableColumn nameColumn = new TableColumn(taskTable, SWT.NONE);
		nameColumn.setText("Name");
		nameColumn.setWidth(150);
		TableColumn descColumn = new TableColumn(taskTable, SWT.NONE);
		descColumn.setText("Description");
		descColumn.setWidth(250);

		for (ITask task : fBuildStepsGraph.getOrderedListTasks()) {
			TableItem item = new TableItem(taskTable, SWT.NONE);
			item.setText(0, task.getName());
			// SWT's setText rejects null, so a task without a description leaves its second column
			// empty.
			if (task.getDescription() != null)
				item.setText(1, task.getDescription());
			// Links the row to its task so that okPressed can recover the task without matching
			// names.
			item.setData(task);
		}

		return dialogArea;
	}

	@Override
	protected void okPressed() {
		// With no row selected, fTask stays null but the dialog still closes with OK. Callers must
		// therefore check getValue, as TaskListControl does.
		if (taskTable.getSelectionCount() > 0)
			fTask = (ITask) taskTable.getSelection()[0].getData();
		super.okPressed();
	}

	/**
	 * @return the selected task, null if none was selected
	 */
	public ITask getValue() {
		return fTask;
	}
}
