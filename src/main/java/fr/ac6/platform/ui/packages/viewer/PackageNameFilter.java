package fr.ac6.platform.ui.packages.viewer;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

/*
 * Filters packages by name and aliases.
 */
public class PackageNameFilter extends PatternFilter {

	@Override
	protected boolean isLeafMatch(Viewer viewer, Object element) {
		String keywords = null;

		if(element instanceof IPlatformPackage) {
			IPlatformPackage pkg = (IPlatformPackage) element;
			keywords = pkg.getName();
			if(pkg.getAliases() != null)
				for(String alias : pkg.getAliases()) {
					keywords += " " + alias;
				}
		} else if (element instanceof String) {
			keywords = (String)element;
		} else {
			return false;
		}

		return super.isLeafMatch(viewer, keywords);
	}

}
