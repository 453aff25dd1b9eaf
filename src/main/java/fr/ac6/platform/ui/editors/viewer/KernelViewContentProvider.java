package fr.ac6.platform.ui.editors.viewer;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/*
 * Providing the kernels of the platform to the kernel table: those the
 * PlatformManager holds for the platform, their tasks bound to the platform.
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
		ArrayList<IPlatformPackage> list = new ArrayList<IPlatformPackage>();
		if (platform == null)
			return list.toArray();
		for (IPlatformPackage pkg : getManagedPackages()) {
			if (platform.getListPackages().contains(pkg.getId())) {
				for (ITask task : pkg.getBuildStepsGraph().getListTasks())
					task.setPlatform(platform);
				list.add(pkg);
			}
		}
		return list.toArray();
	}

	/**
	 * @return the packages of this table held by the PlatformManager
	 */
	protected Set<IPlatformPackage> getManagedPackages() {
		return PlatformManager.getDefault().getListKernels();
	}

}
