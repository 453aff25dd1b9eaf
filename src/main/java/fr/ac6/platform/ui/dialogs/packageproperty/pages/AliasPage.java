/*
 * Shows a package's aliases in a one-column table and lets the user add, edit or delete them
 * through input dialogs. The aliases are then written back to the package as one string.
 * initializeContents fills the table from the package. The table is the only working state, and
 * the button listeners and performOk all read or change it. The package is written only in
 * performOk, so edits stay in the table until then. createContents must run before
 * initializeContents, because it creates aliasesTable.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Page which manages alias for package
 */
public class AliasPage extends PackagePropertyPage
{
	/** The page identifier */
	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.AliasPage";
	/** Page title */
	public static final String PAGE_TITLE = "Alias";
	/** Page description */
	public static final String PAGE_DESCRIPTION = "Add alias keywords to refer to this package. Dependencies on alias are allowed.";
	/** Alias list label */
	public static final String LABEL_ALIASES_LIST = "Aliases list:";

	/** The aliases table */
	private Table aliasesTable;

	@Override
	public Control createContents (Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout = new GridLayout();
		// Two columns put the table on the left and the button column on the right.
		compositeLayout.numColumns = 2;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.layout(true, true);
		
		// aliases table
		createAliasesTableArea (composite);
		
		// buttons : add, edit, delete
		createButtonsArea (composite);
		
		return composite;
	}

	/**
	 * Create the area housing the aliases list
	 */
	private void createAliasesTableArea (Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());
		
		aliasesTable = new Table (composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		aliasesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		aliasesTable.setHeaderVisible(true);
		aliasesTable.setLinesVisible(true);
		
		TableColumn aliasColumn = new TableColumn(aliasesTable, SWT.LEFT, 0);
		aliasColumn.setText (LABEL_ALIASES_LIST);
		aliasColumn.setWidth(250);
	}

	@Override
	public void initializeContents ()
	{
		IPlatformPackage pkg = getPackage();
		aliasesTable.removeAll();
		// A null or blank alias string leaves the table empty; getAliases is consulted only when
		// getAlias holds some non-blank text.
		if (pkg != null && pkg.getAlias() != null && !pkg.getAlias().trim().isEmpty())
		{
			String[] aliases = pkg.getAliases();
			for (String alias: aliases)
			{
				TableItem item = new TableItem(aliasesTable, SWT.NONE);
				item.setText(alias);
			}
		}
	}
	
	@Override
	public String getTitle ()
	{
		return PAGE_TITLE;
	}
	
	@Override
	public String getDescription ()
	{
		return PAGE_DESCRIPTION;
	}

	@Override
	public boolean performOk ()
	{
		IPlatformPackage pkg = getPackage();
		
		// When the page is not valid, nothing is written to the package and false is returned.
		if (isValid())
		{
			List<String> listAliases = getListAliases();
			Collections.sort(listAliases);
			Iterator<String> aliasIt = listAliases.iterator();
			// The separator is added only between entries, so sorted entries "b" and "a" give
			// "a;b", and an empty table gives the empty string.
			String aliases = "";
			while (aliasIt.hasNext())
			{
				aliases += aliasIt.next();
				if (aliasIt.hasNext())
					aliases += ";";
			}
			// The whole alias string is replaced, so any alias deleted from the table disappears
			// from the package.
			pkg.setAlias(aliases);
			
			return true;
		}
		else
			return false;
	}
	
	/**
	 * The defaults are the aliases currently stored in the package, so this discards unsaved table
	 * edits.
	 */
	@Override
	protected void performDefaults ()
	{
		// reset package alias
		initializeContents ();
	}
	
	/**
	 *  Create the add, edit and delete buttons
	 */
	private void createButtonsArea (Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		composite.setLayout(new GridLayout());
		
		// Each button receives its own GridData instance, since SWT layout data must not be shared
		// between controls.
		createAddNewTaskButton (composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createEditTaskButton (composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createDeleteTaskButton (composite, new GridData(SWT.FILL, SWT.TOP, true, true));
	}
	
	/**
	 * Get the aliases list
	 */
	private List<String> getListAliases ()
	{
		List<String> listAliases = new ArrayList<> ();
		
		// Entries come back in table order with their displayed text, which was already trimmed on
		// add or edit.
		for (TableItem item: aliasesTable.getItems())
			listAliases.add (item.getText());
		
		return listAliases;
	}	
	
	/**
	 * Get the selected alias, if exactly one is selected in the list
	 */
	private TableItem getSelection ()
	{
		// The table is created with SWT.SINGLE, so at most one row can be selected; null means no
		// selection.
		if (aliasesTable.getSelectionCount() == 1)
		{
			return aliasesTable.getSelection()[0];
		}
		
		return null;
	}
	
	/**
	 * Create the "Add (new)" task button
	 */
	private void createAddNewTaskButton (Composite parent, GridData griddata)
	{
		Button addBtn = createButton (parent, "Add", "Add a new alias", griddata);
		addBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected (SelectionEvent e)
			{
				// The validator receives a snapshot of the aliases present when the dialog opens.
				// A null initial value gives an empty input field.
				InputDialog dialog = new InputDialog (parent.getShell(), "Enter Alias", "Enter alias value:", null, new AliasValidator (getListAliases()));		
				int val = dialog.open();
				
				if (val == InputDialog.OK)
				{
					TableItem newItem = new TableItem(aliasesTable, SWT.NONE);
					// The value is stored trimmed, which matches what the validator checked.
					newItem.setText(dialog.getValue().trim());
				}
			}

			@Override
			public void widgetDefaultSelected (SelectionEvent e)
			{
				// nothing here :-(
			}
		});
	}
	
	/**
	 * Create the "Edit" task button
	 */
	private void createEditTaskButton (Composite parent, GridData griddata)
	{
		Button editBtn = createButton (parent, "Edit", "Edit selected alias", griddata);
		editBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected (SelectionEvent e)
			{
				TableItem selectedItem = getSelection();
				if (selectedItem != null)
				{
					List<String> listAliases = getListAliases();
					// The alias being edited is dropped from the duplicate list so that confirming
					// it unchanged passes validation. For example, editing "foo" checks only
					// against the other aliases.
					listAliases.remove(selectedItem.getText());
					
					// The dialog opens pre-filled with the current text; cancelling leaves the row
					// untouched.
					InputDialog dialog = new InputDialog (parent.getShell(), "Enter Alias", "Enter alias value:", selectedItem.getText(), new AliasValidator (listAliases));		
					int val = dialog.open();
					
					if (val == InputDialog.OK)
						selectedItem.setText(dialog.getValue().trim());
				}
			}

			@Override
			public void widgetDefaultSelected (SelectionEvent e)
			{
				// nothing here :-(
			}
		});
	}	
	
	/**
	 * Create the "Delete" task button
	 */
	private void createDeleteTaskButton (Composite parent, GridData griddata)
	{
		Button delBtn = createButton (parent, "Delete", "Delete selected alias", griddata);
		delBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected (SelectionEvent e)
			{
				// getSelectionIndex returns -1 when no row is selected.
				int index = aliasesTable.getSelectionIndex();
				// nothing to delete when no alias is selected
				if (index != -1)
					aliasesTable.remove(index);
			}

			@Override
			public void widgetDefaultSelected (SelectionEvent e)
			{
				// nothing here :-(
			}
		});
	}	
	
	/**
	 * An input validator used when an alias is added or edited
	 */
	public class AliasValidator implements IInputValidator
	{
		/**
		 * Aliases that the new value must not duplicate. The comparison uses String equality, so
		 * it is case-sensitive.
		 */
		private List<String> existingValue;
		
		public AliasValidator (List<String> existingValue)
		{
			this.existingValue = existingValue;
		}
		
		/**
		 * Returns whether the given input value is valid
		 * 
		 * @param value the value to check
		 * @return <code>null</code> for valid values, and an error message otherwise
		 */
		@Override
		public String isValid (String value)
		{
			// the alias is stored trimmed, so check the trimmed value
			String trimmed = value.trim();
			// Whitespace-only input is rejected, because it would trim to an empty alias. While a
			// message is returned, InputDialog shows it and disables OK.
			if (trimmed.isEmpty())
			{
				return "Alias value cannot be empty";
			}
			else if (existingValue.contains(trimmed))
			{
				// For example, "  foo " trims to "foo" and is rejected when "foo" is already in
				// the list.
				return "This alias already exists";
			}
			
			// Returning null tells InputDialog the value is acceptable and enables OK.
			return null;
		}
	}		
}
