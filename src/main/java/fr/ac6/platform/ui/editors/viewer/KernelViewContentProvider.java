package fr.ac6.platform.ui.editors.viewer;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/*
 * Providing the kernels of the platform to the kernel table.
 */
public class KernelViewContentProvider implements IStructuredContentProvider {

	private PlatformProject platform;

	public KernelViewContentProvider(PlatformProject platform) {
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
		return PlatformManager.getListKernels(platform.getIProject()).toArray();
	}

}
