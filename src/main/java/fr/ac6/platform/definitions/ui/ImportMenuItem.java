package fr.ac6.platform.definitions.ui;

import org.eclipse.swt.events.SelectionListener;

public class ImportMenuItem implements IImportMenuItem {
	
	/**
	 * Id of the item
	 */
	private String id;
	
	/**
	 * Label of the menu item
	 */
	private String label;
	
	/**
	 * Class path of the listener class
	 */
	private String classPath;
	
	/**
	 * Listener of the menu item
	 */
	private SelectionListener listener;
	
	@Override
	public String getId() {
		return this.id;
	}
	
	@Override
	public String getLabel() {
		return this.label;
	}
	
	@Override
	public SelectionListener getListener() {
		return this.listener;
	}
	
	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public void setLabel(String label) {
		this.label = label;
	}
	
	@Override
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public String getListenerClass() {
		return this.classPath;
	}
	
	@Override
	public void setListenerClass(String classPath) {
		this.classPath = classPath;
	}
}
