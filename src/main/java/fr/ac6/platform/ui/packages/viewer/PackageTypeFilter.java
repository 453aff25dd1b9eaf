package fr.ac6.platform.ui.packages.viewer;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/*
 * Package type filtering.
 */
public class PackageTypeFilter extends ViewerFilter {


	private String typeIdFilter;

	public PackageTypeFilter(String typeId) {
		typeIdFilter =  typeId;
	}



	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// All except kernel and rootfs
		if (typeIdFilter == null) {
			if (element instanceof IPlatformPackage) {
				IPlatformPackage pkg = ((IPlatformPackage)element);
				return (!PlatformManager.isKernelPackage(pkg)
						&&!PlatformManager.isRootfsPackage(pkg));
			}
		} else if (element instanceof IPlatformPackage) {
			IPlatformPackage pkg = ((IPlatformPackage)element);
			return pkg.getTypeId().equals(typeIdFilter);
		}
		return true;
	}


}
