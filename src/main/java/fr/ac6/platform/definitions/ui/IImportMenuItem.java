package fr.ac6.platform.definitions.ui;

import org.eclipse.swt.events.SelectionListener;

public interface IImportMenuItem {

	public String getId();
	
	public String getLabel();

	public SelectionListener getListener();

	public void setId(String id);

	public void setLabel(String label);
	
	public void setListener(SelectionListener listener);
	
	/**
	 * Get class of the selection listener on the menu item.
	 * @return the class path
	 */
	public String getListenerClass();
	
	/**
	 * Set the class of the selection listener on the menu item. 
	 * @param classPath path of the item class
	 * @see #getListenerClass()
	 */
	public void setListenerClass(String classPath);
}
