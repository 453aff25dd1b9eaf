package fr.ac6.platform.ui.editors.pages.actions.tarball;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Question asked when an imported package is already in the platform: open()
 * returns 0 to overwrite it, 1 to skip it; the "apply to all" box tells whether
 * the answer holds for the next packages of the import
 */
public class OverwritePackageDialog extends MessageDialog {

	private static final String LABEL_OVERWRITE = "Overwrite";
	private static final String LABEL_SKIP = "Skip";
	private static final String LABEL_APPLY_ALL = "Apply to all the packages";

	private boolean applyAll = false;

	private OverwritePackageDialog(Shell shell, String title, String message) {
		super(shell, title, null, message, QUESTION, new String[] { LABEL_OVERWRITE, LABEL_SKIP }, 0);
	}

	/**
	 * Create the dialog
	 * 
	 * @param shell  the parent shell
	 * @param title  the title of the dialog
	 * @param message  the question
	 * @return the dialog, to open
	 */
	public static OverwritePackageDialog create(Shell shell, String title, String message) {
		return new OverwritePackageDialog(shell, title, message);
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		final Button applyAllButton = new Button(parent, SWT.CHECK);
		applyAllButton.setText(LABEL_APPLY_ALL);
		applyAllButton.setSelection(applyAll);
		applyAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				applyAll = applyAllButton.getSelection();
			}
		});
		return applyAllButton;
	}

	/**
	 * @return true if the answer applies to all the next packages
	 */
	public boolean isApplyAll() {
		return applyAll;
	}
}
