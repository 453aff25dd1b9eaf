package fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps;

import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.ITask;

import java.util.ArrayList;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Titled list of tasks of a build steps graph, with buttons to add (picked from the graph) and remove tasks.
 */
public class TaskListControl extends Composite {

	/** The graph the tasks are picked from */
	private IBuildStepsGraph fBuildStepsGraph;

	private Table taskTable;

	/**
	 * Constructor
	 * @param parent the parent composite
	 * @param title the title of the list
	 * @param buildStepsGraph the graph the tasks are picked from
	 */
	public TaskListControl(Composite parent, String title, IBuildStepsGraph buildStepsGraph) {
		super(parent, SWT.NONE);
		fBuildStepsGraph = buildStepsGraph;
		setLayout(new FillLayout());
		setLayoutData(new GridData(GridData.FILL_BOTH));

		Group group = new Group(this, SWT.NONE);
		group.setText(title);
		group.setLayout(new GridLayout(2, false));

		taskTable = new Table(group, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		taskTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite btnContent = new Composite(group, SWT.NONE);
		btnContent.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		btnContent.setLayout(new GridLayout(1, true));

		Button addButton = new Button(btnContent, SWT.PUSH);
		addButton.setText("Add");
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SelectTaskDialog dialog = new SelectTaskDialog(getShell(), fBuildStepsGraph);
				if (dialog.open() == Window.OK && dialog.getValue() != null)
					addTask(dialog.getValue());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button removeButton = new Button(btnContent, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				taskTable.remove(taskTable.getSelectionIndices());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Adds a task to the list, unless it is already there.
	 * @param task the task
	 */
	public void addTask(ITask task) {
		if (getTasks().contains(task))
			return;
		TableItem item = new TableItem(taskTable, SWT.NONE);
		item.setText(task.getName());
		item.setData(task);
	}

	/**
	 * @return the tasks of the list
	 */
	public ArrayList<ITask> getTasks() {
		ArrayList<ITask> tasks = new ArrayList<ITask>();
		for (TableItem item : taskTable.getItems())
			tasks.add((ITask) item.getData());
		return tasks;
	}
}
