/*
 * Asks each tree element, as an IPackagePropertyNode, for its own label text and image.
 */
package fr.ac6.platform.ui.dialogs.packageproperty;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PackagePropertyLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        // Any element that is not an IPackagePropertyNode fails this cast.
        return ((IPackagePropertyNode)element).getLabelText();
    }

    @Override
    public Image getImage(Object element) {
        return ((IPackagePropertyNode)element).getLabelImage();
    }
}
