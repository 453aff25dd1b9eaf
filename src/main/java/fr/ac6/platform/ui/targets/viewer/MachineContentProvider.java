package fr.ac6.platform.ui.targets.viewer;

import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider used to display the machines contained in a set
 * 
 *
 */
public class MachineContentProvider implements IStructuredContentProvider {
	@Override
	public Object[] getElements(Object element) {
		if (element instanceof Set) {
			return ((Set<?>) element).toArray();
		}

		return null;
	}
}
