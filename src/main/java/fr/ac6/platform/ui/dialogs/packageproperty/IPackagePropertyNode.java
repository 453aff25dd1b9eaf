package fr.ac6.platform.ui.dialogs.packageproperty;

import org.eclipse.swt.graphics.Image;

/**
 * Dialog node to display on the left director.
 */
public interface IPackagePropertyNode
{
	/**
	 * Gets the label image.
	 *
	 * @return the label image
	 */
	public Image getLabelImage();

	/**
	 * Gets the label text.
	 *
	 * @return the label text
	 */
	public String getLabelText();

	/**
	 * Find sub node.
	 *
	 * @param id of the node
	 * 
	 * @return The Property Node if the text match the page id
	 */
	public IPackagePropertyNode findSubNode(String id);

	/**
	 * Get a list of sub nodes.
	 *
	 * @return the list of sub node
	 */
	public IPackagePropertyNode[] getSubNodes();
	
	/**
	 * @param node the sub node to add
	 */
	public void add(IPackagePropertyNode node);
	
	/**
	 * @param id the id of the sub node to remove
	 * @return the removed node
	 */
	public IPackagePropertyNode remove(String id);

	/**
	 * @param node the sub node to remove
	 * @return true if the node was removed
	 */
	public boolean remove(IPackagePropertyNode node);
	
	/**
	 * @return the node id
	 */
	public String getId();
	
	public IPackagePropertyPage getPage();
	
	public void createPage();

	public void disposeResources();
}
