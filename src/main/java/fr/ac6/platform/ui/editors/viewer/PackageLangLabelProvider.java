/*
 * Shows a package's language column: the name of the language registered under its type's language
 * id, or the raw id when no language is registered under it.
 */
package fr.ac6.platform.ui.editors.viewer;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;

/*
 * Providing language column info for packages: the name of the language of the package type
 */
public class PackageLangLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	@Override
	public StyledString getStyledText(Object element) {
		if (element instanceof IPlatformPackage) {
			final IPlatformPackage pkg = (IPlatformPackage) element;
			// A package without a type, or whose type has no language id, falls through with every
			// non-package element to an empty cell.
			if (pkg.getType() != null && pkg.getType().getLang() != null) {
				IPlatformLang lang = PlatformCore.getDefault().getLang(pkg.getType().getLang());
				return new StyledString(lang != null ? lang.getName() : pkg.getType().getLang());
			}
		}
		return new StyledString(""); //$NON-NLS-1$
	}

}
