/*
 * Narrows the package dialog to root filesystem packages. After the parent builds its widgets, the
 * language, type and native controls are disabled, and the two combos get only the rootfs type and
 * its language, preselected. updateTypeCombo is overridden to do nothing, so that choice is never
 * replaced. If the rootfs type isn't registered, both combos stay empty and canSave refuses OK.
 */
package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.ui.PlatformUIMessages;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to name the new rootfs package
 *
 */
@SuppressWarnings("restriction")
public class NewRootfsDialog extends NewPackageDialog {

	/**
	 * Looked up by id when the dialog object is built; null when no such type is registered.
	 */
	private IPlatformPackageType rootfsType = PlatformCore.getDefault().getPlatformPackageType("fr.ac6.platform.rootfs"); //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public NewRootfsDialog(Shell parentShell) {
		super(parentShell);

		setNewPackage(null);
	}

	@Override
	public void create() {
		super.create();
		getShell().setText(PlatformUIMessages.PlatformEditor_NewRootfs_window);
		setTitle(PlatformUIMessages.PlatformEditor_NewRootfs_title);

		// Set the default message
		setMessage(PlatformUIMessages.PlatformEditor_NewPackage_default_message, IMessageProvider.INFORMATION);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {

		Control control = super.createDialogArea(parent);

		//Disable fields
		langCombo.setEnabled(false);
		// Cleared because the parent filled it with every supported language.
		langCombo.removeAll();

		typeCombo.setEnabled(false);
		typeCombo.removeAll();

		isNativeCheck.setEnabled(false);

		//Fill fields
        if (rootfsType != null) {
        	langCombo.add(rootfsType.getLanguage().getName());
        	langCombo.setData(rootfsType.getLanguage().getName(), rootfsType.getLanguage());
        	// Even if this selection notifies the parent's language listener, the override below
        	// keeps the type list set here.
        	langCombo.select(0);
        	typeCombo.add(rootfsType.getName());
        	typeCombo.setData(rootfsType.getName(), rootfsType);
        	typeCombo.select(0);
		}

		return control;
	}

	/**
	 * The type is fixed to rootfs, so the type list is never refreshed
	 */
	@Override
	protected void updateTypeCombo(){

		//do nothing
	}
}
