/*
 * Forwards editor activations to a linked view: each activated editor part goes to its
 * editorActivated. When the view itself becomes visible it gets the page's active editor, so it
 * catches up on switches made while it was hidden. The other part events are ignored.
 */
package fr.ac6.platform.ui.views;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Part listener telling a view linked with the editors which editor is active:
 * when an editor is activated, and when the view itself becomes visible
 */
public class LinkWithEditorPartListener implements IPartListener2 {

	private final ILinkedWithEditorView view;

	public LinkWithEditorPartListener(ILinkedWithEditorView view) {
		this.view = view;
	}

	@Override
	public void partActivated(IWorkbenchPartReference ref) {
		// With false, getPart does not restore a part that has not been created yet, so such a
		// reference yields null and the instanceof test skips it.
		IWorkbenchPart part = ref.getPart(false);
		if (part instanceof IEditorPart) {
			view.editorActivated((IEditorPart) part);
		}
	}

	@Override
	public void partVisible(IWorkbenchPartReference ref) {
		// Only the linked view's own visibility matters, and a page without an active editor sends
		// nothing.
		if (ref.getPart(false) == view) {
			IEditorPart editor = view.getViewSite().getPage().getActiveEditor();
			if (editor != null) {
				view.editorActivated(editor);
			}
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference ref) {
	}

	@Override
	public void partClosed(IWorkbenchPartReference ref) {
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference ref) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference ref) {
	}

	@Override
	public void partHidden(IWorkbenchPartReference ref) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference ref) {
	}
}
