package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * This dialog displays what packages are imported and what packages are not imported.
 * 
 * 
 */
public class ImportPackageSummaryDialog extends IconAndMessageDialog {

	/** Array of imported packages */
	private IPlatformPackage[] importedPkgs;
	/** Array of not imported packages */
	private IPlatformPackage[] notImportedPkgs;

	/**
	 * Class constructor.
	 * 
	 * @param shell (Shell) : shell parent of the dialog.
	 * @param importedPkgs (IPlatformPackage[]) : array of imported packages.
	 * @param notImportedPkgs (IPlatformPackage[]) : array of not imported packages.
	 */
	public ImportPackageSummaryDialog(Shell shell, IPlatformPackage[] importedPkgs,
			IPlatformPackage[] notImportedPkgs) {
		super(shell);
		this.importedPkgs = importedPkgs;
		this.notImportedPkgs = notImportedPkgs;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IconAndMessageDialog#getImage()
	 */
	@Override
	protected Image getImage() {
		return getInfoImage();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Create composite
		Composite composite = new Composite(parent, SWT.NONE);
		createMessageArea(composite);

		// the main composite's layout
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.numColumns = 2;
		composite.setLayout(layout);

		GridData childData = new GridData(GridData.FILL_BOTH);
		childData.horizontalSpan = 2;
		childData.grabExcessVerticalSpace = false;
		composite.setLayoutData(childData);

		composite.setFont(parent.getFont());

		return composite;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IconAndMessageDialog#createMessageArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createMessageArea(Composite composite) {
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 150;
		data.horizontalSpan = 2;

		// Create list with imported packages Label
		Label listPkgLabel = new Label(composite, SWT.NONE);
		listPkgLabel.setText("The following packages are imported:");

		// Create list with imported packages
		final List listPkg = new List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		listPkg.setLayoutData(data);
		listPkg.setFont(composite.getFont());

		// Create list with not imported packages Label
		Label listNotImportedPkgLabel = new Label(composite, SWT.NONE);
		listNotImportedPkgLabel.setText("Not imported packages:");

		// Create list with not imported packages
		final List listNotImportedPkg = new List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		listNotImportedPkg.setLayoutData(data);
		listNotImportedPkg.setFont(composite.getFont());

		// Fill the first list with imported packages
		for (IPlatformPackage pkg : importedPkgs) {
			listPkg.add(pkg.getName() + " " + pkg.getVersion() + "-" + pkg.getRevision() + " (" + pkg.getId() + ")");
		}

		// Fill the second list with not imported packages
		for (IPlatformPackage pkg : notImportedPkgs) {
			listNotImportedPkg
					.add(pkg.getName() + " " + pkg.getVersion() + "-" + pkg.getRevision() + " (" + pkg.getId() + ")");
		}

		return composite;
	}

}
