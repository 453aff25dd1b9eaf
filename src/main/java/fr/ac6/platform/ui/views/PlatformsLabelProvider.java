/*
 * Supplies the icon and label text for each node of a platforms view: Eclipse projects, platform
 * projects and platform packages. Both lookups test the element's type in the same order, and the
 * two icons are static, so all instances share them.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.IPlatformProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class PlatformsLabelProvider implements ILabelProvider {

	/**
	 * Created once when the class loads; projects and platform projects both use this icon.
	 */
	private static final Image platformIcon = PlatformPlugin.getImageDescriptor("icons/platform_icon.png").createImage();
	/**
	 * Shown only for packages that PlatformManager reports as kernel packages.
	 */
	private static final Image tuxIcon = PlatformPlugin.getImageDescriptor("icons/tux_16.png").createImage();


	@Override
	public void addListener(final ILabelProviderListener listener) {

	}


	@Override
	public void dispose() {

	}


	@Override
	public boolean isLabelProperty(final Object element, final String property) {
		// With false, no property change makes the viewer refresh a label.
		return false;
	}


	@Override
	public void removeListener(final ILabelProviderListener listener) {

	}


	@Override
	public Image getImage(final Object element) {

		if(element instanceof IProject) {
			return platformIcon;
		} else if(element instanceof IPlatformProject) {
			return platformIcon;
		} else if(element instanceof IPlatformPackage) {
			if(PlatformManager.isKernelPackage((IPlatformPackage)element)) {
				return tuxIcon;
			}
		}
		// Non-kernel packages and unrecognised elements fall through here and get no image.
		return null;
	}


	@Override
	public String getText(final Object element) {

		if(element instanceof IProject) {
			final IProject project = (IProject) element;
			return project.getName();
		} else if(element instanceof IPlatformProject) {
			final IPlatformProject platform = (IPlatformProject) element;
			return platform.getName() + " (" + platform.getVersion() + ")";
		} else if(element instanceof IPlatformPackage) {
			final IPlatformPackage pkg = (IPlatformPackage) element;
			// For example, name "busybox", version "1.2" and revision "3" give "busybox (1.2-3)".
			return pkg.getName() + " (" + pkg.getVersion() + "-" + pkg.getRevision()+")";
		}

		return null;
	}

}
