/*
 * Orders dependency rows in a viewer by calling each dependency's own compareTo. Any pair where
 * either element is not a dependency counts as equal.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies;

import fr.ac6.platform.core.dependencies.IPackageDependency;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class DependencyComparator extends ViewerComparator {

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		if (o1 instanceof IPackageDependency && o2 instanceof IPackageDependency) {
			
			IPackageDependency dep1 = (IPackageDependency) o1;
			IPackageDependency dep2 = (IPackageDependency) o2;
			
			return dep1.compareTo(dep2);
		}
		// Mixed or foreign elements get 0, so their relative order is not changed by this
		// comparator.
		return 0;
	}

}
