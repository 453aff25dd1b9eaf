package fr.ac6.platform.ui.packages.viewer;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.packages.sections.ISection;
import fr.ac6.platform.core.packages.sections.SectionManager;
import fr.ac6.platform.core.settings.SettingHelper;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/*
 * Providing content (elements) to the viewer from Packages view.
 */


public class PackageViewContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (viewer != null)
			viewer.refresh();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof File) {
			File parentFolder = (File) inputElement;
			ArrayList<IPlatformPackage> listPackages = PlatformManager.getListPackages(parentFolder.listFiles());
			return (IPlatformPackage[]) listPackages.toArray(new IPlatformPackage[listPackages.size()]);
		} else 	if (inputElement instanceof File[]) {
			File [] folders = (File [])inputElement;
			ArrayList<IPlatformPackage> listPackages = PlatformManager.getListPackages(folders);
			return (IPlatformPackage[]) listPackages.toArray(new IPlatformPackage[listPackages.size()]);
		} else if (inputElement instanceof IPlatformPackage[]) {
			return (IPlatformPackage[]) inputElement;
		} else if (inputElement instanceof IPlatformProject) {
			ArrayList<IPlatformPackage> listPackages = PlatformManager.getListPackages(((IPlatformProject)inputElement).getIProject());
			return (IPlatformPackage[]) listPackages.toArray(new IPlatformPackage[listPackages.size()]);
		} else if (inputElement instanceof ISection[]) {
			return (ISection[]) inputElement;
		} else if(inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		return null;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Object[] children = null;
		if (parentElement instanceof File) {
			File file = (File) parentElement;
			children = file.listFiles();
		}
		else if(parentElement instanceof ISection) {
			final ISection section = (ISection) parentElement;
			children = MiscUtils.concat(section.getChildren().toArray(), section.getPackages().toArray());
		}
		return children;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof File) {
			File file = (File) element;
			return file.getParentFile();
		} else if(element instanceof IPlatformPackage) {
			final IPlatformPackage pkg = (IPlatformPackage) element;
			String sectionVarname = SettingHelper.replacePackageName("SECTION_@", pkg.getName());
			String sectionPath = pkg.getSettingStore().getValue(sectionVarname);
			return SectionManager.getDefault().getSection(sectionPath);
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if(element instanceof ISection) {
			return true;
		}
		return false;
	}

}
