/*
 * Supplies a property page for label packages that carries no settings. The page builds an empty
 * one-column container with no margins, reports its fixed title and description, and accepts OK
 * every time. Restoring defaults and loading contents do nothing.
 */
package fr.ac6.platform.label.ui.propertyPage;

import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Label extra settings page
 */
public class LabelPage extends PackagePropertyPage {

	/** Constant PAGE_ID */
	public static final String PAGE_ID = "fr.ac6.platform.label.ui.propertyPage.LabelPage";

	/** Constant PAGE_TITLE */
	public static final String PAGE_TITLE = "Label Settings";

	/** Constant PAGE_DESCRIPTION */
	public static final String PAGE_DESCRIPTION = "Label extra settings";

	@Override
	public Control createContents(final Composite parent) {

		// Create composite for the page
		final Composite composite = new Composite(parent, SWT.NONE);
		// The container inherits the parent's font, so any controls added later match the
		// surrounding dialog.
		composite.setFont(parent.getFont());

		// A single column with zero margins lets the page sit flush inside the parent area.
		final GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 1;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;

		composite.setLayout(compositeLayout);

		// Passing true twice forces a layout of this composite and all its descendants, even
		// though no children exist yet.
		composite.layout(true, true);

		return composite;
	}

	@Override
	public String getTitle() {
		return LabelPage.PAGE_TITLE;
	}

	@Override
	public String getDescription() {
		return LabelPage.PAGE_DESCRIPTION;
	}

	@Override
	public boolean performOk() {
		// Reports success without storing anything, because the page holds no editable state.
		return true;
	}

	@Override
	protected void performDefaults() {
	}

	@Override
	public void initializeContents() {
	}
}
