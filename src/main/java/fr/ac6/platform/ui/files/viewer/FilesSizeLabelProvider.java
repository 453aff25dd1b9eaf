package fr.ac6.platform.ui.files.viewer;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/*
 * Labels for 'size' column.
 */
public class FilesSizeLabelProvider extends ColumnLabelProvider {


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
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof File) {
			if (((File) element).isFile())
				return getFileSize((File) element);
		}
		else if (element instanceof IFile)
			return getFileSize(new File(((IFile) element).getLocationURI()));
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
