/*
 * Shows each machine as its name with no icon; any other element gets null text.
 */
package fr.ac6.platform.ui.targets.viewer;

import fr.ac6.platform.definitions.target.Machine;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider used to display machines by their name.
 * 
 * 
 */
public class MachineLabelProvider extends LabelProvider {
	@Override
	public Image getImage(Object element) {
		// No image is ever supplied, so rows show text only.
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof Machine) {
			Machine machine = (Machine) element;

			return machine.getName();
		}

		return null;
	}
}
