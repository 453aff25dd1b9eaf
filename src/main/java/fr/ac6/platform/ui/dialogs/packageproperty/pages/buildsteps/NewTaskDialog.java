/*
 * Provides a modal dialog in which the user defines a new build-step task for a package, picks
 * where it sits in the build order and which task of each dependency package it needs. The task
 * source is chosen with three radio buttons: a user shell script, an internal task offered by the
 * extension engine, or a copy of an existing shell task. updateTaskGroup enables only the widgets
 * of the chosen source. create builds the widgets and then init fills the combos. okPressed
 * validates, builds the task through TaskFactory, adds the description, platform and toggled
 * settings, and captures the ordering and dependency lists. Callers read the results through the
 * getters after the dialog closes.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.IShellTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.ShellTask;
import fr.ac6.platform.core.buildsteps.tasks.TaskFactory;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.engine.PlatformTasksExtensionEngine;
import fr.ac6.platform.utils.ResourcesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.part.FileEditorInput;

public class NewTaskDialog extends TitleAreaDialog implements ITaskDialog 
{
	private static final String PAGE_TITLE = "New task";
	private static final String PAGE_DESCRIPTION = "Complete the new task information";

	private PlatformProject fPlatform;
	private IPlatformPackage fPackage;
	private IBuildStepsGraph fBuildStepsGraph;
	
	/**
	 * Stays null until okPressed builds a task; it is reset to null when the chosen script cannot
	 * be copied into the platform.
	 */
	private ITask fTask;
	/**
	 * These three lists are assigned only in okPressed after a task was built, so they remain null
	 * when the dialog is cancelled.
	 */
	private ArrayList<ITask> beforeTasks;
	private ArrayList<ITask> afterTasks;
	private ArrayList<ITask>  dependenciesTasks;
	/**
	 * Holds an entry only for a checkbox the user actually clicked; repeated clicks replace the
	 * same key, so the last state wins when okPressed copies the entries into the task's setting
	 * store.
	 */
	private Map<String, ISetting> fUserSettings;

	private Text nameText;
	private Text descriptionText;
	private Button alwaysRunCheck;
	private Button sequentialCheck;
	private Button useScriptRadio;
	private Button useInternalRadio;
	private Button useCopyRadio;

	/**
	 * The text shows the script file name, while the widget data holds the File set by New or
	 * Browse; okPressed copies the data, not the text.
	 */
	private Text scriptText;
	private Button newScriptButton;
	private Button browseButton;
	private Button underFakerootCheck;
	/**
	 * Item positions matter: okPressed maps index 1, 2 and 3 to a fakeroot mode and leaves index 0
	 * without an explicit mode.
	 */
	private Combo fakerootModeCombo;

	/**
	 * Each visible name is stored as a widget data key mapped to its extension ID, so the current
	 * text is turned back into an ID with getData.
	 */
	private Combo internalTaskCombo;
	/**
	 * Same lookup scheme as internalTaskCombo, but the data value is the ITask itself.
	 */
	private Combo existingTaskCombo;

	private TabFolder mainFolder;
	private TaskListControl tasksBeforeTab;
	private TaskListControl tasksAfterTab;
	private Table dependencyTab;

	/**
	 * These two combos are read and filled by PackageSelectionListener.
	 */
	private Combo beforePackageCombo;
	private Combo beforeTaskCombo;

	public NewTaskDialog(Shell parentShell, IPlatformPackage pkg, PlatformProject platform, IBuildStepsGraph buildStepsGraph) 
	{
		super(parentShell);
		// Adds resizing to the default dialog shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.fPackage = pkg;
		this.fPlatform = platform;
		this.fBuildStepsGraph = buildStepsGraph;
		// Starts empty, so okPressed adds no settings when neither checkbox was clicked.
		this.fUserSettings = new HashMap<String, ISetting>();
		this.setHelpAvailable(false);
		this.setDialogHelpAvailable(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) 
	{	
		// The title area dialog supplies the base composite; a three-column grid is used and both
		// sub-areas span all three columns.
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(dialogArea, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		content.setLayout(new GridLayout(3, false));

		createGeneralArea(content);
		createTabFolderArea(content);
		return dialogArea;	
	}

	private void createGeneralArea(Composite parent) 
	{
		Group generalGrp = new Group(parent, SWT.NONE);
		GridLayout layout1 = new GridLayout(3, false);
		generalGrp.setLayout(layout1);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan=3;
		generalGrp.setLayoutData(gd);

		Label nameLabel = new Label(generalGrp, SWT.NONE);
		nameLabel.setText("Name:");
		nameText = new Text(generalGrp, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		Label descriptionLabel = new Label(generalGrp, SWT.NONE);
		descriptionLabel.setText("Description:");
		descriptionText = new Text(generalGrp, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		alwaysRunCheck = new Button(generalGrp, SWT.CHECK);
		alwaysRunCheck.setText("Always run (force even if done before)");
		alwaysRunCheck.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		alwaysRunCheck.addSelectionListener(new SelectionListener() 
		{
			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) 
			{
				// Stored as the string "true" or "false"; no entry exists unless the box was
				// clicked at least once.
				fUserSettings.put("always_run", new Setting("always_run", alwaysRunCheck.getSelection() ? "true" : "false"));	
			}
		});

		sequentialCheck = new Button(generalGrp, SWT.CHECK);
		sequentialCheck.setText("Disable parallel build");
		sequentialCheck.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		sequentialCheck.addSelectionListener(new SelectionListener() 
		{
			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) 
			{
				fUserSettings.put("sequential_build", new Setting("sequential_build", sequentialCheck.getSelection() ? "true" : "false"));	
			}
		});
	}

	private void createTabFolderArea(Composite parent) 
	{
		mainFolder = new TabFolder(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan=3;
		mainFolder.setLayoutData(gd);

		createTaskTypeTab(mainFolder);	// Select Task tab
		createTaskOrderingTab(mainFolder);	// Ordering tab
		createDependencyTab(mainFolder);	// Dependency tab

		// Layout is redone on the folder and two ancestors so the newly added tabs get their size
		// computed.
		mainFolder.layout();
		mainFolder.getParent().layout();
		mainFolder.getParent().getParent().layout();
	}

	private void createTaskTypeTab(TabFolder parentFolder) 
	{
		TabItem tab = new TabItem(parentFolder, SWT.NONE);
		tab.setText("Select Task");
		// The group becomes the tab's page through setControl at the end of this method.
		Group group = new Group(parentFolder, SWT.SHADOW_ETCHED_IN);
		GridLayout layout1 = new GridLayout(4, false);
		group.setLayout(layout1);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		group.setLayoutData(gd);

		this.useScriptRadio = new Button(group, SWT.RADIO);
		this.useScriptRadio.setText("Use user script:");
		this.useScriptRadio.addSelectionListener(new SelectionListener() 
		{
			@Override public void widgetDefaultSelected(SelectionEvent e) {}
			@Override public void widgetSelected(SelectionEvent e) 
			{			
				updateTaskGroup();
			}
		});
		this.scriptText  = new Text(group, SWT.BORDER);
		this.scriptText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		this.newScriptButton = new Button(group, SWT.PUSH);
		this.newScriptButton.setText("New");
		NewScriptSelectionListener newScriptSelectionListener = new NewScriptSelectionListener();
		this.newScriptButton.addSelectionListener(newScriptSelectionListener);
		
		this.browseButton = new Button(group, SWT.PUSH);
		this.browseButton.setText("Browse");
		BrowseSelectionListener browseSelectionListener = new BrowseSelectionListener();
		this.browseButton.addSelectionListener(browseSelectionListener);

		this.underFakerootCheck = new Button(group, SWT.CHECK);
		this.underFakerootCheck.setText("Under fakeroot");
		this.underFakerootCheck.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		this.underFakerootCheck.addSelectionListener(new SelectionListener() 
		{
			@Override public void widgetDefaultSelected(SelectionEvent e){}
			@Override public void widgetSelected(SelectionEvent e) 
			{			
				// The mode combo follows the checkbox, but updateTaskGroup enables it again
				// whenever the script radio is selected.
				fakerootModeCombo.setEnabled(underFakerootCheck.getSelection());
			}
		});

		this.fakerootModeCombo = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		this.fakerootModeCombo.setToolTipText("Fakeroot environment file mode");
		// The explicit indexes 0 to 3 fix the order that okPressed relies on.
		this.fakerootModeCombo.add("Update the fakeroot overlay (default)",0);
		this.fakerootModeCombo.add("Read fakeroot overlay only",1);
		this.fakerootModeCombo.add("Write fakeroot overlay only",2);
		this.fakerootModeCombo.add("Temporary mode (no overlay created)",3);
		this.fakerootModeCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

		this.useInternalRadio = new Button(group, SWT.RADIO);
		this.useInternalRadio.setText("Use internal task:");
		this.useInternalRadio.addSelectionListener(new SelectionListener() 
		{
			@Override public void widgetDefaultSelected(SelectionEvent e) {}
			@Override public void widgetSelected(SelectionEvent e) 
			{
				updateTaskGroup();
			}
		});

		this.internalTaskCombo = new Combo(group, SWT.BORDER);					
		this.internalTaskCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		// Runs on every text change and acts only when the combo is enabled and not empty; the
		// shown text is mapped to an extension ID, from which a throwaway task is created just to
		// read its name and description.
		this.internalTaskCombo.addModifyListener(new ModifyListener() 
		{			
			@Override
			public void modifyText(ModifyEvent event) 
			{
				// Modify name and description when an internal task is selected				
				if(internalTaskCombo.isEnabled() && !internalTaskCombo.getText().isEmpty())
				{
					// Get the parent task's extension ID from the selected name
					String parentId = (String) internalTaskCombo.getData(internalTaskCombo.getText());
					// Create a generic task with the extension ID
					ITask selectedParentTask = PlatformTasksExtensionEngine.createTask(parentId, null, null);
					// When the engine cannot build the task the name and description fields are
					// left as they are.
					if(selectedParentTask != null)
					{
						// Get the name and description
						String name = selectedParentTask.getName();
						String description = selectedParentTask.getDescription();
						// Modify the corresponding fields
						if(name != null)
							nameText.setText(name);
						if(description != null)
							descriptionText.setText(description);
					}
				}			
			}
		});

		this.useCopyRadio = new Button(group, SWT.RADIO);
		this.useCopyRadio.setText("Copy existing task:");
		this.useCopyRadio.addSelectionListener(new SelectionListener() 
		{
			@Override public void widgetDefaultSelected(SelectionEvent e){}
			@Override public void widgetSelected(SelectionEvent e) 
			{		
				updateTaskGroup();
			}
		});

		this.existingTaskCombo = new Combo(group, SWT.BORDER);					
		this.existingTaskCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));

		tab.setControl(group);
	}

	/**
	 * Exactly one branch applies to the selected radio; with no radio selected nothing is changed.
	 * The New button is not part of this switching.
	 */
	private void updateTaskGroup()
	{
		if(this.useScriptRadio.getSelection())
		{
			this.scriptText.setEnabled(true);
			this.browseButton.setEnabled(true);
			this.underFakerootCheck.setEnabled(true);
			this.fakerootModeCombo.setEnabled(true);
			this.internalTaskCombo.setEnabled(false);
			this.existingTaskCombo.setEnabled(false);
		}
		else if(this.useInternalRadio.getSelection())
		{
			this.scriptText.setEnabled(false);
			this.browseButton.setEnabled(false);
			this.underFakerootCheck.setEnabled(false);
			this.fakerootModeCombo.setEnabled(false);
			this.internalTaskCombo.setEnabled(true);
			this.existingTaskCombo.setEnabled(false);

		}
		else if(this.useCopyRadio.getSelection())
		{
			this.scriptText.setEnabled(false);
			this.browseButton.setEnabled(false);
			this.underFakerootCheck.setEnabled(false);
			this.fakerootModeCombo.setEnabled(false);
			this.internalTaskCombo.setEnabled(false);
			this.existingTaskCombo.setEnabled(true);
		}
	} 

	private void createTaskOrderingTab(TabFolder parentFolder) 
	{
		TabItem tab = new TabItem(parentFolder, SWT.NONE);
		tab.setText("Ordering");
		Composite composite = new Composite(parentFolder, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(GridData.FILL_BOTH);		
		composite.setLayoutData(gd);

		// Both controls read from the same build-steps graph; their task lists are collected in
		// okPressed.
		this.tasksBeforeTab = new TaskListControl(composite, "Previous tasks", this.fBuildStepsGraph);
		this.tasksAfterTab = new TaskListControl(composite, "Following tasks", this.fBuildStepsGraph);

		tab.setControl(composite);
	}

	private void createDependencyTab(TabFolder parentFolder) 
	{
		TabItem tab = new TabItem(parentFolder, SWT.NONE);
		tab.setText("Dependency");
		Composite composite = new Composite(parentFolder, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(GridData.FILL_BOTH);		
		composite.setLayoutData(gd);

		// Column 0 shows the package name, which is also the key of table data pointing to the
		// IPlatformPackage; each row's own data holds the ITask chosen as required.
		this.dependencyTab = new Table(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		this.dependencyTab.setHeaderVisible(true);
		this.dependencyTab.setLinesVisible(true);
		this.dependencyTab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.dependencyTab.addMouseListener(new MouseListener() 
		{			
			@Override public void mouseUp(MouseEvent e) {}			
			@Override public void mouseDown(MouseEvent e) {}		
			@Override public void mouseDoubleClick(MouseEvent event) 
			{
				// Double-clicking a row does the same as pressing Edit.
				TableItem item = getDependencySelection();
				if(item == null)
					return;

				// Open a task selection dialog for the selected package
				IPlatformPackage depPkg = (IPlatformPackage) dependencyTab.getData(item.getText(0));
				SelectTaskDialog dialog = new SelectTaskDialog(getShell(), depPkg.getBuildStepsGraph()); 
				// Retrieve the new selected task...
				if(dialog.open() == Window.OK)
				{	
					// ..and set it into the table item
					ITask task = dialog.getValue();
					// Cancelling or a null choice leaves the row's name and data unchanged.
					if(task != null)
					{
						item.setText(1, task.getName());
						item.setData(task);
					}
				}
			}
		});

		// The column order is relied on: getText(0) gives the package key and setText(1, ...)
		// shows the task name.
		TableColumn nameColumn = new TableColumn(this.dependencyTab, SWT.LEFT, 0);
		nameColumn.setText("Package");
		nameColumn.setWidth(100);
		TableColumn taskColumn = new TableColumn(this.dependencyTab, SWT.LEFT, 1);
		taskColumn.setText("Task required");
		taskColumn.setWidth(150);
		// Replaces the layout data set a few lines above with a plain fill-both layout.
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
		editButton.addSelectionListener(new SelectionListener() 
		{			
			@Override public void widgetDefaultSelected(SelectionEvent event) {}		
			@Override public void widgetSelected(SelectionEvent event) 
			{			
				TableItem item = getDependencySelection();
				if(item == null)
					return;

				// Open a task selection dialog for the selected package
				IPlatformPackage depPkg = (IPlatformPackage) dependencyTab.getData(item.getText(0));
				SelectTaskDialog dialog = new SelectTaskDialog(getShell(), depPkg.getBuildStepsGraph()); 
				
				// Retrieve the new selected task...
				if(dialog.open() == Window.OK)
				{	
					// ..and set it into the table item
					ITask task = dialog.getValue();
					if(task != null)
					{
						item.setText(1, task.getName());
						item.setData(task);
					}
				}				
			}
		});

		tab.setControl(composite);
	}

	private TableItem getDependencySelection()
	{
		// Retrieve the selected item from the table
		if(this.dependencyTab.getSelectionCount() > 0 || this.dependencyTab.getSelectionIndex() != -1)
		{
			TableItem items[] = this.dependencyTab.getSelection();
			return items[0];
		}
		else			
			return null;		
	}

	@Override
	public void create() 
	{
		// super.create builds the shell and calls createDialogArea, so every widget exists before
		// the title, message and init use them.
		super.create();
		super.getShell().setText(PAGE_TITLE);
		setTitle(PAGE_TITLE);
		setMessage(PAGE_DESCRIPTION, IMessageProvider.INFORMATION);

		init();
	}

	protected void init() 
	{
		// Set the list of task based on the current package type		
		try 
		{	
			// mapTasks maps an extension ID to its display name; availableTasks holds the IDs
			// allowed for this package's type and may be null for an unknown type.
			Map<String, String> mapTasks = PlatformTasksExtensionEngine.loadTaskId();
			Set<String> availableTasks = PlatformCore.getDefault().getMapPackageTasksAssociation().get(fPackage.getTypeId());

			if(availableTasks != null)
			{
				for(String key : availableTasks)
				{			
					String taskName = mapTasks.get(key);
					// IDs with no display name are skipped and never shown.
					if(taskName != null)
					{
						this.internalTaskCombo.add(taskName);
						// Two IDs sharing a display name would leave only the later ID reachable
						// through this key.
						this.internalTaskCombo.setData(taskName, key);
					}
				}
			}
			// Sorting reorders only the visible strings; the data is stored on the combo by string
			// key, so the name-to-ID mapping still holds after setItems.
			String[] items = this.internalTaskCombo.getItems();
			Arrays.sort(items);
			this.internalTaskCombo.setItems(items);
		} 
		catch (BuildException e) 
		{
			// On failure the error is only printed and the internal combo keeps whatever was added
			// before the exception.
			e.printStackTrace();
		}	

		for(ITask task : this.fBuildStepsGraph.getListTasks())
		{
			// Only shell tasks are offered for copying; tasks with the same name share one data
			// key, so the last one added wins.
			if(task instanceof ShellTask)
			{
				this.existingTaskCombo.add(task.getName());
				this.existingTaskCombo.setData(task.getName(), task);
			}
		}

		// Setting a radio programmatically fires no selection event, so updateTaskGroup does not
		// run here and the two other combos are disabled by hand to match the script mode.
		this.useScriptRadio.setSelection(true);
		this.internalTaskCombo.setEnabled(false);
		this.existingTaskCombo.setEnabled(false);

		super.getParentShell().layout();
	}

	@Override
	protected void okPressed() 
	{
		// An invalid form leaves the dialog open with the error message shown by isValid.
		if(!isValid())
			return;

		if(this.useScriptRadio.getSelection())
		{
			// The task is created before the script is checked and is dropped again if the copy
			// fails.
			this.fTask = TaskFactory.createNewShellTask(this.nameText.getText(), this.fPackage);						
			// A name typed in the text box without using New or Browse leaves the data null, which
			// ends here with an error message and the dialog still open.
			File scriptFile = this.scriptText.getData() != null ? copyScript((File)this.scriptText.getData()) : null;
			if(scriptFile == null)
			{
				this.fTask = null;
				super.setMessage("Please create a script with [New] or select one with [Browse].", IMessageProvider.ERROR);
				return;
			}
			((IShellTask)this.fTask).setScriptName(scriptFile.getName());
			if(this.underFakerootCheck.getSelection())
			{
				((IShellTask)this.fTask).setFakeroot(true);
				// Index 0 or no selection (-1) sets no mode, which the combo labels as the default
				// overlay update.
				if(this.fakerootModeCombo.getSelectionIndex()==1)
					((IShellTask)this.fTask).setFakerootMode("r");
				else if(this.fakerootModeCombo.getSelectionIndex()==2)
					((IShellTask)this.fTask).setFakerootMode("w");
				else if(this.fakerootModeCombo.getSelectionIndex()==3)
					((IShellTask)this.fTask).setFakerootMode("temporary");
			}
		}
		else if(this.useInternalRadio.getSelection())
		{
			// The internal task ID is found from the visible combo text through the data map
			// filled in init.
			this.fTask = TaskFactory.createNewInternalTask(this.nameText.getText(), this.fPackage, (String) this.internalTaskCombo.getData(this.internalTaskCombo.getText()));
		}
		else if(this.useCopyRadio.getSelection())
		{
			this.fTask = TaskFactory.copyShellTask(this.nameText.getText(), this.fPackage, (ITask) this.existingTaskCombo.getData(this.existingTaskCombo.getText()));
		}

		// If the factory returned null the dialog still closes with OK below, and the list fields
		// keep their previous values, so callers should check getNewTask for null.
		if(this.fTask != null)	
		{
			this.fTask.setDescription(this.descriptionText.getText());			
			this.fTask.setPlatform(this.fPlatform);

			// Set Tasks tabs
			this.beforeTasks = this.tasksBeforeTab.getTasks();		
			this.afterTasks = this.tasksAfterTab.getTasks();

			// Set Dependencies tab
			this.dependenciesTasks = getTabDependenciesTasks();

			// Set user settings if needed
			if(this.fUserSettings != null)
			{
				Iterator<String> keys = this.fUserSettings.keySet().iterator(); 
				while(keys.hasNext())
				{
					String key = keys.next();
					// Each toggled checkbox value is added to the task's setting store under its
					// key.
					this.fTask.getSettingStore().addSetting(key, this.fUserSettings.get(key));
				}
			}	
		}

		// Closes the dialog with the OK return code.
		super.okPressed();			
	}	

	private boolean isValid() 
	{
		// Checks run in order and the first failing check sets the message shown to the user.
		if(this.nameText.getText().isEmpty())
		{
			super.setMessage("The task name cannot be empty.", IMessageProvider.ERROR);
			return false;
		}	

		if(this.useScriptRadio.getSelection())
		{
			// Only the text is checked here; a missing File in the data is caught later in
			// okPressed.
			if(this.scriptText.getText().isEmpty())
			{
				super.setMessage("Please enter a script.", IMessageProvider.ERROR);
				return false;
			}
		}
		else if(this.useInternalRadio.getSelection())
		{
			if(this.internalTaskCombo.getText().isEmpty())
			{
				super.setMessage("No internal task selected.", IMessageProvider.ERROR);
				return false;
			}
		}
		else if(this.useCopyRadio.getSelection())
		{
			// Checking the data rather than the text rejects a typed name that matches no existing
			// shell task.
			if(this.existingTaskCombo.getData(this.existingTaskCombo.getText()) == null)
			{
				super.setMessage("No existing task selected.", IMessageProvider.ERROR);
				return false;
			}
		}

		return true;
	}	

	private ArrayList<ITask> getTabDependenciesTasks() 
	{
		// One entry per table row in row order; a row's entry is the ITask stored in its data,
		// which Edit or a double-click replaces.
		ArrayList<ITask> depList =  new ArrayList<ITask>();

		for(TableItem item : this.dependencyTab.getItems())
		{
			// Retrieve the needed task
			depList.add((ITask) item.getData());
		}

		return depList;
	}

	private File copyScript(File scriptFile) 
	{
		IFile file = null;
		try 
		{
			// Copies the chosen file into the platform and returns the workspace file; both
			// handled errors show a message and leave file null.
			file = ResourcesUtils.copyScriptToPlatform(this.fPlatform, this.fPackage, scriptFile, new NullProgressMonitor());
		} 
		catch (FileNotFoundException e) 
		{
			MessageDialog.open(MessageDialog.ERROR, this.getShell(), "Error", "Cannot import the script file", SWT.NONE);
			e.printStackTrace();
		} 
		catch (CoreException e) 
		{
			MessageDialog.open(MessageDialog.ERROR, this.getShell(), "Error", "Cannot import the script file", SWT.NONE);
			e.printStackTrace();
		} 

		if(file != null)
			return new File(file.getLocation().toOSString());

		return null;
	}

	public ITask getNewTask() 
	{
		return this.fTask;
	}

	public ArrayList<ITask> getBeforeTasks() 
	{
		return this.beforeTasks;
	}

	public ArrayList<ITask> getAfterTasks() 
	{
		return this.afterTasks;
	}

	@Override
	public ArrayList<ITask> getDependenciesTasks() 
	{
		return this.dependenciesTasks;
	}

	/**
	 * Returns the chosen path, or null when the user cancels the dialog.
	 */
	private String openFileDialog(Shell shell, String name, String prevFilePath)
	{
		FileDialog dialog = new FileDialog(shell);
		if(name != null)
			dialog.setText(name);
		else
			dialog.setText("Select a file...");
		// Start browsing from the workspace root
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());

		// A previous path that exists replaces the workspace root as the starting folder; a
		// missing one is ignored.
		if(prevFilePath != null && !prevFilePath.isEmpty())
		{
			File path = new File(prevFilePath);
			if(path.exists())
				dialog.setFilterPath(path.getAbsolutePath());
		}				

		return dialog.open();
	}
	
	private class NewScriptSelectionListener implements SelectionListener
	{
		@Override
		public void widgetDefaultSelected(SelectionEvent e){}

		@Override
		public void widgetSelected(SelectionEvent e) 
		{		
			// The text typed in the script box becomes the new file name inside the package's
			// build-steps scripts folder.
			String scriptName = scriptText.getText();
			IFolder scriptDir = fPlatform.getBuildStepsScriptsIFolder(fPackage);

			try 
			{
				// The grandparent is refreshed so the workspace sees what is on disk before the
				// scripts folder is created.
				if(!scriptDir.exists())
				{
					scriptDir.getParent().getParent().refreshLocal(IFolder.DEPTH_INFINITE, null);
					scriptDir.create(true, true, new NullProgressMonitor());
				}
				IFile newScript = scriptDir.getFile(scriptName);

				if(scriptName == null || scriptName.isEmpty())
				{
					MessageDialog.openInformation(getShell(), "Missing script name", "Please enter a script filename (with .sh extension), then push [New] to create it");
					return;
				}
				
				// An existing script is not overwritten; it is still selected and opened in the
				// editor.
				if(newScript.exists())
					MessageDialog.openInformation(getShell(), "Warning", "This script already exists");
				else
					newScript.create(getScriptTemplate(scriptName), true, new NullProgressMonitor());

				// Keep file into memory to create the Shell task then
				scriptText.setData(new File(newScript.getLocation().toOSString()));

				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// The script opens in the default text editor of the active workbench page.
				IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().findEditor(EditorsUI.DEFAULT_TEXT_EDITOR_ID);
				page.openEditor(new FileEditorInput(newScript), desc.getId());

			}			
			catch (PartInitException e1) 
			{
				MessageDialog.openError(getShell(), "Error", "Cannot open script editor");
				e1.printStackTrace();
			}	
			catch (CoreException e1) 
			{
				MessageDialog.openError(getShell(), "Error", "Cannot create the script file");
				e1.printStackTrace();
			}
			catch (FileNotFoundException e1) 
			{
				MessageDialog.openError(getShell(), "Error", "Cannot create the script file");
				e1.printStackTrace();
			} catch (URISyntaxException e1) 
			{
				MessageDialog.openError(getShell(), "Error", "Cannot create the script file");
				e1.printStackTrace();
			} catch (IOException e1) 
			{
				MessageDialog.openError(getShell(), "Error", "Cannot create the script file");
				e1.printStackTrace();
			}			
		}
	} 
	
	private class BrowseSelectionListener implements SelectionListener
	{
		@Override
		public void widgetDefaultSelected(SelectionEvent e){}

		@Override
		public void widgetSelected(SelectionEvent e) 
		{			
			// Ask the user for a shell script
			String filePath = openFileDialog(getShell(), null, null);
			if(filePath == null || filePath.isEmpty())
				return;

			// Verify that this file already exists
			File scriptFile = new File(filePath);
			// A path that does not exist is ignored silently and the previous selection stays.
			if(scriptFile.exists())
			{
				MessageDialog.openInformation(getShell(), "Information", "The script will be copied into the platform when the task is created");
				// Display file name and keep file into memory to create the Shell task then
				scriptText.setText(scriptFile.getName());
				scriptText.setData(scriptFile);
			}
		}
	}

	private class PackageSelectionListener implements SelectionListener
	{
		@Override
		public void widgetDefaultSelected(SelectionEvent e){}

		@Override
		public void widgetSelected(SelectionEvent e) 
		{		
			// The task combo is cleared and refilled on each package change, so it never mixes
			// tasks of two packages.
			beforeTaskCombo.removeAll();
			// Fill the task combo with the right content
			if(beforePackageCombo.getText().isEmpty())
			{
				// Set this package's tasks
				for(ITask task : fBuildStepsGraph.getListTasks())
				{
					beforeTaskCombo.add(task.getName());
					beforeTaskCombo.setData(task.getName(), task);
				}
			}			
			else
			{
				// Get the selected package from its name
				IPlatformPackage pkg = (IPlatformPackage) beforePackageCombo.getData(beforePackageCombo.getText());
				// A package name with no data entry leaves the task combo empty.
				if(pkg != null)
				{
					// Set the corresponding task list
					for(ITask task : pkg.getBuildStepsGraph().getListTasks())
					{
						beforeTaskCombo.add(task.getName());
						beforeTaskCombo.setData(task.getName(), task);
					}
				}
			}			
		}
	} 
	
	private static InputStream getScriptTemplate(String scriptName) throws FileNotFoundException, URISyntaxException, IOException 
	{		
		// Opens a new stream on the shared template script each time; the caller that creates the
		// file consumes it.
		return new FileInputStream(new File(PlatformPlugin.getTemplatesLocation(), "template_script.sh"));
	}
}
