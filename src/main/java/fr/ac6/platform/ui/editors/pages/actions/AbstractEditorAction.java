package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Shell;

/**
 * Base for editor actions bound to a platform, a viewer and an optional project type. Actions
 * order by label text, and the static save helpers all lock the same class monitor, so saves from
 * every subclass run one at a time.
 */
public abstract class AbstractEditorAction extends Action implements IEditorAction {

	/** Related platform */
	protected PlatformProject platform;
	
	/** Related viewer */
	protected StructuredViewer viewer;

	/** Related project type id */
	protected String projectType;

	/**
	 * Construct a new action without parameters
	 */
	public AbstractEditorAction() {
		
	}
	
	/**
	 * Construct a new action with label, platform and viewer
	 * 
	 * @param text  Label of the action
	 * @param platform  Related platform
	 * @param viewer  Related viewer
	 */
	public AbstractEditorAction(String text, PlatformProject platform, StructuredViewer viewer) {
		super(text);
		
		setPlatform(platform);
		setViewer(viewer);
	}
	
	/**
	 * Construct a new action with label, style, platform and viewer
	 * 
	 * @param text  Label of the action
	 * @param platform  Related platform
	 * @param viewer  Related viewer
	 * @param style  Style of the action
	 */
	public AbstractEditorAction(String text, PlatformProject platform, StructuredViewer viewer, int style) {
		super(text, style);
		
		setPlatform(platform);
		setViewer(viewer);
	}
	
	/**
	 * Return the platform related to the action
	 * 
	 * @return  the platform
	 */
	@Override
	public PlatformProject getPlatform() {
		return this.platform;
	}
	
	/**
	 * Set the platform related to the action
	 * 
	 * @param platform  the platform
	 */
	@Override
	public void setPlatform(PlatformProject platform) {
		this.platform = platform;
	}

	/**
	 * Return the viewer related to the action
	 * 
	 * @return  the viewer
	 */
	@Override
	public StructuredViewer getViewer() {
		return this.viewer;
	}
	
	/**
	 * Set the viewer related to the action
	 * 
	 * @param viewer  the viewer
	 */
	@Override
	public void setViewer(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Return the project type related to the page
	 * 
	 * @return  the project type of the page
	 */
	public String getProjectType() {
		return this.projectType;
	}
	
	/**
	 * Set the project type related to the page
	 * 
	 * @param projectTypeId  the project type of the page
	 */
	@Override
	public void setProjectType(String projectTypeId) {
		this.projectType = projectTypeId;
	}
	
	/**
	 * Test if a package is compatible with the current project type.
	 * 
	 * @param pkg  the package to test
	 * @return <ul>
	 * 		<li>true: if no project type is set or the package matches the project type (kernel or rootfs)</li>
	 * 		<li>otherwise false</li>
	 * 	</ul>
	 */
	protected boolean isPackageCompatible(IPlatformPackage pkg) {
		// A null project type disables filtering, so every package is accepted.
		if (this.getProjectType() == null)
			return true;
		
		if (this.getProjectType().equals(PlatformManager.KERNEL_PROJECTTYPE))
			return PlatformManager.isKernelPackage(pkg);
		else if (this.getProjectType().equals(PlatformManager.ROOTFS_PROJECTTYPE))
			return PlatformManager.isRootfsPackage(pkg);
		
		// Any project type other than kernel or rootfs rejects every package.
		return false;
	}
	
	/**
	 * Return the structured selection of the viewer
	 * 
	 * @return  the selection
	 */
	protected IStructuredSelection getStructuredSelection() {
		// Needs a viewer to be set, and assumes its selection is an IStructuredSelection; any
		// other kind fails the cast.
		final IStructuredSelection selection = (IStructuredSelection) this.getViewer().getSelection();
		return selection;
	}

	/**
	 * Return the selected platform package of the structured selection
	 * 
	 * @return  the selected platform package
	 */
	protected IPlatformPackage getSelectedPackage() {
		final IStructuredSelection selection = this.getStructuredSelection();
		if (selection == null) {
			return null;
		}
		// Only the first element counts for a multi-selection; an empty selection yields null
		// here.
		final Object element = selection.getFirstElement();
		if (element instanceof IPlatformPackage) {
			return (IPlatformPackage) element;
		}
		return null;
	}

	/**
	 * Refresh the viewer
	 */
	protected void refreshViewer() {
		this.getViewer().refresh();
	}
	
	/**
	 * Refresh the viewer for the given element
	 * 
	 * @param element  the element to refresh
	 */
	protected void refreshViewer(Object element) {
		this.getViewer().refresh(element);
	}

	/**
	 * Select the given element in the viewer
	 * 
	 * @param element  the element to select
	 */
	protected void select(Object element) {
		final StructuredSelection selection = new StructuredSelection(element);
		this.getViewer().setSelection(selection);
	}
	
	/**
	 * Return the shell related to the viewer
	 * 
	 * @return  the shell
	 */
	protected Shell getShell() {
		// Needs the viewer's control to exist already.
		return this.getViewer().getControl().getShell();
	}

	/**
	 * Save a platform package in a platform.
	 * 
	 * @param platform  the platform to save the package into
	 * @param pkg  the package
	 */
	protected static synchronized void savePackage(PlatformProject platform, IPlatformPackage pkg) {
		// The entry is written before the refresh so the workspace sees the new files.
		PlatformManager.saveEntry(platform, pkg);
		
		/* We refresh the parent of the folder associated with the package */
		try {
			// Depth one on the parent refreshes the parent and its direct children, including the
			// package metadata folder, but not that folder's contents.
			PlatformManager.getMetadataIFolder(platform, pkg).getParent().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
		} catch (CoreException e) {
			// A failed refresh is only printed; the entry stays saved.
			e.printStackTrace();
		}
	}

	/**
	 * Save a platform with its entries.
	 * 
	 * @param platform  the platform to save
	 */
	protected static synchronized void saveFullPlatform(PlatformProject platform) {
		PlatformManager.getDefault().saveFullPlatform(platform);
		
		/* We refresh the project associated with the platform */
		try {
			platform.getIProject().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Save the platform entries only.
	 * 
	 * @param platform  the platform to save
	 */
	protected static synchronized void saveOnlyPlatform(PlatformProject platform) {
		PlatformManager.saveOnlyPlatform(platform);
		
		/* We refresh the project associated with the platform */
		try {
			platform.getIProject().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Save a package in a platform.
	 * 
	 * @param platform  the platform
	 * @param pkg  the package
	 */
	protected static synchronized void saveNewPackage(PlatformProject platform, IPlatformPackage pkg) {
		// Order matters: the package is replaced in the platform first, then its own entry is
		// written, then the platform entries. The nested calls take the same class lock again,
		// which Java monitors allow.
		PlatformManager.getDefault().overwritePackage(platform, pkg);
		savePackage(platform, pkg);
		saveOnlyPlatform(platform);
	}

	/**
	 * Remove a package from a platform.
	 * 
	 * @param platform  the platform
	 * @param pkg  the package
	 */
	protected static synchronized void removePackage(PlatformProject platform, IPlatformPackage pkg) {
		// The metadata folder path is looked up after the package is removed, and is used only to
		// refresh its parent.
		PlatformManager.getDefault().removePackage(platform, pkg);
		
		/* We refresh the parent folder of the package folder */
		try {
			PlatformManager.getMetadataIFolder(platform, pkg).getParent().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compare two actions by their text.
	 * 
	 * @return <ul>
	 *    <li>A zero if the actions are equal;</li>
	 *    <li>A negative if this action is less than action;</li>
	 *    <li>A positive if this action is greater than action.</li>
	 *  </ul>
	 */
	@Override
	public int compareTo(IEditorAction action) {
		// Plain case-sensitive string order; an action without text throws here.
		return this.getText().compareTo(action.getText());
	}
}
