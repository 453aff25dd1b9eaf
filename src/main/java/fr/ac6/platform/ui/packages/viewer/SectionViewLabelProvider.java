/*
 * Labels sections in a viewer that uses styled cell labels: a section shows its name as unstyled
 * text, any other element gets null text, and no element gets an image.
 */
package fr.ac6.platform.ui.packages.viewer;

import fr.ac6.platform.core.packages.sections.ISection;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class SectionViewLabelProvider extends LabelProvider implements
        DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    @Override
    public Image getImage(Object element) {
        return null;
    }

    @Override
    public StyledString getStyledText(Object element) {
        if (element instanceof ISection) {
            ISection section = (ISection) element;
            return new StyledString(section.getName());
        }
        return null;
    }
}
