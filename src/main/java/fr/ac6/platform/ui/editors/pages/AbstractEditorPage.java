/*
 * Provides a base for form editor pages that also serve as their own managed form. The
 * managed-form methods do nothing or return null or false, except commit, which saves. The class
 * also supplies a red license-warning link that opens the license preference page, get-or-create
 * lookups of settings in a map, and helpers for push buttons and file or directory dialogs.
 * setEnabled shows the license link only while the page is disabled, so createLicenseLabel must
 * run first for the link to appear. The two inner listeners call commit(true), which turns every
 * text change or selection into an immediate save through doSave.
 */
package fr.ac6.platform.ui.editors.pages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.ui.PlatformUIMessages;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractEditorPage extends FormPage implements IPageChangedListener, IManagedForm {

	/**
	 * Created once when the class loads and shared by every page of every subclass.
	 */
	protected static Image packagesTreeIcon = PlatformPlugin.getImageDescriptor("icons/package_tree_page_icon_16.gif").createImage();

	/**
	 * Set by the four-argument constructor and by setEnabled; the two-argument constructor leaves
	 * it false.
	 */
	protected boolean isEnabled;

	/**
	 * Null until createLicenseLabel runs, which is why setEnabled checks it.
	 */
	protected Link licenseMsg;

	public AbstractEditorPage(FormEditor editor, String id, String title, boolean isEnabled) {
		super(editor, id, title);
		this.isEnabled = isEnabled;
	}

	/**
	 * No editor is attached here, and isEnabled keeps its default of false.
	 */
	public AbstractEditorPage(String id, String title) {
		super(id, title);
	}

	@Override
	public void pageChanged(PageChangedEvent e) {
		// Do nothing
	}

	public void addPart(IFormPart part) {
	}

	/**
	 * Only a save request does anything: it calls doSave with a throwaway monitor, so no progress
	 * is reported, and commit(false) is ignored.
	 */
	public void commit(boolean onSave) {
		if (onSave) {
			doSave(new NullProgressMonitor());
		}
	}

	public void dirtyStateChanged() {
	}

	public void fireSelectionChanged(IFormPart part, ISelection selection) {
	}

	public Object getContainer() {
		return null;
	}

	public boolean isStale() {
		return false;
	}

	public void reflow(boolean b) {
	}

	public void removePart(IFormPart part) {
	}

	public void setContainer(Object obj) {
	}

	public boolean setInput(Object obj) {
		return false;
	}

	public void staleStateChanged() {
	}

	public Object getInput() {
		return null;
	}

	public IMessageManager getMessageManager() {
		return null;
	}

	public IFormPart[] getParts() {
		return null;
	}

	public void refresh() {
	}

	public void createLicenseLabel(final Composite parent, FormToolkit toolkit, GridData gridData) {
		// The link starts hidden (see the end of this method) and is shown by setEnabled(false).
		licenseMsg = new Link(parent, SWT.NONE);
		licenseMsg.setText(PlatformUIMessages.PlatformLicense_error_message);
		licenseMsg.setLayoutData(gridData);
		licenseMsg.setBackground(parent.getBackground());
		licenseMsg.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		licenseMsg.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passes the license page id both as the page to show and as the only entry in the
				// display filter, so the dialog lists that page alone; the null check covers the
				// case where no dialog could be created.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(parent.getShell(), "fr.ac6.platform.preferences.licensePage", new String[] { "fr.ac6.platform.preferences.licensePage" }, null);
				if (dialog != null)
					dialog.open();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}
		});
		licenseMsg.setVisible(false);
	}

	public void createLicenseLabel(final Composite parent, FormToolkit toolkit) {
		createLicenseLabel(parent, toolkit, new GridData(GridData.FILL_HORIZONTAL));
	}

	public void setEnabled(boolean enabled) {
		isEnabled = enabled;

		// Guards against a call before the label exists or after its widget is disposed;
		// visibility is the inverse of enabled.
		if (licenseMsg != null && !licenseMsg.isDisposed())
			licenseMsg.setVisible(!enabled);
	}

	/**
	 * Get-or-create: a missing name gets a new Setting that is stored in the map, so later changes
	 * to the returned object are visible through the map. A null map returns null and creates
	 * nothing.
	 */
	public ISetting getSetting(Map<String, ISetting> mapSettings, String settingName) {
		if (mapSettings != null) {
			ISetting setting = mapSettings.get(settingName);
			if (setting == null) {
				setting = new Setting(settingName);
				mapSettings.put(settingName, setting);
			}
			return setting;
		}
		return null;
	}

	/**
	 * defaultValue is used only when the entry is created; an existing setting keeps its value,
	 * and a null map returns null.
	 */
	public ISetting getSetting(Map<String, ISetting> mapSettings, String settingName, String defaultValue) {
		if (mapSettings != null) {
			ISetting setting = mapSettings.get(settingName);
			if (setting == null) {
				setting = new Setting(settingName, defaultValue);
				mapSettings.put(settingName, setting);
			}
			return setting;
		}
		return null;
	}

	/**
	 * Null name, tooltip or layout data are skipped, leaving the SWT defaults.
	 */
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

	public String openFileDialog(Shell shell, String name, String prevFilePath) {
		FileDialog dialog = new FileDialog(shell);
		if (name != null) {
			dialog.setText(name);
		} else {
			dialog.setText("Select a file..."); //$NON-NLS-1$
		}
		// Starts in the workspace root and switches to prevFilePath only if that path exists; for
		// an empty or nonexistent path the dialog stays at the workspace root.
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		
		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if (path.exists()) {
				dialog.setFilterPath(path.getAbsolutePath());
			}
		}
		// SWT returns the chosen path, or null if the user cancels.
		return dialog.open();
	}

	public String openDirectoryDialog(Shell shell, String name, String prevFilePath) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		if (name != null) {
			dialog.setText(name);
		} else {
			dialog.setText("Select a directory..."); //$NON-NLS-1$
		}
		// Same start-folder rule as openFileDialog: the workspace root unless prevFilePath exists
		// on disk.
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
	 * This makes the modify events auto save.
	 */
	public class SavingModifyListener implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			// Runs on every text modification, so each keystroke triggers a full save.
			commit(true);
		}
	}

	public class SavingSelectionListener implements SelectionListener {
		@Override
		public void widgetSelected(SelectionEvent e) {
			commit(true);
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			// Do nothing
		}
	}
}
