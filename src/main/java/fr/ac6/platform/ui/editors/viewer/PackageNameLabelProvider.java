package fr.ac6.platform.ui.editors.viewer;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.PlatformUIManager;
import fr.ac6.platform.ui.packages.viewer.PackageViewLabelProvider;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;

/*
 * Name column of the packages of a platform: the name with the icon telling
 * whether the package is built, imported in the workspace or not imported.
 */
public class PackageNameLabelProvider extends PackageViewLabelProvider {

	private PlatformProject platform;

	/**
	 * @param viewer  the viewer showing the packages
	 * @param platform  the platform of the packages
	 */
	public PackageNameLabelProvider(StructuredViewer viewer, PlatformProject platform) {
		this.platform = platform;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof IPlatformPackage)
			return PlatformUIManager.getPackageIcon((IPlatformPackage) element, platform);
		return super.getImage(element);
	}

}
