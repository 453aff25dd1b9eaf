package fr.ac6.platform.ui.packages.viewer;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;

/*
 * Providing version column info for packages
 */
public class PackageViewVersionProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	@Override
	public StyledString getStyledText(Object element) {
		if(element instanceof IPlatformPackage) {
			final IPlatformPackage pkg = (IPlatformPackage) element;
			return new StyledString(pkg.getVersion());
		}
		return new StyledString("");
	}

}
