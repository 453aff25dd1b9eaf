package fr.ac6.platform.ui.views;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewSite;

/**
 * Views implementing this interface are views that could be linked with the active editor
 * 
 */
public interface ILinkedWithEditorView {
	/**
	 * Hook called when an editor is activated by the workbench
	 * 
	 * @param newEditor
	 */
	public void editorActivated(IEditorPart newEditor);

	/**
	 * @return The view's site
	 */
	public IViewSite getViewSite();
}
