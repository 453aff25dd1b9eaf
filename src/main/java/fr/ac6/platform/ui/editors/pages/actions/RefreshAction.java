package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * The Refresh action used to refresh the selected viewer
 *
 * 
 */
public class RefreshAction extends AbstractEditorAction
{
	
	/**
	 * Instantiates a new refresh action.
	 *
	 * @param label the label
	 * @param platform the platform
	 * @param viewer the viewer
	 */
	public RefreshAction(String label, PlatformProject platform, StructuredViewer viewer)
	{
		super(label, platform, viewer);
	}
	
	@Override
	public void run()
	{
		boolean isTreeViewer = false;
		Object[] elements = null;
		
		if(this.getViewer() instanceof TreeViewer)
		{
			isTreeViewer = true;
		}
		
		if(isTreeViewer)
			elements = ((TreeViewer)this.getViewer()).getExpandedElements();
		
		this.getViewer().refresh();
		
		if(isTreeViewer)
			((TreeViewer)this.getViewer()).setExpandedElements(elements);
	}
	
}
