/*
 * Property page that lists a package's dependencies in a table and lets the user add, edit and
 * delete them, or disable and re-enable built-in ones. initializeContents builds a working set of
 * copies of the package's own dependencies plus its built-in ones tagged with source "builtin",
 * along with a set of disabled names, and hands them to the viewer and the label provider. The
 * button listeners change only this working state, and performOk writes it back, keeping just the
 * entries whose source is null or "package". createContents must run before initializeContents,
 * which uses the viewer and label provider it creates.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies.DependencyComparator;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies.DependencyLabelProvider;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies.DependencyViewContentProvider;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies.EditDependencyDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies.NewDependencyDialog;
import fr.ac6.utils.swt.SortTableItemListener;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Display dependencies for the associated package.
 */
public class DependenciesPage extends PackagePropertyPage {
	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.DependenciesPage";

	public static final String PAGE_TITLE = "Dependencies";

	public static final String PAGE_DESCRIPTION = "List of required packages (libraries, tools, scripts, ...)";

	public static final String TREE_COLUMN_NAME = "Name";

	public static final String TREE_COLUMN_VERSION_CMP = "Condition";

	public static final String TREE_COLUMN_VERSION = "Version";

	public static final String TREE_COLUMN_USAGE = "Usage";

	public static final String TREE_COLUMN_SOURCE = "Source";

	public static final String BUILDTIME_DEPENDENCY_LABEL = "Build-time";

	public static final String RUNTIME_DEPENDENCY_LABEL = "Runtime";

	public static final String RUNTIME_RECOMMENDS_DEPENDENCY_LABEL = "Runtime Recommends";

	public static final String RUNTIME_SUGGEST_DEPENDENCY_LABEL = "Runtime Suggest";

	public static final String CONFLICT_DEPENDENCY_LABEL = "Conflict";

	public static final String ALIAS_DEPENDENCY_LABEL = "Alias";

	private TableViewer dependenciesViewer;

	/**
	 * Kept so that each change to the disabled-name set can be passed to it before the table is
	 * redrawn.
	 */
	private DependencyLabelProvider labelProvider;

	/**
	 * Edit and Delete apply only to rows that are not built-in, and the Disable button is visible
	 * only while a built-in row is selected, as arranged by DependenciesViewerSelection.
	 */
	private Button editDepBtn, delDepBtn, disableDepBtn;

	/**
	 * Working set displayed by the viewer; it changes as the user edits, and the package is
	 * updated from the table only in performOk.
	 */
	private Set<IPackageDependency> fListDependencies2;

	/**
	 * Holds names rather than dependency objects, so disabling is keyed by name; it is toggled by
	 * the Disable button and saved in performOk.
	 */
	private Set<String> fListDisabled;

	@Override
	public Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout = new GridLayout();
		// Two columns: the table area, which takes the extra space, and the buttons column to its
		// right.
		compositeLayout.numColumns = 2;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.layout(true, true);

		// Create the table area
		createDependenciesTableArea(composite);
		// Create the buttons area
		createButtonsArea(composite);

		return composite;
	}

	private void createDependenciesTableArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());
		labelProvider = new DependencyLabelProvider();
		dependenciesViewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER);
		dependenciesViewer.setContentProvider(new DependencyViewContentProvider());
		dependenciesViewer.setLabelProvider(labelProvider);
		dependenciesViewer.setComparator(new DependencyComparator());
		dependenciesViewer.getTable().setHeaderVisible(true);
		dependenciesViewer.getTable().setLinesVisible(true);
		dependenciesViewer.getTable().addSelectionListener(new DependenciesViewerSelection());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 200;
		gd.heightHint = 200;
		dependenciesViewer.getTable().setLayoutData(gd);

		// Add required columns to the viewer
		TableColumn nameViewerColumn = new TableColumn(dependenciesViewer.getTable(), SWT.NONE);
		// Only the Name header is given a sort listener.
		nameViewerColumn.addSelectionListener(new SortTableItemListener());
		nameViewerColumn.setText(TREE_COLUMN_NAME);
		nameViewerColumn.setWidth(130);
		TableColumn cmpViewerColumn = new TableColumn(dependenciesViewer.getTable(), SWT.NONE);
		cmpViewerColumn.setText(TREE_COLUMN_VERSION_CMP);
		cmpViewerColumn.setWidth(85);
		TableColumn versionViewerColumn = new TableColumn(dependenciesViewer.getTable(), SWT.NONE);
		versionViewerColumn.setText(TREE_COLUMN_VERSION);
		versionViewerColumn.setWidth(70);
		TableColumn usageViewerColumn = new TableColumn(dependenciesViewer.getTable(), SWT.NONE);
		usageViewerColumn.setText(TREE_COLUMN_USAGE);
		usageViewerColumn.setWidth(100);
		TableColumn sourceViewerColumn = new TableColumn(dependenciesViewer.getTable(), SWT.NONE);
		sourceViewerColumn.setText(TREE_COLUMN_SOURCE);
		sourceViewerColumn.setWidth(100);
	}

	/**
	 * Add a new dependency to the set
	 * 
	 * @param newDep
	 * @return false if an equal dependency is already present
	 */
	private boolean addNewDependency(IPackageDependency newDep) {
		// Duplicates are found by a linear equals scan instead of relying on the set's own lookup,
		// so an equal dependency is rejected even when its hash code differs; the final add then
		// reports whether the set actually changed.
		for (IPackageDependency dep : fListDependencies2) {
			if (dep.equals(newDep)) {
				return false;
			}
		}
		return fListDependencies2.add(newDep);
	}

	/**
	 * Relies on equals and hashCode matching the stored element; the Delete button ignores the
	 * result.
	 */
	private boolean removeDependency(IPackageDependency dep) {
		return fListDependencies2.remove(dep);
	}

	/**
	 * Adapts the buttons to the selected row: a built-in dependency cannot be edited or deleted,
	 * only toggled, and the toggle button is labelled with the action a click would take, based on
	 * whether the name is already in fListDisabled.
	 */
	private class DependenciesViewerSelection implements SelectionListener {
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			IPackageDependency dep = (IPackageDependency) dependenciesViewer.getStructuredSelection().getFirstElement();
			if ((dep.getSource() != null) && (dep.getSource().equals("builtin"))) {
				editDepBtn.setEnabled(false);
				delDepBtn.setEnabled(false);
				disableDepBtn.setVisible(true);
				// A missing or empty disabled set means nothing is disabled yet, so the label is
				// Disable.
				if ((fListDisabled != null) && (!fListDisabled.isEmpty())) {
					if (fListDisabled.contains(dep.getName())) {
						disableDepBtn.setText("Enable");
					} else {
						disableDepBtn.setText("Disable");
					}
				} else {
					disableDepBtn.setText("Disable");
				}

			} else {
				editDepBtn.setEnabled(true);
				delDepBtn.setEnabled(true);
				disableDepBtn.setVisible(false);
			}
		}
	}

	private void createButtonsArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.END, SWT.TOP, false, true));
		composite.setLayout(new GridLayout());

		// Create the buttons for the area
		createAddDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		editDepBtn = createEditDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		delDepBtn = createDeleteDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		disableDepBtn = createDisableDepButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		// The Add button is not kept in a field because nothing here changes its state; the
		// Disable button starts hidden until a built-in row is selected.
		disableDepBtn.setVisible(false);
	}

	private Button createAddDepButton(Composite parent, GridData griddata) {
		Button addDepBtn = createButton(parent, "Add", "Add dependency to this project", griddata);
		addDepBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NewDependencyDialog dialog = new NewDependencyDialog(getShell(), getPackage(), getPlatform());
				// The dialog can return several dependencies, and each is added on its own: a
				// duplicate shows a message for that one without stopping the rest, and the table
				// is refreshed once after the loop.
				Set<IPackageDependency> listNewDeps = dialog.openDialog();
				if ((listNewDeps != null) && (!listNewDeps.isEmpty())) {
					for (IPackageDependency newDep : listNewDeps) {
						if (!addNewDependency(newDep)) {
							MessageDialog.openInformation(getShell(), "Duplicated dependency",
									"A dependency on " + newDep.getName() + " already exists");
							// Continue with other elements
						}
					}
					dependenciesViewer.refresh();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		return addDepBtn;
	}

	private Button createEditDepButton(Composite parent, GridData griddata) {
		Button editDepBtn = createButton(parent, "Edit", "Edit the dependency", griddata);
		editDepBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IPackageDependency dep = ((IPackageDependency) dependenciesViewer.getStructuredSelection()
						.getFirstElement());
				if (dep != null) {
					EditDependencyDialog dialog = new EditDependencyDialog(getShell(), dep);
					dialog.open();
					// Only the edited row is refreshed, and only when the dialog ended with OK.
					if (dialog.getReturnCode() == Window.OK) {
						dependenciesViewer.refresh(dep);
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		return editDepBtn;
	}

	private Button createDeleteDepButton(Composite parent, GridData griddata) {
		Button delDepBtn = createButton(parent, "Delete", "Delete dependency to this project", griddata);
		delDepBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IPackageDependency dep = ((IPackageDependency) dependenciesViewer.getStructuredSelection()
						.getFirstElement());
				if (dep != null) {
					// Removal changes only the working set; the package loses the dependency when
					// performOk saves the table.
					removeDependency(dep);
					dependenciesViewer.refresh();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		return delDepBtn;
	}

	private Button createDisableDepButton(Composite parent, GridData griddata) {
		Button disDepBtn = createButton(parent, "Disable", "Deactivate Built-in dependency", griddata);
		disDepBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IPackageDependency dep = ((IPackageDependency) dependenciesViewer.getStructuredSelection()
						.getFirstElement());
				if (dep != null) {
					// Created lazily although initializeContents normally supplies one. Each click
					// toggles the name, so a disabled name becomes enabled and an enabled one
					// disabled, and the label provider receives the updated set before the table
					// is redrawn.
					if (fListDisabled == null)
						fListDisabled = new HashSet<>();
					if (fListDisabled.contains(dep.getName())) {
						fListDisabled.remove(dep.getName());
					} else {
						fListDisabled.add(dep.getName());
					}
					labelProvider.setListDisabled(fListDisabled);
					dependenciesViewer.refresh();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		return disDepBtn;
	}

	@Override
	public void initializeContents() {
		// Copies: the edit dialog changes the dependency it is given, the package must keep its own until OK
		fListDependencies2 = new HashSet<>();
		for (IPackageDependency dep : getPackage().getDependencies()) {
			fListDependencies2.add(new PackageDependency(dep.getType(), dep.getName(), dep.getVersionComparator(), dep.getVersion(), dep.getSource()));
		}
		fListDisabled = new HashSet<>();
		// The disabled names are copied into a fresh set so that toggling leaves the package's own
		// set alone until performOk.
		if (getPackage().getDisabledDependencies() != null) {
			fListDisabled.addAll(getPackage().getDisabledDependencies());
		}

		// Add Builtin dependencies
		for (IPackageDependency builtinDep : getPackage().getBuiltInDependencies()) {
			// Built-in dependencies are not copied: the objects the package returns get their
			// source set to "builtin", which makes the selection listener block editing and
			// performOk leave them out of the saved list.
			builtinDep.setSource("builtin");
			fListDependencies2.add(builtinDep);
		}
		labelProvider.setListDisabled(fListDisabled);
		// Each call gives the viewer a new set, so running this again replaces whatever the user
		// had changed.
		dependenciesViewer.setInput(fListDependencies2);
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
		// Rebuild the list according to user changes
		Set<IPackageDependency> newListDep = new TreeSet<>();
		// Dependencies are collected from the table items rather than the working set. The TreeSet
		// uses natural ordering, so the dependency objects must be Comparable, and rows whose
		// source is "builtin" or any value other than "package" are skipped.
		for (TableItem item : dependenciesViewer.getTable().getItems()) {
			IPackageDependency dep = (IPackageDependency) item.getData();
			if ((dep.getSource() == null) || (dep.getSource().equals("package"))) {
				newListDep.add(dep);
			}
		}
		// Update the package
		getPackage().setDependencies(newListDep);
		// The page's own set is passed, including the built-in names toggled here.
		getPackage().setDisabledDependencies(fListDisabled);
		return true;
	}

	/**
	 * Re-running initializeContents rebuilds the working set and the disabled names from the
	 * package, which discards every edit made since the last performOk.
	 */
	@Override
	protected void performDefaults() {
		// Set back default package dependencies
		initializeContents();
	}

}
