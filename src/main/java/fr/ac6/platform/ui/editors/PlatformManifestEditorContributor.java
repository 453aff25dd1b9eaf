/*
 * Action-bar contributor for the multi-page manifest editor that only remembers the active page
 * and adds no actions.
 */
package fr.ac6.platform.ui.editors;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public class PlatformManifestEditorContributor extends MultiPageEditorActionBarContributor {

	private IEditorPart activeEditorPart;

	public PlatformManifestEditorContributor() {
	}

	public void setActivePage(IEditorPart part) {
		// Repeated activation of the same part is ignored.
		if (activeEditorPart == part)
			return;

		activeEditorPart = part;

	}
}
