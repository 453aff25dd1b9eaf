package fr.ac6.platform.ui.files.viewer;

import fr.ac6.platform.PlatformPlugin;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/*
 * Labels for 'name' column.
 */
public class FilesNameLabelProvider extends ColumnLabelProvider {

	private static final Image fileIcon = PlatformPlugin.getImageDescriptor("icons/files/file.gif").createImage();
	private static final Image folderIcon =  PlatformPlugin.getImageDescriptor("icons/files/folder.gif").createImage();


	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}


	@Override
	public Image getImage(Object element) {
		if (element instanceof File) {
			if (((File)element).isFile())
				return fileIcon;
			else
				return folderIcon;
		}
		else if (element instanceof IFolder) {
			return folderIcon;
		}
		else if (element instanceof IFile) {
			return fileIcon;
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof File)
			return ((File)element).getName();
		else if (element instanceof IFile)
			return ((IFile)element).getName();
		else if (element instanceof IFolder)
			return ((IFolder)element).getName();
		return null;
	}

}
