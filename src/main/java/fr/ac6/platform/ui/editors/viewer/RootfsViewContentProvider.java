package fr.ac6.platform.ui.editors.viewer;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Set;

/*
 * Providing the root file systems of the platform to the rootfs table, as the
 * kernel table gets its kernels.
 */
public class RootfsViewContentProvider extends KernelViewContentProvider {

	public RootfsViewContentProvider(PlatformProject platform) {
		super(platform);
	}

	@Override
	protected Set<IPlatformPackage> getManagedPackages() {
		return PlatformManager.getDefault().getListRootfs();
	}

}
