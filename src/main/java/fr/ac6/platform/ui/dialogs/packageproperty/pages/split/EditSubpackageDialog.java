/*
 * Dialog variant for editing an existing subpackage: it prefills both fields, locks the name and
 * only warns when the pattern is blank, never disabling OK.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.split;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Shell;

public class EditSubpackageDialog extends AbstractSubpackageDialog {

	public EditSubpackageDialog(Shell parentShell, String packageName, String subpackageName, String subpackageValue, String[] subPackages) {
		super(parentShell, packageName , subPackages);
		// Overrides the base defaults before create builds the fields, so the existing name and
		// pattern appear instead of the package-name prefix.
		this.subPkgDefaultName = subpackageName;
		this.subPkgDefaultPattern = subpackageValue;
	}

	@Override
	public void create() {
		super.create();
		setTitle("Edit " + subPkgDefaultName + " pattern");
		nameText.setEnabled(false);
	}
	
	@Override
	protected void updateNameMessage() {
		return;
	}

	@Override
	protected void updateValueMessage() {
		String patternValue = valueText.getText().trim();
		if (patternValue.isEmpty()) {
			setMessage(AbstractSubpackageDialog.MESSAGE_WARNING_PATTERN, IMessageProvider.WARNING);
		} else {
			setMessage(AbstractSubpackageDialog.MESSAGE_INFO_ENTER_VALUE, IMessageProvider.INFORMATION);
		}
	}

}
