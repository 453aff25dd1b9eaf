package fr.ac6.platform.ui.pages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.AbstractSWTPage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractSettingPage extends AbstractSWTPage implements ISettingPage, Cloneable {
	protected Composite parentComposite;
	// Map to handle variable settings on the page
	protected Map<String, ISetting> mapSettings;
	protected Map<String, Combo> mapSettingTypeCombo = new HashMap<String, Combo>();
	protected IPlatformPackage fPackage = null;
	private String[] settingTypeDefaultChoices = {SETTING_TYPE_DEFAULT, SETTING_TYPE_REPLACE, SETTING_TYPE_APPEND, SETTING_TYPE_PREPEND};
	protected ISettingPageContainer container;

	@Override
	public void setMapSettings(Map<String, ISetting> mapSettings) {
		this.mapSettings = mapSettings;
	}

	@Override
	public Map<String, ISetting> getMapSettings() {
		return mapSettings;
	}

	public ISetting getSetting(String settingName) {
		if (mapSettings != null) {
			ISetting setting = mapSettings.get(settingName);
			// Setting is not part of the page setting map
			if (setting == null) {
				// Create a setting
			    setting = new Setting(settingName);
				// Add it to the map (to be sure we'll always have it)
				mapSettings.put(settingName, setting);
			}
			return setting;
		}
		return null;
	}
	
	public ISetting getSetting(String settingName, String defaultValue) {
		if (mapSettings != null) {
			ISetting setting = mapSettings.get(settingName);
			// Setting is not part of the page setting map
			if (setting == null) {
				// Create a setting an initialize it
			    setting = new Setting(settingName, defaultValue);
				// Add it to the map (to be sure we'll always have it)
				mapSettings.put(settingName, setting);
			}
			return setting;
		}
		return null;
	}

    public void removeSetting(String settingName) {
		if (mapSettings == null) {
			return;
		}

        mapSettings.remove(settingName);
    }

	public IPlatformPackage getPackage() {
		return fPackage;
	}

	@Override
	public void setPackage(IPlatformPackage fPackage) {
		this.fPackage = fPackage;
	}

	public Map<String, Combo> getMapSettingType() {
		return mapSettingTypeCombo;
	}

	public void setMapSettingType(Map<String, Combo> mapSettingType) {
		this.mapSettingTypeCombo = mapSettingType;
	}

	@Override
	public boolean isPackagePage() {
		if (getPackage() == null)
			return false;
		else 
			return true;
	}
	
	/**
	 * Create the setting contents.
	 */
	@Override
	public void createControl(Composite parent) {
		parentComposite = new Composite(parent, SWT.NONE);
		parentComposite.setFont(parent.getFont());
		parentComposite.setBackground(parent.getBackground());
		parentComposite.setLayout(new GridLayout());
		parentComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
				true));
		createSettingArea(parentComposite);
	}
	
	protected Combo createSettingTypeCombo(Composite parent, String varName, String[] choices) {
		if (this.isPackagePage()) {
			// Create a combo for this setting.
			Combo settingTypeCombo = createCombo(parent, SWT.READ_ONLY, "Setting type", new GridData(
					SWT.FILL, SWT.TOP, false, false, 1, 1));
			for (String choice : choices)
				settingTypeCombo.add(choice);
			settingTypeCombo.select(0);
			mapSettingTypeCombo.put(varName, settingTypeCombo);
			
			return settingTypeCombo;
		}
		return null;
	}
	
	protected Combo createSettingTypeCombo(Composite parent, String varName) {
		return this.createSettingTypeCombo(parent, varName, settingTypeDefaultChoices);
	}
	
	/**
	 * Open a file dialog
	 * 
	 * @param name
	 *            Name of the dialog, null for default one
	 * @return Path to the file selected
	 */
	public String openFileDialog(Shell shell, String name, String prevFilePath) {
		FileDialog dialog = new FileDialog(shell);

		if (name != null) {
			dialog.setText(name);
		} else {
			dialog.setText("Select a file...");
		}

		// Set the filter path to the workspace by default
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		// If we are on a file of the project, we can set the path to the project folder.
		if (this.getPackage() != null && this.getPackage().getIProject() != null && this.getPackage().getIProject().exists()) {
			dialog.setFilterPath(this.getPackage().getIProject().getLocation().toOSString());
		}
		// Set the path of the dialog with the previous file selected if exists.
		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if (path.exists()) 
				dialog.setFilterPath(path.getAbsolutePath());
		}		

		return dialog.open();
	}
	
	/**
	 * Open a directory dialog
	 * 
	 * @param name
	 *            Name of the dialog, null for default one
	 * @return Path to the directory selected
	 */
	public String openDirectoryDialog(Shell shell, String name, String prevFilePath) {
		DirectoryDialog dialog = new DirectoryDialog(shell);

		if (name != null) {
			dialog.setText(name);
		} else {
			dialog.setText("Select a directory...");
		}

		// Set the filter path to the workspace by default
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		// If we are on a file of the project, we can set the path to the project folder.
		if (this.getPackage() != null && this.getPackage().getIProject() != null && this.getPackage().getIProject().exists()) {
			dialog.setFilterPath(this.getPackage().getIProject().getLocation().toOSString());
		}
		// Set the path of the dialog with the previous file selected if exists.
		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if (path.exists()) 
				dialog.setFilterPath(path.getAbsolutePath());
		}		

		return dialog.open();
	}
	
	/**
	 * Create the page specific setting widgets.
	 * 
	 * @param parent
	 *            Parent of the setting widgets
	 */
	public abstract void createSettingArea(Composite parent);
	
	/**
	 * Initialize the setting page: fills all the default values, etc.
	 * 
	 * Override this method if you need to set default values: by default it
	 * initializes the setting type combo box.
	 */
	@Override
	public void initialize() {
		if (this.isPackagePage()) {
			for (String key : mapSettingTypeCombo.keySet()) {
				if (mapSettings.get(key) != null) {
					mapSettingTypeCombo.get(key).setText(
							mapSettings.get(key).getType());
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see fr.ac6.platform.ui.pages.ISettingPage#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		for (Control control : parentComposite.getChildren()) {
			if (!control.isDisposed()) {
				control.setEnabled(enabled);
			}
		}
		// also enable or disable the setting type combos
		for (String key : mapSettingTypeCombo.keySet()) {
			Combo combo = mapSettingTypeCombo.get(key);
			if (!combo.isDisposed()) {
				combo.setEnabled(enabled);
			}
		}
	}

	/* (non-Javadoc)
	 * @see fr.ac6.platform.ui.pages.ISettingPage#performOk()
	 */
	@Override
	public boolean performOk() {
		if (this.isPackagePage()) {
			// fill setting type of setting map
			for (String key : mapSettingTypeCombo.keySet()) {
				mapSettings.get(key).setType(mapSettingTypeCombo.get(key).getText());
			}
			return true;
		} else {
			return true;
		}
	}

	@Override
	public void setContainer(ISettingPageContainer container) {
		this.container = container;
	}

	@Override
	public void setImageDescriptor(ImageDescriptor image) {
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public void setDescription(String description) {
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getMessage() {
		return null;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void setSize(Point point) {
	}

	@Override
	public Point computeSize() {
		return null;
	}

	@Override
	public Control getControl() {
		return parentComposite;
	}

	@Override
	public void setVisible(boolean visible) {
		parentComposite.setVisible(visible);
	}

	public class SavingModifyListener implements ModifyListener {
		@Override
		public void modifyText(final ModifyEvent e) {
			saving();
		}
	}
	
	public class SavingSelectionListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			saving();
		}
		
	}
	
	@Override
	public Object clone() {
		try {
			Object obj = super.clone();
			return obj;			
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return null;
	}	

	public void saving() {
		performOk();
		if (container != null) {
			container.doSave(new NullProgressMonitor());
		}
	}
}
