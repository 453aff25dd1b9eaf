/*
 * Shows a package's source location column as the location string, or an empty cell for a package
 * without a location and for any other element.
 */
package fr.ac6.platform.ui.editors.viewer;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;

/*
 * Providing source location column info for packages
 */
public class PackageSourceLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	@Override
	public StyledString getStyledText(Object element) {
		if (element instanceof IPlatformPackage) {
			final IPlatformPackage pkg = (IPlatformPackage) element;
			if (pkg.getSourceLocation() != null)
				return new StyledString(pkg.getSourceLocation());
		}
		return new StyledString(""); //$NON-NLS-1$
	}

}
