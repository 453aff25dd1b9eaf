package fr.ac6.platform.ui.files.viewer;

import fr.ac6.platform.PlatformPlugin;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/*
 * Label provider for 'Files' view.
 */
public class FilesViewLabelProvider implements ITableLabelProvider {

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
	public Image getColumnImage(Object element, int columnIdx) {
		if (columnIdx == 0) {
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
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIdx) {
		if (columnIdx == 0) {
			if (element instanceof File)
				return ((File)element).getName();
			else if (element instanceof IFile)
				return ((IFile)element).getName();
			else if (element instanceof IFolder)
				return ((IFolder)element).getName();
		}
		else if (columnIdx == 1) {
			if (element instanceof File)
				return getFileSize((File)element);
			else if (element instanceof IFile) {
				File file = new File(((IFile) element).getLocationURI());
				return getFileSize(file);
			}
		}
		return null;
	}

	private String getFileSize(File file) {
		if (file != null) {
			long kilobytes = file.length() / 1024;
			return new StringBuilder(Long.toString(kilobytes)).append("Ko").toString();
		}
		return "";
	}

}
