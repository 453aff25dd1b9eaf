/*
 * Feeds a JFace tree viewer from a PackagePropertyManager. The viewer's input is the manager, the
 * sub-nodes of its root node form the top level, and each node's sub-nodes are its children.
 * inputChanged stores the manager so getParent can reach its root, and dispose clears it.
 */
package fr.ac6.platform.ui.dialogs.packageproperty;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PackagePropertyContentProvider implements ITreeContentProvider
{
	/**
	 * Set by inputChanged from the viewer input and read by getParent.
	 */
	private PackagePropertyManager manager;

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parentElement)
	{
		return ((IPackagePropertyNode) parentElement).getSubNodes ();
	}

	
	/**
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement)
	{
		// The root node is not shown itself; only its sub-nodes appear as top-level items.
		return getChildren(((PackagePropertyManager) inputElement).getRoot ());
	}

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element)
	{
		// Each element gets the root as its parent, whatever its depth in the tree.
		IPackagePropertyNode root = manager.getRoot();
		return root;
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(Object)
	 */
	@Override
	public boolean hasChildren(Object element)
	{
		// Asks the node for its sub-nodes, so a node whose array is empty is shown without an
		// expand arrow.
		if (getChildren(element).length > 0)
			return true;
		else
			return false;
	}

	/**
	 * Release the manager
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose()
	{
		manager = null;
	}

	/**
	 * Set the new viewer input
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		setManager((PackagePropertyManager) newInput);
	}

	protected void setManager(PackagePropertyManager manager)
	{
		this.manager = manager;
	}
}
