package fr.ac6.platform.ui.packages.viewer;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/*
 * Providing Type column info for packages
 */
public class PackageViewTypeProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	private Image fileImage;
	private Image folderImage;

	@Override
	public Image getImage(Object element) {
		if (element instanceof File) {
			if (((File) element).isFile())
				return fileImage;
			else if (((File) element).isDirectory())
				return folderImage;
		}
		return null;
	}
	@Override
	public StyledString getStyledText(Object element) {
		if (element instanceof IPlatformPackage) {
			final IPlatformPackage pkg = (IPlatformPackage) element;
			return new StyledString(pkg.getType().getName());
		}
		return new StyledString("");
	}

}
