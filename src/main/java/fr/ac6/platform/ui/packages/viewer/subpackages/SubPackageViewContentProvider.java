/*
 * Feeds a tree viewer whose top level is an array of platform packages, each expanding into the
 * sub-package names that SplitUtils derives from its splitted_packages setting. A sub-package name
 * ending in -shlibs gets one fixed child string, test; other names are leaves. hasChildren follows
 * the same rules as getChildren, and getParent always returns null, so the viewer cannot walk
 * upward from an element.
 */
package fr.ac6.platform.ui.packages.viewer.subpackages;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.utils.SplitUtils;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SubPackageViewContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		viewer.refresh();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IPlatformPackage[]) {
			return (IPlatformPackage[]) inputElement;
		} 
		return null;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof IPlatformPackage) {
			IPlatformPackage pkg = (IPlatformPackage) parentElement;
			
			ISetting splittedPkgsSetting = pkg.getSettingStore().getSetting("splitted_packages");
			// The resulting name array is returned as is and becomes the package's children.
			String[] listSplittedPkgs = SplitUtils.getSubPackageArray(splittedPkgsSetting);
			
			return listSplittedPkgs;
		} else if (parentElement instanceof String) {
			
			String subpkgName = (String) parentElement;
			
			// For example libfoo-shlibs expands to the single child test, while libfoo-dev falls
			// through to null.
			if (subpkgName.endsWith("-shlibs")) {
				return new String[] { "test" };
			}
		}
		
		return null;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof IPlatformPackage) {
			// Every package reports children, even when its setting yields no sub-package names.
			return true;
		}else if (element instanceof String) {
			
			String subpkgName = (String) element;
			
			if (subpkgName.endsWith("-shlibs")) {
				return true;
			}
		}
		return false;
	}

}
