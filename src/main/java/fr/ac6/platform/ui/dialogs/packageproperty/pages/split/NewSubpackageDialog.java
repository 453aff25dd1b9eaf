/*
 * Dialog variant for defining a new subpackage, starting from the base defaults and keeping OK
 * disabled while the trimmed name is empty or already used.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.split;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Shell;

public class NewSubpackageDialog extends AbstractSubpackageDialog {

	
	public NewSubpackageDialog(Shell parentShell, String packageName, String[] subPackages) {
		super(parentShell, packageName, subPackages);
	}

	@Override
	public void create() {
		super.create();
		setTitle("Define a new subpackage");
	}
	
	/**
	 * Runs on each name edit: an empty or duplicate name shows an error and disables OK, and any
	 * other name re-enables it; e.g. with an existing "pkg-dev", typing "pkg-dev " trims to a
	 * duplicate and disables OK.
	 */
	@Override
	protected void updateNameMessage() {
		String nameValue = nameText.getText().trim();
		if (nameValue.isEmpty()) {
			setMessage(AbstractSubpackageDialog.MESSAGE_ERROR_NAME_EMPTY, IMessageProvider.ERROR);
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		} else {
			if (isSubPkgAlreadyExists(nameValue)) {
				setMessage(AbstractSubpackageDialog.MESSAGE_ERROR_ALREADY_EXISTS, IMessageProvider.ERROR);
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			} else {
				setMessage(AbstractSubpackageDialog.MESSAGE_INFO_ENTER_VALUE, IMessageProvider.INFORMATION);
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		}
	}

	/**
	 * A blank pattern only warns and leaves OK as the name check set it; either message replaces
	 * any name error text while the OK state stays the same.
	 */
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
