package fr.ac6.platform.ui.files.viewer;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class FilesViewComparator extends ViewerComparator {
	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		String filename1 = getFilename(o1);
		String filename2 = getFilename(o2);
		return filename1.compareTo(filename2);
	}

	private String getFilename(Object element) {
		if (element instanceof File)
			return ((File)element).getName();
		else if (element instanceof IResource)
			return ((IResource)element).getName();
		return null;
	}
}
