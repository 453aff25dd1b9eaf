package fr.ac6.platform.ui.packages.viewer;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class PackageViewContentComparator extends ViewerComparator {

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		if(o1 instanceof IPlatformPackage && o2 instanceof IPlatformPackage) {
			IPlatformPackage pkg1 = (IPlatformPackage) o1;
			IPlatformPackage pkg2 = (IPlatformPackage) o2;
			return pkg1.compareTo(pkg2);
		}
		return 0;
	}
}
