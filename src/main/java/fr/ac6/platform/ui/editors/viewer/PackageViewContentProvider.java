package fr.ac6.platform.ui.editors.viewer;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.packages.sections.SectionManager;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.ArrayList;

/*
 * Providing the packages of the platform to the packages tree of the editor:
 * a flat list, or the tree of their sections when displaySection is set.
 */
public class PackageViewContentProvider extends fr.ac6.platform.ui.packages.viewer.PackageViewContentProvider {

	/** Display the packages in their sections */
	public boolean displaySection = false;

	private PlatformProject platform;

	public PackageViewContentProvider(PlatformProject platform) {
		this.platform = platform;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (displaySection && platform != null) {
			ArrayList<IPlatformPackage> listPackages = PlatformManager.getListPackages(platform.getIProject());
			SectionManager.newManager(listPackages.toArray(new IPlatformPackage[listPackages.size()]));
			return SectionManager.getDefault().getRootSections().toArray();
		}
		return super.getElements(inputElement);
	}

}
