/*
 * Sorts machines in a viewer by name, ignoring letter case; any pair that is not two machines
 * compares as equal.
 */
package fr.ac6.platform.ui.targets.viewer;

import fr.ac6.platform.definitions.target.Machine;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class MachineContentComparator extends ViewerComparator {
	public int compare(Viewer viewer, Object element1, Object element2) {
		if ((element1 instanceof Machine) && (element2 instanceof Machine)) {
			Machine pkg1 = (Machine) element1;
			Machine pkg2 = (Machine) element2;

			// Lower-casing both names lets "alpha" sort before "Beta".
			return pkg1.getName().toLowerCase().compareTo(pkg2.getName().toLowerCase());
		}

		return 0;
	}
}
