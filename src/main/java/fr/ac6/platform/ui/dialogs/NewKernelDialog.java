/*
 * Restricts the inherited package-creation dialog to the kernel type: after the base dialog area
 * is built, the language and type combos are emptied, disabled and refilled with the single kernel
 * package type looked up from the platform core.
 */
package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.ui.PlatformUIMessages;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class NewKernelDialog extends NewPackageDialog {

	/**
	 * If no type is registered under this identifier, the lookup yields null and both combos stay
	 * empty and disabled.
	 */
	private IPlatformPackageType kernelType = PlatformCore.getDefault().getPlatformPackageType(
			"fr.ac6.platform.c.kernel"); //$NON-NLS-1$

	public NewKernelDialog(Shell parentShell) {
		super(parentShell);
		this.setNewPackage(null);
	}

	@Override
	public void create() {
		super.create();
		this.getShell().setText(PlatformUIMessages.PlatformEditor_NewKernel_window);
		this.setTitle(PlatformUIMessages.PlatformEditor_NewKernel_title);
		this.setMessage(PlatformUIMessages.PlatformEditor_NewPackage_default_message, IMessageProvider.INFORMATION);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		Control control = super.createDialogArea(parent);
		// This must follow the super call, which builds the combos and checkbox used here.
		langCombo.setEnabled(false);
		langCombo.removeAll();
		typeCombo.setEnabled(false);
		typeCombo.removeAll();
		isNativeCheck.setEnabled(false);
		
		if (kernelType != null) {
			langCombo.add(kernelType.getLanguage().getName());
			// Stores the language object keyed by the entry's display name.
			langCombo.setData(kernelType.getLanguage().getName(), kernelType.getLanguage());
			langCombo.select(0);

			typeCombo.add(kernelType.getName());
			typeCombo.setData(kernelType.getName(), kernelType);
			typeCombo.select(0);
		}

		
		return control;
	}

	/**
	 * Left empty so the inherited type-combo update does nothing in this dialog.
	 */
	@Override
	protected void updateTypeCombo() {
	}


}
