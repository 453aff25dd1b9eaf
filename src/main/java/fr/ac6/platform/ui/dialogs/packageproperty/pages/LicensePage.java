/*
 * Builds a property page with a text field for license names and a two-column file/checksum table,
 * with a column of buttons beside them. createContents splits the page into a two-column grid: the
 * license area fills the left cell and the buttons area sits in the right cell. initializeContents
 * fills the table from the package returned by getPackage, and performDefaults calls it again to
 * reload. The Delete button works on the table widget alone, using its current selection.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;

import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class LicensePage extends PackagePropertyPage {

	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.LicensePage";
	public static final String PAGE_TITLE = "License";
	public static final String PAGE_DESCRIPTION = "Enter the license name and the files with license text checksums";
	public static final String LABEL_LICENSE_FILE = "File";
	public static final String LABEL_LICENSE_CHECKSUM = "MD5 Checksum";

	/**
	 * Created in createLicenseArea, so it stays null until createContents has run.
	 */
	public Text licencesText;
	/**
	 * Created in createLicenseArea; initializeContents and the button listeners read it, so
	 * createContents must run before either of them.
	 */
	public Table fileChecksumTable;

	@Override
	public Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout = new GridLayout();
		// Two columns hold the license area on the left and the buttons area on the right; zero
		// margins add no padding around these two panels.
		compositeLayout.numColumns = 2;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.layout(true, true);
		/// Panel for license management
		createLicenseArea(composite);
		/// Panel for adding/removing file checksums
		createButtonsArea(composite);
		return composite;
	}

	private void createLicenseArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns put the label and text field on the first row, leaving the table to take a
		// full row below them.
		composite.setLayout(new GridLayout(2, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Licenses:");
		
		licencesText = new Text(composite, SWT.BORDER);
		licencesText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		/// License file/checksum table
		fileChecksumTable = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spanning both columns places the table under the label and text field, and grabbing in
		// both directions lets it take the page's spare space.
		gridData.horizontalSpan = 2;
		gridData.verticalSpan= 1;

		fileChecksumTable.setLayoutData(gridData);
		fileChecksumTable.setHeaderVisible(true);
		fileChecksumTable.setLinesVisible(true);


		// Explicit indexes 0 and 1 fix the column order: File first, checksum second.
		final TableColumn fileColumn = new TableColumn(fileChecksumTable, SWT.LEFT, 0);
		fileColumn.setText(LABEL_LICENSE_FILE);
		fileColumn.setWidth(100);

		final TableColumn md5ChecksumColumn = new TableColumn(fileChecksumTable, SWT.LEFT, 1);
		md5ChecksumColumn.setText(LABEL_LICENSE_CHECKSUM);
		md5ChecksumColumn.setWidth(250);
	}

	@Override
	public void initializeContents() {

		IPlatformPackage pkg = getPackage();
		// The table is refilled only when the alias is non-blank after trimming, so an alias of "
		// " leaves the current rows untouched.
		if( pkg != null && pkg.getAlias() != null && !pkg.getAlias().trim().isEmpty() ) {
			// Clearing first keeps repeated calls, such as through performDefaults, from stacking
			// duplicate rows.
			fileChecksumTable.removeAll();

			String[] aliases = pkg.getAliases();
			// Add a new TableItem for each item
			for (String alias : aliases) {
				TableItem item = new TableItem(fileChecksumTable, SWT.NONE);
				// setText(String) fills only column 0, so each alias lands in the File column and
				// the checksum cell stays empty.
				item.setText(alias);
			}
		}
	}

	@Override
	public String getTitle() {
		return PAGE_TITLE;
	}

	@Override
	public String getDescription() {
		return PAGE_DESCRIPTION;
	}

	@Override
	public boolean performOk() {
		getPackage();
		// The result comes from the inherited isValid.
		return isValid();
	}

	@Override
	protected void performDefaults() {
		// Restoring defaults means reloading the rows from the package, exactly as on first
		// display.
		initializeContents();
	}

	/**
	 * Follows the IInputValidator rule: null accepts the value, while any returned string rejects
	 * it and is shown as the message.
	 */
	public class AliasValidator implements IInputValidator {

		private List<String> existingValue;

		public AliasValidator(List<String> existingValue) {
			// The list is stored by reference, not copied, so later changes to it affect which
			// values count as duplicates.
			this.existingValue = existingValue;
		}

		@Override
		public String isValid(String value) {
			// Emptiness is tested before duplicates; with existing ["a.txt"], "" gives the empty
			// message, "a.txt" the duplicate message, and "b.txt" returns null.
			if(value.isEmpty())
				return "No license file entered";
			if(existingValue.contains(value))
				return "This alias already exists";

			return null;
		}
	}

	private void createButtonsArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Right-aligned and not grabbing horizontal space, the buttons column stays as narrow as
		// its widest button.
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		composite.setLayout(new GridLayout());

		// Each button gets its own GridData instance, because SWT layout data must not be shared
		// between controls.
		createAddNewTaskButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createEditTaskButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createDeleteTaskButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
	}

	private TableItem getSelection() {
		// The table is SWT.SINGLE, so the count is 0 or 1 and null means nothing is selected.
		if( fileChecksumTable.getSelectionCount() == 1 )
			return fileChecksumTable.getSelection()[0];
		else
			return null;
	}

	private void createAddNewTaskButton(Composite parent, GridData griddata) {
		Button addBtn = createButton(parent, "Add", "Add a new file checksum", griddata);
		addBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void createEditTaskButton(Composite parent, GridData griddata) {
		Button editBtn = createButton(parent, "Edit", "Edit selected alias", griddata);
		editBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Without a selected row, the handler returns at once.
				TableItem item = getSelection();
				if( item == null )
					return;
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void createDeleteTaskButton(Composite parent, GridData griddata) {
		Button delBtn = createButton(parent, "Delete", "Delete selected alias", griddata);
		delBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex returns -1 when no row is selected, which the check below
				// relies on.
				int index = fileChecksumTable.getSelectionIndex();
				// Nothing selected
				if( index < 0 )
					return;
				// Only the table row is removed; nothing here touches the package.
				fileChecksumTable.remove(index);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

}
