/*
 * Turns the viewer input into the rows to show. The input may be a package (its dependencies are
 * used), a dependency array, or any set. Any other input yields null.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies;

import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class DependencyViewContentProvider implements IStructuredContentProvider {
	
	public Object[] getElements(Object object) {
		if (object instanceof IPlatformPackage) {
			return ((IPlatformPackage) object).getDependencies().toArray();
		} else if (object instanceof IPackageDependency[]) {
			// The array is returned as is, so the viewer works on the caller's own array.
			return (Object[]) object;
		} else if (object instanceof Set) {
			return ((Set<?>) object).toArray();
		} else 
			return null;
	}

}
