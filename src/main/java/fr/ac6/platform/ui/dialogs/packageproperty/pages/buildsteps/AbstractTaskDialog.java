/*
 * Dialog that edits one build-step task: its name, description, shell script and the
 * prepend/append scripts around it, the tasks ordered before and after it, the tasks it requires
 * in other packages, and its settings. create() builds the widgets and then calls init(), which
 * fills them from the task, its build-steps graph and copies of its setting maps. Edits to
 * settings stay in the copied maps fUserSettings and toRemoveList until okPressed() writes them
 * back into the task's setting store, together with the general and script fields. The ordering
 * and dependency choices are only collected into lists that callers read through the getters after
 * the dialog closes with OK. Creating, editing or deleting the prepend/append scripts acts on
 * workspace files at once, not at OK.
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
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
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

public abstract class AbstractTaskDialog extends TitleAreaDialog implements ITaskDialog{

	protected PlatformProject fPlatform;
	protected IPlatformPackage fPackage;
	protected IBuildStepsGraph fBuildStepsGraph;
	protected ITask fTask;
	/**
	 * Filled only by okPressed(); all three stay null if the dialog is cancelled.
	 */
	protected ArrayList<ITask> beforeTasks,afterTasks,dependenciesTasks;
	/**
	 * Built in init() as case-insensitive TreeMaps, so they are null until create() has run.
	 * fInternalSettings only feeds the table; fUserSettings is the working copy that okPressed()
	 * copies into the task.
	 */
	protected Map<String,ISetting> fInternalSettings,fUserSettings;
	/**
	 * Names of user settings deleted in the Variables tab, removed from the task's setting map in
	 * okPressed() before fUserSettings is copied in.
	 */
	protected ArrayList<String> toRemoveList;

	protected Text nameText, descriptionText;
	protected Button alwaysRunCheck;
	/**
	 * Table row most recently built for the "always_run" user setting, updated by
	 * updateDynamicWidget().
	 */
	protected TableItem alwaysRunItem;
	protected Button sequentialCheck;
	/**
	 * Table row most recently built for the "sequential_build" user setting, updated by
	 * updateDynamicWidget().
	 */
	protected TableItem sequentialItem;
	protected Text scriptText;
	protected Button editScriptButton,browseScriptButton,underFakerootCheck;
	protected Text scriptPrependText;
	protected Button editScriptPrependButton, removeScriptPrependButton;
	protected Text scriptAppendText;
	protected Button editScriptAppendButton,removeScriptAppendButton;
	protected TabFolder mainFolder;
	protected TaskListControl tasksBeforeTab,tasksAfterTab;
	protected Table dependencyTab, envVarTable;
	protected Combo beforePackageCombo,beforeTaskCombo;

	/**
	 * Holds the Edit and Delete buttons of the Variables tab; the table's mouse-down handler
	 * enables or disables them together.
	 */
	private Set<Control> controlSet = new HashSet<Control>();

	/**
	 * The Constructor.
	 *
	 * @param parentShell the parent shell
	 * @param pkg the pkg
	 * @param platform the platform
	 * @param buildStepsGraph the build steps graph
	 * @param task the task
	 */
	public AbstractTaskDialog(Shell parentShell, IPlatformPackage pkg, PlatformProject platform, IBuildStepsGraph buildStepsGraph, ITask task) {
		super(parentShell);
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		this.fPackage = pkg;
		this.fPlatform = platform;
		this.fBuildStepsGraph = buildStepsGraph;
		this.fTask = task;
		// The task is given the platform here, at construction, so this takes effect even if the
		// dialog is later cancelled.
		this.fTask.setPlatform(fPlatform);
		this.setHelpAvailable(false);
		this.setDialogHelpAvailable(false);
	}
	
	
	/**
	 * Both areas span all three columns of the grid, so the general group sits above the tab
	 * folder.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(dialogArea, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		content.setLayout(new GridLayout(3, false));

			createGeneralArea(content);
			createTabFolderArea(content);
		
		return dialogArea;
	}
	
	private void createGeneralArea(Composite parent) {
		Group generalGrp = new Group(parent, SWT.NONE);
		GridLayout layout1 = new GridLayout(3, false);
		generalGrp.setLayout(layout1);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan=3;
		generalGrp.setLayoutData(gd);
		
		Label nameLabel = new Label(generalGrp, SWT.NONE);
		nameLabel.setText("Name:");
		nameText = new Text(generalGrp, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false,2,1));

		Label descriptionLabel = new Label(generalGrp, SWT.NONE);
		descriptionLabel.setText("Description:");
		descriptionText = new Text(generalGrp, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false,2,1));


		// Checking or unchecking the box writes "true" or "false" under "always_run" in
		// fUserSettings and rebuilds the table. updateDynamicWidget() in turn sets the box from
		// that row, so the box and the setting stay in step.
		this.alwaysRunCheck = new Button(generalGrp,SWT.CHECK);
		alwaysRunCheck.setText("Always run (force even if done before)");
		alwaysRunCheck.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false,3, 1));
		alwaysRunCheck.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fUserSettings.put("always_run",new Setting("always_run",alwaysRunCheck.getSelection() ? "true" : "false"));
				updateDynamicWidget();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		this.sequentialCheck = new Button(generalGrp,SWT.CHECK);
		this.sequentialCheck.setText("Disable parallel build");
		this.sequentialCheck.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false,3, 1));
		this.sequentialCheck.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same scheme as "always_run": the box is stored as a "true"/"false" user setting
				// named "sequential_build".
				fUserSettings.put("sequential_build",new Setting("sequential_build",sequentialCheck.getSelection() ? "true" : "false"));
				updateDynamicWidget();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * The tabs are created in this order, so Task scripts is the first tab shown. The three
	 * layout() calls run after all tabs exist so their sizes are taken into account.
	 */
	private void createTabFolderArea(Composite parent) {
		this.mainFolder = new TabFolder(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		this.mainFolder.setLayoutData(gd);
			
			createTaskScripsTab(mainFolder);
			createTaskOrderingTab(mainFolder);
			createDependencyTab(mainFolder);
			createVarsTab(mainFolder);
		
		mainFolder.layout();
		mainFolder.getParent().layout();
		mainFolder.getParent().getParent().layout();
	}

	private void createTaskScripsTab(TabFolder parentFolder) {
		TabItem tab = new TabItem(parentFolder,SWT.NONE);
		tab.setText("Task scripts");
		Group group  = new Group(parentFolder, SWT.SHADOW_ETCHED_IN);
		GridLayout layout1 = new GridLayout(4, false);
		group.setLayout(layout1);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		group.setLayoutData(gd);

		Label label = new Label(group,SWT.NONE);
		label.setText("Script:");

		scriptText = new Text(group,SWT.BORDER);
		scriptText.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));

		editScriptButton = new Button(group,SWT.PUSH);
		editScriptButton.setText("Edit");
		editScriptButton.addSelectionListener(new EditScriptSelectionListener());
		// The same GridData object, with a 60-pixel width hint, is also given to the prepend and
		// append Edit buttons below.
		GridData griddata = new GridData();
		griddata.widthHint=60;
		editScriptButton.setLayoutData(griddata);

		browseScriptButton = new Button(group,SWT.PUSH);
		browseScriptButton.setText("Browse");
		browseScriptButton.addSelectionListener(new BrowseScriptSelectionListener());

		label = new Label(group,SWT.SEPARATOR|SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL,SWT.BOTTOM,true,false,4,1));

		label = new Label(group,SWT.NONE);
		label.setText("Prepend:");

		scriptPrependText = new Text(group,SWT.BORDER);
		// The prepend and append text fields are display-only: they show a file name that only the
		// Edit/Create and Remove listeners change.
		scriptPrependText.setEnabled(false);
		scriptPrependText.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));

		editScriptPrependButton = new Button(group,SWT.PUSH);
		editScriptPrependButton.setText("Edit");
		editScriptPrependButton.setLayoutData(griddata);

		removeScriptPrependButton = new Button(group,SWT.PUSH);
		removeScriptPrependButton.setText("Remove");

		// Each Edit/Remove pair shares its order string and widgets with both listeners, so one
		// listener's result (new label, enabled state, file name) is visible to the other.
		editScriptPrependButton.addSelectionListener(new EditExtraScriptSelectionListener("prepend",scriptPrependText,editScriptPrependButton,removeScriptPrependButton));
		removeScriptPrependButton.addSelectionListener(new RemoveExtraSelectionListener("prepend",scriptPrependText,editScriptPrependButton,removeScriptPrependButton));

		label = new Label(group,SWT.NONE);
		label.setText("Append:");

		scriptAppendText = new Text(group,SWT.BORDER);
		scriptAppendText.setEnabled(false);
		scriptAppendText.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));

		editScriptAppendButton = new Button(group,SWT.PUSH);
		editScriptAppendButton.setText("Edit");
		editScriptAppendButton.setLayoutData(griddata);

		removeScriptAppendButton = new Button(group,SWT.PUSH);
		removeScriptAppendButton.setText("Remove");

		editScriptAppendButton.addSelectionListener(new EditExtraScriptSelectionListener("append",scriptAppendText,editScriptAppendButton,removeScriptAppendButton));
		removeScriptAppendButton.addSelectionListener(new RemoveExtraSelectionListener("append",scriptAppendText,editScriptAppendButton,removeScriptAppendButton));

		
		this.underFakerootCheck = new Button(group,SWT.CHECK);
		this.underFakerootCheck.setText("Under fakeroot");
		this.underFakerootCheck.setToolTipText("This task will be executed under fakeroot");
		this.underFakerootCheck.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 4, 1));
		
		
		tab.setControl(group);
	}


	private void createTaskOrderingTab(TabFolder parentFolder) {
		TabItem tab = new TabItem(parentFolder,SWT.NONE);
		tab.setText("Ordering");
		Composite composite  = new Composite(parentFolder, SWT.NONE);
		composite.setLayout(new GridLayout(1,false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);

		// The previous-tasks list is filled in init() from the graph's children of the task, and
		// the following-tasks list from its parents.
		this.tasksBeforeTab = new TaskListControl(composite,"Previous tasks",this.fBuildStepsGraph);
		this.tasksAfterTab = new TaskListControl(composite,"Following tasks",this.fBuildStepsGraph);
		tab.setControl(composite);
	}

	/**
	 * Double-clicking a row or pressing Edit lets the user pick the required task of the row's
	 * package. The choice is stored as the row's data, which getTabDependenciesTasks() reads at
	 * OK.
	 */
	private void createDependencyTab(TabFolder parentFolder) {
		TabItem tab = new TabItem(parentFolder, SWT.NONE);
		tab.setText("Dependency");
		Composite composite  = new Composite(parentFolder, SWT.NONE);
		composite.setLayout(new GridLayout(1,false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);

		this.dependencyTab = new Table(composite,SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
		this.dependencyTab.setHeaderVisible(true);
		this.dependencyTab.setLinesVisible(true);
		this.dependencyTab.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		dependencyTab.addMouseListener(new MouseListener(){
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				TableItem item = getDependencySelection();
				if(item == null) return;
				// The package is looked up in the table's own data under the name shown in column
				// 0. Whoever adds rows must therefore store each package on the table under that
				// name.
				IPlatformPackage depPkg = (IPlatformPackage)dependencyTab.getData(item.getText(0));
				SelectTaskDialog dialog = new SelectTaskDialog(getShell(), depPkg.getBuildStepsGraph());
				// Only an OK with a non-null task changes the row; cancelling leaves the previous
				// choice in place.
				if(dialog.open() == IDialogConstants.OK_ID) {
					ITask task = dialog.getValue();
					if(task != null) {
						item.setText(1, task.getName());
						item.setData(task);
					}
				}
			}

			@Override
			public void mouseDown(MouseEvent event) {}
			@Override
			public void mouseUp(MouseEvent event) {}
		});
		TableColumn nameColumn = new TableColumn (this.dependencyTab , SWT.LEFT, 0);
		nameColumn.setText("Package");
		nameColumn.setWidth(100);
		TableColumn taskColumn = new TableColumn (this.dependencyTab , SWT.LEFT, 1);
		taskColumn.setText("Task required");
		taskColumn.setWidth(150);
		this.dependencyTab.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite btnContent = new Composite(composite, SWT.NONE);
		btnContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnContent.setLayout(new GridLayout(2, true));

		Button defaultButton = new Button(btnContent, SWT.PUSH);
		defaultButton.setText("Set default");
		defaultButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button editButton = new Button(btnContent, SWT.PUSH);
		editButton.setText("Edit");
		editButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Does exactly what a double-click on a row does.
		editButton.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetSelected(SelectionEvent event) {
				TableItem item = getDependencySelection();
				if(item == null) return;
				IPlatformPackage depPkg = (IPlatformPackage)dependencyTab.getData(item.getText(0));
				SelectTaskDialog dialog = new SelectTaskDialog(getShell(), depPkg.getBuildStepsGraph());
				if(dialog.open() == IDialogConstants.OK_ID) {
					ITask task = dialog.getValue();
					if(task != null) {
						item.setText(1, task.getName());
						item.setData(task);
					}
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});

		tab.setControl(composite);
	}
	
	private void createVarsTab(TabFolder parentFolder) {
		TabItem tab = new TabItem(parentFolder, SWT.NONE);
		tab.setText("Variables");
		Composite composite = new Composite(parentFolder,SWT.NONE);
		composite.setLayout(new GridLayout(2,false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);
		createPackagesTableArea(composite);
		createButtonsArea(composite);
		tab.setControl(composite);
	}

	/**
	 * Rows are built by updateDynamicWidget(), each carrying its ISetting as data under the
	 * setting's name. The handlers below read that data back with the text of column 0.
	 */
	private void createPackagesTableArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());

		this.envVarTable = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		this.envVarTable.setHeaderVisible(true);
		this.envVarTable.setLinesVisible(true);
		this.envVarTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.envVarTable.addMouseListener(new MouseListener(){

			@Override
			public void mouseUp(MouseEvent event) {
			}

			@Override
			public void mouseDown(MouseEvent event) {
				// Edit and Delete are enabled only when a row is selected whose setting has a name
				// and is a user setting. Any other case, including no selection, disables both.
				TableItem selectedItem = getSelection();
				ISetting setting = null;
				if(selectedItem != null && selectedItem.getData(selectedItem.getText(0)) instanceof ISetting)
					setting = (ISetting) selectedItem.getData(selectedItem.getText(0));
				if(setting == null || setting.getName() == null || setting.isUser() == false) {
					for(Control c:controlSet)
						c.setEnabled(false);
				}
				else {
					for(Control c:controlSet)
						c.setEnabled(true);
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
				// Double-clicking a user setting opens an editable dialog whose result is saved on
				// return code 0. Any other setting opens the dialog with false as its last
				// argument and its result is not read.
				TableItem[] selectedItems = ((Table)event.widget).getSelection();
				if(selectedItems != null && selectedItems.length > 0) {
					TableItem selectedItem = selectedItems[0];
					ISetting setting = (ISetting) selectedItem.getData(selectedItem.getText(0));
					if(setting != null && setting.isUser()) {
						EditVarDialog dialog = new EditVarDialog(getShell(), setting.getName(), setting.getValue());
						dialog.open();
						if(dialog.getReturnCode() == 0) {
							Entry<String,String> entry = dialog.getValue();
							// The result is stored under the name the dialog returns. Renaming a
							// setting therefore adds a new entry and leaves the old one in
							// fUserSettings.
							fUserSettings.put(entry.getKey(),new Setting(entry.getKey(),entry.getValue()));
							updateDynamicWidget();
						}
					} else {
						EditVarDialog dialog = new EditVarDialog(getShell(), setting.getName(), setting.getValue(), false);
						dialog.open();
					}
				}
			}
		});

		TableColumn nameColumn = new TableColumn(this.envVarTable, SWT.LEFT, 0);
		nameColumn.setText("Name");
		nameColumn.setWidth(100);
		// Clicking either header sorts the rows through SortTableItemListener.
		nameColumn.addSelectionListener(new SortTableItemListener());
		TableColumn valueColumn = new TableColumn(this.envVarTable, SWT.LEFT, 1);
		valueColumn.setText("Value");
		valueColumn.setWidth(200);
		valueColumn.addSelectionListener(new SortTableItemListener());
	}
	
	/**
	 * Returns the first selected row, or null when nothing is selected.
	 */
	private TableItem getSelection() {
		if(this.envVarTable.getSelectionCount() > 0)
			return this.envVarTable.getSelection()[0];
		else return null;
	}

	private void createButtonsArea(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT,SWT.TOP,false,true));
		composite.setLayout(new GridLayout());

		createAddDepButton(composite, new GridData(SWT.FILL,SWT.TOP,true,true));
		createEditDepButton(composite, new GridData(SWT.FILL,SWT.TOP,true,true));
		createDeleteDepButton(composite, new GridData(SWT.FILL,SWT.TOP,true,true));
	}
	
	private void createAddDepButton(Composite parent, GridData griddata) {
		Button addEnvBtn = new Button(parent, SWT.PUSH);
		addEnvBtn.setText("Add");
		addEnvBtn.setLayoutData(griddata);
		addEnvBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog gets a separate HashMap filled with the current user settings, so
				// changes it makes to that map do not reach fUserSettings. Only an OK result
				// (return code 0) is added.
				Map<String,ISetting> wholeSettings = new HashMap<String,ISetting>();
				wholeSettings.putAll(fUserSettings);
				NewVarDialog dialog = new NewVarDialog(getShell(), wholeSettings);
				dialog.open();
				if(dialog.getReturnCode() == 0) {
					Entry<String,String> entry = dialog.getValue();
					fUserSettings.put(entry.getKey(),new Setting(entry.getKey(),entry.getValue()));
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
				if(selectedItem != null) {
					// Unlike a double-click, this button does not check isUser(). In practice it
					// is enabled only for user rows, because the table's mouse-down handler gates
					// it.
					ISetting setting = (ISetting) selectedItem.getData(selectedItem.getText(0));
					if(setting != null) {
						EditVarDialog dialog = new EditVarDialog(getShell(), setting.getName(), setting.getValue());
						dialog.open();
						if(dialog.getReturnCode() == 0) {
							Entry<String,String> entry = dialog.getValue();
							fUserSettings.put(entry.getKey(),new Setting(entry.getKey(),entry.getValue()));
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
	
	/**
	 * Only user settings can be deleted, after a confirmation. The name is recorded in
	 * toRemoveList so okPressed() removes it from the task as well as from the working copy.
	 */
	private void createDeleteDepButton(Composite parent, GridData griddata) {
		Button delEnvBtn = new Button(parent, SWT.PUSH);
		delEnvBtn.setText("Delete");
		delEnvBtn.setLayoutData(griddata);
		delEnvBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem selectedItem = getSelection();
				if(selectedItem == null) return;
				ISetting setting = (ISetting) selectedItem.getData(selectedItem.getText(0));
				if(setting.isUser()) {
					boolean toDel = MessageDialog.open(MessageDialog.CONFIRM, getShell(), "Warning", "Confirm delete "+setting.getName(), SWT.NONE);
					if(toDel) {
						// The name comes from column 0 of the row, which is the setting's name as
						// set in updateDynamicWidget().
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
	 * Rebuilds the whole Variables table from the two maps: internal settings first, then user
	 * settings. Each map is in case-insensitive key order, so a name present in both appears
	 * twice, once per origin. It also syncs the two general checkboxes from the user rows. It does
	 * nothing before the table exists or after it is disposed.
	 */
	public void updateDynamicWidget() {
		if(this.envVarTable != null && !this.envVarTable.isDisposed()) {
			// Clearing first is needed because every call adds a row per setting; without it rows
			// would pile up on each edit.
			this.envVarTable.removeAll();
			for (String key : fInternalSettings.keySet()) {
				TableItem item = new TableItem(this.envVarTable, SWT.NONE);
				item.setText(0,fInternalSettings.get(key).getName());
				item.setText(1,fInternalSettings.get(key).getValue());
				item.setText(2, getOrigin(fInternalSettings.get(key)));
				// The setting is attached under its own name, which is the key every handler uses
				// to fetch it back from the row.
				item.setData(fInternalSettings.get(key).getName(),fInternalSettings.get(key));
			}
			for (String key : fUserSettings.keySet()) {
				TableItem item = new TableItem(this.envVarTable, SWT.NONE);
				item.setText(0,fUserSettings.get(key).getName());
				item.setText(1,fUserSettings.get(key).getValue());
				item.setText(2, getOrigin(fUserSettings.get(key)));
				item.setData(fUserSettings.get(key).getName(),fUserSettings.get(key));
				
				// Only user settings drive the checkboxes. For example, a user row
				// "sequential_build" with value "true" checks the box, and any other value
				// unchecks it.
				if(key.equals("sequential_build")) {
					this.sequentialItem = item;
					this.sequentialCheck.setSelection(this.sequentialItem.getText(1).equals("true"));
				}
					
				else if(key.equals("always_run")) {
					this.alwaysRunItem  = item;
					this.alwaysRunCheck.setSelection(this.alwaysRunItem.getText(1).equals("true"));
				}
			}
		}
	}
	
	/**
	 * Returns the first selected dependency row, or null when the table has no selection.
	 */
	private TableItem getDependencySelection() {
		if(this.dependencyTab.getSelectionCount() > 0 || this.dependencyTab.getSelectionIndex() != -1)
			return this.dependencyTab.getSelection()[0];
		else return null;
	}
	

	@Override
	public void create() {
		// init() writes into the widgets, so it must run after super.create() has built the dialog
		// area.
		super.create();
		init();
	}

	/**
	 * Also puts the title in the window's title bar, not only in the title area.
	 */
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		super.getShell().setText(title);
	}


	/**
	 * Called once from create(). It fills the general fields, the script widgets, the ordering
	 * lists and the settings maps, then draws the table. The name and description fields are left
	 * empty when the task has none.
	 */
	protected void init() {
		if(fTask.getName() != null)
			this.nameText.setText(fTask.getName());
		if(fTask.getDescription() != null)
			this.descriptionText.setText(fTask.getDescription());

		if(fTask instanceof IShellTask) {
			IShellTask shTask = (IShellTask)fTask;
			// Prepend and append files are looked up only when the task has a non-empty script
			// name. Otherwise the prepend/append widgets keep their built-in state: empty fields,
			// "Edit" labels and enabled Remove buttons.
			if(shTask.getScriptName() != null) {
				scriptText.setText(shTask.getScriptName());
				scriptText.setToolTipText(shTask.getScript() != null ? shTask.getScript().getAbsolutePath() : "");
				if(!this.scriptText.getText().isEmpty()) {
					IFile prependFile = shTask.findScriptPrependIFile();
					IFile appendFile = shTask.findScriptAppendIFile();
					// An existing file shows its name, with its full path as a tooltip. A missing
					// file switches the button to "Create" and disables Remove, the same state
					// RemoveExtraSelectionListener leaves after deleting.
					if(prependFile != null && prependFile.exists()) {
						this.scriptPrependText.setText(prependFile.getName());
						this.scriptPrependText.setToolTipText(prependFile.getLocation().toOSString());
						this.editScriptPrependButton.setText("Edit");
					} else {
						this.editScriptPrependButton.setText("Create");
						this.removeScriptPrependButton.setEnabled(false);
					}
					if(appendFile != null && appendFile.exists()) {
						this.scriptAppendText.setText(appendFile.getName());
						this.scriptAppendText.setToolTipText(appendFile.getLocation().toOSString());
						this.editScriptAppendButton.setText("Edit");
					} else {
						this.editScriptAppendButton.setText("Create");
						this.removeScriptAppendButton.setEnabled(false);
					}
				}
			}
			// The box is only ever set here, never cleared, because it starts unchecked.
			if(shTask.isFakeroot()) this.underFakerootCheck.setSelection(true);
		}
		else {
			// Tasks that are not shell tasks have no scripts, so every script widget, including
			// the fakeroot box, is disabled.
			scriptText.setEnabled(false);
			editScriptButton.setEnabled(false);
			browseScriptButton.setEnabled(false);
			scriptPrependText.setEnabled(false);
			editScriptPrependButton.setEnabled(false);
			removeScriptPrependButton.setEnabled(false);
			scriptAppendText.setEnabled(false);
			editScriptAppendButton.setEnabled(false);
			removeScriptAppendButton.setEnabled(false);
			underFakerootCheck.setEnabled(false);
		}

		// In the graph, the children of a task are shown as the tasks that run before it, and its
		// parents as the tasks that run after it.
		for(ITask taskBefore : fBuildStepsGraph.getChildrenOf(fTask)) {
			this.tasksBeforeTab.addTask(taskBefore);
		}
		for(ITask taskAfter : fBuildStepsGraph.getParentsOf(fTask)) {
			this.tasksAfterTab.addTask(taskAfter);
		}

		//Settings
		this.fInternalSettings = new TreeMap<String,ISetting>(String.CASE_INSENSITIVE_ORDER);
		this.fInternalSettings.putAll(fTask.getDynamicSettingStore().getMapInternalSettings()); //copy the tasks dynamic maps
		// Both maps are copies with case-insensitive keys, so edits touch only the dialog until
		// OK, and Cancel leaves the task's settings as they were.
		this.fUserSettings = new TreeMap<String,ISetting>(String.CASE_INSENSITIVE_ORDER);
		this.fUserSettings.putAll(fTask.getSettingStore().getMapUserSettings()); //copy the tasks user settings
		this.toRemoveList = new ArrayList<String>();
		// The maps must exist before this call, because updateDynamicWidget() and the checkbox
		// listeners read them.
		updateDynamicWidget();
		super.getParentShell().layout();
	}


	/**
	 * Writes the general fields and settings into the task and captures the ordering and
	 * dependency lists for the getters, then closes the dialog with OK.
	 */
	@Override
	protected void okPressed() {
		//GENERAL
		fTask.setName(nameText.getText());
		fTask.setDescription(descriptionText.getText());
		
		// An empty script field leaves the task's script name unchanged, while the fakeroot flag
		// is always written for shell tasks.
		if(fTask instanceof IShellTask) {
			if(!scriptText.getText().isEmpty())
				((IShellTask)fTask).setScriptName(scriptText.getText());
			((IShellTask)fTask).setFakeroot(underFakerootCheck.getSelection());
		}

		//ORDERING
		beforeTasks = this.tasksBeforeTab.getTasks();
		// These are the lists as shown in the two ordering controls. This dialog does not change
		// the graph; callers read the lists through getBeforeTasks() and getAfterTasks().
		afterTasks = this.tasksAfterTab.getTasks();

		//Dependencies
		dependenciesTasks = getTabDependenciesTasks();
				
		//SETTINGS 
		if(fUserSettings != null) {
			// Removals run before putAll on purpose. A setting deleted and then added again under
			// the same name is in both toRemoveList and fUserSettings, and this order keeps the
			// new value.
			for(String key:toRemoveList)
				fTask.getSettingStore().getMapSettings().remove(key);
			fTask.getSettingStore().getMapSettings().putAll(fUserSettings);
		}
	
		// Closing happens only after every write above, so a caller that sees OK can read the
		// getters at once.
		super.okPressed();
	}
	
	/**
	 * Returns one entry per row, in row order, with each row's data cast to ITask. A row whose
	 * task was never chosen contributes a null.
	 */
	private ArrayList<ITask> getTabDependenciesTasks() {
		ArrayList<ITask> depList = new ArrayList<ITask>();
		for(TableItem item : this.dependencyTab.getItems())
			depList.add((ITask)item.getData());
		return depList;
	}


	/**
	 * Copies an external script into the package's local scripts folder of the workspace and
	 * returns the new IFile. It returns null after showing an error dialog if the source is
	 * missing or a workspace operation fails.
	 */
	private IFile copyScriptIntoLocal(File scriptFile) {
		try {
			InputStream contents = new FileInputStream(scriptFile);
			IFile iFile = this.fPlatform.getLocalScript(scriptFile.getName(), this.fTask.getPackage());
			IFolder scriptFolder = this.fPlatform.getBuildStepsScriptsIFolder(this.fTask.getPackage());
			// The grandparent is refreshed before the folder is created so the workspace matches
			// the disk. The folder is created with force, so it is made even if the workspace and
			// disk were out of sync.
			if(!scriptFolder.exists()) {
				scriptFolder.getParent().getParent().refreshLocal(IResource.DEPTH_INFINITE, null);
				scriptFolder.create(true, true, null);
			}
			// IFile.create throws a CoreException when the file already exists in the workspace;
			// that lands in the "Cannot import" error below.
			iFile.create(contents, true, null);
			scriptFolder.refreshLocal(IResource.DEPTH_ONE, null);
			return iFile;
		} catch (FileNotFoundException e) {
			PlatformPlugin.errorDialog("Error", "Cannot find the script file","File not found",e);
			e.printStackTrace();
		} catch (CoreException e) {
			PlatformPlugin.errorDialog("Error", "Cannot import the script file",null,e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * These getters return the values captured by okPressed(); the three list getters return null
	 * until OK has been pressed.
	 */
	public ITask getTask() { return this.fTask; }
	public ArrayList<ITask> getBeforeTasks() { return this.beforeTasks; }
	public ArrayList<ITask> getAfterTasks() { return this.afterTasks; }
	public ArrayList<ITask> getDependenciesTasks() { return this.dependenciesTasks; }
	
	
	/**
	 * Returns the path chosen in a native file dialog, or null if it is cancelled. The dialog
	 * starts in the workspace root unless prevFilePath names an existing file or folder, which
	 * then becomes the start location.
	 */
	public String openFileDialog(Shell shell, String name, String prevFilePath) {
		FileDialog dialog = new FileDialog(shell);
		if(name != null) dialog.setText(name);
		else dialog.setText("Select a file...");
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		if(prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if(path.exists())
					dialog.setFilterPath(path.getAbsolutePath());
		}
		return dialog.open();
	}
	
	
	/**
	 * A setting flagged as user is reported as "User" even if it is also internal. A null setting,
	 * or one that is neither, gives null.
	 */
	private String getOrigin(ISetting setting) {
		if(setting != null) {
			if(setting.isUser())
				return "User";
			else if(setting.isInternal())
				return "Internal";
		}
		return null;
	}

	
	//Listeners
	/**
	 * The listener interface for receiving browseScriptSelection events.
	 */
	public class BrowseScriptSelectionListener implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e){}
		/**
		 * Chooses any existing file: the field shows only its name and the File itself is kept as
		 * the field's data. The file is not copied into the workspace here.
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			String filePath = openFileDialog(getShell(), null, null);
			if(filePath!=null && !filePath.isEmpty()) {
				File scriptFile = new File(filePath);
				if(scriptFile.exists()) {
					//Do not import by default
					scriptText.setText(scriptFile.getName());
					scriptText.setData(scriptFile);
				}
			}
		}
	}


	/**
	 * Opens the task's current script in the workspace's default text editor. If the script is not
	 * yet local to the package, it is first copied into the package's scripts folder with
	 * copyScriptIntoLocal().
	 */
	public class EditScriptSelectionListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			if(fTask instanceof IShellTask) {
				IShellTask shellTask = (IShellTask) fTask;

				// The copy result is not checked: if it fails, an error dialog has already been
				// shown and findScriptIFile() is still opened.
				if(!fPlatform.isLocalScript(shellTask.getScriptName(), shellTask.getPackage())) {
					copyScriptIntoLocal(new File(shellTask.findScriptAbsolutePath()));
				}

				IFile scriptIFile = shellTask.findScriptIFile();
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().findEditor("org.eclipse.ui.DefaultTextEditor");
				try {
					page.openEditor(new FileEditorInput(scriptIFile), desc.getId());
				} catch (PartInitException e1) {
					PlatformPlugin.errorDialog("Error", "Cannot open the script editor",null,e1);
					e1.printStackTrace();
				}
			}
		}
	}


	/**
	 * Creates the prepend or append script from the template when it does not exist yet, opens it
	 * in the default text editor, and puts the dialog's widgets into the "file exists" state. The
	 * order string chooses between findScriptPrependIFile() and findScriptAppendIFile().
	 */
	public class EditExtraScriptSelectionListener implements SelectionListener {

		private String order;
		private Text textWidget;
		private Button editBtn, remBtn;

		public EditExtraScriptSelectionListener(String order, Text textWidget,Button editBtn, Button remBtn) {
			this.order = order;
			this.textWidget = textWidget;
			this.editBtn = editBtn;
			this.remBtn = remBtn;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {}

		@Override
		public void widgetSelected(SelectionEvent e) {
			if(fTask instanceof IShellTask) {
				IShellTask shellTask = (IShellTask) fTask;
				IFile scriptIFile = null;
				if(order.equals("prepend")) {
					scriptIFile = shellTask.findScriptPrependIFile();
				} else if(order.equals("append")) {
					scriptIFile = shellTask.findScriptAppendIFile();
				}
				try {
					PlatformPlugin.getDefault();
					// The template file template_script.sh in the templates location is opened
					// even when the script already exists and no copy is needed.
					InputStream contents = new FileInputStream(new File(PlatformPlugin.getTemplatesLocation(), "template_script.sh"));
					// A missing file is created from the template, after its parent folder if
					// needed; an existing file is opened as is and not overwritten.
					if(!scriptIFile.exists()) {
						IFolder parentFolder = (IFolder) scriptIFile.getParent();
						if(!parentFolder.exists())
							parentFolder.create(true, true, new NullProgressMonitor()); //create on disk at same time
						scriptIFile.create(contents, true, new NullProgressMonitor());
					}
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().findEditor("org.eclipse.ui.DefaultTextEditor");
					page.openEditor(new FileEditorInput(scriptIFile), desc.getId());
					// These updates run only after the editor opened successfully; any exception
					// below leaves the widgets unchanged.
					this.textWidget.setText(scriptIFile.getName());
					this.editBtn.setText("Edit");
					this.remBtn.setEnabled(true);
				} catch (PartInitException e1) {
					PlatformPlugin.errorDialog("Error", "Cannot open the script editor",null,e1);
					e1.printStackTrace();
				} catch (FileNotFoundException e1) {
					PlatformPlugin.errorDialog("Error", "Cannot find script template", "File not found",e1);
					e1.printStackTrace();
				} catch (URISyntaxException e1) {
					PlatformPlugin.errorDialog("Error", "Cannot find script template", "URI syntax invalid",e1);
					e1.printStackTrace();
				} catch (IOException e1) {
					PlatformPlugin.errorDialog("Error", "Cannot open script template", "File access busy",e1);
					e1.printStackTrace();
				} catch (CoreException e1) {
					PlatformPlugin.errorDialog("Error", "Cannot create the script", null, e1);
					e1.printStackTrace();
				}
			}
		}
	}



	/**
	 * Deletes the prepend or append script chosen by the order string and returns the widgets to
	 * the "no file" state: empty field, "Create" label and disabled Remove.
	 */
	public class RemoveExtraSelectionListener implements SelectionListener {

		private String order;
		private Text textWidget;
		private Button editBtn, remBtn;

		public RemoveExtraSelectionListener(String order, Text textWidget, Button editBtn, Button remBtn) {
			this.order = order;
			this.textWidget = textWidget;
			this.editBtn = editBtn;
			this.remBtn = remBtn;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The confirmation comes first, so it is shown even for a task that is not a shell
			// task. Declining it skips everything else.
			boolean b = MessageDialog.openConfirm(getShell(), "Confirm", "Are you sure you want to delete this script ?\n(This action cannot be reversed)");
			if(fTask instanceof IShellTask && b) {
				IShellTask shellTask = (IShellTask) fTask;
				IFile scriptIFile = null;
				if(order.equals("prepend")) {
					scriptIFile = shellTask.findScriptPrependIFile();
				} else if(order.equals("append")) {
					scriptIFile = shellTask.findScriptAppendIFile();
				}
				// If the file is already gone, nothing is deleted and the widgets are left as they
				// are.
				if(scriptIFile.exists()) {
					try {
						scriptIFile.delete(true, new NullProgressMonitor());
						this.textWidget.setText("");
						this.editBtn.setText("Create");
						this.remBtn.setEnabled(false);
					} catch (CoreException e1) {
						PlatformPlugin.errorDialog("Error", "Cannot delete the script", null, e1);
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Refills beforeTaskCombo with the tasks of the package picked in beforePackageCombo, storing
	 * each task in the combo's data under its name.
	 */
	public class PackageSelectionListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {}

		@Override
		public void widgetSelected(SelectionEvent e) {
			beforeTaskCombo.removeAll();
			// An empty package choice means the current package, so the tasks come from this
			// dialog's own build-steps graph.
			if(beforePackageCombo.getText().isEmpty()) { //its the current package
				for(ITask task : fBuildStepsGraph.getListTasks()) {
					beforeTaskCombo.add(task.getName());
					// If two tasks share a name, both appear in the list, but the data stored
					// under that name is the later task.
					beforeTaskCombo.setData(task.getName(), task);
				}
			} else {
				// Packages are looked up in the combo's data under their displayed text; if none
				// is stored there, the task combo stays empty.
				IPlatformPackage pkg = (IPlatformPackage)beforePackageCombo.getData(beforePackageCombo.getText());
				if(pkg != null) {
					for(ITask task : pkg.getBuildStepsGraph().getListTasks()) {
						beforeTaskCombo.add(task.getName());
						beforeTaskCombo.setData(task.getName(), task);
					}
				}
			}
		}

	}


}
