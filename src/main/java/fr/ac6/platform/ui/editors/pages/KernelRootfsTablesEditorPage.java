/*
 * Editor page that shows the platform project's kernel packages and root filesystem packages in
 * two side-by-side tables. Each table has a context menu of package actions, and its Execute,
 * Force and Force-then-rebuild submenus are filled from the selected package's build-step graph.
 * The page registers itself with the build-steps manager when it is constructed. A busy flag set
 * by the scheduler callbacks disables the mutating actions while a build runs, and the finish and
 * fail callbacks refresh both tables. The order of calls matters: init must read the platform from
 * the editor before createFormContent builds the viewers, because the content providers and every
 * action receive that platform when they are created.
 */
package fr.ac6.platform.ui.editors.pages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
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
import fr.ac6.platform.ui.editors.pages.actions.AddNewKernelAction;
import fr.ac6.platform.ui.editors.pages.actions.AddNewRootfsAction;
import fr.ac6.platform.ui.editors.pages.actions.BuildPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.CleanPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.CopyPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.DeletePackageAction;
import fr.ac6.platform.ui.editors.pages.actions.ExecuteTaskAction;
import fr.ac6.platform.ui.editors.pages.actions.ForceThenRebuildPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.IEditorAction;
import fr.ac6.platform.ui.editors.pages.actions.PropertiesPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.RebuildPackageAction;
import fr.ac6.platform.ui.editors.pages.actions.RefreshAction;
import fr.ac6.platform.ui.editors.viewer.KernelViewContentProvider;
import fr.ac6.platform.ui.packages.viewer.PackageViewContentComparator;
import fr.ac6.platform.ui.editors.viewer.PackageNameLabelProvider;
import fr.ac6.platform.ui.editors.viewer.PackageSourceLabelProvider;
import fr.ac6.platform.ui.packages.viewer.PackageViewVersionProvider;
import fr.ac6.platform.ui.editors.viewer.RootfsViewContentProvider;
import fr.ac6.utils.swt.SortTreeItemListener;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class KernelRootfsTablesEditorPage extends AbstractEditorPage
  implements
    IBuildStepsListener
{
  /**
   * Identifier that both constructors pass to the superclass as this page's id.
   */
  public static final String PAGE_ID = "fr.ac6.platform.ui.editors.page.kernelTableEditorPage";
  /**
   * Set in init from the owning editor, and left null if the editor is null; the content
   * providers, label providers and every menu action keep this reference from their construction
   * onward.
   */
  private PlatformProject fPlatform;
  /**
   * Each table builder reassigns this field, so after createFormContent it holds the rootfs
   * section's composite, not the kernel one.
   */
  private Composite cparent;
  private FormToolkit toolkit;
  private ScrolledForm form;
  /**
   * The image is created once, when the page is constructed, and is shown as the form's title
   * image.
   */
  private Image kernelIcon =
    PlatformPlugin
      .getImageDescriptor("icons/package_tree_page_icon_16.gif")
      .createImage();
  /**
   * Set by hasStarted and cleared by hasFinished or hasFailed; the menu listener and the key
   * handler read it to block delete, build, rebuild and clean while the scheduler runs.
   */
  private boolean schedulerBusy = false;
  private TableViewer kernelViewer;
  private TableViewer rootfsViewer;


  /**
   * Registers the page as a build-steps listener immediately, before any UI exists, so scheduler
   * callbacks can arrive before createFormContent; dispose removes the registration.
   */
  public KernelRootfsTablesEditorPage( FormEditor editor )
  {
    super( editor,
           PAGE_ID,
           PlatformUIMessages.PlatformEditor_KernelTableEditorPage_title,
           true );
    BuildStepsManager.getDefault().addListener( this );
  }


  /**
   * Same as the other constructor, but the caller chooses the initial enabled flag that is passed
   * to the superclass.
   */
  public KernelRootfsTablesEditorPage( FormEditor editor, boolean isEnabled )
  {
    super( editor,
           PAGE_ID,
           PlatformUIMessages.PlatformEditor_KernelTableEditorPage_title,
           isEnabled );
    BuildStepsManager.getDefault().addListener( this );
  }


  @Override
  public void init( IEditorSite site, IEditorInput input )
  {
    super.init( site, input );
    // The editor must be a PlatformManifestEditor, or this cast throws ClassCastException.
    PlatformManifestEditor editor = (PlatformManifestEditor) getEditor();

    if (editor != null) {
      fPlatform = editor.getPlatform();
    }
  }


  @Override
  protected void createFormContent( IManagedForm mform )
  {
    super.createFormContent( mform );
    toolkit = mform.getToolkit();
    form = mform.getForm();
    form.setImage( kernelIcon );
    form.setText( PlatformUIMessages.PlatformEditor_KernelTableEditorPage_title );
    // The body has two columns of equal width: the license label spans both, then the kernel and
    // rootfs sections take one column each, in the order they are created.
    form.getBody().setLayout( new GridLayout( 2, true ) );
    // Label
    createLicenseLabel( form.getBody(),
                        toolkit,
                        new GridData( SWT.LEFT, SWT.TOP,
                                      false, false, 2, 1 ) );
    createKernelTableView( form, toolkit );
    createRootfsTableView( form, toolkit );
    // Must come after both table builders, because initialize sets input on kernelViewer and
    // rootfsViewer and would fail on null viewers.
    initialize();

  }


  /**
   * Builds the kernel table's menu: an Add submenu holding New Kernel plus an Import submenu, then
   * an Export submenu and Copy, followed by the shared items that createContextMenu appends.
   */
  protected void createKernelContextMenu( final StructuredViewer viewer )
  {
    MenuManager menuManager = new MenuManager();

    final IMenuManager addMenuManager = new MenuManager( "Add Kernel" ); //$NON-NLS-1$
    final IMenuManager importMenuManager = new MenuManager( "Import Kernel" ); //$NON-NLS-1$
    final IAction addNewAction = new AddNewKernelAction( "New Kernel", //$NON-NLS-1$
                                                         fPlatform, viewer );
    final IMenuManager exportMenuManager = new MenuManager( "Export Kernel" ); //$NON-NLS-1$
    final IAction copyKernelAction = new CopyPackageAction( "Copy Kernel", //$NON-NLS-1$
                                                            fPlatform, viewer );

    addMenuManager.add( addNewAction );
    addMenuManager.add( importMenuManager );

    // add import and export menu items
    try {
      // Each import extension is configured with this page's platform, the viewer and the kernel
      // project type before it is added; the export loop does the same. A BuildException from
      // either load stops filling these submenus, but the rest of the menu is still built.
      for (IEditorAction importAction : PlatformUIActionsExtensionEngine
        .loadImportExtensions()) {
        importAction.setPlatform( fPlatform );
        importAction.setViewer( viewer );
        importAction.setProjectType( PlatformManager.KERNEL_PROJECTTYPE );
        importMenuManager.add( importAction );
      }
      for (IEditorAction exportAction : PlatformUIActionsExtensionEngine
        .loadExportExtensions()) {
        exportAction.setPlatform( fPlatform );
        exportAction.setViewer( viewer );
        exportAction.setProjectType( PlatformManager.KERNEL_PROJECTTYPE );
        exportMenuManager.add( exportAction );
      }
    }
    catch (BuildException e) {
    }

    // The Add submenu, which contains Import, comes first, then Export and Copy, then the shared
    // section below.
    menuManager.add( addMenuManager );
    menuManager.add( exportMenuManager );
    menuManager.add( copyKernelAction );

    // add delete,edit action (same as package element)
    createContextMenu( viewer, menuManager );

    // The SWT menu is created from the manager only after every item has been added, and it is
    // then attached to the table control.
    final Menu menu = menuManager.createContextMenu( viewer.getControl() );
    viewer.getControl().setMenu( menu );
  }


  /**
   * Builds the rootfs menu with the same structure as the kernel menu; it differs only in its
   * labels, in using AddNewRootfsAction, and in tagging the extensions with the rootfs project
   * type.
   */
  protected void createRootfsContextMenu( final StructuredViewer viewer )
  {
    MenuManager menuManager = new MenuManager();

    final IMenuManager addMenuManager = new MenuManager( "Add Rootfs" ); //$NON-NLS-1$
    final IMenuManager importMenuManager = new MenuManager( "Import Rootfs" ); //$NON-NLS-1$
    final IAction addNewAction = new AddNewRootfsAction( "New Rootfs", //$NON-NLS-1$
                                                         fPlatform, viewer );
    final IMenuManager exportMenuManager = new MenuManager( "Export Rootfs" ); //$NON-NLS-1$
    final IAction copyRootfsAction = new CopyPackageAction( "Copy Rootfs", //$NON-NLS-1$
                                                            fPlatform, viewer );

    addMenuManager.add( addNewAction );
    addMenuManager.add( importMenuManager );

    // add import and export menu items
    try {
      for (IEditorAction importAction : PlatformUIActionsExtensionEngine
        .loadImportExtensions()) {
        importAction.setPlatform( fPlatform );
        importAction.setViewer( viewer );
        importAction.setProjectType( PlatformManager.ROOTFS_PROJECTTYPE );
        importMenuManager.add( importAction );
      }
      for (IEditorAction exportAction : PlatformUIActionsExtensionEngine
        .loadExportExtensions()) {
        exportAction.setPlatform( fPlatform );
        exportAction.setViewer( viewer );
        exportAction.setProjectType( PlatformManager.ROOTFS_PROJECTTYPE );
        exportMenuManager.add( exportAction );
      }
    }
    catch (BuildException e) {
    }

    menuManager.add( addMenuManager );
    menuManager.add( exportMenuManager );
    menuManager.add( copyRootfsAction );

    // add delete,edit action (same as package element)
    createContextMenu( viewer, menuManager );

    final Menu menu = menuManager.createContextMenu( viewer.getControl() );
    viewer.getControl().setMenu( menu );
  }


  /**
   * Appends the actions shared by both tables to the given manager and wires three triggers to
   * them: a show-time listener that sets enablement and rebuilds the task submenus, a double-click
   * handler for Properties, and a key handler for the accelerators.
   */
  protected void createContextMenu( final StructuredViewer viewer,
                                    MenuManager menuManager )
  {
    final IMenuManager execMenuManager = new MenuManager( "Execute task" ); //$NON-NLS-1$
    final IMenuManager forceMenuManager = new MenuManager( "Force task" ); //$NON-NLS-1$
    final IMenuManager forceRebuildMenuManager =
      new MenuManager( "Force then rebuild" ); //$NON-NLS-1$
    final IAction deleteAction =
      new DeletePackageAction( "Delete", fPlatform, viewer ); //$NON-NLS-1$
    final IAction buildAction =
      new BuildPackageAction( "Build", fPlatform, viewer ); //$NON-NLS-1$
    final IAction rebuildAction =
      new RebuildPackageAction( "Rebuild", fPlatform, viewer ); //$NON-NLS-1$
    final IAction cleanAction =
      new CleanPackageAction( "Clean", fPlatform, viewer ); //$NON-NLS-1$
    final IAction refreshAction =
      new RefreshAction( "Refresh\tF5", fPlatform, viewer ); //$NON-NLS-1$ 
    final IAction propertiesAction =
      new PropertiesPackageAction( "Properties", fPlatform, viewer ); //$NON-NLS-1$    

    // These accelerators only label the menu entries; the key listener installed below is what
    // actually reacts to the keys on the table.
    deleteAction.setAccelerator( SWT.DEL );
    refreshAction.setAccelerator( SWT.F5 );
    buildAction.setAccelerator( SWT.F8 );
    propertiesAction.setAccelerator( SWT.CR );

    menuManager.add( new Separator() );
    menuManager.add( deleteAction );
    menuManager.add( new Separator() );
    menuManager.add( buildAction );
    menuManager.add( rebuildAction );
    menuManager.add( cleanAction );
    menuManager.add( new Separator() );
    menuManager.add( execMenuManager );
    menuManager.add( forceMenuManager );
    menuManager.add( forceRebuildMenuManager );
    menuManager.add( new Separator() );
    menuManager.add( refreshAction );
    menuManager.add( new Separator() );
    menuManager.add( propertiesAction );

    // Runs each time the menu is about to open, so enablement and the task submenus always reflect
    // the current selection and the current busy flag.
    menuManager.addMenuListener( new IMenuListener()
    {
      @Override
      public void menuAboutToShow( IMenuManager menuManager )
      {
        // With an empty selection nothing here runs, so the actions and submenus keep whatever
        // state the previous showing gave them.
        if (!viewer.getSelection().isEmpty()) {
          IStructuredSelection selection = viewer.getStructuredSelection();

          execMenuManager.removeAll();
          forceMenuManager.removeAll();
          forceRebuildMenuManager.removeAll();

          // Only the first selected element decides enablement and supplies the task list, even
          // when several rows are selected.
          Object element = selection.getFirstElement();

          if (element instanceof IPlatformPackage) {
            final IPlatformPackage pkg = (IPlatformPackage) element;

            // Properties stays enabled even during a build; the four actions that change or build
            // packages follow the busy flag.
            deleteAction.setEnabled( !isSchedulerBusy() );
            buildAction.setEnabled( !isSchedulerBusy() );
            rebuildAction.setEnabled( !isSchedulerBusy() );
            cleanAction.setEnabled( !isSchedulerBusy() );
            propertiesAction.setEnabled( true );

            // Task submenus are filled only when the package has a build-steps graph and no build
            // is running; otherwise they stay empty because they were cleared above. Each
            // non-label task yields three entries, for example a task named compile appears under
            // Execute, under Force (the trailing true flag), and under Force then rebuild.
            if ((pkg.getBuildStepsGraph() != null) && !isSchedulerBusy()) {
              IBuildStepsGraph fBuildStepsGraph = pkg.getBuildStepsGraph();
              for (ITask task : fBuildStepsGraph.getOrderedListTasks()) {
                if (!(task instanceof AbstractLabelTask)) {
                  execMenuManager.add( new ExecuteTaskAction( task.getName(),
                                                              fPlatform,
                                                              viewer,
                                                              task ) );
                  forceMenuManager.add( new ExecuteTaskAction( task.getName(),
                                                               fPlatform,
                                                               viewer,
                                                               task,
                                                               true ) );
                  forceRebuildMenuManager
                    .add( new ForceThenRebuildPackageAction( task.getName(),
                                                             fPlatform,
                                                             viewer,
                                                             task ) );
                }
              }
            }
          } else {
            // A selection that is not an IPlatformPackage disables every package action, including
            // Properties, and empties the task submenus.
            execMenuManager.removeAll();
            forceMenuManager.removeAll();
            forceRebuildMenuManager.removeAll();
            deleteAction.setEnabled( false );
            buildAction.setEnabled( false );
            rebuildAction.setEnabled( false );
            cleanAction.setEnabled( false );
            propertiesAction.setEnabled( false );
          }
        }
      }
    } );

    // Add double click listener on viewer
    viewer.addDoubleClickListener( new IDoubleClickListener()
    {

      @Override
      public void doubleClick( DoubleClickEvent event )
      {
        // Enablement is set only when the menu is shown, so a double-click before the menu has
        // ever opened relies on the action's own initial state.
        if (propertiesAction.isEnabled()) {
          propertiesAction.run();
        }
      }

    } );

    // add accelerator feature
    viewer.getControl().addKeyListener( new KeyListener()
    {

      public void keyReleased( KeyEvent event )
      {

      }


      public void keyPressed( KeyEvent event )
      {
        // The busy flag is checked again for build and delete because it may have changed since
        // the menu last updated enablement.
        switch (event.keyCode) {
          case SWT.F5:
            refreshAction.run();
            break;
          case SWT.F8:
            if (buildAction.isEnabled() && !isSchedulerBusy()) {
              buildAction.run();
            }
            break;
          case SWT.DEL:
            if (deleteAction.isEnabled() && !isSchedulerBusy()) {
              deleteAction.run();
            }
            break;
          // Runs Properties if it is enabled; this case has no break and falls through into
          // default, which only breaks.
          case 16777309:
            if (propertiesAction.isEnabled()) {
              propertiesAction.run();
            }
          default:
            break;
        }
      }
    } );
  }


  /**
   * The parent must be the ScrolledForm itself, because it is cast to reach the body; the table is
   * placed inside a collapsible section that has a description line.
   */
  private void createKernelTableView( Composite parent, FormToolkit toolkit )
  {

    Section section =
      toolkit.createSection( ( (ScrolledForm) parent ).getBody(), Section.DESCRIPTION
                                                                  | Section.TWISTIE );
    section.setActiveToggleColor( toolkit.getHyperlinkGroup()
      .getActiveForeground() );
    section.setToggleColor( toolkit.getColors()
      .getColor( IFormColors.SEPARATOR ) );
    toolkit.createCompositeSeparator( section );
    cparent = toolkit.createComposite( section, SWT.WRAP );
    cparent.setLayout( new GridLayout( 1, false ) );

    // The comparator keeps the rows sorted, and the content provider receives fPlatform directly,
    // not through the input.
    kernelViewer = new TableViewer( cparent, SWT.H_SCROLL | SWT.V_SCROLL );
    kernelViewer.getTable().setHeaderVisible( true );
    kernelViewer.setComparator( new PackageViewContentComparator() );
    kernelViewer.setContentProvider( new KernelViewContentProvider( fPlatform ) );
    // With width and height hints of 200, the table claims at least that much space even when
    // there are few rows, and it grows to fill the section.
    GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true, 1, 1 );
    gd.widthHint = 200;
    gd.heightHint = 200;
    kernelViewer.getTable().setLayoutData( gd );

    // Columns are inserted at explicit indexes 0, 1 and 2 for name, version and source;
    // addItemToTree writes text in the same order.
    final TableViewerColumn nameColumn =
      new TableViewerColumn( kernelViewer, SWT.LEFT, 0 );
    nameColumn.getColumn().setText( "Kernel Name" );
    nameColumn.getColumn().setWidth( 150 );
    nameColumn.setLabelProvider( new DelegatingStyledCellLabelProvider( new PackageNameLabelProvider( kernelViewer,
                                                                                                      fPlatform ) ) );
    // Clicking a column header hands the event to SortTreeItemListener.
    nameColumn.getColumn().addSelectionListener( new SortTreeItemListener() );

    final TableViewerColumn versColumn =
      new TableViewerColumn( kernelViewer, SWT.LEFT, 1 );
    versColumn.getColumn().setText( "Version" );
    versColumn.getColumn().setWidth( 75 );
    versColumn.setLabelProvider( new DelegatingStyledCellLabelProvider( new PackageViewVersionProvider() ) );
    versColumn.getColumn().addSelectionListener( new SortTreeItemListener() );

    final TableViewerColumn srcLocColumn =
      new TableViewerColumn( kernelViewer, SWT.LEFT, 2 );
    srcLocColumn.getColumn().setText( "Source location" );
    srcLocColumn.getColumn().setWidth( 390 );
    srcLocColumn.setLabelProvider( new DelegatingStyledCellLabelProvider( new PackageSourceLabelProvider() ) );
    srcLocColumn.getColumn().addSelectionListener( new SortTreeItemListener() );

    createKernelContextMenu( kernelViewer );

    toolkit.paintBordersFor( cparent );
    section.setText( "Kernel definitions" );
    section.setDescription( "Control and edit the supported kernels" );
    // The composite becomes the section's client only after the table and its menu are built, and
    // the section then starts expanded.
    section.setClient( cparent );
    section.setExpanded( true );
    section.setLayoutData( new GridData( GridData.FILL_BOTH ) );
  }


  /**
   * Mirror of the kernel table, but it uses the rootfs content provider, the rootfs labels and the
   * rootfs context menu.
   */
  private void createRootfsTableView( Composite parent, FormToolkit toolkit )
  {

    Section section =
      toolkit.createSection( ( (ScrolledForm) parent ).getBody(), Section.DESCRIPTION
                                                                  | Section.TWISTIE );
    section.setActiveToggleColor( toolkit.getHyperlinkGroup()
      .getActiveForeground() );
    section.setToggleColor( toolkit.getColors()
      .getColor( IFormColors.SEPARATOR ) );
    toolkit.createCompositeSeparator( section );
    cparent = toolkit.createComposite( section, SWT.WRAP );
    cparent.setLayout( new GridLayout( 1, false ) );

    rootfsViewer = new TableViewer( cparent, SWT.H_SCROLL | SWT.V_SCROLL );
    rootfsViewer.getTable().setHeaderVisible( true );
    rootfsViewer.setComparator( new PackageViewContentComparator() );
    rootfsViewer.setContentProvider( new RootfsViewContentProvider( fPlatform ) );
    GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true, 1, 1 );
    gd.widthHint = 200;
    gd.heightHint = 200;
    rootfsViewer.getTable().setLayoutData( gd );

    final TableViewerColumn nameColumn =
      new TableViewerColumn( rootfsViewer, SWT.LEFT, 0 );
    nameColumn.getColumn().setText( "Rootfs Name" );
    nameColumn.getColumn().setWidth( 150 );
    nameColumn.setLabelProvider( new DelegatingStyledCellLabelProvider( new PackageNameLabelProvider( rootfsViewer,
                                                                                                      fPlatform ) ) );
    nameColumn.getColumn().addSelectionListener( new SortTreeItemListener() );

    final TableViewerColumn versColumn =
      new TableViewerColumn( rootfsViewer, SWT.LEFT, 1 );
    versColumn.getColumn().setText( "Version" );
    versColumn.getColumn().setWidth( 75 );
    versColumn.setLabelProvider( new DelegatingStyledCellLabelProvider( new PackageViewVersionProvider() ) );
    versColumn.getColumn().addSelectionListener( new SortTreeItemListener() );

    final TableViewerColumn srcLocColumn =
      new TableViewerColumn( rootfsViewer, SWT.LEFT, 2 );
    srcLocColumn.getColumn().setText( "Source location" );
    srcLocColumn.getColumn().setWidth( 390 );
    srcLocColumn.setLabelProvider( new DelegatingStyledCellLabelProvider( new PackageSourceLabelProvider() ) );
    srcLocColumn.getColumn().addSelectionListener( new SortTreeItemListener() );

    createRootfsContextMenu( rootfsViewer );

    toolkit.paintBordersFor( cparent );
    section.setText( "Root Filesystem definitions" );
    section.setDescription( "Control and edit the rootfs" );
    section.setClient( cparent );
    section.setExpanded( true );
    section.setLayoutData( new GridData( GridData.FILL_BOTH ) );
  }


  /**
   * Each table is enabled or disabled only if it has been created and is not disposed, so this
   * call is harmless both before createFormContent and after the widgets are gone.
   */
  @Override
  public void setEnabled( boolean enabled )
  {
    super.setEnabled( enabled );
    if (kernelViewer != null && !kernelViewer.getTable().isDisposed())
      kernelViewer.getTable().setEnabled( enabled );
    if (rootfsViewer != null && !rootfsViewer.getTable().isDisposed())
      rootfsViewer.getTable().setEnabled( enabled );
  }


  /**
   * Read by the menu listener and the key handler; hasStarted and the finish and fail callbacks
   * write it through the setter.
   */
  public boolean isSchedulerBusy()
  {
    return schedulerBusy;
  }


  public void setSchedulerBusy( boolean isSchedulerBusy )
  {
    this.schedulerBusy = isSchedulerBusy;
  }


  /**
   * Part management is a no-op on this page; parts passed in are not stored.
   */
  @Override
  public void addPart( IFormPart part )
  {
  }


  @Override
  public void commit( boolean commit )
  {
  }


  @Override
  public void dirtyStateChanged()
  {
  }


  @Override
  public void fireSelectionChanged( IFormPart part, ISelection selection )
  {
  }


  /**
   * Returns null; callers must handle the lack of a container.
   */
  @Override
  public Object getContainer()
  {
    return null;
  }


  /**
   * Returns null until createFormContent has run.
   */
  @Override
  public ScrolledForm getForm()
  {
    return form;
  }


  @Override
  public Object getInput()
  {
    return null;
  }


  @Override
  public IMessageManager getMessageManager()
  {
    return null;
  }


  /**
   * Returns null, not an empty array, so callers that iterate over the result must check for null
   * first.
   */
  @Override
  public IFormPart[] getParts()
  {
    return null;
  }


  @Override
  public FormToolkit getToolkit()
  {
    return toolkit;
  }


  @Override
  public boolean isStale()
  {
    return false;
  }


  @Override
  public void reflow( boolean flush )
  {
  }


  /**
   * Each viewer is refreshed only if it exists and its control is not disposed, which matters
   * because scheduler callbacks can arrive before the UI is built or after it is closed.
   */
  @Override
  public void refresh()
  {
    if (kernelViewer != null && !kernelViewer.getControl().isDisposed())
      kernelViewer.refresh();

    if (rootfsViewer != null && !rootfsViewer.getControl().isDisposed())
      rootfsViewer.refresh();
  }


  @Override
  public void removePart( IFormPart part )
  {
  }


  @Override
  public void setContainer( Object container )
  {
  }


  @Override
  public boolean setInput( Object input )
  {
    return false;
  }


  @Override
  public void staleStateChanged()
  {
  }


  @Override
  public void pageChanged( PageChangedEvent event )
  {
  }


  /**
   * Updates only the top-level items of the tree. Each item's data must be an IPlatformPackage, or
   * the cast throws; a null or disposed tree is skipped.
   */
  protected void updateTreeItemsIcon( final Tree tree )
  {
    if ((tree != null) && !tree.isDisposed()) {
      for (TreeItem item : tree.getItems()) {
        IPlatformPackage pkg = (IPlatformPackage) item.getData();
        item.setImage( PlatformUIManager.getPackageIcon( pkg, fPlatform ) );
      }
    }
  }


  /**
   * Creates a row whose columns follow the table order (0 name, 1 version, 2 source location) and
   * stores the package as the item's data, which updateTreeItemsIcon later casts back.
   */
  public void addItemToTree( final Tree pkgTree, final IPlatformPackage pkg )
  {
    TreeItem item = new TreeItem( pkgTree, SWT.NONE );
    item.setImage( PlatformUIManager.getPackageIcon( pkg, fPlatform ) );
    item.setText( 0, pkg.getName() );
    item.setText( 1, pkg.getVersion() );
    item.setText( 2, pkg.getSourceLocation() );
    item.setData( pkg );
  }


  /**
   * Create a menu item with label, style and listener
   * 
   * @param parentMenu
   *          the parent menu
   * @param label
   *          the menu item label
   * @param listener
   *          the listener to associate
   * @param style
   *          the menu item style
   * @return the menu item
   */
  public MenuItem addMenuItem( final Menu parentMenu, final String label,
                               final SelectionListener listener, int style )
  {
    MenuItem mItem = new MenuItem( parentMenu, style );
    mItem.setText( label );

    // A null listener is allowed and simply leaves the item without a selection handler.
    if (listener != null) mItem.addSelectionListener( listener );
    return mItem;
  }


  /**
   * Both viewers receive the same platform object as input, then the page takes its enabled state
   * from the editor; this cast throws if the editor is not a PlatformManifestEditor.
   */
  public void initialize()
  {
    kernelViewer.setInput( fPlatform );
    rootfsViewer.setInput( fPlatform );
    setEnabled( ((PlatformManifestEditor) getEditor()).isEnabled() );
  }


  /**
   * Marks the page busy; open menus are not updated, so the change takes effect the next time a
   * menu opens or a key is pressed.
   */
  @Override
  public void hasStarted( IBuildStepsScheduler scheduler )
  {
    setSchedulerBusy( true );
  }


  /**
   * Intermediate scheduler progress changes nothing on this page.
   */
  @Override
  public void hasChanged( IBuildStepsScheduler scheduler )
  {
  }


  /**
   * Clears the busy flag and then reloads both tables so that build results appear.
   */
  @Override
  public void hasFinished( IBuildStepsScheduler scheduler )
  {
    setSchedulerBusy( false );
    refresh();
  }


  /**
   * A failed run is treated like a finished one: the flag is cleared and both tables are
   * refreshed.
   */
  @Override
  public void hasFailed( IBuildStepsScheduler scheduler )
  {
    setSchedulerBusy( false );
    refresh();
  }


  /**
   * The listener is removed before the superclass disposes the page, so no scheduler callback
   * reaches this page after disposal.
   */
  @Override
  public void dispose()
  {
    BuildStepsManager.getDefault().removeListener( this );
    super.dispose();
  }
}
