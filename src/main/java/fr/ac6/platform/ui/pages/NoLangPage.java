package fr.ac6.platform.ui.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Setting page shown when there is nothing to configure.
 */
public class NoLangPage  extends AbstractSettingPage {

	/**
	 * Create the setting contents.
	 */
	@Override
	public void createSettingArea(Composite parent) {
		// Show a message instead
		this.createLabel(parent, SWT.NONE, "No configuration", "", new GridData());
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean okToLeave() {
		return true;
	}

	@Override
	public boolean performCancel() {
		return false;
	}

	@Override
	public void performReset() {
	}	

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void performHelp() {
	}
}
