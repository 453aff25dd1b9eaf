/*
 * Tests of the platform's workbench UI. Opening a platform manifest from the resource perspective
 * switches to the platform perspective and its views. The main preference page's links move the
 * dialog to the library and licence pages. The explorer tree tracks platform projects as they are
 * created, gain packages and are deleted. The tracker views report a package build's tasks and
 * open its log. Each test makes its own projects, and tearDown calls UITestSupport.cleanUp after
 * every test, whether it passed or failed.
 */
package fr.ac6.platform.ui.views;

import static fr.ac6.platform.ui.UITestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.TestPlatforms;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.UITestSupport;
import fr.ac6.platform.ui.dialogs.LogDialog;
import fr.ac6.platform.ui.preferences.MainPreferencesPage;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Ac6 Platform perspective, its views and the preference page.
 */
public class ViewsUITest {

	@AfterEach
	public void tearDown() throws Exception {
		UITestSupport.cleanUp();
	}

	/** The tree of the tracker view, expanded (its viewer is private to the view) */
	private static Tree show(String viewId) throws Exception {
		// getDeclaredField looks only at the view's own class, so treeViewer must be declared on
		// the concrete view class; otherwise NoSuchFieldException is thrown.
		IViewPart view = page().showView(viewId);
		Field field = view.getClass().getDeclaredField("treeViewer");
		field.setAccessible(true);
		TreeViewer viewer = (TreeViewer) field.get(view);
		// A JFace tree viewer creates child items only when a node is expanded, so without
		// expandAll the nested rows such as a package's tasks would not exist as TreeItems.
		viewer.expandAll();
		return viewer.getTree();
	}

	private static List<String> texts(TreeItem[] items) {
		// Only column 0 is read, so a row reads as "hello" whatever its status column holds.
		return Arrays.stream(items).map(i -> i.getText(0)).collect(Collectors.toList());
	}

	@Test
	public void editorOffersThePerspectiveWhichOpensWithItsViews() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("offered");
		PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective",
				PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		// The "Yes" answer is set up before the editor opens, so the switch from the resource
		// perspective is accepted as soon as it is offered.
		pressWhenOpen(MessageDialog.class, "Yes");
		IDE.openEditor(page(), platform.getIProject().getFile("ac6_platform_manifest.xml"));
		assertEquals(PERSPECTIVE_ID, page().getPerspective().getId());
		// Each id is also the assertion message, so a failure names the missing view.
		for (String id : new String[] { TaskTracker.VIEW_ID, PackagesStatusTracker.VIEW_ID,
				"org.eclipse.ui.navigator.ProjectExplorer", "org.eclipse.ui.console.ConsoleView" })
			assertNotNull(page().findViewReference(id), id);
	}

	@Test
	public void preferencePageLinksOpenTheLicenceAndLibraryPages() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell(), MainPreferencesPage.PAGE_ID, null,
				null);
		// Without this, open would block until the dialog closes and the test could not drive it;
		// the finally block closes it even when an assertion fails.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertTrue(dialog.getSelectedPage() instanceof MainPreferencesPage);
			Composite main = (Composite) ((IPreferencePage) dialog.getSelectedPage()).getControl();
			// This depends on the order of the links that find returns from the main page: the
			// second leads to the library page and the first to the licence page. main still
			// refers to the main page's control after the selection moves.
			find(main, Link.class).get(1).notifyListeners(SWT.Selection, new Event());
			assertEquals("Library", ((IPreferencePage) dialog.getSelectedPage()).getTitle());
			find(main, Link.class).get(0).notifyListeners(SWT.Selection, new Event());
			IPreferencePage licence = (IPreferencePage) dialog.getSelectedPage();
			assertEquals("Licence", licence.getTitle());
			assertTrue(find(licence.getControl(), Label.class).stream()
					.anyMatch(l -> l.getText().equals("fr.ac6.feature.platform: no valid licence")));
		} finally {
			dialog.close();
		}
	}

	@Test
	public void platformExplorerShowsThePlatformProjects() throws Exception {
		// The explorer is open before any project exists, so the tree has to update live.
		CommonNavigator explorer = (CommonNavigator) page().showView("fr.ac6.platform.ui.views.platformExplorer");
		Tree tree = explorer.getCommonViewer().getTree();
		PlatformProject platform = TestPlatforms.createPlatform("explored");
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("plain");
		plain.create(null);
		plain.open(null);
		// The plain project has no platform nature, so the tree must hold exactly one item, the
		// platform.
		waitUntil("the new platform", 10_000,
				() -> texts(tree.getItems()).equals(List.of(platform.getIProject().getName())));
		assertNotNull(tree.getItem(0).getImage());

		addPackage(platform, "hello");
		// The kernel package is made by the kernel type's own factory and then given its type id,
		// so the explorer shows a second kind of package next to "hello".
		IPlatformPackage kernel = PlatformCore.getDefault().getPlatformPackageType(PlatformManager.KERNEL_PROJECTTYPE)
				.getFactory().createNewPackage("linux", "6.1", "r2");
		kernel.setTypeId(PlatformManager.KERNEL_PROJECTTYPE);
		TestPlatforms.saveNewPackage(platform, kernel);
		waitUntil("the platform's packages", 10_000, () -> {
			// This is expanded on every poll, because the package rows only appear after a refresh
			// and an earlier expansion would not reveal them.
			explorer.getCommonViewer().expandAll();
			// Labels read "name (version-revision)": linux, 6.1 and r2 give "linux (6.1-r2)".
			return texts(tree.getItem(0).getItems()).equals(List.of("hello (1.0-r0)", "linux (6.1-r2)"));
		});
		TreeItem[] children = tree.getItem(0).getItems();
		assertNull(children[0].getImage());
		assertNotNull(children[1].getImage());

		platform.getIProject().delete(true, true, null);
		waitUntil("the deleted platform gone", 10_000, () -> tree.getItemCount() == 0);
	}

	@Test
	public void trackersFollowTheEditorAndShowTheBuildsTasks() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("tracked");
		addPackage(platform, "hello");
		openEditor(platform.getIProject());
		Tree status = show(PackagesStatusTracker.VIEW_ID);
		assertEquals(List.of("hello"), texts(status.getItems()));

		// This takes the first package the manager lists and relies on "hello" being the only one.
		IPlatformPackage hello = PlatformManager.getDefault().getListPackages().iterator().next();
		ITask build = hello.getBuildStepsGraph().getTaskFromClass(IBuildTask.class);
		assertEquals("finished", runBuild(() -> BuildStepsManager.getDefault().executeTask(build, hello, platform)));

		Tree tasks = show(TaskTracker.VIEW_ID);
		assertEquals("hello", tasks.getItem(0).getText(0));
		assertEquals("Done", tasks.getItem(0).getText(1));
		TreeItem fetch = Arrays.stream(tasks.getItem(0).getItems()).filter(i -> i.getText(0).equals("Fetch"))
				.findFirst().get();
		assertEquals("Done", fetch.getText(1));

		// A one-element array lets the dialog handler's lambda hand the log text back, since a
		// local variable captured by a lambda must be effectively final.
		String[] log = new String[1];
		whenOpen(LogDialog.class, dialog -> {
			log[0] = find(dialog.getShell(), StyledText.class).get(0).getText();
			dialog.close();
		});
		// Fetch is selected first so that the "Display log" menu action applies to it.
		tasks.setSelection(fetch);
		runMenu(tasks, "Display log");
		assertTrue(log[0].contains("hello"), log[0]);

		// The status tracker is shown again after the build, and its Fetch row must now carry a
		// state.
		Tree statusAfter = show(PackagesStatusTracker.VIEW_ID);
		assertFalse(Arrays.stream(statusAfter.getItem(0).getItems()).filter(i -> i.getText(0).equals("Fetch"))
				.findFirst().get().getText(1).isEmpty());
	}
}
