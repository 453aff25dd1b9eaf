/*
 * Shows a two-tab dialog for choosing new dependencies of a platform package, either by checking
 * packages from the project's package tree or by picking or typing alias names. The constructor
 * stores the package and project, create builds the widgets and then init fills them, so init must
 * run after the widgets exist. okPressed reads the active tab, the dependency type combo and, for
 * packages, the condition combo and version field, and builds a set of PackageDependency objects.
 * openDialog opens the dialog and hands back that set, which stays null if OK was never pressed.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.packages.viewer.PackageNameFilter;
import fr.ac6.platform.ui.packages.viewer.PackageViewContentComparator;
import fr.ac6.platform.ui.packages.viewer.PackageViewContentProvider;
import fr.ac6.platform.ui.packages.viewer.PackageViewLabelProvider;
import fr.ac6.platform.ui.packages.viewer.PackageViewRevisionProvider;
import fr.ac6.platform.ui.packages.viewer.PackageViewVersionProvider;
import fr.ac6.utils.swt.SortTableItemListener;
import fr.ac6.utils.swt.SortTreeItemListener;
import fr.ac6.utils.swt.widgets.FilteredCheckboxTree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.dialogs.SelectionDialog;

public class NewDependencyDialog extends SelectionDialog implements IDependencyDialog {

	private static final String PAGE_TITLE = "Dependency";

	/**
	 * Tab indices follow the order in which createDialogArea adds the tabs, packages first and
	 * aliases second; okPressed compares the folder's selection index against them.
	 */
	private static final int PACKAGES_TAB_INDEX = 0;
	private static final int ALIAS_TAB_INDEX = 1;

	// Input data
	private PlatformProject fPlatform;
	/**
	 * Package that receives the dependencies; here it is only used by init to choose the default
	 * dependency type.
	 */
	private IPlatformPackage fPackage;

	// Global
	private TabFolder mainFolder;

	// Packages list
	private FilteredCheckboxTree filteredPackageTree;
	/**
	 * Each combo item stores its internal key as data under its displayed label, so okPressed maps
	 * a label to its key with getData(getText()); for example "Runtime" gives "runtime".
	 */
	private Combo typeDepCombo;
	private Combo comparatorCombo;
	/**
	 * Enabled only while at most one package is checked, and its text is used as the version only
	 * when exactly one package is checked.
	 */
	private Text versionText;

	// Aliases list
	private Table aliasTable;
	/**
	 * Free-form alias typed by the user, added alongside any rows selected in the alias table.
	 */
	private Text otherAliasText;

	/**
	 * Result of the dialog, rebuilt on each okPressed call and null before the first one.
	 */
	private Set<IPackageDependency> newDependencies;

	public NewDependencyDialog(Shell parentShell, IPlatformPackage pkg, PlatformProject platform) {
		super(parentShell);

		setTitle(PAGE_TITLE);
		setHelpAvailable(false);

		this.fPackage = pkg;
		this.fPlatform = platform;
	}

	@Override
	public Set<IPackageDependency> openDialog() {
		super.open();
		// Only okPressed assigns newDependencies, so closing the dialog any other way leaves this
		// null.
		return newDependencies;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite dialogArea = (Composite) super.createDialogArea(parent);

		Composite content = new Composite(dialogArea, SWT.NULL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.minimumHeight = 450;
		gd.minimumWidth = 300;
		content.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		content.setLayout(layout);
		Label label = new Label(content, SWT.NULL);
		label.setText("Dependency type:");
		// The type combo sits above the tab folder, so the chosen dependency type applies to
		// packages and aliases alike.
		typeDepCombo = new Combo(content, SWT.READ_ONLY);
		typeDepCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		mainFolder = new TabFolder(content, SWT.NULL);
		mainFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createPackageSelectionTab(mainFolder);
		createAliasSelectionTab(mainFolder);

		// Lay out the folder and its two ancestors so the newly added tabs are given their sizes.
		mainFolder.layout();
		mainFolder.getParent().layout();
		mainFolder.getParent().getParent().layout();

		return dialogArea;
	}

	private void createPackageSelectionTab(Composite parent) {
		Composite composite;
		GridData gd;
		Label label;
		TabItem tab;

		// Tab
		tab = new TabItem((TabFolder) parent, SWT.NULL);
		tab.setText("Packages list");

		// Composite
		composite = new Composite(parent, SWT.BORDER);
		composite.setLayout(new GridLayout(2, false));
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.grabExcessVerticalSpace = true;
		composite.setLayoutData(gd);

		PatternFilter filter = new PackageNameFilter();

		// The tree filters rows by PackageNameFilter through its filter box; each of the three
		// columns below gets its own label provider and a header-click sort listener.
		filteredPackageTree = new FilteredCheckboxTree(composite, null,
				SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER, filter);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.minimumWidth = 350;
		filteredPackageTree.setLayoutData(gd);

		TreeViewerColumn nameColumn = new TreeViewerColumn(filteredPackageTree.getViewer(), SWT.LEFT);
		nameColumn.getColumn().setText("Name");
		nameColumn.getColumn().setWidth(200);
		nameColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new PackageViewLabelProvider()));
		nameColumn.getColumn().addSelectionListener(new SortTreeItemListener());
		TreeViewerColumn versionColumn = new TreeViewerColumn(filteredPackageTree.getViewer(), SWT.NONE);
		versionColumn.getColumn().setText("Version");
		versionColumn.getColumn().setWidth(75);
		versionColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new PackageViewVersionProvider()));
		versionColumn.getColumn().addSelectionListener(new SortTreeItemListener());
		TreeViewerColumn revColumn = new TreeViewerColumn(filteredPackageTree.getViewer(), SWT.NONE);
		revColumn.getColumn().setText("Rev");
		revColumn.getColumn().setWidth(40);
		revColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new PackageViewRevisionProvider()));
		revColumn.getColumn().addSelectionListener(new SortTreeItemListener());

		filteredPackageTree.getViewer().getTree().setHeaderVisible(true);
		filteredPackageTree.getViewer().setContentProvider(new PackageViewContentProvider());
		filteredPackageTree.getViewer().setComparator(new PackageViewContentComparator());
		filteredPackageTree.getViewer().getTree().addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// empty
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only checkbox toggles matter here; a plain row selection leaves the version
				// field unchanged.
				if (e.detail == SWT.CHECK) {
					// The version can only be edited when at most one package is checked
					boolean enabled = (getPackageSelections().size() <= 1);
					versionText.setEnabled(enabled);

					// With exactly one package checked the field is prefilled with that package's
					// version, which the user may still edit; with none checked the field keeps
					// whatever it held.
					if (versionText.isEnabled() && getPackageSelections().size() == 1) {
						versionText.setText(getPackageSelections().iterator().next().getVersion());
					}
				}
			}

		});

		// Default focus on filter
		filteredPackageTree.getFilterControl().setFocus();

		label = new Label(composite, SWT.NULL);
		label.setText("Condition:");
		label = new Label(composite, SWT.NULL);
		label.setText("Version:");

		// Comparator labels store their keys the same way as the type combo; okPressed treats the
		// key "none" as meaning no version is recorded.
		comparatorCombo = new Combo(composite, SWT.READ_ONLY);
		comparatorCombo.add("None");
		comparatorCombo.setData("None", "none");
		comparatorCombo.add("At least");
		comparatorCombo.setData("At least", "atleast");
		comparatorCombo.add("Equals");
		comparatorCombo.setData("Equals", "equals");
		comparatorCombo.add("At most");
		comparatorCombo.setData("At most", "atmost");
		comparatorCombo.add("Different");
		comparatorCombo.setData("Different", "different");

		versionText = new Text(composite, SWT.BORDER);
		versionText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		tab.setControl(composite);
	}

	private void createAliasSelectionTab(Composite parent) {
		Composite composite;
		GridData gd;
		Label label;
		TabItem tab;

		// Tab
		tab = new TabItem((TabFolder) parent, SWT.NULL);
		tab.setText("Aliases list");

		// Composite
		composite = new Composite(parent, SWT.BORDER);
		composite.setLayout(new GridLayout());
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.grabExcessVerticalSpace = true;
		composite.setLayoutData(gd);

		aliasTable = new Table(composite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		aliasTable.setHeaderVisible(true);
		aliasTable.setLinesVisible(true);
		aliasTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Releasing the mouse on the table clears the typed alias, so clicking a row replaces the
		// free-form entry rather than adding to it; a double click confirms the dialog at once.
		aliasTable.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				otherAliasText.setText("");
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});

		TableColumn aliasColumn = new TableColumn(aliasTable, SWT.LEFT, 0);
		aliasColumn.setText("Name");
		aliasColumn.setWidth(150);
		aliasColumn.addSelectionListener(new SortTableItemListener());

		label = new Label(composite, SWT.NONE);
		label.setText("Enter other alias:");

		otherAliasText = new Text(composite, SWT.BORDER);
		otherAliasText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		tab.setControl(composite);
	}

	@Override
	public void create() {
		super.create();

		// init needs the widgets that super.create builds through createDialogArea, so it has to
		// run after it.
		init();
	}

	/**
	 * Fills up the package tree, the alias table and the dependency type list
	 */
	protected void init() {
		// 1) Fill up the package tree
		ArrayList<IPlatformPackage> listPackages = new ArrayList<>();
		// Package ids the manager cannot resolve are skipped, so they never appear in the tree.
		for (String pkgId : fPlatform.getListPackages()) {
			IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId(pkgId);
			if (pkg != null) {
				listPackages.add(pkg);
			}
		}
		IPlatformPackage[] arrayPackage = new IPlatformPackage[listPackages.size()];
		filteredPackageTree.getViewer().setInput(listPackages.toArray(arrayPackage));

		// 2) Fill up the alias table
		TreeSet<String> aliasList = new TreeSet<>(PlatformManager.getListAliases(fPlatform));
		// The TreeSet sorts the aliases alphabetically and drops duplicates before rows are made;
		// each row keeps its alias as data for getAliasSelection.
		for (String alias : aliasList) {
			TableItem item = new TableItem(aliasTable, SWT.NULL);
			item.setText(0, alias);
			item.setData(alias);
		}

		// 3) Fill up the dependency type list
		typeDepCombo.add("Build-time");
		typeDepCombo.setData("Build-time", "buildtime");
		typeDepCombo.add("Runtime");
		typeDepCombo.setData("Runtime", "runtime");
		typeDepCombo.add("Conflict");
		typeDepCombo.setData("Conflict", "conflict");

		// Select default comparator
		comparatorCombo.select(0);

		// Auto-detect type of new package dependency
		if (PlatformManager.isLabelPackage(fPackage)) {
			typeDepCombo.select(1);
		} else {
			typeDepCombo.select(0);
		}

	}

	@Override
	protected void okPressed() {

		// A fresh set on each call, so a second OK never mixes in earlier results.
		newDependencies = new HashSet<>();
		if (mainFolder.getSelectionIndex() == PACKAGES_TAB_INDEX) {
			// Zero or several checked packages go through this loop: zero adds nothing, and
			// several take each package's own version because the shared version field is disabled
			// then. Example: two packages at 1.2 and 2.0 with "At least" give atleast 1.2 and
			// atleast 2.0.
			if (getPackageSelections().size() != 1) {
				for (IPlatformPackage selection : getPackageSelections()) {
					IPackageDependency newDependency = new PackageDependency(
							(String) typeDepCombo.getData(typeDepCombo.getText()),
							selection.getName());
					newDependency.setVersionComparator((String) comparatorCombo.getData(comparatorCombo.getText()));
					// A version is stored only when a comparator other than "none" was chosen.
					if (!newDependency.getVersionComparator().equals("none")) {
						newDependency.setVersion(selection.getVersion());
					}
					newDependencies.add(newDependency);
				}
			} else {
				// A single checked package takes its version from the text field, which may have
				// been edited after being prefilled.
				IPackageDependency newDependency = new PackageDependency(
						(String) typeDepCombo.getData(typeDepCombo.getText()),
						getPackageSelections().iterator().next().getName());
				newDependency.setVersionComparator((String) comparatorCombo.getData(comparatorCombo.getText()));
				if (!newDependency.getVersionComparator().equals("none")) {
					newDependency.setVersion(versionText.getText());
				}
				newDependencies.add(newDependency);
			}

		} else if (mainFolder.getSelectionIndex() == ALIAS_TAB_INDEX) {
			if (getAliasSelection() != null) {
				for (String alias : getAliasSelection()) {
					// Alias dependencies carry only the type and the alias name, with no
					// comparator or version.
					IPackageDependency newDependency = new PackageDependency(
							(String) typeDepCombo.getData(typeDepCombo.getText()),
							alias);

					newDependencies.add(newDependency);
				}
			}
		}

		// The result is stored before super.okPressed closes the dialog with the OK return code.
		super.okPressed();
	}

	private IPlatformPackage getPackageSelection() {
		if (filteredPackageTree.getViewer().getTree().getSelectionCount() > 0) {
			return (IPlatformPackage) filteredPackageTree.getViewer().getTree().getSelection()[0].getData();
		}
		return null;
	}

	/**
	 * Only the tree's top-level items are examined, and the check state is read afresh on every
	 * call, which the selection listener and okPressed both rely on.
	 */
	private Set<IPlatformPackage> getPackageSelections() {
		Set<IPlatformPackage> checkedPackages = new HashSet<>();

		for (TreeItem item : filteredPackageTree.getViewer().getTree().getItems()) {
			if (item.getChecked()) {
				checkedPackages.add((IPlatformPackage) item.getData());
			}
		}
		return checkedPackages;
	}

	/**
	 * Combines the typed alias, when not empty, with every selected row; the set merges a typed
	 * alias that equals a selected one, and an empty set comes back when nothing is chosen.
	 */
	private Set<String> getAliasSelection() {

		Set<String> aliasList = new HashSet<>();

		if (!otherAliasText.getText().isEmpty()) {
			aliasList.add(otherAliasText.getText());
		}

		if (aliasTable.getSelectionCount() > 0) {
			for (TableItem item : aliasTable.getSelection()) {
				aliasList.add((String) item.getData());
			}
			return aliasList;
		} else {
			return aliasList;
		}

	}

}
