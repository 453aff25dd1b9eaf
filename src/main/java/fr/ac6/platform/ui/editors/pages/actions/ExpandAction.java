package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.PlatformProject;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * The action expanding every element of the tree viewer
 */
public class ExpandAction extends AbstractEditorAction {

	/**
	 * Construct a new expand action
	 * 
	 * @param label  the label of the action
	 * @param platform  the related platform
	 * @param viewer  the tree viewer to expand
	 */
	public ExpandAction(String label, PlatformProject platform, TreeViewer viewer) {
		super(label, platform, viewer);
	}

	@Override
	public void run() {
		((TreeViewer) this.getViewer()).expandAll();
	}
}
