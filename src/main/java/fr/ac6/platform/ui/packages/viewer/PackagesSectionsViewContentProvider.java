/*
 * Supplies a JFace tree viewer with a hierarchy of sections and platform packages. For folder
 * input, getElements turns the folder entries into packages, passes them to
 * SectionManager.newManager and returns the root sections of SectionManager.getDefault().
 * getChildren then expands each section into its sub-sections and packages, and getParent maps a
 * package back to its section through that same shared default manager. So getParent answers from
 * whichever manager state was last set up, which for folder input is the one getElements just
 * built. Array and project inputs are returned without calling newManager.
 */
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

public class PackagesSectionsViewContentProvider implements ITreeContentProvider {

	public PackagesSectionsViewContentProvider() {
	}

	@Override
	public void dispose() {		
	}
	
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A refresh makes the viewer query getElements again, so the tree is rebuilt from the new
		// input.
		viewer.refresh();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof File) {
			File parentFolder = (File) inputElement;
			// Only the direct entries of the folder are turned into packages, not the folder
			// itself.
			ArrayList<IPlatformPackage> listPackages = PlatformManager.getListPackages(parentFolder.listFiles());
			SectionManager.newManager(
					listPackages.toArray(new IPlatformPackage[listPackages.size()]));
			// Root sections are read right after newManager, relying on it to set up what
			// getDefault returns.
			return SectionManager.getDefault().getRootSections().toArray();
		}
		else if (inputElement instanceof File[]) {
			File[] folders = (File[]) inputElement;
			ArrayList<IPlatformPackage> listPackages = PlatformManager.getListPackages(folders);
			SectionManager.newManager(
					listPackages.toArray(new IPlatformPackage[listPackages.size()]));
			return SectionManager.getDefault().getRootSections().toArray();
		} 
		else if (inputElement instanceof IPlatformPackage[]) {
			// Package and section arrays are already top-level elements, so they are shown as
			// given and newManager is not called.
			return (IPlatformPackage[]) inputElement;
		}
		else if (inputElement instanceof IPlatformProject) {
			// Get the list of packages of the current project
			ArrayList<IPlatformPackage> listPackages = PlatformManager.getListPackages(
					((IPlatformProject) inputElement).getIProject());
			// Add the packages to the tree
			return listPackages.toArray(
					new IPlatformPackage[listPackages.size()]);
		}
		else if (inputElement instanceof ISection[]) {
			return (ISection[]) inputElement;
		}
		else if (inputElement instanceof Object[]) {
			// Any other object array is passed through unchanged; all remaining input types yield
			// null.
			return (Object[]) inputElement;
		}
		else 
			return null;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof File) {
			File file = (File) parentElement;
			return file.listFiles();
		}
		else if (parentElement instanceof ISection) {
			// Add childrens packages and sections
			ISection section = (ISection) parentElement;
			// A section's children combine its sub-sections and its packages into one array
			// through MiscUtils.concat.
			return MiscUtils.concat(section.getChildren().toArray(), section.getPackages().toArray());
		}
		
		return null;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof File) {
			File file = (File) element;
			return file.getParentFile();
		}
		// Get the parent section of the package
		else if (element instanceof IPlatformPackage) {
		    IPlatformPackage pkg = (IPlatformPackage) element;
		    // Get the section path of the package
            String sectionVarname = SettingHelper.replacePackageName(
                    "SECTION_@", pkg.getName());
		    // The key is built from the SECTION_@ pattern and the package's own name, so each
		    // package stores its section path under a key of its own.
		    String sectionPath = pkg.getSettingStore().getValue(sectionVarname);
		    // Return the section
		    return SectionManager.getDefault().getSection(sectionPath);
		}
		return null;
	}

	/**
	 * Sections always has elements
	 */
	@Override
	public boolean hasChildren(Object element) {
		// Every section reports children, even an empty one, while files and packages report none,
		// so the viewer never offers to expand them.
		if (element instanceof ISection) {
			return true;
		}
		return false;
	}
	
}
