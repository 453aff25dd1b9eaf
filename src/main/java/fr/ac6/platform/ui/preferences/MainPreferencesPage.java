package fr.ac6.platform.ui.preferences;

import fr.ac6.platform.ui.PlatformUIMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * Platform preference page. It displays links to the license and library preference pages
 * 
 */
public class MainPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {
	public static final String PAGE_ID = "fr.ac6.platform.preferences.mainPage";

	public static final String PAGE_DESCRIPTION = "General Settings";

	/**
	 * Creates this page
	 */
	public MainPreferencesPage() {
	}

	@Override
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		// Initializes the composite
		Composite pageOptions = new Composite(parent, SWT.NONE);
		GridLayout gl_page = new GridLayout();
		pageOptions.setLayout(gl_page);

		// Associate the license preference page to this one
		PreferenceLinkArea licenseAssociationLinkArea = new PreferenceLinkArea(pageOptions, SWT.NONE,
				"fr.ac6.platform.preferences.licensePage", PlatformUIMessages.PreferencePage_License_Link_Label,
				(IWorkbenchPreferenceContainer) getContainer(), null);
		licenseAssociationLinkArea.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Associate the library preference page to this one
		PreferenceLinkArea libraryAssociationLinkArea = new PreferenceLinkArea(pageOptions, SWT.NONE,
				"fr.ac6.library.ui.preferences.libraryPage",
				PlatformUIMessages.PreferencePage_Library_Link_Label, (IWorkbenchPreferenceContainer) getContainer(),
				null);
		libraryAssociationLinkArea.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Applies the default font of a dialog to all control
		Dialog.applyDialogFont(pageOptions);

		return pageOptions;
	}
}
