/*
 * Builds a form page of the platform manifest editor that shows and edits a platform's general
 * information and build settings, and lets the user run its global build steps. init takes the
 * platform, its build settings map and its build steps graph from the editor. createFormContent
 * then builds three collapsible sections and calls initialize, which fills the widgets from that
 * state and only afterwards attaches the saving listeners. doSave reads every widget back, writes
 * the platform fields and the "keep_going", "parallel_level" and "PARALLEL_MAKE" settings, stores
 * the map in the configuration and saves the platform. As a build steps listener registered in
 * both constructors, the page turns the Execute button off while the scheduler runs and back on
 * when it finishes or fails.
 */
package fr.ac6.platform.ui.editors.pages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.IBuildStepsListener;
import fr.ac6.platform.core.buildsteps.IBuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.TaskNotFoundException;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.build.BuildSettingManager;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;
import fr.ac6.utils.VariablesHelper;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Form page that is also a build steps listener; fPlatform, fMapSettings and fBuildStepsGraph are
 * set in init and must be non-null before createFormContent runs, because both the widget builders
 * and initialize dereference them.
 */
public class PlatformPropertiesEditorPage extends AbstractEditorPage
		implements IBuildStepsListener {
	
	/** Page ID. */
	public static final String PAGE_ID = "fr.ac6.platform.ui.editors.page.platformPropertiesEditorPage";
	
	/**
	 * Platform being edited, taken from the editor in init and read by every section and by
	 * doSave.
	 */
	private PlatformProject fPlatform;
	/**
	 * Settings of the "fr.ac6.platform.build.settings" configuration, keyed by setting name;
	 * doSave changes entries in it and then hands the whole map back to that configuration.
	 */
	private Map<String, ISetting> fMapSettings;
	/**
	 * Result of clone() on the platform's build steps graph; the task tree is built from this
	 * object, not from the graph held by fPlatform.
	 */
	private IBuildStepsGraph fBuildStepsGraph;

	
	/** Forms management */
	private FormToolkit toolkit;
	/**
	 * Taken from the managed form in createFormContent; until then it is null, and getForm returns
	 * null.
	 */
	private ScrolledForm form;
	
	/** Composite of the properties section */
	private Composite propComposite;

	/** Composite of the build properties section */
	private Composite buildPropsComposite;
	
	/** Composite of the build steps section */
	private Composite buildStepsComposite;
	
	/** General Information Section */
	private Text nameText;
	private Text versionText;
	private Text descriptionText;
	private Text downloadLocationText;
	
	/** Build properties Section */
	private Button enableKeepGoingBtn;
	private Button enableParallelBuildBtn;
	private Button parallelBuildOptimalBtn;
	private Button parallelBuildSpecificBtn;
	private Spinner parallelBuildNumberSpin;
	private Button enableParallelMakeBtn;
	private Button parallelMakeOptimalBtn;
	private Button parallelMakeSpecificBtn;
	private Spinner parallelMakeNumberSpin;
	/**
	 * Job count offered as "optimal", one per available processor; for example 4 processors give
	 * 4.
	 */
	private int optimParallelNum = Runtime.getRuntime().availableProcessors();
	/**
	 * Upper bound of both job spinners, twice the processor count: 4 processors give a range of 1
	 * to 8.
	 */
	private int maxParallelNum = optimParallelNum * 2;
	
	/** Tree and Execution Button Section */
	private Tree tasksTree;
	private Button execButton;
		
	
	/****************************
	 * Page creation
	 ****************************/

	/** Creates a new form page.
	 *
	 * @param editor : parent editor
	 */
	public PlatformPropertiesEditorPage(FormEditor editor) {
		// Passes true as the enabled state; the listener registration happens before any widget
		// exists, which is why the listener callbacks test execButton for null.
		super(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_PropertiesEditorPage_title, true);
		
		/** Capture build task to disable buttons during execution */
		BuildStepsManager.getDefault().addListener(this);
		
	}
	
	/** Creates a new form page.
	 *
	 * @param editor : parent editor
	 * @param isEnabled : enabled state
	 */
	public PlatformPropertiesEditorPage(final FormEditor editor, boolean isEnabled) {
		super(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_PropertiesEditorPage_title, isEnabled);
		
		/** Capture build task to disable buttons during execution */
		BuildStepsManager.getDefault().addListener(this);
	}
	
	
	/**
	 * Overrides the default enabled method for manage other widgets
	 */
	@Override
	public void setEnabled (boolean enabled) {
		
		// Widgets are null until createFormContent has run, so each is checked. Only the text
		// fields, the three check boxes, the tree and the Execute button follow the state; the
		// radio buttons and spinners keep what their check-box handlers last set.
		super.setEnabled(enabled);
		
		if(nameText != null) nameText.setEnabled(enabled);
		if(versionText != null) versionText.setEnabled(enabled);
		if(descriptionText != null) descriptionText.setEnabled(enabled);
		if(downloadLocationText != null) downloadLocationText.setEnabled(enabled);
		if(enableKeepGoingBtn != null) enableKeepGoingBtn.setEnabled(enabled);
		if(enableParallelBuildBtn != null) enableParallelBuildBtn.setEnabled(enabled);
		if(enableParallelMakeBtn != null) enableParallelMakeBtn.setEnabled(enabled);
		if(tasksTree != null) tasksTree.setEnabled(enabled);
		if(execButton != null) execButton.setEnabled(enabled);
		
	}
	
	/**
	 * Create the form and all sub-section
	 */
	@Override
	protected void createFormContent(final IManagedForm mform) {
		// The order matters: the three sections must exist before initialize writes values into
		// their widgets, and initialize relies on init having set fPlatform, fMapSettings and
		// fBuildStepsGraph.
		super.createFormContent(mform);
		toolkit = mform.getToolkit();
		form = mform.getForm();
		form.setImage(packagesTreeIcon);
		form.setText(PlatformUIMessages.PlatformEditor_PropertiesEditorPage_title);
		form.getBody().setLayout(new GridLayout(1, true));
		
		createLicenseLabel(form.getBody(), toolkit);
		
		createPropertiesPage(form);
		createBuildPropsPage(form);
		createBuildStepsPage(form);
		
		initialize();
		
	}
	
	/**
	 * Create the properties section
	 */
	private void createPropertiesPage(Composite parent) {

		// The parent passed by createFormContent is the ScrolledForm itself, so the cast holds;
		// the section goes into the form body, whose one-column layout stacks the three sections.
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(), Section.TWISTIE | Section.DESCRIPTION);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		toolkit.createCompositeSeparator(section);

		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		cparent.setLayout(new GridLayout(1, false));
		createPropertiesArea(cparent);

		toolkit.paintBordersFor(cparent);
		section.setText("General Information");
		section.setClient(cparent);
		section.setExpanded(true);
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
	}

	/**
	 * Create Build properties section
	 */
	private void createBuildPropsPage(Composite parent) {

		// Same section scaffolding as the properties section, here holding the keep-going and
		// parallel job controls.
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(), Section.TWISTIE | Section.DESCRIPTION);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		toolkit.createCompositeSeparator(section);

		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		cparent.setLayout(new GridLayout(1, false));
		createBuildPropsArea(cparent);

		toolkit.paintBordersFor(cparent);
		section.setText("Build System Properties");
		section.setClient(cparent);
		section.setExpanded(true);
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
	}

	/**
	 * Create the Build steps section
	 */
	private void createBuildStepsPage(Composite parent) {

		// Same section scaffolding again, holding the task tree and the Execute button.
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(), Section.TWISTIE | Section.DESCRIPTION);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		toolkit.createCompositeSeparator(section);

		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		cparent.setLayout(new GridLayout(1, false));
		createBuildStepsArea(cparent);
		
		toolkit.paintBordersFor(cparent);
		section.setText("Global Build Steps");
		section.setDescription("Launch the global build steps");
		section.setClient(cparent);
		// Unlike the other two sections, this one starts collapsed.
		section.setExpanded(false);
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
	}
	
	/**
	 * Properties form's widget
	 */
	private void createPropertiesArea(Composite parent) {
		                                                  
		propComposite = new Composite(parent, SWT.NONE);
		propComposite.setFont(parent.getFont());
		propComposite.setBackground(parent.getBackground());
		// Three columns: each label takes one cell and its text field spans the other two, except
		// the download row, which holds the label, the text field and the Browse button.
		propComposite.setLayout(new GridLayout(3, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		propComposite.setLayoutData(data);
				
		/** Name */
		Label nameLabel = new Label(propComposite, SWT.NONE);
		nameLabel.setText("Name:");
		nameLabel.setBackground(propComposite.getBackground());
		
		nameText = new Text(propComposite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		nameText.setBackground(propComposite.getBackground());
		nameText.setEnabled(isEnabled);
		
		/** Version */
		Label versionLabel = new Label(propComposite, SWT.NONE);
		versionLabel.setText("Version:");
		versionLabel.setBackground(propComposite.getBackground());
		
		versionText = new Text(propComposite, SWT.BORDER);
		versionText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		versionText.setBackground(propComposite.getBackground());
		versionText.setEnabled(isEnabled);

		/** Description */
		Label descriptionLabel = new Label(propComposite, SWT.NONE);
		descriptionLabel.setText("Description:");
		descriptionLabel.setBackground(propComposite.getBackground());
		
		descriptionText = new Text(propComposite, SWT.MULTI | SWT.SHADOW_ETCHED_IN | SWT.BORDER | SWT.V_SCROLL);
		GridData descGridData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		// Gives the multi-line description a fixed 70-pixel height instead of a single text line.
		descGridData.heightHint = 70;
		descriptionText.setLayoutData(descGridData);
		descriptionText.setBackground(propComposite.getBackground());
		descriptionText.setEnabled(isEnabled);
		
		/** Separator */
		Label separator = new Label(propComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		// Spans all three columns so it sits on its own row between the descriptive fields and the
		// download directory.
		separator.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		separator.setBackground(propComposite.getBackground());
		
		/** Download directory */
		Label downloadLabel = new Label(propComposite, SWT.NONE);
		downloadLabel.setText("Download directory:");
		downloadLabel.setBackground(propComposite.getBackground());
		
		downloadLocationText = new Text(propComposite, SWT.BORDER);
		downloadLocationText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		downloadLocationText.setBackground(propComposite.getBackground());
		downloadLocationText.setEnabled(isEnabled);
		
		Button downloadBtn = new Button(propComposite, SWT.PUSH);
		downloadBtn.setText("Browse");
		downloadBtn.setBackground(propComposite.getBackground());
		// The listener gets the platform environment map so that variables in the current path are
		// evaluated before the directory dialog opens; this is the one widget built here that
		// reads fPlatform, so fPlatform must already be set.
		downloadBtn.addSelectionListener(new DownloadBrowseSelectionListener(fPlatform.getPlatformEnvp(), downloadLocationText));
		
	}
	
	/**
	 * Build properties form's widget
	 */
	private void createBuildPropsArea(Composite parent) {
		                                                  
		buildPropsComposite = new Composite(parent, SWT.NONE);
		buildPropsComposite.setFont(parent.getFont());
		buildPropsComposite.setBackground(parent.getBackground());
		// Two columns: the keep-going box spans both, then the parallel build and parallel make
		// groups sit side by side.
		buildPropsComposite.setLayout(new GridLayout(2, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		buildPropsComposite.setLayoutData(data);
		
		/** Keep Going */
		enableKeepGoingBtn = new Button(buildPropsComposite, SWT.CHECK);
		enableKeepGoingBtn.setText("Keep going as much as possible when a build step fails");
		enableKeepGoingBtn.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		
		/****************************************************************************************************
		 * Parallel build properties
		 ****************************************************************************************************/
		/** Container */
		Composite buildParallelComposite = new Composite(buildPropsComposite, SWT.NONE);
		buildParallelComposite.setFont(buildPropsComposite.getFont());
		buildParallelComposite.setBackground(buildPropsComposite.getBackground());
		buildParallelComposite.setLayout(new GridLayout());
		buildParallelComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		
		/** Enable check button */
		enableParallelBuildBtn = new Button(buildParallelComposite, SWT.CHECK);
		enableParallelBuildBtn.setText("Enable parallel build");
		enableParallelBuildBtn.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		enableParallelBuildBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Checking or unchecking the box sets both radio buttons to match it, while the
				// spinner follows whether the "specific" radio is selected.
				boolean enable = enableParallelBuildBtn.getSelection();
				parallelBuildOptimalBtn.setEnabled(enable);
				parallelBuildSpecificBtn.setEnabled(enable);
				parallelBuildNumberSpin.setEnabled(parallelBuildSpecificBtn.getSelection());
			}
		});
		
		/** Widget to specify parallel level */
		Composite buildSpecComposite = new Composite(buildParallelComposite, SWT.NONE);
		buildSpecComposite.setFont(buildParallelComposite.getFont());
		buildSpecComposite.setBackground(buildParallelComposite.getBackground());
		// Two columns: the "optimal" radio spans both, leaving the "specific" radio and the
		// spinner on one row.
		buildSpecComposite.setLayout(new GridLayout(2, false));
		
		/** Jobs value is set to the number of available processors */
		parallelBuildOptimalBtn = new Button(buildSpecComposite, SWT.RADIO);
		parallelBuildOptimalBtn.setText("Use optimal jobs (" + String.valueOf(optimParallelNum) + ")");
		parallelBuildOptimalBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		((GridData) parallelBuildOptimalBtn.getLayoutData()).horizontalIndent = 15;
		parallelBuildOptimalBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// SWT radio buttons fire a selection event both when chosen and when deselected,
				// so each radio handler recomputes the spinner's state from its own selection.
				parallelBuildNumberSpin.setEnabled(!parallelBuildOptimalBtn.getSelection());
			}
		});
		
		/** The user sets the jobs number. Possible values from [1 ... nbProcessors * 2] */
		parallelBuildSpecificBtn = new Button(buildSpecComposite, SWT.RADIO);
		parallelBuildSpecificBtn.setText("Use specific jobs (max:" + String.valueOf(maxParallelNum) + ")");
		parallelBuildSpecificBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		((GridData) parallelBuildSpecificBtn.getLayoutData()).horizontalIndent = 15;
		parallelBuildSpecificBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				parallelBuildNumberSpin.setEnabled(parallelBuildSpecificBtn.getSelection());
			}
		});
		
		/** Number of jobs [1 ... nbProcessors * 2] */
		parallelBuildNumberSpin = new Spinner(buildSpecComposite, SWT.BORDER);
		parallelBuildNumberSpin.setMinimum(1);
		// Values outside 1 to maxParallelNum cannot be entered; initialize clamps larger stored
		// levels to this maximum.
		parallelBuildNumberSpin.setMaximum(maxParallelNum);
		parallelBuildNumberSpin.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		
		
		/****************************************************************************************************
		 * Parallel Make properties
		 ****************************************************************************************************/
		/** Container */
		Composite makeParallelComposite = new Composite(buildPropsComposite, SWT.NONE);
		makeParallelComposite.setFont(buildPropsComposite.getFont());
		makeParallelComposite.setBackground(buildPropsComposite.getBackground());
		makeParallelComposite.setLayout(new GridLayout());
		makeParallelComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
				
		/** Enable button */
		enableParallelMakeBtn = new Button(makeParallelComposite, SWT.CHECK);
		enableParallelMakeBtn.setText("Enable parallel make");
		enableParallelMakeBtn.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		enableParallelMakeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean enable = enableParallelMakeBtn.getSelection();
				parallelMakeOptimalBtn.setEnabled(enable);
				parallelMakeSpecificBtn.setEnabled(enable);
				// Same pattern as the parallel build box, applied to the make group.
				parallelMakeNumberSpin.setEnabled(parallelMakeSpecificBtn.getSelection());
			}
		});
		
		/** Widget to specify parallel level */
		Composite makeSpecComposite = new Composite(makeParallelComposite, SWT.NONE);
		makeSpecComposite.setFont(makeParallelComposite.getFont());
		makeSpecComposite.setBackground(makeParallelComposite.getBackground());
		makeSpecComposite.setLayout(new GridLayout(2, false));
		
		/** Jobs value is set to the number of available processors */
		parallelMakeOptimalBtn = new Button(makeSpecComposite, SWT.RADIO);
		parallelMakeOptimalBtn.setText("Use optimal jobs (" + String.valueOf(optimParallelNum) + ")");
		parallelMakeOptimalBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		((GridData) parallelMakeOptimalBtn.getLayoutData()).horizontalIndent = 15;
		parallelMakeOptimalBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				parallelMakeNumberSpin.setEnabled(!parallelMakeOptimalBtn.getSelection());
			}
		});
		
		/** The user sets the jobs number. Possible values from [1 ... nbProcessors * 2] */
		parallelMakeSpecificBtn = new Button(makeSpecComposite, SWT.RADIO);
		parallelMakeSpecificBtn.setText("Use specific jobs (max:" + String.valueOf(maxParallelNum) + ")");
		parallelMakeSpecificBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		((GridData) parallelMakeSpecificBtn.getLayoutData()).horizontalIndent = 15;
		parallelMakeSpecificBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				parallelMakeNumberSpin.setEnabled(parallelMakeSpecificBtn.getSelection());
			}
		});
		
		/** Number of jobs [1 ... nbProcessors * 2] */
		parallelMakeNumberSpin = new Spinner(makeSpecComposite, SWT.BORDER);
		parallelMakeNumberSpin.setMinimum(1);
		parallelMakeNumberSpin.setMaximum(maxParallelNum);
		parallelMakeNumberSpin.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		
	}
	
	/**
	 * Build step form's widget
	 */
	private void createBuildStepsArea(Composite parent) {

		buildStepsComposite = new Composite(parent, SWT.NONE);
		buildStepsComposite.setFont(parent.getFont());
		buildStepsComposite.setBackground(parent.getBackground());
		// Two columns: the task tree on the left takes the spare width, and the Execute button
		// column sits on the right.
		buildStepsComposite.setLayout(new GridLayout(2, false));
		buildStepsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		/** Tree task */
		Composite composite = new Composite(buildStepsComposite, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Requests 200 pixels of height for the tree area.
		data.heightHint = 200;
		composite.setLayoutData(data);
		composite.setLayout(new GridLayout());
		composite.setBackground(buildStepsComposite.getBackground());
		
		tasksTree = new Tree(composite, SWT.BORDER);
		tasksTree.setHeaderVisible (true);
		tasksTree.setLinesVisible (true);
		tasksTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tasksTree.setBackground(composite.getBackground());

		// Column 0 shows the task name and column 1 the date from the task's tag; initialize,
		// createTableItem and updateTree fill the rows at these indexes.
		TreeColumn nameColumn = new TreeColumn(tasksTree, SWT.LEFT, 0);
		nameColumn.setText("Name");
		nameColumn.setWidth (250);

		TreeColumn dateColumn = new TreeColumn(tasksTree, SWT.LEFT, 1);
		dateColumn.setText("Date");
		dateColumn.setWidth (150);
		
		/** Execution button */
		Composite composite2 = new Composite(buildStepsComposite, SWT.NONE);
		composite2.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		composite2.setLayout(new GridLayout());
		composite2.setBackground(buildStepsComposite.getBackground());
		
		// Kept in a field so that setEnabled and the build steps listener callbacks can toggle it.
		execButton = createExecuteTaskButton(composite2, new GridData(SWT.FILL, SWT.TOP, true, true));
		execButton.setBackground(composite2.getBackground());
		
	}
	
	/**
	 * Override the editor page's init function to obtain the platform
	 */
	@Override 
	public void init(IEditorSite site, IEditorInput input) {
		
		super.init(site, input);
		
		// The editor is cast to PlatformManifestEditor, so this page works only inside that
		// editor.
		PlatformManifestEditor editor = (PlatformManifestEditor)getEditor();
		if (editor != null) {
			try {
				fPlatform = editor.getPlatform();
				// If any link in this chain returns null, for example a platform without the build
				// settings configuration, a NullPointerException is thrown and caught below.
				fMapSettings = fPlatform.getConfiguration("fr.ac6.platform.build.settings")
						.getSettingStore().getMapSettings();
				// The page keeps the clone() result, so both the tree rows and the executed tasks
				// come from this object.
				fBuildStepsGraph = fPlatform.getBuildStepsGraph().clone();

			} catch (NullPointerException e) {
				// On failure, fields assigned before the exception keep their values, the rest
				// stay null, and an error dialog reports missing or incompatible platform
				// definitions.
				e.printStackTrace();
				PlatformPlugin.errorDialog(getSite().getShell(), "Platform corrupted",
						"The platform definitions files are missing or incompatible", null, e);
			}
		}
	}
	
	/* 
	 * @see AbstractEditorPage.commit
	 */
	@Override
	public void commit(boolean onSave) {
		// Only a commit made as part of a save writes anything; other commits are ignored.
		if (onSave)
			doSave(new NullProgressMonitor());
	}
	
	/**
	 * Saves the changes to properties tab
	 * This method is normally invoked by a SavingModifyListener when the value of any contained widget is modified.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		
		// SafeRunnable handles any exception thrown while saving instead of letting it reach the
		// caller.
		SafeRunnable.run(new SafeRunnable() {
			@Override
			public void run() {
				
				String name = nameText.getText();
				// An empty name, version or download location leaves the platform's current value
				// in place, whereas the description is written even when empty, so it can be
				// cleared.
				if(!name.isEmpty()) fPlatform.setName(name);
				
				String version = versionText.getText();
				if(!version.isEmpty()) fPlatform.setVersion(version);
				
				String desc = descriptionText.getText();
				fPlatform.setDescription(desc);
				
				String downloadLocation = downloadLocationText.getText();
				if(!downloadLocation.isEmpty()) fPlatform.setDownloadLocation(downloadLocation);
				
				// Stored as the string "true" or "false", which initialize reads back through
				// BuildSettingManager.isKeepGoing.
				getSetting(fMapSettings, "keep_going").setValue((enableKeepGoingBtn.getSelection() ? "true" : "false"));

				
				// Encoding of parallel_level: "0" when parallel build is off, "MAX" for optimal
				// jobs, otherwise the spinner text, for example "6"; initialize decodes the same
				// three forms. If neither radio is selected, the setting keeps its previous value.
				if(!enableParallelBuildBtn.getSelection()) {
					getSetting(fMapSettings, "parallel_level").setValue("0");
				}else if(parallelBuildOptimalBtn.getSelection()) {
					getSetting(fMapSettings, "parallel_level").setValue("MAX");
				}else if(parallelBuildSpecificBtn.getSelection()) {
					getSetting(fMapSettings, "parallel_level").setValue(String.valueOf(parallelBuildNumberSpin.getText()));
				}
				
				
				// PARALLEL_MAKE uses "1" rather than "0" for the off state, matching the "1" test
				// in initialize, so a specific value of 1 from the spinner is read back as
				// parallel make disabled.
				if(!enableParallelMakeBtn.getSelection()) {
					getSetting(fMapSettings, "PARALLEL_MAKE").setValue("1");
				}else if(parallelMakeOptimalBtn.getSelection()) {
					getSetting(fMapSettings, "PARALLEL_MAKE").setValue("MAX");
				}else if(parallelMakeSpecificBtn.getSelection()) {
					getSetting(fMapSettings, "PARALLEL_MAKE").setValue(String.valueOf(parallelMakeNumberSpin.getText()));
				}
				
				
				// update all changes into the platform
				fPlatform.getConfiguration("fr.ac6.platform.build.settings")
					.getSettingStore().setMapSettings(fMapSettings);
				
				// save changes
				PlatformManager.saveOnlyPlatform(fPlatform);
				
			}
		});
		
	}
	
	
	@Override
	public ScrolledForm getForm() {
		return this.form;
	}

	@Override
	public FormToolkit getToolkit() {
		return this.toolkit;
	}
	
	
	/**
	 * Must run after both init and the section builders. It only sets widget values and tree rows,
	 * and it attaches the saving listeners last so that its own setText and setSelection calls do
	 * not trigger a save.
	 */
	public void initialize() {
		
		/** General Information */
		nameText.setText(fPlatform.getName());
		versionText.setText(fPlatform.getVersion());
		descriptionText.setText(fPlatform.getDescription());
		downloadLocationText.setText(fPlatform.getDownloadLocation());

		
		/** Build Properties */
		String keepGoingStr = getSetting(fMapSettings, "keep_going", "false").getValue();
		boolean keepGoing = BuildSettingManager.isKeepGoing(keepGoingStr);
		enableKeepGoingBtn.setSelection(keepGoing);
		
		// Three cases: "0" means off, with the controls greyed out and "optimal" preselected so a
		// later enable has a radio choice; "MAX" selects optimal; anything else must parse as an
		// integer, otherwise parseInt throws NumberFormatException.
		String parallelLevel = getSetting(fMapSettings, "parallel_level", "0").getValue();
		if(parallelLevel.equals("0")) {
			enableParallelBuildBtn.setSelection(false);
			parallelBuildOptimalBtn.setSelection(true);
			parallelBuildOptimalBtn.setEnabled(false);
			parallelBuildSpecificBtn.setEnabled(false);
			parallelBuildNumberSpin.setEnabled(false);
		}else{
			enableParallelBuildBtn.setSelection(true);
			if(parallelLevel.equals("MAX")){
				parallelBuildOptimalBtn.setSelection(true);
				parallelBuildOptimalBtn.setEnabled(true);
				parallelBuildNumberSpin.setEnabled(false);
			}else{
				int level = Integer.parseInt(parallelLevel);
				parallelBuildSpecificBtn.setSelection(true);
				// Clamps to the spinner maximum: with 4 processors the maximum is 8, so a stored
				// "12" shows as 8 and is written as "8" on the next save.
				parallelBuildNumberSpin.setSelection(level > parallelBuildNumberSpin.getMaximum() ? parallelBuildNumberSpin.getMaximum() : level);
			}
		}
		
		// Same decoding for parallel make, with "1" as the off value.
		String parallelMakeLevel = getSetting(fMapSettings, "PARALLEL_MAKE", "1").getValue();
		if(parallelMakeLevel.equals("1")) {
			enableParallelMakeBtn.setSelection(false);
			parallelMakeOptimalBtn.setSelection(true);
			parallelMakeOptimalBtn.setEnabled(false);
			parallelMakeSpecificBtn.setEnabled(false);
			parallelMakeNumberSpin.setEnabled(false);
		}else{
			enableParallelMakeBtn.setSelection(true);
			if(parallelMakeLevel.equals("MAX")){
				parallelMakeOptimalBtn.setSelection(true);
				parallelMakeOptimalBtn.setEnabled(true);
				parallelMakeNumberSpin.setEnabled(false);
			}else{
				int level = Integer.parseInt(parallelMakeLevel);
				parallelMakeSpecificBtn.setSelection(true);
				parallelMakeNumberSpin.setSelection(level > parallelMakeNumberSpin.getMaximum() ? parallelMakeNumberSpin.getMaximum() : level);
			}
		}
		
		/** Creates tree's row recursively */
		for(ITask task : fBuildStepsGraph.getRoots()){
			// Each root task is given the platform before its row is built; the row's data holds
			// the task itself, which getSelectedTasks reads back.
			task.setPlatform(fPlatform);
			TreeItem item = new TreeItem(tasksTree, 0);
			item.setText(0, task.getName());
			item.setText(1, task.getTag().getDate());
			item.setData(task);
			createTableItem(task, item);
		}
		
		/** Add listener to modify value */
		nameText.addModifyListener(new SavingModifyListener());
		// These SavingModifyListener and SavingSelectionListener instances, like the one on
		// nameText above, respond only to later user edits; a radio change fires the listeners of
		// both the deselected and the newly selected button.
		versionText.addModifyListener(new SavingModifyListener());
		descriptionText.addModifyListener(new SavingModifyListener());
		downloadLocationText.addModifyListener(new SavingModifyListener());
		enableKeepGoingBtn.addSelectionListener(new SavingSelectionListener());
		enableParallelBuildBtn.addSelectionListener(new SavingSelectionListener());
		parallelBuildOptimalBtn.addSelectionListener(new SavingSelectionListener());
		parallelBuildSpecificBtn.addSelectionListener(new SavingSelectionListener());
		parallelBuildNumberSpin.addModifyListener(new SavingModifyListener());
		enableParallelMakeBtn.addSelectionListener(new SavingSelectionListener());
		parallelMakeOptimalBtn.addSelectionListener(new SavingSelectionListener());
		parallelMakeSpecificBtn.addSelectionListener(new SavingSelectionListener());
		parallelMakeNumberSpin.addModifyListener(new SavingModifyListener());
		
	}
	
	/**
	 * Adds one child row for each task returned by getChildrenOf and recurses depth-first, so the
	 * tree mirrors the graph below the given task; a leaf task adds nothing.
	 */
	private void createTableItem(ITask cTask, TreeItem cItem) {
		
		for(ITask task : fBuildStepsGraph.getChildrenOf(cTask)) {
			TreeItem item = new TreeItem(cItem, 0);
			item.setText(0, task.getName());
			item.setText(1, task.getTag().getDate());
			item.setData(task);
			createTableItem(task, item);
		}
	}
	
	/**
	 * Does nothing; the task rows are rebuilt only by updateTree.
	 */
	@Override
	public void refresh() {
	}
	
	public void updateTree() {
		
		// Removes every row first so that the rebuild does not duplicate the existing ones.
		tasksTree.removeAll();
		
		/** Creates tree's row recursively */
		for(ITask task : fBuildStepsGraph.getRoots()){
			TreeItem item = new TreeItem(tasksTree, 0);
			item.setText(0, task.getName());
			item.setText(1, task.getTag().getDate());
			item.setData(task);
			createTableItem(task, item);
		}
		
	}

	/**
	 * Returns the tasks stored in the selected rows, in the order the tree reports its selection,
	 * or null when nothing is selected rather than an empty array.
	 */
	private ITask[] getSelectedTasks() {
		
		if(tasksTree.getSelectionCount() > 0) {
			ArrayList<ITask> listTask = new ArrayList<ITask>();
			for(TreeItem item : tasksTree.getSelection()) {
				ITask task = (ITask) item.getData();
				listTask.add(task);
			}
			return listTask.toArray(new ITask[0]);
		}
		
		return null;
	}
	
	private Button createExecuteTaskButton(Composite parent, GridData griddata) {
		
		Button execBtn = createButton(parent, "Execute", "Execute selected task", griddata);
		execBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens when no row is selected; the first selected task decides which
				// path runs.
				if(getSelectedTasks() != null) {
					ITask task = getSelectedTasks()[0];
					if(task != null) {
						// If the first selected task has the fetch-all class id, the platform-wide
						// fetch runs once and the other selected tasks are not executed.
						if(task.getClassId().equals("fr.ac6.platform.label.task.platform.fetchAllTask")) {
							BuildStepsManager.getDefault().fetchAll(fPlatform, parent.getShell());
						}else {
							// Otherwise each selected task is executed in turn; a
							// TaskNotFoundException produces an error dialog and the loop
							// continues with the next task.
							for(ITask taskToExec : getSelectedTasks()) {
								try {
									BuildStepsManager.getDefault().executePlatformTask(taskToExec, fPlatform, parent.getShell(), false);
								} catch (TaskNotFoundException ex) {
									PlatformPlugin.errorDialog("Cannot find build task",
											"Cannot find task \"" + taskToExec.getName() + "\" for " + fPlatform.getName(),
											"Internal platform error", ex);
								}
							}
						}
					}
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// No use
			}
		});
		return execBtn;
		
	}
	
	

	/**
	 * Browse button handler for the download directory; it holds the environment map and the text
	 * field it updates.
	 */
	private class DownloadBrowseSelectionListener implements SelectionListener {
		
		private Map<String, String> envp;
		
		private Text textWidget;

		public DownloadBrowseSelectionListener(Map<String, String> envp, Text textWidget) {
			this.envp = envp;
			this.textWidget = textWidget;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			// No use
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Both values come from the constructor; Assert.isNotNull throws if either is null.
			Assert.isNotNull(textWidget);
			Assert.isNotNull(envp);
			
			String oldValue = textWidget.getText();
			if(!oldValue.isEmpty()) {
				// The dialog opens only when the field already holds a path. Variables in that
				// path are expanded with the platform environment to give the dialog's starting
				// directory, and the field then receives the path as the dialog returns it.
				oldValue = VariablesHelper.evalValue(oldValue, envp);
				String dirPath = openDirectoryDialog(getPartControl().getShell(), "Download directory", oldValue);
				// A null or empty result leaves the field unchanged.
				if(dirPath != null && !dirPath.isEmpty()) {
					textWidget.setText(dirPath);
				}
			}
		}		
		
	}
	

	@Override
	public void hasStarted(IBuildStepsScheduler scheduler) {
		// The null and disposed checks cover callbacks that arrive before the section is built or
		// after the button is disposed, since registration happens in the constructor.
		if(execButton != null && !execButton.isDisposed()) {
			execButton.setEnabled(false);
		}
	}

	@Override
	public void hasChanged(IBuildStepsScheduler scheduler) {
		// No use
	}

	@Override
	public void hasFinished(IBuildStepsScheduler scheduler) {
		// Both finishing and failing re-enable the button, so Execute becomes available again
		// after any run ends.
		if(execButton != null && !execButton.isDisposed()) {
			execButton.setEnabled(true);
		}
	}

	@Override
	public void hasFailed(IBuildStepsScheduler scheduler) {
		if(execButton != null && !execButton.isDisposed()) {
			execButton.setEnabled(true);
		}
	}
	
}
