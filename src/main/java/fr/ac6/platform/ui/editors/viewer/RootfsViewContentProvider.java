package fr.ac6.platform.ui.editors.viewer;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/*
 * Providing the root file systems of the platform to the rootfs table.
 */
public class RootfsViewContentProvider implements IStructuredContentProvider {

	private PlatformProject platform;

	public RootfsViewContentProvider(PlatformProject platform) {
		this.platform = platform;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput instanceof PlatformProject)
			platform = (PlatformProject) newInput;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (platform == null)
			return new Object[0];
		return PlatformManager.getListRootfs(platform.getIProject()).toArray();
	}

}
