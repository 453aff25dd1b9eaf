/*
 * Orders sections so the one named all comes first, the one named unclassified comes last, and the
 * rest follow their own compareTo order; any pair that is not two sections compares equal.
 */
package fr.ac6.platform.ui.packages.viewer;

import fr.ac6.platform.core.packages.sections.ISection;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class SectionViewContentComparator extends ViewerComparator {

	public SectionViewContentComparator() {
	}

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		if (o1 instanceof ISection && o2 instanceof ISection) {
			ISection pkg1 = (ISection) o1;
			ISection pkg2 = (ISection) o2;
			
			// all always at first
			if (pkg1.getName().equals("all"))
				return -1;
			else if (pkg2.getName().equals("all"))
				return 1;
			// unclassified always at the end
			else if (pkg1.getName().equals("unclassified"))
				return 1;
			else if (pkg2.getName().equals("unclassified"))
				return -1;
			else 
				return pkg1.compareTo(pkg2);
		}
		return 0;
	}
}
