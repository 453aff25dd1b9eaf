/*
 * Shows the files stored for the current package in the platform's resources folder as a
 * two-column tree of name and size, and lets the user change that folder directly. Add Files, Add
 * Folder, Delete and drag-and-drop act on disk at once through ResourcesUtils or the drop
 * listener, then refresh the tree, so OK has nothing left to save. Edit opens a selected regular
 * file in a workbench editor. createContents must run before initializeContents, because only
 * createContents builds the tree viewer that initializeContents feeds with the resources folder.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.ui.files.viewer.FilesDropTargetListener;
import fr.ac6.platform.ui.files.viewer.FilesNameLabelProvider;
import fr.ac6.platform.ui.files.viewer.FilesSizeLabelProvider;
import fr.ac6.platform.ui.files.viewer.FilesViewComparator;
import fr.ac6.platform.ui.files.viewer.FilesViewContentProvider;
import fr.ac6.platform.utils.ResourcesUtils;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class ResourcesPage extends PackagePropertyPage {
	/**
	 * Page ID. 
	 */
	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.ResourcesPage";
	/**
	 * Page title/name.
	 */
	public static final String PAGE_TITLE = "Resources";	
	/**
	 * Page description.
	 */
	public static final String PAGE_DESCRIPTION = "Stored package resources into the platform.\nThese resources are added to the project at"
			+ " \"Copy Resources\" step"; 
	/**
	 * Resources tree column name.
	 */
	public static final String TREE_COLUMN_NAME = "Name";
	/**
	 * Resources tree column size.
	 */
	public static final String TREE_COLUMN_SIZE = "Size";

	/**
	 * Resources TreeViewer object.
	 */
	private TreeViewer resourcesTreeViewer;
	
	@Override
	public Control createContents(Composite parent) {
		// The page root uses a two-column grid, so creating the tree area first and the buttons
		// second puts the tree on the left and the buttons on the right.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 2; //2columns
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		
		composite.layout(true, true);

		createResourcesTableArea(composite);
		
		createButtonsArea(composite); //createButtons + SelectionListener implementation
		
		return composite; //MANDATORY
	}
	
	/**
	 * Builds the tree viewer and gives it the file content provider, the sort comparator, the drop
	 * support and the name and size columns.
	 */
	private void createResourcesTableArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());
		
		// SWT.MULTI allows several selected rows; Delete acts on all of them, while Add Files, Add
		// Folder and Edit use only the first.
		resourcesTreeViewer = new TreeViewer(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.MULTI);
		resourcesTreeViewer.getTree().setHeaderVisible(true);
		resourcesTreeViewer.getTree().setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The 200 by 200 hints set the preferred size, and the fill-and-grab layout data lets the
		// tree take any extra space beyond that.
		gd.widthHint = 200;
		gd.heightHint = 200;
		resourcesTreeViewer.getTree().setLayoutData(gd); 
		resourcesTreeViewer.setContentProvider(new FilesViewContentProvider());
		resourcesTreeViewer.setComparator(new FilesViewComparator());

		//Add the Drag and Drop
		resourcesTreeViewer.addDropSupport(DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT,
				FilesDropTargetListener.getTransferTypes(), new FilesDropTargetListener(
						resourcesTreeViewer, this.getPlatform(), this.getPackage(), 1));		
		
		// Name is left-aligned at 350 pixels wide and Size is right-aligned at 100 pixels, so the
		// size figures line up on the right.
		TreeViewerColumn column = new TreeViewerColumn(resourcesTreeViewer, SWT.LEFT);
		column.setLabelProvider(new FilesNameLabelProvider());
		column.getColumn().setText(TREE_COLUMN_NAME);
		column.getColumn().setWidth(350);
		
		column = new TreeViewerColumn(resourcesTreeViewer, SWT.RIGHT);
		column.setLabelProvider(new FilesSizeLabelProvider());
		column.getColumn().setText(TREE_COLUMN_SIZE);
		column.getColumn().setWidth(100);		
	}
	
	/**
	 * Sets the package's resources folder as the viewer input, which the content provider then
	 * expands; this fails if createContents has not built the viewer yet.
	 */
	@Override
	public void initializeContents() {
		//Get the resources folder into platform
		resourcesTreeViewer.setInput(this.getPackage().getResourcesFolder(this.getPlatform()));		
	}
	
	private void createButtonsArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// The button column does not grab horizontal space and is aligned to the end and top, so
		// it stays as wide as the buttons at the right edge.
		composite.setLayoutData(new GridData(SWT.END, SWT.TOP, false, true));
		composite.setLayout(new GridLayout());
		
		// The calls run in the order the buttons appear from top to bottom: Add Files, Add Folder,
		// Edit, Delete.
		createAddFileButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));		
		createAddFolderButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));	
		createEditTaskButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createDeleteButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
	}

	/**
	 * Returns true without writing anything, because every button and drop has already changed the
	 * files on disk.
	 */
	@Override
	public boolean performOk() {
		//Nothing to do (everything is already in the platform)
		return true;
	}

	@Override
	protected void performDefaults() {
		// Re-reads the folder into the tree; the Add Folder and Delete handlers also call this to
		// show their changes.
		resourcesTreeViewer.refresh();
	}

	@Override
	public String getTitle() {
		return PAGE_TITLE;
	}

	@Override
	public String getDescription() {
		return PAGE_DESCRIPTION;
	}

	/*----------------------------
	 * 
	 *  GUI Elements
	 * 
	 *---------------------------*/
	
	private void createAddFileButton(Composite parent, GridData griddata) {
		Button addfileBtn = createButton(parent, "Add Files", "Add file resource into platform", griddata);
		addfileBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//Get the selected folder
				File destDir = ResourcesUtils.getPackageResourcesFolder(getPlatform(), getPackage()); //Default: add in the resources root folder
				// The target defaults to the resources root and becomes the first selected row
				// only if that row is a directory, so selecting a file, or nothing, copies into
				// the root.
				IStructuredSelection selection = (IStructuredSelection)resourcesTreeViewer.getSelection();
				if (selection.size() > 0) {
					File selectionFile = (File)selection.getFirstElement();
					if (selectionFile != null && selectionFile.isDirectory()) {
						destDir = selectionFile;
					}
				}
				
				//Open the file chooser
				FileDialog fileDialog = createFileDialog(parent.getShell(), 
						"Add Resource file", null, SWT.MULTI); 
				// With SWT.MULTI, open returns the full path of the first chosen file, or null on
				// cancel, and getFileNames returns bare names from the same directory, so each
				// name is joined to that parent. For example, picking a.c and b.h in /src returns
				// /src/a.c and copies both /src/a.c and /src/b.h.
				String filePath = fileDialog.open();
				if (filePath != null) {
					File parentFolder = new File(filePath).getParentFile(); 
					for (String filename : fileDialog.getFileNames()) {
						ResourcesUtils.copyFileTo(destDir, new File(parentFolder, filename), new NullProgressMonitor());
					}
					// Refreshes once after all copies rather than after each file.
					resourcesTreeViewer.refresh();						
				}				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//Nothing to do
			}
		});
	}
	
	private void createAddFolderButton(Composite parent, GridData griddata) {
		Button addfolderBtn = createButton(parent, "Add Folder", "Add folder resource into platform", griddata);
		addfolderBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//Get the selected folder
				File destDir = ResourcesUtils.getPackageResourcesFolder(getPlatform(), getPackage()); //Default: add in the resources root folder
				// Uses the same target rule as Add Files: the first selected row if it is a
				// directory, otherwise the resources root.
				IStructuredSelection selection = (IStructuredSelection)resourcesTreeViewer.getSelection();
				if (selection.size() > 0) {
					File selectionFile = (File)selection.getFirstElement();
					if (selectionFile != null && selectionFile.isDirectory()) {
						destDir = selectionFile;
					}
				}
				
				//Open the dialog
				String folderPath = openDirectoryDialog(parent.getShell(), null ,  null); //no message, no filter path
				// A null path means the dialog was cancelled; otherwise the chosen folder is
				// passed to copyFileTo as a single item.
				if (folderPath != null) {
					ResourcesUtils.copyFileTo(destDir, new File(folderPath), new NullProgressMonitor()); 						
					//Refresh the page contens
					performDefaults();					
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//Nothing to do
			}
		});
	}
	
	private void createDeleteButton(Composite parent, GridData griddata) {
		Button delBtn = createButton(parent, "Delete", "Delete resource item from platform", griddata);
		delBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each selected row is deleted in turn; with an empty selection nothing is
				// deleted, but the tree is still refreshed.
				IStructuredSelection selection = (IStructuredSelection)resourcesTreeViewer.getSelection();
				if (selection.size() > 0) {
					for (Iterator<?> iterator=selection.iterator(); iterator.hasNext();) {
						ResourcesUtils.deleteResourcesFromPlatform(getPlatform(), getPackage(), (File)iterator.next());
					}
				}
				//Refresh the page contens
				performDefaults();			
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//Nothing to do
			}
		});
	}

	private void createEditTaskButton(Composite parent, GridData griddata) {
		Button editBtn = createButton(parent, "Edit", "Edit the file", griddata);
		editBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection)resourcesTreeViewer.getSelection();
				// getFirstElement is null when nothing is selected, and the isFile check also
				// skips directories, so in those cases the button does nothing.
				File fileToEdit = (File)selection.getFirstElement();
				if (fileToEdit != null && fileToEdit.isFile()) {
					//Create the FileStore object
					IFileStore fileStore = EFS.getLocalFileSystem().getStore(fileToEdit.toURI());
					// The editor opens in the active page of the active workbench window.
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					try {
						IDE.openEditorOnFileStore(page, fileStore);
					} catch (PartInitException ex) {
						// A failure to open the editor is shown in an error dialog and its stack
						// trace is printed; the page stays as it was.
						PlatformPlugin.errorDialog("Error", "Cannot open the file", null, ex);	
						ex.printStackTrace(); //DEBUG
					}
				}				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//Nothing to do		
			}
		});
	}
}
