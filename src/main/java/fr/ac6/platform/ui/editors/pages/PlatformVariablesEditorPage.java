/*
 * Shows a platform's environment variables in a three-column table (name, value, origin) and lets
 * the user add, edit and delete user-defined variables. createFormContent builds the section,
 * table, filter checkboxes and buttons, then calls initialize, which loads the internal and user
 * maps from fPlatform and rebuilds the rows through updateTable. Every dialog edit writes into
 * fUserSettings, calls commit(true) and rebuilds the table. doSave hands fUserSettings to the
 * platform and saves it. Each row stores its ISetting as data under the name shown in column 0,
 * and the selection handlers read it back by that text.
 */
package fr.ac6.platform.ui.editors.pages;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.dialogs.EditVarDialog;
import fr.ac6.platform.ui.dialogs.NewVarDialog;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;
import fr.ac6.utils.swt.SortTableItemListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class PlatformVariablesEditorPage extends AbstractEditorPage {


	public static final String PAGE_ID = "fr.ac6.platform.ui.editors.page.platformVariablesEditorPage"; //$NON-NLS-1$

	// Entries within Properties table
	public static final String TABLE_COLUMN_NAME = "Name"; //$NON-NLS-1$
	public static final String TABLE_COLUMN_VALUE = "Value"; //$NON-NLS-1$
	public static final String TABLE_COLUMN_ORIGIN = "Origin"; //$NON-NLS-1$
	public static final String CHECK_DISPLAY_INTERNAL_VAR_NAME = "Display internal environment variables";
	public static final String CHECK_DISPLAY_SYSTEM_VAR_NAME = "Display system environment variables";
	public static final String CHECK_DISPLAY_ALIAS_VAR_NAME = "Display alias package-matching";
	/**
	 * Set in init from the owning PlatformManifestEditor. initialize and doSave both dereference
	 * it, so init must run before either of them.
	 */
	private PlatformProject fPlatform;

	private FormToolkit toolkit;
	private ScrolledForm form;

	private Composite propComposite;
	private Table envVarTable;
	private Button displayInternalVarCheckbox;
	private Button displaySystemVarCheckbox;
	private Button displayAliasVarCheckbox;

	private Button editEnvBtn;
	private Button delEnvBtn;

	/**
	 * Origin labels written into the third column. getOrigin yields USER_VAR or INTERNAL_VAR, and
	 * the system-variable loop writes SYSTEM_VAR directly.
	 */
	public static final String USER_VAR = "User";
	public static final String SYSTEM_VAR = "System";
	public static final String INTERNAL_VAR = "Internal";
	public static final String PACKAGE_VAR = "Package";

	/**
	 * Rows from this map get their Edit and Delete buttons disabled on mouse down. The Add dialog
	 * also sees these names.
	 */
	private Map<String, ISetting> fInternalSettings;
	/**
	 * The only map the page changes. Add, Edit, double-click and Delete all write here, and doSave
	 * passes it to fPlatform.setEnvVars.
	 */
	private Map<String, ISetting> fUserSettings;

	// Control buttons active at page creation
	private Set<Control> controlSet = new HashSet<Control>();

	public PlatformVariablesEditorPage(FormEditor editor) {
		super(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_VariablesEditorPage_title, true);
	}

	/**
	 * isEnable is forwarded to the superclass; the one-argument constructor passes true.
	 */
	public PlatformVariablesEditorPage(FormEditor editor, boolean isEnable) {
		super(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_VariablesEditorPage_title, isEnable);
	}

	@Override
	protected void createFormContent(IManagedForm mform) {
		// toolkit and form must be assigned before createVariablesPage, which uses both.
		// initialize comes last because updateTable reads the table and checkboxes built here.
		super.createFormContent(mform);

		toolkit = mform.getToolkit();
		this.form = mform.getForm();
		form.setImage(packagesTreeIcon);
		form.setText(PlatformUIMessages.PlatformEditor_VariablesEditorPage_title);

		// Ensure printing on a single column
		form.getBody().setLayout(new GridLayout());

		// Information on license key
		createLicenseLabel(form.getBody(), toolkit);

		// The ScrolledForm is passed as a plain Composite, and createVariablesPage casts it back
		// to reach its body.
		createVariablesPage(form);

		// Read current values
		initialize();
	}

	/**
	 * The parent must be a ScrolledForm or the cast throws ClassCastException. The section is
	 * collapsible through its twistie and starts expanded.
	 */
	private void createVariablesPage(Composite parent) {
		// Parent section
		Section section = toolkit.createSection(((ScrolledForm)parent).getBody(), Section.DESCRIPTION | Section.TWISTIE);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));

		toolkit.createCompositeSeparator(section);
		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		cparent.setLayout(new GridLayout(1, false));

		createVariablesArea(cparent);


		toolkit.paintBordersFor(cparent);
		section.setText("Platform variables");
		section.setDescription("Edit the environment variables to be used on the build");
		section.setClient(cparent);
		section.setExpanded(true);
		section.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));
	}

	private void createVariablesArea(Composite parent) {

		propComposite = new Composite(parent, SWT.NONE);
		propComposite.setFont(parent.getFont());
		propComposite.setBackground(parent.getBackground());
		// Two columns: the table area on the left and the button column on the right.
		propComposite.setLayout(new GridLayout(2, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		propComposite.setLayoutData(data);

		createVariablesTableArea(propComposite);
		createButtonsArea(propComposite);
	}

	private void createVariablesTableArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());
		composite.setBackground(parent.getBackground());

		// No SWT.MULTI, so at most one row is selected and getSelection()[0] is that row.
		envVarTable = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		envVarTable.setHeaderVisible(true);
		envVarTable.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd.heightHint=200;
		envVarTable.setLayoutData(gd);

		envVarTable.addMouseListener(new MouseListener( ) {

			@Override
			public void mouseUp(MouseEvent event) {

			}

			@Override
			public void mouseDown(MouseEvent event) {

				// Enables Edit and Delete for user rows and disables them for internal rows; a
				// name in both maps counts as user. System rows match neither map, so the buttons
				// keep their previous state. For example, after clicking an internal row and then
				// a system row, both buttons stay disabled.
				ISetting setting = getSelectedData();
				if (setting != null) {

					if(fUserSettings.containsKey(setting.getName())) {
						editEnvBtn.setEnabled(true);
						delEnvBtn.setEnabled(true);
					}else if (fInternalSettings.containsKey(setting.getName())) {
						editEnvBtn.setEnabled(false);
						delEnvBtn.setEnabled(false);
					}
				}


			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {

				// Only settings flagged isUser open an editable dialog. System and internal
				// settings open a read-only dialog (flag false), and its result is ignored.
				TableItem selectedItem = getSelection();
				if(selectedItem != null) {
					ISetting setting =  (ISetting) selectedItem.getData(selectedItem.getText(0));
					if(setting != null) {
						if(setting.isUser()) {
							EditVarDialog dialog = new EditVarDialog(propComposite.getShell(), setting.getName(), setting.getValue());
							dialog.open();
							if (dialog.getReturnCode() == Window.OK) {
								Entry<String, String> entry = dialog.getValue();
								// The entry is stored under the key the dialog returns, replacing
								// any existing user entry of that name. commit(true) is called
								// before the rows are rebuilt.
								fUserSettings.put(entry.getKey(), new Setting(entry.getKey(), entry.getValue()));
								commit(true);
								updateTable();
							}
						}else { // system or internal
							EditVarDialog dialog = new EditVarDialog(propComposite.getShell(), setting.getName(), setting.getValue(), false);
							dialog.open();
						}
					}


				}

			}

			// Returns the ISetting stored on the selected row under its column-0 text, or null
			// when nothing is selected or the data is not an ISetting.
			public ISetting getSelectedData() {
				if(envVarTable.getSelectionCount() > 0) {
					TableItem item = envVarTable.getSelection()[0];
					Object data = item.getData(item.getText(0));
					if(data != null && data instanceof ISetting) {
						return (ISetting) data;
					}
				}
				return null;
			}
		});


		// Column indices 0, 1 and 2 must match the setText indices used in updateTable. Each
		// header gets its own SortTableItemListener.
		TableColumn nameColumn = new TableColumn(envVarTable, SWT.LEFT, 0);
		nameColumn.setText(TABLE_COLUMN_NAME);
		nameColumn.setWidth(150);
		nameColumn.addSelectionListener(new SortTableItemListener());

		TableColumn valueColumn = new TableColumn(envVarTable, SWT.LEFT, 1);
		valueColumn.setText(TABLE_COLUMN_VALUE);
		valueColumn.setWidth(350);
		valueColumn.addSelectionListener(new SortTableItemListener());

		TableColumn fromColumn = new TableColumn(envVarTable, SWT.LEFT, 2);
		fromColumn.setText(TABLE_COLUMN_ORIGIN);
		fromColumn.setWidth(50);
		fromColumn.addSelectionListener(new SortTableItemListener());

		createDisplayCheckbox(composite);
	}


	/**
	 * Each toggle triggers a full rebuild of the table. Only the internal checkbox starts checked;
	 * the alias and system boxes keep SWT's default unchecked state.
	 */
	private void createDisplayCheckbox(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		composite.setLayout(new GridLayout(2, false));
		composite.setBackground(parent.getBackground());

		displayInternalVarCheckbox =  new Button(composite, SWT.CHECK);
		displayInternalVarCheckbox.setText(CHECK_DISPLAY_INTERNAL_VAR_NAME);
		displayInternalVarCheckbox.addSelectionListener( new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateTable();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});
		// A programmatic setSelection sends no selection event in SWT. The first table build comes
		// later, from initialize.
		displayInternalVarCheckbox.setSelection(true);

		displayAliasVarCheckbox =  new Button(composite, SWT.CHECK);
		displayAliasVarCheckbox.setText(CHECK_DISPLAY_ALIAS_VAR_NAME);
		displayAliasVarCheckbox.addSelectionListener( new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateTable();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});


		displaySystemVarCheckbox =  new Button(composite, SWT.CHECK);
		displaySystemVarCheckbox.setText(CHECK_DISPLAY_SYSTEM_VAR_NAME);
		displaySystemVarCheckbox.addSelectionListener( new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateTable();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});


	}



	private void createButtonsArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		composite.setLayout(new GridLayout());
		composite.setBackground(parent.getBackground());

		createAddDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createEditDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createDeleteDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
	}


	/**
	 * The dialog receives the user and internal names merged into a case-insensitive sorted map.
	 * Internal entries are added second, so on a clash they win. For example, user "PATH" and
	 * internal "Path" collapse into one key holding the internal setting.
	 */
	private void createAddDepButton(Composite parent, GridData griddata) {
		Button addEnvBtn = createButton(parent, "Add", "Add variable", griddata);
		addEnvBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// alphabetical order
				SortedMap<String,ISetting> wholeSettings = new TreeMap<String,ISetting>(String.CASE_INSENSITIVE_ORDER);
				wholeSettings.putAll(fUserSettings);
				wholeSettings.putAll(fInternalSettings);

				NewVarDialog dialog =new NewVarDialog(propComposite.getShell(), wholeSettings);
				dialog.open();
				if (dialog.getReturnCode() == Window.OK) {
					Entry<String, String> entry = dialog.getValue();
					// A confirmed entry always becomes a user setting, even when its name matches
					// an internal variable.
					fUserSettings.put(entry.getKey(), new Setting(entry.getKey(), entry.getValue()));
					commit(true);
					updateTable();
				}
			}


			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		controlSet.add(addEnvBtn);

	}


	private void createEditDepButton(Composite parent, GridData griddata) {
		// Unlike double-click, this handler does not check isUser. It relies on mouseDown having
		// disabled the button for internal rows, and it stores the result as a user setting.
		editEnvBtn = createButton(parent, "Edit", "Edit variable", griddata);
		editEnvBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				TableItem selectedItem = getSelection();
				if(selectedItem != null) {
					ISetting setting =  (ISetting) selectedItem.getData(selectedItem.getText(0));
					if(setting != null) {
						EditVarDialog dialog = new EditVarDialog(propComposite.getShell(), setting.getName(), setting.getValue());
						dialog.open();
						if (dialog.getReturnCode() == Window.OK) {
							Entry<String, String> entry = dialog.getValue();
							fUserSettings.put(entry.getKey(), new Setting(entry.getKey(), entry.getValue()));
							commit(true);
							updateTable();
						}
					}
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});
		controlSet.add(editEnvBtn);
	}
	
	private void createDeleteDepButton(Composite parent, GridData griddata) {
		// Acts only when the selected name is a key of fUserSettings. For internal or system rows
		// the click does nothing.
		delEnvBtn = createButton(parent, "Delete", "Delete user environment variable", griddata);
		delEnvBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				TableItem selectedItem = getSelection();
				if(selectedItem == null) {
					return;
				}
				ISetting setting =  (ISetting) selectedItem.getData(selectedItem.getText(0));

				if(fUserSettings.containsKey(setting.getName())) {
					// MessageDialog.open with CONFIRM returns true only when the user presses OK.
					boolean toDel=MessageDialog.open(MessageDialog.CONFIRM, propComposite.getShell(), "Warning", "Confirm delete "+setting.getName(), SWT.NONE);
					if(toDel) {
						// Removes by the column-0 text, which equals the setting name because
						// updateTable writes getName into column 0.
						fUserSettings.remove(selectedItem.getText(0));
						commit(true);
						updateTable();
					}
				}


			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});
		controlSet.add(delEnvBtn);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		// If there is no editor, fPlatform stays null.
		PlatformManifestEditor editor = (PlatformManifestEditor) this.getEditor();
		if (editor != null) {
			this.fPlatform = editor.getPlatform();
		}
	}


	@Override
	public void doSave(IProgressMonitor monitor) {
		// Runs inside SafeRunnable, so an exception from setEnvVars or saveOnlyPlatform is caught
		// and reported by SafeRunnable instead of propagating out of doSave.
		SafeRunnable.run(new SafeRunnable() {
			@Override
			public void run() {
				// User settings are pushed only once initialize has loaded them; the platform is
				// saved either way.
				if(fUserSettings != null) {

					fPlatform.setEnvVars(fUserSettings);

				}

				PlatformManager.saveOnlyPlatform(fPlatform);

			}
		});
	}

	/**
	 * Re-reads both maps from fPlatform and redraws the table.
	 */
	public void performDefaults() {
		this.initialize();
	}

	@Override
	public ScrolledForm getForm() {
		return this.form;
	}

	@Override
	public FormToolkit getToolkit() {
		return this.toolkit;
	}

	public void initialize() {
		// Read the internal and user environment variables and refresh the table
		fInternalSettings = fPlatform.getInternalEnvVars();
		fUserSettings = fPlatform.getEnvVars();
		updateTable();
	}

	@Override
	public boolean isStale() {
		// Always false, so the form framework never treats this page as needing a refresh on that
		// basis.
		return false;
	}

	@Override
	public void pageChanged(PageChangedEvent event) {
		// Reloads both maps and the table on every page-change event.
		this.initialize();

	}
	/**
	 * Returns the single selected row, or null when nothing is selected.
	 */
	private TableItem getSelection()
	{
		if (envVarTable.getSelectionCount() > 0) {
			return envVarTable.getSelection()[0];
		}
		return null;
	}

	/**
	 * refresh entire table
	 */
	public void updateTable()
	{
		// create new item for map of env vars
		if(envVarTable == null || envVarTable.isDisposed()) {
			// Guards against calls made before createFormContent has built the table, or after it
			// has been disposed, for example from pageChanged.
			return;
		}

		// Rows are rebuilt in a fixed order: user variables, then internal ones, then system ones.
		envVarTable.removeAll();

		// 1- user vars
		for(String key : fUserSettings.keySet()) {
			// The alias filter applies only to user keys. With the box unchecked, a user key
			// "alias_gcc" is skipped, while an internal key "alias_gcc" is still shown when
			// internal display is on.
			if(!displayAliasVarCheckbox.getSelection() && key.startsWith("alias_")) {
				continue;
			}

			TableItem item = new TableItem(envVarTable, SWT.NONE);
			item.setText(0, fUserSettings.get(key).getName());
			item.setText(1, fUserSettings.get(key).getValue());
			item.setText(2, getOrigin(fUserSettings.get(key)));
			// The data key is the setting's name. Selection code looks it up by the column-0 text,
			// which is the same name.
			item.setData(fUserSettings.get(key).getName(), fUserSettings.get(key));
		}

		// 2- internal vars
		for(String key : fInternalSettings.keySet()) {
			// When the internal checkbox is off, the loop still runs but adds no rows.
			if(displayInternalVarCheckbox.getSelection()) {
				TableItem item = new TableItem(envVarTable, SWT.NONE);
				item.setText(0, fInternalSettings.get(key).getName());
				item.setText(1, fInternalSettings.get(key).getValue());
				item.setText(2, getOrigin(fInternalSettings.get(key)));
				item.setData(fInternalSettings.get(key).getName(), fInternalSettings.get(key));
			}
		}

		// 3- system vars
		if(displaySystemVarCheckbox.getSelection()) {
			// The process environment is read again on each rebuild. Each row gets a fresh Setting
			// tagged SYSTEM_VAR that belongs to neither map.
			Map<String, String> envpMap = System.getenv();
			for(String key : envpMap.keySet()) {
				TableItem item = new TableItem(envVarTable, SWT.NONE);
				item.setText(0,key);
				item.setText(1,envpMap.get(key));
				item.setText(2, SYSTEM_VAR);
				item.setData(key, new Setting(key, envpMap.get(key), SYSTEM_VAR));
			}
		}

	}

	/**
	 * Any null argument is skipped, leaving that property at its SWT default.
	 */
	@Override
	public Button createButton(Composite composite, String name, String tooltip, GridData griddata) {

		Button btn = new Button(composite, SWT.PUSH);
		if (name != null) {
			btn.setText(name);
		}
		if (tooltip != null) {
			btn.setToolTipText(tooltip);
		}
		if (griddata != null) {
			btn.setLayoutData(griddata);
		}
		return btn;
	}

	private String getOrigin(ISetting setting) {
		// Returns null when the setting is null or has no owner. Membership in the user map is
		// tested first, so a name present in both maps reports User.
		if(setting != null && setting.getOwner() != null) {
			if(fUserSettings.containsKey(setting.getName())) {
				return USER_VAR;
			}else if (fInternalSettings.containsKey(setting.getName())) {
				return INTERNAL_VAR;
			}
		}
		return null;
	}
}
