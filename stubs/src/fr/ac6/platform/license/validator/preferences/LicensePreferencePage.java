/*
 * Stand-in for the Ac6 licence validator's licence preference page (id
 * fr.ac6.platform.preferences.licensePage; the licence server is not available here): it shows
 * what the licence validator stand-in answers for the platform feature, and takes no key.
 */
package fr.ac6.platform.license.validator.preferences;

import fr.ac6.platform.license.validator.LicenseValidatorPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The licence page: the state of the platform feature's licence.
 */
public class LicensePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/** The feature of the Ac6 platform plug-in. */
	public static final String FEATURE_ID = "fr.ac6.feature.platform";

	@Override
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(FEATURE_ID + ": " + (LicenseValidatorPlugin.getDefault().isLicenseValid(FEATURE_ID)
				? "valid licence" : "no valid licence"));
		return label;
	}
}
