package fr.ac6.platform.ui.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Defines the layout for the AC6 Platform perspective
 * 
 */
public class PlatformPerspectiveFactory implements IPerspectiveFactory {
	public static final String PERSPECTIVE_ID = "fr.ac6.platform.ui.perspective.platformPerspective";

	/**
	 * @see IPerspectiveFactory#createInitialLayout(IPageLayout)
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		defineActions(layout);
		defineLayout(layout);
	}

	/**
	 * Defines the actions provided to the user
	 * 
	 * @param layout
	 */
	public void defineActions(IPageLayout layout) {
		// Adds "New..." wizard shortcuts
		layout.addNewWizardShortcut("fr.ac6.platform.ui.wizards.newPlatformWizard");

		layout.addActionSet("org.eclipse.ui.NavigateActionSet");

		layout.addShowViewShortcut("fr.ac6.platform.ui.views.taskTracker");
		layout.addShowViewShortcut("fr.ac6.platform.ui.views.packagesStatusTracker");
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
		layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
	}

	/**
	 * Defines the content of the perspective
	 * 
	 * @param layout
	 */
	public void defineLayout(IPageLayout layout) {
		// Editors are placed for free.
		String editorArea = layout.getEditorArea();

		// Add the project explorer to the left view
		IFolderLayout leftLayout = layout.createFolder("left", IPageLayout.LEFT, (float) 0.25, editorArea);
		leftLayout.addView("org.eclipse.ui.navigator.ProjectExplorer");

		// Add the console and the problem view to the bottom
		IFolderLayout bottomLayout = layout.createFolder("bottom", IPageLayout.BOTTOM, (float) 0.75, editorArea);
		bottomLayout.addView("org.eclipse.ui.console.ConsoleView");
		bottomLayout.addView(IPageLayout.ID_PROBLEM_VIEW);

		// Add the trackers and the outline to the top right view
		IFolderLayout rightLayout = layout.createFolder("topRight", IPageLayout.RIGHT, (float) 0.75, editorArea);
		rightLayout.addView("fr.ac6.platform.ui.views.taskTracker");
		rightLayout.addView("fr.ac6.platform.ui.views.packagesStatusTracker");
		rightLayout.addView(IPageLayout.ID_OUTLINE);
	}
}
