/*
 * Extends the standard new-project page with version, revision and description fields below its
 * own controls. The project handle is built from the name, version and revision, and every edit of
 * the added fields reruns the inherited validation against that composite name.
 */
package fr.ac6.platform.ui.wizards.pages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * First page of the new platform wizard: the name and the location of the
 * platform (a missing name leaves the page incomplete), its version, revision
 * and description
 */
public class WizardNewPlatformCreationPage extends WizardNewProjectCreationPage {

	private static final String LABEL_VERSION = "Version:";
	private static final String LABEL_REVISION = "Revision:";
	private static final String LABEL_DESCRIPTION = "Description:";

	private static final String DEFAULT_VERSION = "1.0.0";
	private static final String DEFAULT_REVISION = "r0";

	private Text versionText;
	private Text revisionText;
	private Text descText;

	/**
	 * Creates a new platform creation page.
	 * 
	 * @param pageName
	 *            name of the page
	 */
	public WizardNewPlatformCreationPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		// The inherited controls must exist first: getControl returns the composite built there,
		// and the new group is appended to it.
		super.createControl(parent);

		Composite composite = (Composite) getControl();

		Composite platformGroup = new Composite(composite, SWT.NONE);
		platformGroup.setLayout(new GridLayout(2, false));
		platformGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		versionText = createField(platformGroup, LABEL_VERSION, SWT.SINGLE | SWT.BORDER, DEFAULT_VERSION);
		revisionText = createField(platformGroup, LABEL_REVISION, SWT.SINGLE | SWT.BORDER, DEFAULT_REVISION);
		// The description is the one multi-line field, and the height hint set next gives it 60
		// pixels instead of a single line.
		descText = createField(platformGroup, LABEL_DESCRIPTION, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL, ""); //$NON-NLS-1$
		((GridData) descText.getLayoutData()).heightHint = 60;

		Dialog.applyDialogFont(platformGroup);
	}

	private Text createField(Composite parent, String label, int style, String value) {
		Label fieldLabel = new Label(parent, SWT.NONE);
		fieldLabel.setText(label);
		fieldLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		Text text = new Text(parent, style);
		text.setText(value);
		text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Revalidating here matters because getProjectHandle reads these fields, so a version edit
		// can reveal or clear a clash with an existing project.
		text.addModifyListener(e -> setPageComplete(validatePage()));
		return text;
	}

	/**
	 * @return the project that PlatformFactory creates for the platform:
	 *         &lt;name&gt;_&lt;version&gt;-&lt;revision&gt; (the existing-project check tests it)
	 */
	@Override
	public IProject getProjectHandle() {
		// The handle can be asked for before the fields exist, so the plain name is used until
		// then. For example, name board, version 1.0.0 and revision r0 give board_1.0.0-r0.
		if (revisionText == null)
			return super.getProjectHandle();
		return ResourcesPlugin.getWorkspace().getRoot()
				.getProject(getProjectName() + "_" + getPlatformVersion() + "-" + getPlatformRevision());
	}

	public String getPlatformName() {
		return getProjectName();
	}

	public String getPlatformVersion() {
		// The version is trimmed, and so is the revision, so an emptied version field gives
		// board_-r0.
		return versionText.getText().trim();
	}

	public String getPlatformRevision() {
		return revisionText.getText().trim();
	}

	public String getPlatformDesc() {
		return descText.getText().trim();
	}
}
