/*
 * Lets the user choose which of several packages provides an alias, in a single-selection table of
 * name, version and revision. createDialogArea builds the widgets. create then fills the table,
 * preselects the first row and hides Cancel. Clicking a row replaces the chosen package, which
 * getSelectedPackage returns.
 */
package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.SelectionDialog;

public class SelectAliasDialog extends SelectionDialog {
	
	private static final String PAGE_TITLE = "Select package for alias"; //$NON-NLS-1$
	
	private String alias;
	private Table packageTable;
	
	// Set of packages
	private Set<IPlatformPackage> setAliasPackages;
	
	// Current selected package
	private IPlatformPackage fPackage;
	
	/**
	 * Constructor
	 * @param parentShell parentShell
	 * @param setPackages set of packages aliases
	 * @param alias the alias
	 */
	public SelectAliasDialog(Shell parentShell, Set<IPlatformPackage> setPackages, String alias) {
		super(parentShell);
		setAliasPackages = setPackages;
		this.alias = alias;
		setTitle(PAGE_TITLE);
		setHelpAvailable(false);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		final Composite dialogArea = (Composite)super.createDialogArea(parent);
		
		Composite content = new Composite(dialogArea, SWT.NONE);
	
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Minimum and hint sizes of 500 by 400 keep the table readable when the dialog first
		// opens.
		gd.minimumHeight = 400;
		gd.minimumWidth = 500;
		gd.heightHint = 400;
		gd.widthHint = 500;
		content.setLayoutData(gd);
		
		GridLayout layout = new GridLayout();	
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		content.setLayout(layout);
		
		// Description setup
		Label msgLabel = new Label(content, SWT.WRAP);
		// The alias appears twice in the text, the first time in brackets.
		String message = String.format("Multiple packages have been found for the alias [%s]. No preferred value is set yet. Please select the preferred package to provide %s feature:\n", alias, alias); //$NON-NLS-1$
		msgLabel.setText(message);
		msgLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// SWT.SINGLE makes getSelection hold at most one item, which the listener reads at index
		// 0.
		packageTable = new Table(content, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		packageTable.setHeaderVisible(true);
		packageTable.setLinesVisible(true);
		packageTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		packageTable.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				fPackage = (IPlatformPackage) packageTable.getSelection()[0].getData();		
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
				
			}
		});
		
		// Columns are added in the order create fills them: 0 name, 1 version, 2 revision.
		TableColumn nameColumn = new TableColumn(packageTable,SWT.NONE);
		nameColumn.setText("Name");
		nameColumn.setWidth(300);
		TableColumn versionColumn = new TableColumn(packageTable,SWT.NONE);
		versionColumn.setText("Version");
		versionColumn.setWidth(100);
		TableColumn revColumn = new TableColumn(packageTable,SWT.NONE);
		revColumn.setText("Rev");
		revColumn.setWidth(100);
		
		return dialogArea;
	}
	
	@Override
	public void create() {
		super.create();
		
		// Filled here because super.create has built the table by now. With an empty set no row
		// exists and fPackage stays null.
		if (!setAliasPackages.isEmpty()){
			for(IPlatformPackage pkg : setAliasPackages){

				TableItem item = new TableItem(packageTable,SWT.NONE);
				item.setText(0, pkg.getName());
				item.setText(1, pkg.getVersion());
				item.setText(2, pkg.getRevision());
				// The package is stored on its row, so a selected row maps straight back to it.
				item.setData(pkg);
			}
			
			// Select first element
			packageTable.select(0);
			fPackage = (IPlatformPackage) packageTable.getSelection()[0].getData();
		}
		
		// Hiding Cancel leaves OK as the only button.
		getButton(IDialogConstants.CANCEL_ID).setVisible(false);

	}
	
	/**
	 * Returns the first package in the set's iteration order unless the user clicked another row;
	 * null when the set was empty.
	 */
	public IPlatformPackage getSelectedPackage(){
		return fPackage;
	}

}
