/*
 * A modal dialog that edits one build-step task: its name, description, two run flags, shell
 * script with prepend and append extra scripts, fakeroot mode, ordering against other tasks,
 * dependency tasks and variables. create() builds the widgets and then calls init(), which fills
 * them from the task and the build-steps graph and copies the task's settings into two
 * case-insensitive working maps. Variable and flag edits change only those maps, and
 * updateDynamicWidget() redraws the variable table from them. Script files are created, copied or
 * deleted in the workspace as soon as their buttons are pressed, while the text fields, shell
 * options and settings reach the task only in okPressed(), which also records the ordering and
 * dependency lists read through the getters.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.IShellTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.EditVarDialog;
import fr.ac6.platform.ui.dialogs.NewVarDialog;
import fr.ac6.utils.swt.SortTableItemListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Callers open the dialog and, after OK, read the results through getTask and the list getters;
 * the three list getters return null until okPressed has run, because only okPressed assigns those
 * fields.
 */
public class EditTaskDialog extends TitleAreaDialog implements ITaskDialog {

	private static final String PAGE_TITLE = "Edit task";
	private static final String PAGE_DESCRIPTION = "Edit the new task information";

	/**
	 * Used to decide whether a script is local to the package and to find or create the package's
	 * local script files.
	 */
	private PlatformProject fPlatform;
	/**
	 * Graph of the task's own package: init reads the task's children and parents from it, and
	 * both ordering lists are built on it.
	 */
	private IBuildStepsGraph fBuildStepsGraph;

	// Tasks
	private ITask fTask;
	/**
	 * Filled only in okPressed from the ordering tab.
	 */
	private ArrayList<ITask> beforeTasks;
	private ArrayList<ITask> afterTasks;
	/**
	 * One entry per dependency table row, taken from the task stored in that row's data.
	 */
	private ArrayList<ITask> dependenciesTasks;

	// Env vars
	private Map<String, ISetting> fInternalSettings; // internal
	/**
	 * Working copy of the task's user settings, created in init as a case-insensitive TreeMap; it
	 * is merged into the task's setting store only on OK.
	 */
	private Map<String, ISetting> fUserSettings; // user settings
	/**
	 * Names deleted in the Variables tab; okPressed removes them from the task's store before
	 * merging fUserSettings, so a name deleted and then added again survives because putAll brings
	 * it back.
	 */
	private ArrayList<String> toRemoveList;

	// General tab
	private Text nameText;
	private Text descriptionText;
	/**
	 * Both check boxes mirror the "always_run" and "sequential_build" user settings: a click
	 * writes the map, and updateDynamicWidget sets them back from the map.
	 */
	private Button alwaysRunCheck;
	private Button sequentialCheck;

	// Task Script tab
	private Text scriptText;
	private Button editScriptButton;
	private Button deleteScriptButton;
	private Text scriptPrependText;
	private Button editScriptPrependButton;
	private Button removeScriptPrependButton;
	private Text scriptAppendText;
	private Button editScriptAppendButton;
	private Button removeScriptAppendButton;
	/**
	 * Index 0 to 3 of the combo stands for the modes null, "r", "w" and "temporary"; init and
	 * okPressed both rely on this order.
	 */
	private Button underFakerootCheck;
	private Combo fakerootModeCombo;

	// Tab folder
	private TabFolder mainFolder;
	private TaskListControl tasksBeforeTab;
	private TaskListControl tasksAfterTab;
	private Table dependencyTab;
	private Table envVarTable;

	// Others
	private Combo beforePackageCombo;
	private Combo beforeTaskCombo;
	/**
	 * Holds the Variables tab's Edit and Delete buttons, which mouseDown enables only while a user
	 * setting is selected.
	 */
	private Set<Control> controlSet = new HashSet<>();

	/**
	 * The task gets the platform right away, so that call takes effect even if the dialog is later
	 * cancelled.
	 */
	public EditTaskDialog(Shell parentShell, IPlatformPackage pkg, PlatformProject platform,
			IBuildStepsGraph buildStepsGraph, ITask task) {
		super(parentShell);
		// RESIZE lets the user enlarge the shell so the tab folder can grow with it.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.fPlatform = platform;
		this.fBuildStepsGraph = buildStepsGraph;
		this.fTask = task;
		this.fTask.setPlatform(fPlatform);

		// Disable help
		setHelpAvailable(false);
		setDialogHelpAvailable(false);
	}

	/**
	 * Widgets are only created here and stay empty; init fills them once create has finished.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(dialogArea, SWT.NONE);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three columns; both the general group and the tab folder span all of them.
		content.setLayout(new GridLayout(3, false));

		createGeneralArea(content);
		createTabFolderArea(content);
		return dialogArea;
	}

	/**
	 * Name and description fields each take the two columns after their label; the check boxes
	 * take the whole row.
	 */
	private void createGeneralArea(Composite parent) {
		final Group generalGrp = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		generalGrp.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		generalGrp.setLayoutData(gd);

		// Task Name
		Label nameLabel = new Label(generalGrp, SWT.NONE);
		nameLabel.setText("Name:");
		nameText = new Text(generalGrp, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		// Task Description
		Label descriptionLabel = new Label(generalGrp, SWT.NONE);
		descriptionLabel.setText("Description:");
		descriptionText = new Text(generalGrp, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		// Always run
		alwaysRunCheck = new Button(generalGrp, SWT.CHECK);
		alwaysRunCheck.setText("Always run (force even if done before)");
		alwaysRunCheck.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		alwaysRunCheck.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The flag is stored as the string "true" or "false", so it also appears as a user
				// row in the Variables tab and is saved on OK like any other variable;
				// fUserSettings exists by the time a click can happen because init runs inside
				// create.
				fUserSettings.put("always_run",
						new Setting("always_run", alwaysRunCheck.getSelection() ? "true" : "false"));
				updateDynamicWidget();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Disable parallel build
		sequentialCheck = new Button(generalGrp, SWT.CHECK);
		sequentialCheck.setText("Disable parallel build");
		sequentialCheck.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		sequentialCheck.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same handling as the always-run box, under the "sequential_build" key.
				fUserSettings.put("sequential_build",
						new Setting("sequential_build", sequentialCheck.getSelection() ? "true" : "false"));
				updateDynamicWidget();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Four tabs in fixed order: scripts, ordering, dependency and variables.
	 */
	private void createTabFolderArea(Composite parent) {
		mainFolder = new TabFolder(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		mainFolder.setLayoutData(gd);

		createTaskScripsTab(mainFolder);
		createTaskOrderingTab(mainFolder);
		createDependencyTab(mainFolder);
		createVarsTab(mainFolder);

		// Layout folder
		mainFolder.layout();
		mainFolder.getParent().layout();
		mainFolder.getParent().getParent().layout();
	}

	/**
	 * Four columns per row: label, file name text, Edit button and Remove button.
	 */
	private void createTaskScripsTab(TabFolder parentFolder) {
		TabItem tab = new TabItem(parentFolder, SWT.NONE);
		tab.setText("Task scripts");

		Group group = new Group(parentFolder, SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout(4, false);
		group.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.grabExcessVerticalSpace = true;
		group.setLayoutData(gd);

		Label label = new Label(group, SWT.NONE);
		label.setText("Script:");
		scriptText = new Text(group, SWT.BORDER);
		scriptText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		editScriptButton = new Button(group, SWT.PUSH);
		editScriptButton.setText("Edit");
		GridData griddata = new GridData();
		// A width hint of 60 pixels, given to all three Edit buttons so they line up.
		griddata.widthHint = 60;
		editScriptButton.setLayoutData(griddata);
		deleteScriptButton = new Button(group, SWT.PUSH);
		deleteScriptButton.setText("Remove");
		// The edit listener gets the Remove button so it can enable it after copying a script into
		// the package.
		editScriptButton.addSelectionListener(new EditScriptSelectionListener(deleteScriptButton));
		deleteScriptButton.addSelectionListener(new DeleteScriptSelectionListener(deleteScriptButton));
		label = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 4, 1));

		label = new Label(group, SWT.NONE);
		label.setText("Prepend:");
		scriptPrependText = new Text(group, SWT.BORDER);
		// Display only: init and the edit listener put the extra script's file name here.
		scriptPrependText.setEnabled(false);
		scriptPrependText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		editScriptPrependButton = new Button(group, SWT.PUSH);
		editScriptPrependButton.setText("Edit");
		editScriptPrependButton.setLayoutData(griddata);
		removeScriptPrependButton = new Button(group, SWT.PUSH);
		removeScriptPrependButton.setText("Remove");
		// The "prepend" or "append" string selects which extra script file the listener resolves.
		editScriptPrependButton.addSelectionListener(new EditExtraScriptSelectionListener("prepend", scriptPrependText,
				editScriptPrependButton, removeScriptPrependButton));
		removeScriptPrependButton.addSelectionListener(new RemoveExtraSelectionListener(
				"prepend", scriptPrependText, editScriptPrependButton, removeScriptPrependButton));

		label = new Label(group, SWT.NONE);
		label.setText("Append:");
		scriptAppendText = new Text(group, SWT.BORDER);
		scriptAppendText.setEnabled(false);
		scriptAppendText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		editScriptAppendButton = new Button(group, SWT.PUSH);
		editScriptAppendButton.setText("Edit");
		editScriptAppendButton.setLayoutData(griddata);
		removeScriptAppendButton = new Button(group, SWT.PUSH);
		removeScriptAppendButton.setText("Remove");
		editScriptAppendButton.addSelectionListener(new EditExtraScriptSelectionListener("append", scriptAppendText,
				editScriptAppendButton, removeScriptAppendButton));
		removeScriptAppendButton.addSelectionListener(new RemoveExtraSelectionListener(
				"append", scriptAppendText, editScriptAppendButton, removeScriptAppendButton));

		// Under fakeroot
		underFakerootCheck = new Button(group, SWT.CHECK);
		underFakerootCheck.setText("Under fakeroot");
		underFakerootCheck.setToolTipText("This task will be executed under fakeroot");
		underFakerootCheck.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1));
		underFakerootCheck.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// The combo is looked up when the click happens, so it can be created after this
				// listener.
				fakerootModeCombo.setEnabled(underFakerootCheck.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Fakeroot mode
		fakerootModeCombo = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		fakerootModeCombo.setToolTipText("Fakeroot environment file mode");
		fakerootModeCombo.add("Update the fakeroot overlay (default)", 0);
		fakerootModeCombo.add("Read fakeroot overlay only", 1);
		fakerootModeCombo.add("Write fakeroot overlay only", 2);
		fakerootModeCombo.add("Temporary mode (no overlay created)", 3);
		fakerootModeCombo.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));

		tab.setControl(group);
	}

	/**
	 * Two task lists stacked vertically; init fills "Previous tasks" with the graph children of
	 * the task and "Following tasks" with its parents.
	 */
	private void createTaskOrderingTab(TabFolder parentFolder) {

		TabItem tab = new TabItem(parentFolder, SWT.NONE);
		tab.setText("Ordering");

		Composite composite = new Composite(parentFolder, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd);

		tasksBeforeTab = new TaskListControl(composite, "Previous tasks", fBuildStepsGraph);
		tasksAfterTab = new TaskListControl(composite, "Following tasks", fBuildStepsGraph);

		tab.setControl(composite);
	}

	/**
	 * Two columns, package and required task. Each package is found through the table's data keyed
	 * by the package name in column 0, and the chosen task is kept in the row's own data for
	 * getTabDependenciesTasks.
	 */
	private void createDependencyTab(TabFolder parentFolder) {
		TabItem tab = new TabItem(parentFolder, SWT.NONE);
		tab.setText("Dependency");

		Composite composite = new Composite(parentFolder, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd);

		dependencyTab = new Table(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		dependencyTab.setHeaderVisible(true);
		dependencyTab.setLinesVisible(true);
		dependencyTab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		dependencyTab.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
			}

			@Override
			public void mouseDown(MouseEvent event) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
				TableItem item = getDependencySelection();
				if (item == null)
					return;
				// The package is read back from table data stored under its name, and its own
				// build-steps graph supplies the tasks offered.
				IPlatformPackage depPkg = (IPlatformPackage) dependencyTab.getData(item.getText(0));
				SelectTaskDialog dialog = new SelectTaskDialog(getShell(), depPkg.getBuildStepsGraph());
				if (dialog.open() == Window.OK) {
					ITask task = dialog.getValue();
					// A null choice leaves the row as it was.
					if (task != null) {
						item.setText(1, task.getName());
						item.setData(task);
					}
				}
			}
		});

		// Columns
		TableColumn nameColumn = new TableColumn(dependencyTab, SWT.LEFT, 0);
		nameColumn.setText("Package");
		nameColumn.setWidth(100);
		TableColumn taskColumn = new TableColumn(dependencyTab, SWT.LEFT, 1);
		taskColumn.setText("Task required");
		taskColumn.setWidth(150);
		dependencyTab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Buttons
		Composite btnContent = new Composite(composite, SWT.NONE);
		btnContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnContent.setLayout(new GridLayout(2, true));
		Button defaultButton = new Button(btnContent, SWT.PUSH);
		defaultButton.setText("Set Default");
		defaultButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button editButton = new Button(btnContent, SWT.PUSH);
		editButton.setText("Edit");
		editButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Does the same as a double click on a row.
		editButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {

				TableItem item = getDependencySelection();
				if (item == null)
					return;
				IPlatformPackage depPkg = (IPlatformPackage) dependencyTab.getData(item.getText(0));
				SelectTaskDialog dialog = new SelectTaskDialog(getShell(), depPkg.getBuildStepsGraph());
				if (dialog.open() == Window.OK) {
					ITask task = dialog.getValue();
					if (task != null) {
						item.setText(1, task.getName());
						item.setData(task);
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {}
		});

		tab.setControl(composite);

	}

	/**
	 * Variable table on the left, Add, Edit and Delete buttons on the right.
	 */
	private void createVarsTab(TabFolder parentFolder) {

		TabItem tab = new TabItem(parentFolder, SWT.NONE);
		tab.setText("Variables");

		Composite composite = new Composite(parentFolder, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd);

		createPackagesTableArea(composite);
		createButtonsArea(composite);

		tab.setControl(composite);
	}

	private void createPackagesTableArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());

		// Create table
		envVarTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		envVarTable.setHeaderVisible(true);
		envVarTable.setLinesVisible(true);
		envVarTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		envVarTable.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
			}

			@Override
			public void mouseDown(MouseEvent event) {

				// Each row keeps its setting under a data key equal to its name in column 0, as
				// written by updateDynamicWidget.
				TableItem selectedItem = getSelection();
				ISetting setting = null;
				if (selectedItem != null && selectedItem.getData(selectedItem.getText(0)) instanceof ISetting) {
					setting = (ISetting) selectedItem.getData(selectedItem.getText(0));
				}
				// Only a user setting with a name enables Edit and Delete; an empty click or an
				// internal row disables both.
				if (setting != null && setting.getName() != null && setting.isUser()) {
					for (Control c : controlSet) {
						c.setEnabled(true);
					}
				} else {
					for (Control c : controlSet) {
						c.setEnabled(false);
					}
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
				// User settings open an editable dialog whose result goes into fUserSettings;
				// other settings open the dialog with false as its fourth argument and its result
				// is not used.
				TableItem[] selectedItems = ((Table) event.widget).getSelection();
				if (selectedItems != null && selectedItems.length > 0) {
					TableItem selectedItem = selectedItems[0];
					ISetting setting = (ISetting) selectedItem.getData(selectedItem.getText(0));
					if (setting != null && setting.isUser()) {
						EditVarDialog dialog = new EditVarDialog(getShell(), setting.getName(), setting.getValue());
						dialog.open();
						if (dialog.getReturnCode() == Window.OK) {
							Entry<String, String> entry = dialog.getValue();
							fUserSettings.put(entry.getKey(), new Setting(entry.getKey(), entry.getValue()));
							updateDynamicWidget();
						}
					} else {
						EditVarDialog dialog = new EditVarDialog(getShell(), setting.getName(), setting.getValue(),
								false);
						dialog.open();
					}
				}
			}
		});

		// Create Columns
		TableColumn nameColumn = new TableColumn(envVarTable, SWT.LEFT, 0);
		nameColumn.setText("Name");
		nameColumn.setWidth(100);
		nameColumn.addSelectionListener(new SortTableItemListener());
		TableColumn valueColumn = new TableColumn(envVarTable, SWT.LEFT, 1);
		valueColumn.setText("Value");
		valueColumn.setWidth(200);
		valueColumn.addSelectionListener(new SortTableItemListener());
		TableColumn originColumn = new TableColumn(envVarTable, SWT.LEFT, 2);
		originColumn.setText("Origin");
		originColumn.setWidth(50);
		originColumn.addSelectionListener(new SortTableItemListener());
	}

	/**
	 * First selected row of the variable table, or null when nothing is selected.
	 */
	private TableItem getSelection() {
		if (envVarTable.getSelectionCount() > 0) {
			return envVarTable.getSelection()[0];
		}
		return null;
	}

	/**
	 * Only the Edit and Delete buttons join controlSet; Add stays enabled at all times.
	 */
	private void createButtonsArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		composite.setLayout(new GridLayout());

		// Create buttons and add listeners
		createAddDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createEditDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createDeleteDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
	}

	private void createAddDepButton(Composite parent, GridData griddata) {
		Button addEnvBtn = new Button(parent, SWT.PUSH);
		addEnvBtn.setText("Add");
		addEnvBtn.setLayoutData(griddata);
		addEnvBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog gets a copy of the user settings, so changes made to that map do not
				// reach fUserSettings.
				Map<String, ISetting> wholeSettings = new HashMap<>();
				wholeSettings.putAll(fUserSettings);
				NewVarDialog dialog = new NewVarDialog(getShell(), wholeSettings);
				dialog.open();
				if (dialog.getReturnCode() == Window.OK) {
					Entry<String, String> entry = dialog.getValue();
					// An existing name is replaced; with the case-insensitive map, adding "path"
					// after "PATH" overwrites the same entry.
					fUserSettings.put(entry.getKey(), new Setting(entry.getKey(), entry.getValue()));
					updateDynamicWidget();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void createEditDepButton(Composite parent, GridData griddata) {
		Button editEnvBtn = new Button(parent, SWT.PUSH);
		editEnvBtn.setText("Edit");
		editEnvBtn.setLayoutData(griddata);
		editEnvBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem selectedItem = getSelection();
				if (selectedItem != null) {
					// The result always goes into fUserSettings, even when the selected row is
					// internal; mouseDown normally keeps this button disabled for such rows.
					ISetting setting = (ISetting) selectedItem.getData(selectedItem.getText(0));
					if (setting != null) {
						EditVarDialog dialog = new EditVarDialog(getShell(), setting.getName(), setting.getValue());
						dialog.open();
						if (dialog.getReturnCode() == Window.OK) {
							Entry<String, String> entry = dialog.getValue();
							fUserSettings.put(entry.getKey(), new Setting(entry.getKey(), entry.getValue()));
							updateDynamicWidget();
						}
					}
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		controlSet.add(editEnvBtn);
	}

	private void createDeleteDepButton(Composite parent, GridData griddata) {
		Button delEnvBtn = new Button(parent, SWT.PUSH);
		delEnvBtn.setText("Delete");
		delEnvBtn.setLayoutData(griddata);
		delEnvBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem selectedItem = getSelection();
				if (selectedItem == null)
					return;
				ISetting setting = (ISetting) selectedItem.getData(selectedItem.getText(0));
				// Only user settings can be deleted, and only after confirmation.
				if (setting.isUser()) {
					boolean toDel = MessageDialog.open(MessageDialog.CONFIRM, getShell(), "Warning",
							"Confirm delete " + setting.getName(), 0);
					if (toDel) {
						// The name is recorded because the task's own store still holds it and
						// okPressed must remove it there too.
						toRemoveList.add(selectedItem.getText(0));
						fUserSettings.remove(selectedItem.getText(0));
						updateDynamicWidget();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		controlSet.add(delEnvBtn);
	}

	/**
	 * Rebuilds the variable table from the two working maps, internal rows first and then user
	 * rows, each in case-insensitive name order. Returns early before the table exists or after it
	 * is disposed.
	 */
	public void updateDynamicWidget() {
		if (envVarTable == null || envVarTable.isDisposed())
			return;

		envVarTable.removeAll();
		for (String key : fInternalSettings.keySet()) {
			TableItem item = new TableItem(envVarTable, SWT.NONE);
			item.setText(0, fInternalSettings.get(key).getName());
			item.setText(1, fInternalSettings.get(key).getValue());
			item.setText(2, getOrigin(fInternalSettings.get(key)));
			// Keying the data by the setting name is what lets the listeners get the setting back
			// with getData(getText(0)).
			item.setData(fInternalSettings.get(key).getName(), fInternalSettings.get(key));
		}
		for (String key : fUserSettings.keySet()) {
			TableItem item = new TableItem(envVarTable, SWT.NONE);
			item.setText(0, fUserSettings.get(key).getName());
			item.setText(1, fUserSettings.get(key).getValue());
			item.setText(2, getOrigin(fUserSettings.get(key)));
			item.setData(fUserSettings.get(key).getName(), fUserSettings.get(key));
			// Only these two keys drive the check boxes; if a key is absent its box keeps its
			// current state. setSelection sends no selection event, so this does not loop back
			// into the box listeners.
			if (key.equals("sequential_build")) {
				sequentialCheck.setSelection(fUserSettings.get(key).getValue().equals("true"));
			} else if (key.equals("always_run")) {
				alwaysRunCheck.setSelection(fUserSettings.get(key).getValue().equals("true"));
			}

		}
	}

	/**
	 * Returns null only when no row is selected by count or by index; otherwise the first selected
	 * row.
	 */
	private TableItem getDependencySelection() {
		if (dependencyTab.getSelectionCount() <= 0 && dependencyTab.getSelectionIndex() == -1)
			return null;
		return dependencyTab.getSelection()[0];
	}

	@Override
	public void create() {
		// super.create builds the dialog area, so init can use every widget.
		super.create();
		super.getShell().setText(PAGE_TITLE);
		setTitle(PAGE_TITLE);
		setMessage(PAGE_DESCRIPTION, IMessageProvider.INFORMATION);

		init();
	}

	/**
	 * Fills every tab from the task; the working maps are created here, so updateDynamicWidget and
	 * the variable buttons depend on this running first.
	 */
	protected void init() {
		if (fTask.getName() != null) {
			this.nameText.setText(fTask.getName());
		}
		if (fTask.getDescription() != null) {
			this.descriptionText.setText(fTask.getDescription());
		}
		if (fTask instanceof IShellTask) {
			IShellTask shTask = (IShellTask) fTask;
			if (shTask.getScriptName() != null) {
				scriptText.setText(shTask.getScriptName());
				// The tooltip shows the resolved script path; when the name cannot be resolved to
				// a file a warning replaces the dialog message.
				scriptText.setToolTipText(shTask.getScript() != null ? shTask.getScript().getAbsolutePath() : "");
				if (shTask.getScript() == null) {
					setMessage("Script " + scriptText.getText() + " is not found", IMessageProvider.WARNING);
				}
				// Remove is offered only for a script local to the task's package.
				deleteScriptButton.setEnabled(fPlatform.isLocalScript(shTask.getScriptName(), shTask.getPackage()));

				if (!scriptText.getText().isEmpty()) {
					IFile prependFile = shTask.findScriptPrependIFile();
					IFile appendFile = shTask.findScriptAppendIFile();
					// An existing extra script shows its name and keeps Edit; a missing one turns
					// the button into New and disables Remove.
					if (prependFile != null && prependFile.exists()) {
						scriptPrependText.setText(prependFile.getName());
						scriptPrependText.setToolTipText(prependFile.getLocation().toOSString());
						editScriptPrependButton.setText("Edit");
					} else {
						editScriptPrependButton.setText("New");
						removeScriptPrependButton.setEnabled(false);
					}
					if (appendFile != null && appendFile.exists()) {
						scriptAppendText.setText(appendFile.getName());
						scriptAppendText.setToolTipText(appendFile.getLocation().toOSString());
						editScriptAppendButton.setText("Edit");
					} else {
						editScriptAppendButton.setText("New");
						removeScriptAppendButton.setEnabled(false);
					}
				}
			}
			if (shTask.isFakeroot()) {
				underFakerootCheck.setSelection(true);
				fakerootModeCombo.setEnabled(underFakerootCheck.getSelection());
				if (shTask.getFakerootMode() != null) {
					// Maps the stored mode back to the combo index; null or any unknown mode
					// selects the default, index 0.
					if (shTask.getFakerootMode().equals("r")) {
						fakerootModeCombo.select(1);
					} else if (shTask.getFakerootMode().equals("w")) {
						fakerootModeCombo.select(2);
					} else if (shTask.getFakerootMode().equals("temporary")) {
						fakerootModeCombo.select(3);
					} else {
						fakerootModeCombo.select(0);
					}
				} else {
					// default
					fakerootModeCombo.select(0);
				}
			}
		} else {
			// Tasks that are not shell tasks have no script, so all script widgets are disabled.
			scriptText.setEnabled(false);
			editScriptButton.setEnabled(false);
			scriptPrependText.setEnabled(false);
			editScriptPrependButton.setEnabled(false);
			removeScriptPrependButton.setEnabled(false);
			scriptAppendText.setEnabled(false);
			editScriptAppendButton.setEnabled(false);
			removeScriptAppendButton.setEnabled(false);
			underFakerootCheck.setEnabled(false);
		}

		// Init other tabs
		for (ITask taskBefore : fBuildStepsGraph.getChildrenOf(fTask)) {
			tasksBeforeTab.addTask(taskBefore);
		}
		for (ITask taskAfter : fBuildStepsGraph.getParentsOf(fTask)) {
			tasksAfterTab.addTask(taskAfter);
		}
		// Case-insensitive maps make names differing only by case a single entry; they are
		// separate maps, so adding or removing entries does not change the task's stores before
		// OK.
		fInternalSettings = new TreeMap<String, ISetting>(String.CASE_INSENSITIVE_ORDER);
		fInternalSettings.putAll(fTask.getDynamicSettingStore().getMapInternalSettings());
		fUserSettings = new TreeMap<String, ISetting>(String.CASE_INSENSITIVE_ORDER);
		fUserSettings.putAll(fTask.getSettingStore().getMapSettings());
		toRemoveList = new ArrayList<String>();
		updateDynamicWidget();

		// Relayouts the parent shell after the fields and tables have been filled.
		super.getParentShell().layout();
	}

	@Override
	protected void okPressed() {
		// An empty name or description is still written, replacing the task's old value.
		fTask.setName(nameText.getText());
		fTask.setDescription(descriptionText.getText());

		if (fTask instanceof IShellTask) {
			// An empty script field keeps the task's previous script name.
			if (!scriptText.getText().isEmpty()) {
				((IShellTask) fTask).setScriptName(scriptText.getText());
			}

			((IShellTask) fTask).setFakeroot(underFakerootCheck.getSelection());
			// Index 0 clears the mode to null; index -1, when nothing was ever selected, leaves
			// the mode unchanged.
			if (fakerootModeCombo.getSelectionIndex() == 1) {
				((IShellTask) fTask).setFakerootMode("r");
			} else if (fakerootModeCombo.getSelectionIndex() == 2) {
				((IShellTask) fTask).setFakerootMode("w");
			} else if (fakerootModeCombo.getSelectionIndex() == 3) {
				((IShellTask) fTask).setFakerootMode("temporary");
			} else if (fakerootModeCombo.getSelectionIndex() == 0) {
				((IShellTask) fTask).setFakerootMode(null);
			}
		}

		// Only copies the lists; applying them is left to whoever reads the getters.
		beforeTasks = tasksBeforeTab.getTasks();
		afterTasks = tasksAfterTab.getTasks();
		dependenciesTasks = getTabDependenciesTasks();

		if (fUserSettings != null) {
			// Removals come before putAll, so a deleted name that was added again ends up stored;
			// internal settings are never written back.
			for (String key : toRemoveList)
				fTask.getSettingStore().getMapSettings().remove(key);
			fTask.getSettingStore().getMapSettings().putAll(fUserSettings);
		}

		// Closes the dialog with the OK return code after the task has been updated.
		super.okPressed();
	}

	/**
	 * One entry per dependency row, in table order; a row with no task chosen contributes null.
	 */
	private ArrayList<ITask> getTabDependenciesTasks() {
		ArrayList<ITask> depList = new ArrayList<>();
		for (TableItem item : dependencyTab.getItems()) {
			depList.add((ITask) item.getData());
		}
		return depList;
	}

	/**
	 * Copies an external script file into the package's local script folder under the same file
	 * name, creating the folder when absent, and returns the new workspace file. On a missing
	 * source or a workspace error it shows an error dialog and returns null.
	 */
	private IFile copyScriptIntoLocal(File scriptFile) {
		try {
			InputStream contents = new FileInputStream(scriptFile);

			IFile iFile = fPlatform.getLocalScript(scriptFile.getName(), fTask.getPackage());
			IFolder scriptFolder = fPlatform.getBuildStepsScriptsIFolder(fTask.getPackage());
			if (!scriptFolder.exists()) {
				// Refreshing two levels above the script folder lets the workspace see folders
				// created outside it before create is called.
				scriptFolder.getParent().getParent().refreshLocal(IProject.DEPTH_INFINITE, null);
				scriptFolder.create(true, true, null);
			}
			iFile.create(contents, true, null);

			// Refresh so the new file is visible in the workspace.
			scriptFolder.refreshLocal(IProject.DEPTH_ONE, null);

			return iFile;
		} catch (FileNotFoundException e) {
			PlatformPlugin.errorDialog("Error", "Cannot find the script file", "File not found", e);
			e.printStackTrace();
		} catch (CoreException e) {
			PlatformPlugin.errorDialog("Error", "Cannot import the script file", null, e);
			e.printStackTrace();
		}
		return null;
	}

	public ITask getTask() {
		return fTask;
	}

	public ArrayList<ITask> getBeforeTasks() {
		return beforeTasks;
	}

	public ArrayList<ITask> getAfterTasks() {
		return afterTasks;
	}

	public ArrayList<ITask> getDependenciesTasks() {
		return dependenciesTasks;
	}

	/**
	 * Lets the user pick any existing file; its name goes in the script field and the File object
	 * in that field's data.
	 */
	public class BrowseScriptSelectionListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			String filePath = openFileDialog(getShell(), null, null);
			if (filePath != null && !filePath.isEmpty()) {
				File scriptFile = new File(filePath);
				if (scriptFile.exists()) {
					scriptText.setText(scriptFile.getName());
					scriptText.setData(scriptFile);
				}
			}
		}
	}

	/**
	 * Makes the task's script local to the package, copying it in first if needed, then opens the
	 * local file in the default text editor.
	 */
	public class EditScriptSelectionListener implements SelectionListener {

		private Button editBtn;

		public EditScriptSelectionListener(Button delBtn) {
			this.editBtn = delBtn;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {

			if (fTask instanceof IShellTask) {
				IShellTask shellTask = (IShellTask) fTask;
				if (!fPlatform.isLocalScript(shellTask.getScriptName(), shellTask.getPackage())) {
					copyScriptIntoLocal(new File(shellTask.findScriptAbsolutePath()));
					// After the copy the script is local, so Remove becomes available.
					editBtn.setEnabled(true);
				}

				IFile scriptIFile = shellTask.findScriptIFile();
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry()
						.findEditor("org.eclipse.ui.DefaultTextEditor");
				try {
					// Failure to open the editor is reported in a dialog; the copy already made
					// stays.
					page.openEditor(new FileEditorInput(scriptIFile), desc.getId());
				} catch (PartInitException ex) {
					PlatformPlugin.errorDialog("Error", "Cannot open the script editor", null, ex);
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the package-local script after confirmation, then shows whatever script the task now
	 * resolves, or an empty name if none.
	 */
	public class DeleteScriptSelectionListener implements SelectionListener {

		private Button delBtn;

		public DeleteScriptSelectionListener(Button delBtn) {
			this.delBtn = delBtn;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {

			boolean b = MessageDialog.openConfirm(getShell(),
					"Confirm delete script to use default one",
					"Are you sure you want to delete this script to use a default one if it exists ?\n(Warning: This action can not be undone) ");
			if (b && fTask instanceof IShellTask) {
				IShellTask shellTask = (IShellTask) fTask;
				// Only a script local to the package is deleted; otherwise nothing happens.
				if (fPlatform.isLocalScript(scriptText.getText(), shellTask.getPackage())) {
					IFile scriptIFile = shellTask.findScriptIFile();

					try {
						scriptIFile.delete(true, false, new NullProgressMonitor());
						scriptText.setText((shellTask.getScript() != null) ? shellTask.getScript().getName() : "");
						scriptText.setToolTipText((shellTask.getScript() != null) ? shellTask.getScript().getAbsolutePath() : "");
					} catch (CoreException ex) {
						PlatformPlugin.errorDialog("Error", "Cannot delete the script", null, ex);
						ex.printStackTrace();
					}
					// With the local copy gone there is nothing left to remove.
					delBtn.setEnabled(false);
				}
			}
		}

	}

	/**
	 * Opens the prepend or append extra script in the default text editor, first creating it from
	 * the plugin's extra-script template, and its parent folder, when it does not exist yet.
	 */
	public class EditExtraScriptSelectionListener implements SelectionListener {

		private String order;
		private Text textWidget;
		private Button editBtn;
		private Button remBtn;

		public EditExtraScriptSelectionListener(String order, Text textWidget, Button editBtn, Button remBtn) {
			this.order = order;
			this.textWidget = textWidget;
			this.editBtn = editBtn;
			this.remBtn = remBtn;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {

			if (fTask instanceof IShellTask) {
				IShellTask shellTask = (IShellTask) fTask;

				IFile scriptIFile = null;
				if (order.equals("prepend")) {
					scriptIFile = shellTask.findScriptPrependIFile();
				} else if (order.equals("append")) {
					scriptIFile = shellTask.findScriptAppendIFile();
				}
				try {

					// The template is read from the plugin's templates location; the stream is
					// opened even when the target file already exists.
					InputStream contents = new FileInputStream(
							new File(PlatformPlugin.getDefault().getTemplatesLocation(), "template_extra_script.sh"));

					if (!scriptIFile.exists()) {
						IFolder parentFolder = (IFolder) scriptIFile.getParent();
						parentFolder.getParent().getParent().refreshLocal(IProject.DEPTH_INFINITE, null);
						if (!parentFolder.exists())
							parentFolder.create(true, true, new NullProgressMonitor());
						scriptIFile.create(contents, true, new NullProgressMonitor());
					}

					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry()
							.findEditor("org.eclipse.ui.DefaultTextEditor");
					page.openEditor(new FileEditorInput(scriptIFile), desc.getId());

					// Shows the file name, switches New back to Edit and enables Remove once the
					// file exists.
					textWidget.setText(scriptIFile.getName());
					editBtn.setText("Edit");
					remBtn.setEnabled(true);

				} catch (PartInitException ex) {
					PlatformPlugin.errorDialog("Error", "Cannot open the script editor", null, ex);
					ex.printStackTrace();
				} catch (FileNotFoundException e1) {
					PlatformPlugin.errorDialog("Error", "Cannot find script template", "File not found",
							e1);
					e1.printStackTrace();
				} catch (URISyntaxException e1) {
					PlatformPlugin.errorDialog("Error", "Cannot find script template", "URI syntax invalid",
							e1);
					e1.printStackTrace();
				} catch (IOException e1) {
					PlatformPlugin.errorDialog("Error", "Cannot open script template", "File access busy",
							e1);
					e1.printStackTrace();
				} catch (CoreException e1) {
					PlatformPlugin.errorDialog("Error", "Cannot create the script", null, e1);
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the prepend or append extra script after confirmation and resets its row to the
	 * empty New state.
	 */
	public class RemoveExtraSelectionListener implements SelectionListener {

		private String order;
		private Text textWidget;
		private Button editBtn;
		private Button remBtn;

		public RemoveExtraSelectionListener(String order, Text textWidget, Button editBtn, Button remBtn) {
			this.order = order;
			this.textWidget = textWidget;
			this.editBtn = editBtn;
			this.remBtn = remBtn;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {

			boolean b = MessageDialog.openConfirm(getShell(), "Confirm",
					"Are you sure you want to delete this script ?\n(This action cannot be reversed)");

			if (fTask instanceof IShellTask && b) {
				IShellTask shellTask = (IShellTask) fTask;

				IFile scriptIFile = null;
				if (order.equals("prepend")) {
					scriptIFile = shellTask.findScriptPrependIFile();
				} else if (order.equals("append")) {
					scriptIFile = shellTask.findScriptAppendIFile();
				}

				// A file that no longer exists is left alone and the row is not changed.
				if (scriptIFile.exists()) {
					try {
						scriptIFile.delete(true, new NullProgressMonitor());
						textWidget.setText("");
						editBtn.setText("New");
						remBtn.setEnabled(false);
					} catch (CoreException e1) {
						PlatformPlugin.errorDialog("Error", "Cannot delete the script", null, e1);
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Starts in the workspace root, or in prevFilePath when that path exists; returns the chosen
	 * path, or null when the user cancels.
	 */
	public String openFileDialog(Shell shell, String name, String prevFilePath) {
		FileDialog dialog = new FileDialog(shell);
		if (name != null) {
			dialog.setText(name);
		} else {
			dialog.setText("Select a file...");
		}

		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if (path.exists()) {
				dialog.setFilterPath(path.getAbsolutePath());
			}
		}

		return dialog.open();
	}

	/**
	 * Fills the task combo with the tasks of the chosen package, or of the dialog's own graph when
	 * no package text is set; each task is stored in the combo data under its name.
	 */
	public class PackageSelectionListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			beforeTaskCombo.removeAll();
			if (beforePackageCombo.getText().isEmpty()) {
				for (ITask task : fBuildStepsGraph.getListTasks()) {
					beforeTaskCombo.add(task.getName());
					beforeTaskCombo.setData(task.getName(), task);
				}
			} else {
				IPlatformPackage pkg = (IPlatformPackage) beforePackageCombo.getData(beforePackageCombo.getText());
				if (pkg != null) {
					for (ITask task : pkg.getBuildStepsGraph().getListTasks()) {
						beforeTaskCombo.add(task.getName());
						beforeTaskCombo.setData(task.getName(), task);
					}
				}
			}
		}
	}

	/**
	 * Origin column text: "User" wins when a setting reports both flags, and null is returned for
	 * a null setting or one with neither flag.
	 */
	private String getOrigin(ISetting setting) {
		if (setting != null) {
			if (setting.isUser())
				return "User";
			if (setting.isInternal())
				return "Internal";
		}
		return null;
	}
}
