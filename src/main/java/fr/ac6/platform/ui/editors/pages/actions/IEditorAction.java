package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * The interface used for all the actions in the editor. Used to get/set the
 * platform and viewer, and to set the project type
 */
public interface IEditorAction extends IAction, Comparable<IEditorAction>
{
	/**
	 * Gets the platform.
	 *
	 * @return the platform
	 */
	PlatformProject getPlatform();

	/**
	 * Sets the platform.
	 *
	 * @param platform the new platform
	 */
	void setPlatform(PlatformProject platform);
	
	/**
	 * Sets the project type.
	 *
	 * @param projectType the new project type
	 */
	void setProjectType(String projectType);
	
	/**
	 * Gets the viewer.
	 *
	 * @return the viewer
	 */
	StructuredViewer getViewer();

	/**
	 * Sets the viewer.
	 *
	 * @param viewer the new viewer
	 */
	public void setViewer(StructuredViewer viewer);
}
