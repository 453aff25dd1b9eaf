package fr.ac6.platform.ui.files.viewer;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/*
 * Content provider for 'Files' view.
 */
public class FilesViewContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		try {
			if (inputElement instanceof File) {
				return ((File)inputElement).listFiles();
			}
			else if (inputElement instanceof IFolder) {
				return ((IFolder)inputElement).members();
			}
			else {
				if (!(inputElement instanceof File[]))
					return null;
				return (File[]) inputElement;
			}
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		try {
			if (parentElement instanceof File)
				return ((File)parentElement).listFiles();
			if (!(parentElement instanceof IFolder))
				return null;
			return ((IFolder) parentElement).members();
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof File)
			return ((File)element).getParentFile();
		else if (element instanceof IResource)
			return ((IResource)element).getParent();
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		try {
			if (element instanceof File) {
				return ((File)element).isDirectory();
			}
			if (!(element instanceof IFolder))
				return false;
			if (((IFolder) element).members().length > 0)
				return true;
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

}
