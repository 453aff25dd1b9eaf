package fr.ac6.platform.ui.packages.viewer;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class PackageViewAliasProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	@Override
	public Image getImage(Object element) {
		if (element instanceof File)
			return null;
		return null;
	}

	@Override
	public StyledString getStyledText(Object element) {
		if(element instanceof IPlatformPackage) {
			final IPlatformPackage pkg = (IPlatformPackage) element;
			return new StyledString(pkg.getAlias());
		} else if(element instanceof String) {
			final String alias = (String) element;
			return new StyledString(alias);
		}
		return null;
	}

}
