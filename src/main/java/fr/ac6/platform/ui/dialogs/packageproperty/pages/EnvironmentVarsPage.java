/*
 * Shows and edits a package's environment variables in a table with Name, Value, Origin and From
 * columns, beside Add, Edit and Delete buttons. initializeContents copies the package's internal
 * and user settings into case-insensitive working maps. Add and Edit change only fUserSettings,
 * and Delete also records the name in toRemoveList. updateTable rebuilds every row from those maps
 * and from the two checkbox states. performOk first removes the recorded names from the package
 * setting store map, then writes all user settings into it. Each row keeps its ISetting as item
 * data under a key equal to its column 0 text, which is how the selection handlers get it back.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars.EditVarDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars.NewVarDialog;
import fr.ac6.utils.swt.SortTableItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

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

/**
 * Page in the package property dialog; createContents must run before updateTable can draw
 * anything, and initializeContents must run before any button handler touches the working maps.
 */
public class EnvironmentVarsPage extends PackagePropertyPage {
	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.EnvironmentVarsPage"; //$NON-NLS-1$
	public static final String PAGE_TITLE = "Environment variables"; //$NON-NLS-1$
	public static final String PAGE_DESCRIPTION = "List of project variables"; //$NON-NLS-1$

	public static final String TABLE_COLUMN_NAME = "Name"; //$NON-NLS-1$
	public static final String TABLE_COLUMN_VALUE = "Value"; //$NON-NLS-1$
	public static final String TABLE_COLUMN_ORIGIN = "Origin"; //$NON-NLS-1$
	public static final String TABLE_COLUMN_FROM = "From"; //$NON-NLS-1$

	// Display internal variable check box
	public static final String CHECK_DISPLAY_INTERNAL_VAR_NAME = "Display package internal environment variables"; //$NON-NLS-1$

	// Display internal platform environment variable check box
	public static final String CHECK_DISPLAY_INTERNAL_PLATFORM_VAR_NAME = "Display platform internal environment variables"; //$NON-NLS-1$

	// Display system variable check box
	public static final String CHECK_DISPLAY_SYSTEM_VAR_NAME = "Display system environment variables"; //$NON-NLS-1$

	// Labels for packages origins and sources
	public static final String BUILD_TIME_LABEL = "Build time"; //$NON-NLS-1$
	public static final String RUNTIME_LABEL = "Runtime"; //$NON-NLS-1$
	public static final String EMPTY_LABEL = ""; //$NON-NLS-1$

	public static final String USER_VAR = "User"; //$NON-NLS-1$
	public static final String SYSTEM_VAR = "System"; //$NON-NLS-1$
	public static final String INTERNAL_VAR = "Internal"; //$NON-NLS-1$
	public static final String PACKAGE_VAR = "Package"; //$NON-NLS-1$
	public static final String PLATFORM_VAR = "Platform"; //$NON-NLS-1$

	// Variables GUI elements
	private Table envVarTable;
	/**
	 * Read on every updateTable call; both checkboxes are created in the same call that creates
	 * envVarTable, so they exist whenever the table's null check passes.
	 */
	private Button displayInternalVarCheckbox;
	private Button displayInternalPlatformVarCheckbox;

	// Set of environment variables to display

	private Map<String, ISetting> fInternalSettings;
	/**
	 * Working copy of the user settings; Add and Edit write here and performOk copies it back to
	 * the setting store.
	 */
	private Map<String, ISetting> fUserSettings;
	/**
	 * Names the user deleted since the last initializeContents; performOk removes them from the
	 * store before writing fUserSettings.
	 */
	private ArrayList<String> toRemoveList;
	
	// Controls enabled only when a user variable is selected
	private Set<Control> controlSet = new HashSet<>();

	/**
	 * Two-column grid with no margins: the table area on the left and the button column on the
	 * right.
	 */
	@Override
	public Control createContents(Composite parent) {
		// Create a enclosing composite such that we specify the margin width
		// and height. This is done because GridLayouts are used in this
		// composite.
		final Composite composite = new Composite(parent, SWT.NONE);

		composite.setFont(parent.getFont());

		final GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 2;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;

		composite.setLayout(compositeLayout);

		composite.layout(true, true);

		// Create the several areas of the page
		createPackagesTableArea(composite);
		createButtonsArea(composite);

		return composite;

	}
	

	/**
	 * Create the packages table area
	 * 
	 * @param parent parent component
	 */
	private void createPackagesTableArea(final Composite parent) {
		// Grabs all spare space in both directions, so the table grows with the dialog while the
		// button column stays narrow.
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());

		envVarTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		envVarTable.setHeaderVisible(true);
		envVarTable.setLinesVisible(true);
		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 200;
		gd.heightHint = 200;

		envVarTable.setLayoutData(gd);
		
		// A single click enables or disables the Edit and Delete buttons, and a double click opens
		// the edit dialog.
		envVarTable.addMouseListener(new MouseListener() {
			
		@Override
		public void mouseUp(MouseEvent event) {
		}
		
	
		@Override
		public void mouseDown(MouseEvent event) {
			
			TableItem selectedItem = getSelection();
			

			ISetting setting = null;

			if (selectedItem != null) {
			// updateTable stores each setting under its name, which is also the column 0 text, so
			// this lookup finds it; instanceof also rejects a null result.
			if (selectedItem.getData(selectedItem.getText(0)) instanceof ISetting)
				setting = (ISetting) selectedItem.getData(selectedItem.getText(0));
			
			// Only a named user setting enables the buttons; any other row disables them. When
			// nothing is selected, neither branch runs, so the buttons keep their previous state.
			if ((setting != null) && (setting.getName() != null) && (setting.isUser())) {
				for (Control c : controlSet) {
					c.setEnabled(true);
				}
				return;
				
			}
				
			for (Control c : controlSet) {
				c.setEnabled(false);
			}

			}
			
		}

		@Override
		public void mouseDoubleClick(MouseEvent event) {
			// May be null when the click hits no row; editSetting ignores a null item.
			TableItem selectedItem = getSelection();

			editSetting(selectedItem);
			
		}
		
		});

		

		// Column indices 0 to 3 must match the setText indices used in updateTable.
		final TableColumn nameColumn = new TableColumn(envVarTable, SWT.LEFT, 0);
		nameColumn.setText(TABLE_COLUMN_NAME);
		nameColumn.setWidth(100);
		nameColumn.addSelectionListener(new SortTableItemListener());

		final TableColumn valueColumn = new TableColumn(envVarTable, SWT.LEFT, 1);
		valueColumn.setText(TABLE_COLUMN_VALUE);
		valueColumn.setWidth(200);
		valueColumn.addSelectionListener(new SortTableItemListener());

		final TableColumn originColumn = new TableColumn(envVarTable, SWT.LEFT, 2);
		originColumn.setText(TABLE_COLUMN_ORIGIN);
		originColumn.setWidth(50);
		originColumn.addSelectionListener(new SortTableItemListener());
		
		final TableColumn fromColumn = new TableColumn(envVarTable, SWT.LEFT, 3);
		fromColumn.setText(TABLE_COLUMN_FROM);
		fromColumn.setWidth(50);
		fromColumn.addSelectionListener(new SortTableItemListener());
		
		// The checkboxes sit under the table inside the same single-column composite.
		createDisplayCheckbox(composite);
	}
	
	private void createDisplayCheckbox(Composite parent) {
		
		// Toggling it rebuilds the whole table so internal rows appear or disappear.
		displayInternalVarCheckbox = new Button(parent, SWT.CHECK);
		displayInternalVarCheckbox.setText(CHECK_DISPLAY_INTERNAL_VAR_NAME);

		displayInternalVarCheckbox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				updateTable();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		displayInternalPlatformVarCheckbox = new Button(parent, SWT.CHECK);
		displayInternalPlatformVarCheckbox.setText(CHECK_DISPLAY_INTERNAL_PLATFORM_VAR_NAME);

		displayInternalPlatformVarCheckbox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				updateTable();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
	}

	/**
	 * Keeps the buttons aligned to the top right, next to the table.
	 */
	private void createButtonsArea(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		composite.setLayout(new GridLayout());

		createAddDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createEditDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createDeleteDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
	}

	private void createAddDepButton(final Composite parent, final GridData griddata) {

		final Button addEnvBtn = createButton(parent, "Add", "Add variable", griddata); //$NON-NLS-1$ //$NON-NLS-2$
		addEnvBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both user and internal names are passed to the dialog. The internal map is put
				// last, so it wins on a shared key, and this HashMap is case-sensitive, unlike the
				// working maps.
				Map<String, ISetting> wholeSettings = new HashMap<String, ISetting>();
				wholeSettings.putAll(fUserSettings);
				wholeSettings.putAll(fInternalSettings);

				final NewVarDialog dialog = new NewVarDialog(getShell(), wholeSettings);
				dialog.open();
				if (dialog.getReturnCode() == Window.OK) {
					final Entry<String, String> entry = dialog.getValue();
					// The new setting gets its type and, only when one was given, its condition.
					// put replaces any user setting with the same name, ignoring case.
					ISetting setting = new Setting(entry.getKey(), entry.getValue());

					setting.setType(dialog.getType());
					if (dialog.hasCondition())
						setting.setCondition(dialog.getCondition());

					fUserSettings.put(entry.getKey(), setting);
					updateTable();
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});
	}
	
	private void createEditDepButton(final Composite parent, final GridData griddata) {
		final Button editEnvBtn = createButton(parent, "Edit", "Edit variable", griddata); //$NON-NLS-1$ //$NON-NLS-2$
		editEnvBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				TableItem selectedItem = getSelection();

				editSetting(selectedItem);

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});
		
		// Registered so the mouseDown handler can enable or disable it based on the selected row.
		controlSet.add(editEnvBtn);

		
	}
		
	private void createDeleteDepButton(final Composite parent, final GridData griddata) {
		final Button delEnvBtn = createButton(parent, "Delete", "Delete user environment variable", griddata); //$NON-NLS-1$ //$NON-NLS-2$
		delEnvBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				TableItem selectedItem = getSelection();
				// The table uses single selection, so this returns the first and only selected row
				// or null.
				if (selectedItem == null)
					return;
				ISetting setting = (ISetting) selectedItem.getData(selectedItem.getText(0));

				// Only user settings can be deleted; selecting any other row and clicking Delete
				// does nothing.
				if (setting.isUser()) {

					// The CONFIRM dialog returns true only when the user accepts.
					boolean toDel = MessageDialog.open(MessageDialog.CONFIRM, getShell(), "Warning", //$NON-NLS-1$
							"Confirm delete " + setting.getName(), SWT.NONE); //$NON-NLS-1$

					if (toDel) {
						// The name is recorded for performOk and taken out of the working map, so
						// the row disappears on the next updateTable.
						toRemoveList.add(selectedItem.getText(0));
						fUserSettings.remove(selectedItem.getText(0));
						updateTable();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});
		
		controlSet.add(delEnvBtn);
		
	}

	@Override
	public void initializeContents() {

		// Case-insensitive map; the setting store entries are put after the dynamic store entries,
		// so they win on a shared name.
		fInternalSettings = new TreeMap<String, ISetting>(String.CASE_INSENSITIVE_ORDER);
		fInternalSettings.putAll(getPackage().getDynamicSettingStore().getMapInternalSettings());
		fInternalSettings.putAll(getPackage().getSettingStore().getMapInternalSettings());

		fUserSettings = new TreeMap<String, ISetting>(String.CASE_INSENSITIVE_ORDER);
		fUserSettings.putAll(getPackage().getSettingStore().getMapUserSettings());

		// Starting a new list discards pending deletions, so performDefaults and pageChanged both
		// drop unsaved edits.
		toRemoveList = new ArrayList<String>();

		updateTable();

	}
	
	private TableItem getSelection() {
		
		TableItem selectedItem = null;

		// getSelection returns an array, which is empty when no row is selected; the count check
		// avoids indexing an empty array.
		if (envVarTable.getSelectionCount() > 0) {
			selectedItem = envVarTable.getSelection()[0];
		}
		
		return selectedItem;
	}

	@Override
	public String getTitle() {
		return PAGE_TITLE;
	}

	@Override
	public String getDescription() {
		return PAGE_DESCRIPTION;
	}

	@Override
	public boolean performOk() {

		// hasChanges always returns true, so the store is written on every OK.
		if (hasChanges()) {
			SafeRunnable.run(new SafeRunnable() {

				@Override
				public void run() {

					// Stays null if initializeContents never ran; in that case nothing is written.
					if (fUserSettings != null) {

						for (String key : toRemoveList) {
							// Removals run before putAll, so a name that was deleted and then
							// added again stays in the store.
							getPackage().getSettingStore().getMapSettings().remove(key);
						}

						// Writes every user setting back, whether or not it changed.
						getPackage().getSettingStore().getMapSettings().putAll(fUserSettings);
					}

				}
			});
		}
		return true;
	}

	// Changes are always assumed
	private boolean hasChanges() {
		// Returns true unconditionally.
		return true;
	}

	@Override
	protected void performDefaults() {
		// Reloads from the stores and rebuilds the table, so every unsaved add, edit and delete is
		// lost.
		initializeContents();
	}

	/**
	 * Rows come in three groups: user settings first, then internal settings when their checkbox
	 * is set, then platform variables when theirs is set. Within each group, rows follow the
	 * TreeMap key order.
	 */
	public void updateTable() {

		// Do nothing if the table is disposed
		if ((envVarTable != null) && (!envVarTable.isDisposed())) {
			// Remove all rows in the table
			envVarTable.removeAll();

			// User rows always show, with From set to Package.
			for (String key : fUserSettings.keySet()) {
				TableItem item = new TableItem(envVarTable, SWT.NONE);
				item.setText(0, fUserSettings.get(key).getName());
				item.setText(1, fUserSettings.get(key).getValue());
				item.setText(2, getOrigin(fUserSettings.get(key)));
				item.setText(3, PACKAGE_VAR);
				item.setData(fUserSettings.get(key).getName(), fUserSettings.get(key));
			}

			for (String key : fInternalSettings.keySet()) {
				// The checkbox state is the same on every pass, so either all internal rows are
				// added or none are.
				if (displayInternalVarCheckbox.getSelection()) {
					TableItem item = new TableItem(envVarTable, SWT.NONE);
					item.setText(0, fInternalSettings.get(key).getName());
					item.setText(1, fInternalSettings.get(key).getValue());
					item.setText(2, getOrigin(fInternalSettings.get(key)));
					item.setText(3, PACKAGE_VAR);
					item.setData(fInternalSettings.get(key).getName(), fInternalSettings.get(key));
				}
			}

			if (displayInternalPlatformVarCheckbox.getSelection()) {
				Map<String, ISetting> platformEnv = getPlatformEnvVar();

				for (String key : platformEnv.keySet()) {
					TableItem item = new TableItem(envVarTable, SWT.NONE);
					item.setText(0, platformEnv.get(key).getName());
					item.setText(1, platformEnv.get(key).getValue());
					// Platform rows always show Internal and Platform, whatever the setting's own
					// flags say.
					item.setText(2, INTERNAL_VAR);
					item.setText(3, PLATFORM_VAR);
					item.setData(platformEnv.get(key).getName(), platformEnv.get(key));
				}
			}

		}

	}

	/**
	 * Merges four sources in order: platform env vars, platform internal env vars, the
	 * configuration for the package language, then the configuration for the package arch setting.
	 * A later putAll overrides an earlier one on the same key, so arch configuration values win.
	 * This TreeMap is case-sensitive.
	 */
	private Map<String, ISetting> getPlatformEnvVar() {

		Map<String, ISetting> platformEnv = new TreeMap<String, ISetting>();

		platformEnv.putAll(getPlatform().getEnvVars());
		platformEnv.putAll(getPlatform().getInternalEnvVars());
		platformEnv.putAll(
				getPlatform().getConfiguration(getPackage().getType().getLang()).getSettingStore().getMapSettings());
		platformEnv
				.putAll(getPlatform().getConfiguration(getPackage().getArchSettingId()).getSettingStore().getMapSettings());

		return platformEnv;
	}

	/**
	 * Returns User when isUser is set, otherwise Internal when isInternal is set, otherwise null,
	 * including for a null setting.
	 */
	private String getOrigin(ISetting setting) {
		if (setting != null) {
			if (setting.isUser())
				return USER_VAR;
			else if (setting.isInternal())
				return INTERNAL_VAR;
		}

		return null;
	}

	@Override
	public void pageChanged(PageChangedEvent event) {
		// Any page change reloads from the stores, discarding pending edits on this page.
		initializeContents();
	}

	private void editSetting(TableItem item) {
		
		if (item != null) {
		
			// Finds the setting through the name-keyed data that updateTable stored on the row.
			ISetting setting = (ISetting) item.getData(item.getText(0));
			
			if (setting != null) {
	
				// The last argument is true here for user settings and false for all others.
				if (setting.isUser()) {
					final EditVarDialog dialog = new EditVarDialog(getShell(), setting.getName(), setting.getValue(),
							setting.getType(), setting.getCondition(), true);
					dialog.open();
					if (dialog.getReturnCode() == Window.OK) {
						final Entry<String, String> entry = dialog.getValue();
						ISetting newSetting = new Setting(entry.getKey(), entry.getValue());
	
						newSetting.setType(dialog.getType());
						if (dialog.hasCondition())
							newSetting.setCondition(dialog.getCondition());
	
						// Stored under the name returned by the dialog, so a renamed variable is
						// added under its new name while the entry under the old name stays in the
						// map.
						fUserSettings.put(entry.getKey(), newSetting);
						updateTable();
					}
				} else {
					final EditVarDialog dialog = new EditVarDialog(getShell(), setting.getName(), setting.getValue(),
							setting.getType(), setting.getCondition(), false);
					// The return code is not read, so closing this dialog changes nothing.
					dialog.open();
	
				}
			}
		}
	}

}
