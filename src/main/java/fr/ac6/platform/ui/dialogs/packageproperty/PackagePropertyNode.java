package fr.ac6.platform.ui.dialogs.packageproperty;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Node of the package properties dialog: holds a property page and the sub nodes displayed under it.
 */
public class PackagePropertyNode implements IPackagePropertyNode
{
	/** The node id. */
	private String id;

	/** The page shown when the node is selected. */
	private IPackagePropertyPage page;

	/** The sub nodes, in their insertion order. */
	private List<IPackagePropertyNode> subNodes = new ArrayList<IPackagePropertyNode>();

	/**
	 * Creates a node without page (e.g. the root node).
	 *
	 * @param id the node id
	 */
	public PackagePropertyNode(String id)
	{
		this(id, null);
	}

	/**
	 * Creates a node showing the given page.
	 *
	 * @param id the node id
	 * @param page the page of the node
	 */
	public PackagePropertyNode(String id, IPackagePropertyPage page)
	{
		this.id = id;
		this.page = page;
	}

	/**
	 * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode#getLabelImage()
	 */
	@Override
	public Image getLabelImage()
	{
		if (page != null)
			return page.getImage();
		return null;
	}

	/**
	 * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode#getLabelText()
	 */
	@Override
	public String getLabelText()
	{
		if (page != null)
			return page.getTitle();
		return id;
	}

	/**
	 * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode#findSubNode(java.lang.String)
	 */
	@Override
	public IPackagePropertyNode findSubNode(String id)
	{
		for (IPackagePropertyNode node : subNodes)
		{
			if (node.getId().equals(id))
				return node;
		}
		return null;
	}

	/**
	 * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode#getSubNodes()
	 */
	@Override
	public IPackagePropertyNode[] getSubNodes()
	{
		return subNodes.toArray(new IPackagePropertyNode[subNodes.size()]);
	}

	/**
	 * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode#add(fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode)
	 */
	@Override
	public void add(IPackagePropertyNode node)
	{
		subNodes.add(node);
	}

	/**
	 * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode#remove(java.lang.String)
	 */
	@Override
	public IPackagePropertyNode remove(String id)
	{
		IPackagePropertyNode node = findSubNode(id);
		if (node != null)
			subNodes.remove(node);
		return node;
	}

	/**
	 * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode#remove(fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode)
	 */
	@Override
	public boolean remove(IPackagePropertyNode node)
	{
		return subNodes.remove(node);
	}

	/**
	 * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode#getId()
	 */
	@Override
	public String getId()
	{
		return id;
	}

	/**
	 * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode#getPage()
	 */
	@Override
	public IPackagePropertyPage getPage()
	{
		return page;
	}

	/**
	 * The page is given when the node is made: there is nothing left to create.
	 *
	 * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode#createPage()
	 */
	@Override
	public void createPage()
	{
	}

	/**
	 * Disposes the page if its control was created (pages that were never shown hold no resources).
	 *
	 * @see fr.ac6.platform.ui.dialogs.packageproperty.IPackagePropertyNode#disposeResources()
	 */
	@Override
	public void disposeResources()
	{
		if (page != null && page.getControl() != null)
			page.dispose();
	}
}
