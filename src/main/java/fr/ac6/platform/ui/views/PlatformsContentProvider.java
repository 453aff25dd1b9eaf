/*
 * Supplies the platform explorer tree. From the workspace root it lists the projects with the
 * platform nature, and under each project its packages, then kernels, then root file systems, as
 * PlatformManager lists them. It subscribes to workspace changes when it first gets a viewer,
 * unsubscribes on dispose, and refreshes the viewer after each change.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformNature;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

/**
 * Content of the platform explorer: the platform projects of the workspace and,
 * under each, its packages, kernels and root file systems; the viewer is refreshed
 * when the workspace changes
 */
public class PlatformsContentProvider implements ITreeContentProvider, IResourceChangeListener {

	private Viewer viewer;

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Only the first viewer triggers registration, so later input changes never add the
		// listener twice.
		if (this.viewer == null && viewer != null)
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
		this.viewer = viewer;
	}

	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		viewer = null;
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// The viewer is copied to a local so that a dispose clearing the field cannot null it
		// mid-call. Resource events arrive off the UI thread, hence asyncExec. The control is
		// tested again inside because it may be disposed before the runnable runs.
		Viewer current = viewer;
		Control control = current == null ? null : current.getControl();
		if (control == null || control.isDisposed())
			return;
		control.getDisplay().asyncExec(() -> {
			if (!control.isDisposed())
				current.refresh();
		});
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		ArrayList<Object> children = new ArrayList<>();
		if (parentElement instanceof IWorkspaceRoot) {
			for (IProject project : ((IWorkspaceRoot) parentElement).getProjects()) {
				if (PlatformNature.hasNature(project))
					children.add(project);
			}
		} else if (parentElement instanceof IProject) {
			IProject project = (IProject) parentElement;
			children.addAll(PlatformManager.getListPackages(project));
			children.addAll(PlatformManager.getListKernels(project));
			children.addAll(PlatformManager.getListRootfs(project));
		}
		return children.toArray();
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof IProject)
			return ((IProject) element).getParent();
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Packages are leaves without computing children; for other elements the full child list
		// is built, so a project with no packages, kernels or rootfs shows no expand arrow.
		return !(element instanceof IPlatformPackage) && getChildren(element).length > 0;
	}
}
