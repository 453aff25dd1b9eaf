/*
 * Stand-in for the Ac6 library plug-in's preference page (id
 * fr.ac6.library.ui.preferences.libraryPage; that plug-in is not available here): a plain page
 * that says so.
 */
package fr.ac6.library.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The library page: it has no settings here.
 */
public class LibraryPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	@Override
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText("Stand-in for the Ac6 library's settings: the Ac6 library plug-in is not installed.");
		return label;
	}
}
