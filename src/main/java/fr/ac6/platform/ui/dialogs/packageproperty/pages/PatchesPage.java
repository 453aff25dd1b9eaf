/*
 * Shows the package's patch folder in the platform as a name/size tree and lets the user add, edit
 * and delete patch files. createResourcesTableArea builds the viewer with file content, sorting,
 * label providers and drag-and-drop, and initializeContents sets its input to the package's
 * patches folder. The add and delete buttons change files on disk through ResourcesUtils right
 * away and then refresh the viewer so the tree re-reads the folder. Edit opens the first selected
 * file in a workbench editor. Since changes are applied when the buttons are clicked, performOk
 * has nothing left to store.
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

public class PatchesPage extends PackagePropertyPage  {

	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.PatchesPage";
	public static final String PAGE_TITLE = "Patches";
	public static final String PAGE_DESCRIPTION = "Stored package patches (*.patch) into the platform.\nThe patches are applied in alpha-numerical order to the project root folder at the \"Apply Patches\" step.";
	
	public static final String TREE_COLUMN_NAME = "Name";
	public static final String TREE_COLUMN_SIZE = "Size";
	
	/**
	 * Created in createResourcesTableArea; initializeContents, performDefaults and every button
	 * listener use it, so createContents must run first.
	 */
	private TreeViewer patchesTreeViewer;

	@Override
	public Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 2;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.layout(true, true);
		/// Panel for patches management
		createResourcesTableArea(composite);
		/// Panel for adding/removing patches
		createButtonsArea(composite);
		return composite;
	}

	private void createResourcesTableArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());

		// SWT.MULTI lets several patches be selected at once for Delete, while Edit uses only the
		// first of them.
		patchesTreeViewer = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		patchesTreeViewer.getTree().setHeaderVisible(true);
		patchesTreeViewer.getTree().setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The hints give the tree a preferred size of 200 by 200 pixels, so it is not laid out
		// collapsed when it has no rows.
		gd.widthHint = 200;
		gd.heightHint = 200;
		patchesTreeViewer.getTree().setLayoutData(gd);
		patchesTreeViewer.setContentProvider(new FilesViewContentProvider());
		patchesTreeViewer.setComparator(new FilesViewComparator());
		// getPlatform() and getPackage() are evaluated here, so the drop listener keeps the values
		// current when the contents are built.
		patchesTreeViewer.addDropSupport(DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY, FilesDropTargetListener.getTransferTypes(),
				new FilesDropTargetListener(patchesTreeViewer, getPlatform(), getPackage(), 2));

		TreeViewerColumn nameColumn = new TreeViewerColumn(patchesTreeViewer, SWT.LEFT);
		nameColumn.setLabelProvider(new FilesNameLabelProvider());
		nameColumn.getColumn().setText(TREE_COLUMN_NAME);
		nameColumn.getColumn().setWidth(350);

		TreeViewerColumn sizeColumn = new TreeViewerColumn(patchesTreeViewer, SWT.RIGHT);
		sizeColumn.setLabelProvider(new FilesSizeLabelProvider());
		sizeColumn.getColumn().setText(TREE_COLUMN_SIZE);
		sizeColumn.getColumn().setWidth(100);
	}

	@Override
	public void initializeContents() {
		// Unlike LicensePage, there is no null check, so getPackage() must return a package by
		// this point; the tree then shows whatever FilesViewContentProvider yields for that
		// folder.
		patchesTreeViewer.setInput(getPackage().getPatchesFolder(getPlatform()));
	}

	private void createButtonsArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		composite.setLayout(new GridLayout());

		// Each button gets its own GridData, because SWT layout data must not be shared between
		// controls.
		createAddFileButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createAddFolderButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createEditTaskButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
		createDeleteButton(composite, new GridData(SWT.FILL, SWT.TOP, true, true));
	}

	@Override
	public boolean performOk() {
		// Nothing remains to save: add and delete already changed the files on disk when their
		// buttons were pressed.
		return true;
	}

	@Override
	protected void performDefaults() {
		// refresh re-reads the input folder, so restoring defaults re-syncs the view with the disk
		// and does not undo earlier copies or deletions.
		patchesTreeViewer.refresh();
	}

	@Override
	public String getTitle() {
		return PAGE_TITLE;
	}

	@Override
	public String getDescription() {
		return PAGE_DESCRIPTION;
	}

	private void createAddFileButton(Composite parent, GridData griddata) {
		Button addfileBtn = createButton(parent, "Add Files", "Add file patches into platform", griddata);
		addfileBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				FileDialog fileDialog = createFileDialog(parent.getShell(), "Add patches", null, SWT.MULTI);
				// Only *.patch files are offered in the dialog.
				fileDialog.setFilterExtensions( new String[] {"*.patch"} );
				
				// With SWT.MULTI, open returns the full path of the first chosen file, or null on
				// cancel.
				String filePath = fileDialog.open();
				if(filePath != null) {
					// getFileNames gives bare names, so each one is rebuilt against the folder of
					// the returned path; picking a.patch and b.patch in /tmp/p gives
					// /tmp/p/a.patch and /tmp/p/b.patch.
					File parentFolder = new File(filePath).getParentFile();
					for(String filename : fileDialog.getFileNames()) {
						ResourcesUtils.copyPatchToPlatform(getPlatform(), getPackage(), new File(parentFolder, filename), new NullProgressMonitor());
					}
					
					// A single refresh after all copies updates the tree once.
					patchesTreeViewer.refresh();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	private void createAddFolderButton(Composite parent, GridData griddata) {
		Button addfolderBtn = createButton(parent, "Add Folder", "Add patches folder into platform", griddata);
		addfolderBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				String dirPath = openDirectoryDialog(parent.getShell(), null, null);
				if(dirPath != null) {
					// The whole chosen directory goes to the same copy helper that handles single
					// files.
					ResourcesUtils.copyPatchToPlatform(getPlatform(), getPackage(), new File(dirPath), new NullProgressMonitor());
					// Here performDefaults only refreshes the tree so that it shows the copied
					// patches.
					performDefaults();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void createDeleteButton(Composite parent, GridData griddata) {
		Button delBtn = createButton(parent, "Delete", "Delete patches file from platform", griddata);
		delBtn.addSelectionListener(new SelectionListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The cast to File relies on the content provider supplying File elements.
				IStructuredSelection selection = (IStructuredSelection) patchesTreeViewer.getSelection();
				if( selection.size() > 0 ) {
					for(Iterator<File> it = selection.iterator(); it.hasNext();) {
						ResourcesUtils.deletePatchesFromPlatform(getPlatform(), getPackage(), it.next());
					}
				}
				// The refresh runs even when nothing was selected, which only re-reads the folder.
				performDefaults();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void createEditTaskButton(Composite parent, GridData griddata) {
		Button editBtn = createButton(parent, "Edit", "Edit the file", griddata);
		editBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) patchesTreeViewer.getSelection();
				// getFirstElement is null for an empty selection; with several rows selected, only
				// the first one is edited.
				File fileToEdit = (File) selection.getFirstElement();
				
				// isFile rules out folders and paths that no longer exist on disk.
				if (fileToEdit != null && fileToEdit.isFile()) {
					// Wrapping the file in a local EFS store lets the IDE open it even though it
					// lies outside the workspace.
					IFileStore fileStore = EFS.getLocalFileSystem().getStore(fileToEdit.toURI());
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					try {
						IDE.openEditorOnFileStore(page, fileStore);
					} catch (PartInitException ex) {
						// A failure is shown to the user in an error dialog and also printed to
						// the console.
						PlatformPlugin.errorDialog("Error", "Cannot open the patch", null, ex);
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
}
