/*
 * Shows the platform's packages as a filterable, column-sorted tree inside a form editor page,
 * with a context menu, double-click handling and keyboard shortcuts that run package actions. The
 * page registers itself with the shared build-steps manager when constructed and unregisters in
 * dispose. The scheduler callbacks set or clear a busy flag, and the finish and failure callbacks
 * also refresh the tree. The context menu and the key handler read that flag to hold back delete,
 * build, rebuild and clean while a schedule runs. The calls must come in order: init takes the
 * platform from the hosting editor, then createFormContent builds the section, content provider,
 * columns and context menu, and finally initialize hands the platform to the viewer as input.
 */
package fr.ac6.platform.ui.editors.pages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.IBuildStepsListener;
import fr.ac6.platform.core.buildsteps.IBuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.tasks.AbstractLabelTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.engine.PlatformUIActionsExtensionEngine;
import fr.ac6.platform.ui.PlatformUIManager;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;
import fr.ac6.platform.ui.editors.pages.actions.AddNewPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.BuildPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.CleanPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.CopyPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.DeletePackageAction;
import fr.ac6.platform.ui.editors.pages.actions.ExecuteTaskAction;
import fr.ac6.platform.ui.editors.pages.actions.ExpandAction;
import fr.ac6.platform.ui.editors.pages.actions.ForceThenRebuildPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.IEditorAction;
import fr.ac6.platform.ui.editors.pages.actions.PropertiesPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.RebuildPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.RefreshAction;
import fr.ac6.platform.ui.packages.viewer.PackageViewContentComparator;
import fr.ac6.platform.ui.editors.viewer.PackageLangLabelProvider;
import fr.ac6.platform.ui.packages.viewer.PackageNameFilter;
import fr.ac6.platform.ui.editors.viewer.PackageNameLabelProvider;
import fr.ac6.platform.ui.editors.viewer.PackageSourceLabelProvider;
import fr.ac6.platform.ui.packages.viewer.PackageViewTypeProvider;
import fr.ac6.platform.ui.packages.viewer.PackageViewVersionProvider;
import fr.ac6.platform.ui.editors.viewer.PackageViewContentProvider;
import fr.ac6.utils.swt.SortTreeItemListener;
import fr.ac6.utils.swt.widgets.FilteredTree;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class PackagesTreeEditorPage extends AbstractEditorPage
		implements IBuildStepsListener {

	/**
	 * Passed to the superclass constructor as this page's identifier.
	 */
	public static final String PAGE_ID = "fr.ac6.platform.ui.editors.page.packagesTreeEditorPage";

	// Data
	private PlatformProject fPlatform;

	// UI
	private FormToolkit toolkit;
	private ScrolledForm form;
	/**
	 * Becomes true on hasStarted and false on hasFinished or hasFailed. It does not change on
	 * hasChanged. It disables the modifying actions and leaves the task submenus empty while set.
	 */
	private boolean schedulerBusy = false;
	// Package tree
	private FilteredTree filteredPackageTree;
	/**
	 * Kept as a field so the "Display in sections" checkbox can switch its displaySection mode
	 * later.
	 */
	private PackageViewContentProvider provider;

	// Actions
	private IMenuManager addMenuManager;
	/**
	 * Nested inside the Add Package submenu rather than added to the top-level menu.
	 */
	private IMenuManager importMenuManager;
	private IMenuManager exportMenuManager;
	/**
	 * The exec, force and force-rebuild submenus are emptied and refilled each time the context
	 * menu opens.
	 */
	private IMenuManager execMenuManager;
	private IMenuManager forceMenuManager;
	private IMenuManager forceRebuildMenuManager;

	private IAction addNewAction;
	private IAction deleteAction;
	private IAction copyAction;
	private IAction buildAction;
	private IAction rebuildAction;
	private IAction cleanAction;
	private IAction expandAction;
	private IAction refreshAction;
	private IAction propertiesAction;

	/**
	 * The listener is registered here rather than in createFormContent, so the busy flag tracks
	 * the scheduler even before any widgets exist. dispose removes it again.
	 */
	public PackagesTreeEditorPage(FormEditor editor) {
		super(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_PackagesTreeEditorPage_title, true);
		BuildStepsManager.getDefault().addListener(this);
	}

	public PackagesTreeEditorPage(FormEditor editor, boolean isEnabled) {
		super(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_PackagesTreeEditorPage_title, isEnabled);
		BuildStepsManager.getDefault().addListener(this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The tree check is needed because this can be called before createViewerSection has built
		// the tree, or after the tree is disposed.
		super.setEnabled(enabled);
		if (filteredPackageTree != null && !filteredPackageTree.isDisposed())
			filteredPackageTree.setEnabled(enabled);
	}

	public boolean isSchedulerBusy() {
		return this.schedulerBusy;
	}

	public void setSchedulerBusy(boolean isSchedulerBusy) {
		this.schedulerBusy = isSchedulerBusy;
	}

	private TreeViewer getViewer() {
		// Only valid once createViewerSection has assigned filteredPackageTree; calling it earlier
		// dereferences null.
		return filteredPackageTree.getViewer();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		// Assumes the hosting editor is a PlatformManifestEditor. If getEditor returns null,
		// fPlatform stays null and every action and provider built later receives null.
		PlatformManifestEditor editor = (PlatformManifestEditor) getEditor();
		if (editor != null) {
			this.fPlatform = editor.getPlatform();
		}
	}

	@Override
	protected void createFormContent(IManagedForm mform) {
		super.createFormContent(mform);

		// Init UI
		this.toolkit = mform.getToolkit();
		this.form = mform.getForm();

		// Init form
		this.form.setImage(packagesTreeIcon);
		this.form.setText(PlatformUIMessages.PlatformEditor_PackagesTreeEditorPage_title);
		this.form.getBody().setLayout(new GridLayout());

		// Created before the viewer section so the label sits above it in the body's single-column
		// grid.
		createLicenseLabel(this.form.getBody(), this.toolkit);
		createViewerSection(this.form, this.toolkit);

	}

	/**
	 * Every action is bound to fPlatform and the given viewer, so this must run after init has set
	 * the platform.
	 */
	protected void createContextMenu(TreeViewer viewer) {

		MenuManager menuManager = new MenuManager();

		addMenuManager = new MenuManager("Add Package");
		importMenuManager = new MenuManager("Import Package");
		exportMenuManager = new MenuManager("Export Package");
		execMenuManager = new MenuManager("Execute task");
		forceMenuManager = new MenuManager("Force task");
		forceRebuildMenuManager = new MenuManager("Force then rebuild");

		addNewAction = new AddNewPackageAction("New Package", fPlatform, viewer);
		deleteAction = new DeletePackageAction("Delete", fPlatform, viewer);
		buildAction = new BuildPackageAction("Build", fPlatform, viewer);
		rebuildAction = new RebuildPackageAction("Rebuild", fPlatform, viewer);
		cleanAction = new CleanPackageAction("Clean", fPlatform, viewer);
		copyAction = new CopyPackageAction("Copy Package", fPlatform, viewer);

		expandAction = new ExpandAction("Expand all", fPlatform, viewer);
		refreshAction = new RefreshAction("Refresh\tF5", fPlatform, viewer);

		propertiesAction = new PropertiesPackageAction("Properties", fPlatform, viewer);

		// These keys become the accelerators of the actions. The handling that actually runs the
		// actions on a key press is done in createKeyListener.
		deleteAction.setAccelerator(SWT.DEL);
		refreshAction.setAccelerator(SWT.F5);
		buildAction.setAccelerator(SWT.F8);
		propertiesAction.setAccelerator(SWT.CR);

		// Add package > ...
		addMenuManager.add(addNewAction);
		addMenuManager.add(importMenuManager);

		try {
			// Import actions from extensions
			for (IEditorAction importAction : PlatformUIActionsExtensionEngine.loadImportExtensions()) {
				importAction.setPlatform(fPlatform);
				importAction.setViewer(viewer);
				importMenuManager.add(importAction);
			}

			// Export
			for (IEditorAction exportAction : PlatformUIActionsExtensionEngine.loadExportExtensions()) {
				exportAction.setPlatform(fPlatform);
				exportAction.setViewer(viewer);
				exportMenuManager.add(exportAction);
			}

		} catch (BuildException e) {
		}

		menuManager.add(addMenuManager);
		menuManager.add(exportMenuManager);
		menuManager.add(copyAction);
		menuManager.add(new Separator());
		menuManager.add(deleteAction);
		menuManager.add(new Separator());
		menuManager.add(buildAction);
		menuManager.add(rebuildAction);
		menuManager.add(cleanAction);
		menuManager.add(new Separator());
		menuManager.add(execMenuManager);
		menuManager.add(forceMenuManager);
		menuManager.add(forceRebuildMenuManager);
		menuManager.add(new Separator());
		if (PlatformPlugin.getDefault().isDebugging()) // "Expand all" is only offered in debug mode
			menuManager.add(expandAction);
		menuManager.add(refreshAction);
		menuManager.add(new Separator());
		menuManager.add(propertiesAction);

		// With an empty selection nothing here runs, so every action keeps the enabled state from
		// the last time the menu opened. For a package, the modifying actions follow the busy flag
		// and properties is always enabled. Any other element disables them all.
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager menuManager) {
				if (!getViewer().getSelection().isEmpty()) {
					IStructuredSelection selection = getViewer().getStructuredSelection();

					// Clearing first stops entries from piling up across repeated openings of the
					// menu.
					execMenuManager.removeAll();
					forceMenuManager.removeAll();
					forceRebuildMenuManager.removeAll();

					Object element = selection.getFirstElement();
					if (element instanceof IPlatformPackage) {
						IPlatformPackage pkg = (IPlatformPackage) element;

						deleteAction.setEnabled(!isSchedulerBusy());
						buildAction.setEnabled(!isSchedulerBusy());
						rebuildAction.setEnabled(!isSchedulerBusy());
						cleanAction.setEnabled(!isSchedulerBusy());
						propertiesAction.setEnabled(true);

						// When the package has no graph or a schedule is running, the three task
						// submenus are left empty.
						if ((pkg.getBuildStepsGraph() != null) && (!isSchedulerBusy())) {
							IBuildStepsGraph fBuildStepsGraph = pkg.getBuildStepsGraph();

							// Tasks are listed in the graph's order, skipping AbstractLabelTask
							// instances. Each remaining task adds three entries: a plain execute,
							// a forced execute (the true argument) and a force-then-rebuild. For
							// example, tasks fetch, a label, then compile give each submenu the
							// two entries fetch and compile.
							for (ITask task : fBuildStepsGraph.getOrderedListTasks()) {
								if (!(task instanceof AbstractLabelTask)) {
									execMenuManager
											.add(new ExecuteTaskAction(task.getName(), fPlatform, viewer, task));
									forceMenuManager.add(
											new ExecuteTaskAction(task.getName(), fPlatform, viewer, task, true));
									forceRebuildMenuManager
											.add(new ForceThenRebuildPackageAction(task.getName(), fPlatform, viewer, task)
											);

								}
							}
						}

					} else {
						execMenuManager.removeAll();
						forceMenuManager.removeAll();
						forceRebuildMenuManager.removeAll();
						// A selected element that is not an IPlatformPackage gets no package
						// operations.
						deleteAction.setEnabled(false);
						buildAction.setEnabled(false);
						rebuildAction.setEnabled(false);
						cleanAction.setEnabled(false);
						propertiesAction.setEnabled(false);
					}
				}
			}
		});

		// Double-click listener
		createMouseListener(viewer);

		// Key pressed listener
		createKeyListener(viewer);

		// Build menu
		Menu menu = menuManager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
	}

	private void createMouseListener(TreeViewer viewer) {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// propertiesAction's enabled state is only updated when the context menu opens.
				// Until then, double-click follows the action's initial state.
				if (propertiesAction.isEnabled())
					propertiesAction.run();
			}

		});
	}

	private void createKeyListener(TreeViewer viewer) {
		viewer.getControl().addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent event) {

			}

			@Override
			public void keyPressed(KeyEvent event) {
				switch (event.keyCode) {
				// This case runs the properties action directly, without the enabled check the
				// delete and build cases make.
				case 16777309:
					propertiesAction.run();
					break;
				case SWT.F5:
					refreshAction.run();
					break;
				case SWT.DEL:
					// The live busy flag is checked as well because the enabled state may date
					// from an earlier menu opening, before a schedule started.
					if (deleteAction.isEnabled() && !isSchedulerBusy())
						deleteAction.run();
					break;
				case SWT.F8:
					if (buildAction.isEnabled() && !isSchedulerBusy())
						buildAction.run();
					break;
				default:
					break;
				}
			}
		});
	}

	private void createViewerSection(Composite parent, FormToolkit toolkit) {

		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(),
				Section.TWISTIE | Section.DESCRIPTION);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));
		toolkit.createCompositeSeparator(section);

		// Content
		Composite composite1 = toolkit.createComposite(section);
		// Four columns: the button group and the three legend labels share the first row, and the
		// tree below spans all four.
		composite1.setLayout(new GridLayout(4, false));
		composite1.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite btnComposite = toolkit.createComposite(composite1);
		btnComposite.setLayout(new GridLayout(3, false));
		btnComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, true, false));
		Button expandBtn = toolkit.createButton(btnComposite, "Expand all", SWT.PUSH);
		expandBtn.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, false, true, 1, 1));
		expandBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Level 2 expands the top-level elements to show only their direct children, not
				// the whole tree.
				getViewer().expandToLevel(2);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button collapseBtn = toolkit.createButton(btnComposite, "Collapse all", SWT.PUSH);
		collapseBtn.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, false, true));
		collapseBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				getViewer().collapseAll();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button sectionsBtn = toolkit.createButton(btnComposite, "Display in sections", SWT.CHECK);
		sectionsBtn.setLayoutData(new GridData(SWT.BEGINNING, SWT.BOTTOM, false, true));
		sectionsBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Switches the provider's section mode and then refreshes so the tree is rebuilt
				// in the new grouping.
				provider.displaySection = sectionsBtn.getSelection();
				refresh();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Legend explaining the package icons the name column shows for built, workspace-imported
		// and non-imported packages.
		CLabel builtPkgLabel = new CLabel(composite1, SWT.NONE);
		builtPkgLabel.setImage(PlatformUIManager.packageGreenIcon);
		builtPkgLabel.setText("Built");
		builtPkgLabel.setBackground(composite1.getBackground());

		CLabel wspPkgLabel = new CLabel(composite1, SWT.NONE);
		wspPkgLabel.setImage(PlatformUIManager.packageEmptyGreenIcon);
		wspPkgLabel.setText("Imported in workspace");
		wspPkgLabel.setBackground(composite1.getBackground());

		CLabel extPkgLabel = new CLabel(composite1, SWT.NONE);
		extPkgLabel.setImage(PlatformUIManager.packageRedIcon);
		extPkgLabel.setText("Not imported");
		extPkgLabel.setBackground(composite1.getBackground());

		// Filtered tree
		PatternFilter filter = new PackageNameFilter();
		filteredPackageTree = new FilteredTree(composite1, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER, filter, true,
				1_000);
		filteredPackageTree.setBackground(composite1.getBackground());
		filteredPackageTree.getViewer().getTree().setHeaderVisible(true);
		// The comparator sets the initial order. The SortTreeItemListener added to each column
		// header below handles click-to-sort.
		filteredPackageTree.getViewer().setComparator(new PackageViewContentComparator());

		// The provider is created with fPlatform, so init must already have run.
		provider = new PackageViewContentProvider(fPlatform);
		filteredPackageTree.getViewer().setContentProvider(provider);

		// The tree spans all four grid columns and grabs spare space both ways. A heightHint of
		// 200 gives it a preferred height of 200 pixels.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd.heightHint = 200;
		filteredPackageTree.setLayoutData(gd);

		// Columns are inserted at explicit indexes 0 to 4, which fixes their left-to-right order
		// whatever the creation order.
		TreeViewerColumn nameColumn = new TreeViewerColumn(filteredPackageTree.getViewer(), SWT.LEFT, 0);
		nameColumn.getColumn().setText("Package Name");
		nameColumn.getColumn().setWidth(210);
		nameColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(
				new PackageNameLabelProvider(filteredPackageTree.getViewer(), fPlatform)));
		nameColumn.getColumn().addSelectionListener(new SortTreeItemListener());

		TreeViewerColumn versionColumn = new TreeViewerColumn(filteredPackageTree.getViewer(), SWT.LEFT, 1);
		versionColumn.getColumn().setText("Version");
		versionColumn.getColumn().setWidth(75);
		versionColumn.setLabelProvider(
				new DelegatingStyledCellLabelProvider(new PackageViewVersionProvider()));
		versionColumn.getColumn().addSelectionListener(new SortTreeItemListener());

		TreeViewerColumn langColumn = new TreeViewerColumn(filteredPackageTree.getViewer(), SWT.LEFT, 2);
		langColumn.getColumn().setText("Lang");
		langColumn.getColumn().setWidth(40);
		langColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new PackageLangLabelProvider()));
		langColumn.getColumn().addSelectionListener(new SortTreeItemListener());

		TreeViewerColumn typeColumn = new TreeViewerColumn(filteredPackageTree.getViewer(), SWT.LEFT, 3);
		typeColumn.getColumn().setText("Type");
		typeColumn.getColumn().setWidth(90);
		typeColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new PackageViewTypeProvider()));
		typeColumn.getColumn().addSelectionListener(new SortTreeItemListener());

		TreeViewerColumn srcLocColumn = new TreeViewerColumn(filteredPackageTree.getViewer(), SWT.LEFT, 4);
		srcLocColumn.getColumn().setText("Source location");
		srcLocColumn.getColumn().setWidth(390);
		srcLocColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new PackageSourceLabelProvider()));
		srcLocColumn.getColumn().addSelectionListener(new SortTreeItemListener());

		// Built after the columns and provider exist but before initialize sets the input.
		createContextMenu(getViewer());

		initialize();

		toolkit.paintBordersFor(composite1);

		// The client is attached only after its content is fully built.
		section.setClient(composite1);
		section.setText("Package definitions");
		section.setDescription("Control the platform and edit the packages dependency tree");
		section.setExpanded(true);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));

	}

	@Override
	public ScrolledForm getForm() {
		return this.form;
	}

	@Override
	public FormToolkit getToolkit() {
		return this.toolkit;
	}

	/**
	 * Setting fPlatform as input makes the content provider build the tree. The enabled state is
	 * then copied from the editor, and the cast assumes a PlatformManifestEditor host.
	 */
	public void initialize() {
		getViewer().setInput(fPlatform);

		setEnabled(((PlatformManifestEditor) getEditor()).isEnabled());
	}

	@Override
	public void refresh() {
		// Guarded so scheduler callbacks arriving before the tree exists or after it is disposed
		// do nothing.
		if(filteredPackageTree != null && !filteredPackageTree.isDisposed()) {
			filteredPackageTree.getViewer().refresh();		
		}
	}

	@Override
	public void dispose() {
		// The listener is removed first so no scheduler callback reaches the page once disposal
		// begins.
		BuildStepsManager.getDefault().removeListener(this);
		super.dispose();
	}

	@Override
	public void hasStarted(IBuildStepsScheduler scheduler) {
		setSchedulerBusy(true);
	}

	/**
	 * Progress updates change neither the busy flag nor the tree.
	 */
	@Override
	public void hasChanged(IBuildStepsScheduler scheduler) {
		
	}

	@Override
	public void hasFinished(IBuildStepsScheduler scheduler) {
		// Clearing the flag first lets the next context-menu opening re-enable the actions. The
		// refresh shows the package states left by the finished schedule.
		setSchedulerBusy(false);

		refresh();
	}

	@Override
	public void hasFailed(IBuildStepsScheduler scheduler) {
		// A failed schedule is handled like a finished one: the page leaves the busy state and the
		// tree is redrawn.
		setSchedulerBusy(false);
		
		refresh();
	}

}
