/*
 * Each test builds a platform named "actions" holding package "hello", opens the manifest editor
 * and takes the first Tree of its packages page, then runs actions through runMenu with a path of
 * menu labels after choosing a row. Every dialog an action opens gets its handler from whenOpen,
 * pressWhenOpen or chooseWhenOpen before the menu runs. inManifest re-parses the project to check
 * which packages were saved. The tests cover new package validation, copy, delete and refresh,
 * import from the workspace, tarball export and overwriting import, build actions and their task
 * statuses, section display with expand, and new kernel and rootfs packages.
 */
package fr.ac6.platform.ui.editors.pages.actions;

import static fr.ac6.platform.ui.UITestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.TestPlatforms;
import fr.ac6.platform.core.buildsteps.tasks.CleanLabelTask;
import fr.ac6.platform.core.buildsteps.tasks.ConfigureTask;
import fr.ac6.platform.core.buildsteps.tasks.FetchShellTask;
import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.parsers.PlatformDefinitionParser;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.UITestSupport;
import fr.ac6.platform.ui.dialogs.CopyPackageDialog;
import fr.ac6.platform.ui.dialogs.ImportEclipsePackageDialog;
import fr.ac6.platform.ui.dialogs.ImportPackageSummaryDialog;
import fr.ac6.platform.ui.dialogs.NewKernelDialog;
import fr.ac6.platform.ui.dialogs.NewPackageDialog;
import fr.ac6.platform.ui.dialogs.NewRootfsDialog;
import fr.ac6.platform.ui.dialogs.SelectProjectDialog;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;
import fr.ac6.platform.ui.editors.pages.KernelRootfsTablesEditorPage;
import fr.ac6.platform.ui.editors.pages.PackagesTreeEditorPage;
import fr.ac6.platform.ui.editors.pages.actions.tarball.OverwritePackageDialog;
import fr.ac6.utils.swt.widgets.FilteredTree;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.editor.IFormPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The editor's actions, run from the context menus the pages build (the licence stand-in keeps the
 * trees disabled, so the menu items are run as the menus would run them).
 */
public class EditorActionsUITest {

	/**
	 * Set anew by setUp for each test; page and tree belong to the packages page of this
	 * platform's editor.
	 */
	private PlatformProject platform;
	private PlatformManifestEditor editor;
	private Composite page;
	private Tree tree;

	@BeforeEach
	public void setUp() throws Exception {
		platform = TestPlatforms.createPlatform("actions");
		addPackage(platform, "hello");
		editor = openEditor(platform.getIProject());
		page = (Composite) ((IFormPage) editor.findPage(PackagesTreeEditorPage.PAGE_ID)).getPartControl();
		tree = find(page, Tree.class).get(0);
	}

	@AfterEach
	public void tearDown() throws Exception {
		UITestSupport.cleanUp();
	}

	/**
	 * Searches top-level rows only; get() throws if no row has this name. Returns the package
	 * bound to the row.
	 */
	private IPlatformPackage selectPackage(String name) {
		TreeItem item = Arrays.stream(tree.getItems()).filter(i -> i.getText(0).equals(name)).findFirst().get();
		tree.setSelection(item);
		return (IPlatformPackage) item.getData();
	}

	/**
	 * Package ids are matched by the prefix name plus "_", so "hello" does not match an id
	 * starting "hello2_".
	 */
	private boolean inManifest(String name) {
		return PlatformDefinitionParser.parse(platform.getIProject()).getListPackages().stream()
				.anyMatch(id -> id.startsWith(name + "_"));
	}

	/** Fills the new package dialog (language None, type of this name) and presses OK. */
	private static Consumer<NewPackageDialog> newPackage(String name, String type) {
		// With a null type the language and type combos are left as they are, as for the kernel
		// and rootfs dialogs; the location type is always set to "Local Folder".
		return dialog -> {
			Shell shell = dialog.getShell();
			text(shell, "Name:").setText(name);
			if (type != null) {
				select(after(shell, "Language:", Combo.class), "None");
				select(after(shell, "Type:", Combo.class), type);
			}
			select(after(shell, "Location type:", Combo.class), "Local Folder");
			press(shell, "OK");
		};
	}

	@Test
	public void newPackageRefusesEmptyAndRestrictedNames() throws Exception {
		// Slot 0 keeps the message after OK with an empty name, slot 1 the message for "my_pkg"
		// joined with OK's enabled state, slot 2 whether Browse is enabled for a remote archive.
		String[] seen = new String[3];
		whenOpen(NewPackageDialog.class, dialog -> {
			Shell shell = dialog.getShell();
			press(shell, "OK");
			seen[0] = dialog.getMessage();
			text(shell, "Name:").setText("my_pkg");
			seen[1] = dialog.getMessage() + button(shell, "OK").isEnabled();
			select(after(shell, "Location type:", Combo.class), "Remote Archive");
			seen[2] = String.valueOf(button(shell, "Browse").isEnabled());
			// The same dialog is then filled with a valid name and closed with OK.
			newPackage("world", "Label").accept(dialog);
		});
		// A row is selected before the menu runs; afterwards the new package is expected to be the
		// selection.
		tree.setSelection(tree.getItem(0));
		runMenu(tree, "Add Package", "New Package");

		assertTrue(seen[0].contains(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name), seen[0]);
		assertEquals(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name_retrict_char + " false", seen[1]);
		assertEquals("false", seen[2]);
		assertTrue(inManifest("world"));
		assertEquals("world", tree.getSelection()[0].getText(0));
	}

	@Test
	public void copyDeleteAndRefresh() throws Exception {
		// Registered before the copy runs; the copy is named hello2.
		whenOpen(CopyPackageDialog.class, dialog -> {
			text(dialog.getShell(), "Name:").setText("hello2");
			press(dialog.getShell(), "OK");
		});
		selectPackage("hello");
		runMenu(tree, "Copy Package");
		assertTrue(inManifest("hello2"));

		selectPackage("hello2");
		// Confirms the delete prompt, leaving hello as the single row.
		pressWhenOpen(MessageDialog.class, "OK");
		runMenu(tree, "Delete");
		assertFalse(inManifest("hello2"));
		assertEquals(1, tree.getItemCount());

		// The package is added behind the editor's back, so the tree shows it only after Refresh:
		// 1 row becomes 2.
		addPackage(editor.getPlatform(), "outside");
		runMenu(tree, "Refresh");
		assertEquals(2, tree.getItemCount());
	}

	@Test
	public void importFromWorkspace() throws Exception {
		// The project is created and opened so it can be listed in the project selection dialog.
		IProject lib = ResourcesPlugin.getWorkspace().getRoot().getProject("lib");
		lib.create(null);
		lib.open(null);
		whenOpen(SelectProjectDialog.class, dialog -> {
			Table projects = find(dialog.getShell(), Table.class).get(0);
			projects.setSelection(Arrays.stream(projects.getItems()).filter(i -> i.getText().equals("lib")).findFirst().get());
			// Registered inside the first handler, before its OK opens the import dialog; the
			// summary handler in turn is registered before the import dialog's OK.
			whenOpen(ImportEclipsePackageDialog.class, importDialog -> {
				pressWhenOpen(ImportPackageSummaryDialog.class, "OK");
				Shell shell = importDialog.getShell();
				select(after(shell, "Language:", Combo.class), "None");
				select(after(shell, "Type:", Combo.class), "Label");
				press(shell, "OK");
			});
			press(dialog.getShell(), "OK");
		});
		tree.setSelection(tree.getItem(0));
		runMenu(tree, "Add Package", "Import Package", "From workspace");
		assertTrue(inManifest("lib"));
	}

	@Test
	public void exportThenImportTarballOverwritesTheClashingPackage() throws Exception {
		File out = Files.createTempDirectory("export").toFile();
		IPlatformPackage hello = selectPackage("hello");
		String[] exported = new String[1];
		// The chosen destination is the fresh empty folder, so its single file afterwards is the
		// tarball.
		chooseWhenOpen(out);
		whenOpen(MessageDialog.class, dialog -> {
			exported[0] = dialog.getShell().getText();
			press(dialog.getShell(), "OK");
		});
		runMenu(tree, "Export Package", "To Tarball");
		// Waits up to 30 seconds for the completion message, which may come after runMenu returns.
		waitUntil("the export", 30_000, () -> exported[0] != null);
		assertEquals("Export done", exported[0]);
		File tarball = out.listFiles()[0];

		// A file placed in hello's metadata folder; its absence after import shows the folder was
		// overwritten.
		File marker = new File(PlatformManager.getMetadataFolder(editor.getPlatform(), hello), "marker");
		assertTrue(marker.createNewFile());
		boolean[] asked = new boolean[1];
		chooseWhenOpen(tarball);
		whenOpen(OverwritePackageDialog.class, dialog -> {
			asked[0] = true;
			press(dialog.getShell(), "Overwrite");
		});
		pressWhenOpen(ImportPackageSummaryDialog.class, "OK");
		tree.setSelection(tree.getItem(0));
		runMenu(tree, "Add Package", "Import Package", "From Tarball");
		assertTrue(asked[0]);
		assertFalse(marker.exists());
		assertTrue(inManifest("hello"));
	}

	@Test
	public void buildRebuildCleanAndTasks() throws Exception {
		// The steps build on each other: after Build, Fetch is "Already done" unless forced;
		// forcing Configure leaves Fetch "Already done", and only Rebuild runs Fetch again.
		assertEquals("Done", status(build("Build"), IBuildTask.class));
		assertEquals("Already done", status(build("Execute task", "Fetch"), FetchShellTask.class));
		assertEquals("Done", status(build("Force task", "Fetch"), FetchShellTask.class));
		IPlatformPackage hello = build("Force then rebuild", "Configure");
		assertEquals("Done", status(hello, ConfigureTask.class));
		assertEquals("Already done", status(hello, FetchShellTask.class));
		assertEquals("Done", status(build("Rebuild"), FetchShellTask.class));
		assertEquals("Done", status(build("Clean"), CleanLabelTask.class));
	}

	/** Runs the build menu item on the package hello (right-clicked first, as the user does) */
	private IPlatformPackage build(String... menuPath) {
		// hello is selected again before each menu run; the statuses are read from the package
		// returned here.
		IPlatformPackage hello = selectPackage("hello");
		assertEquals("finished", runBuild(() -> runMenu(tree, menuPath)));
		return hello;
	}

	/**
	 * Reads the status of the task of this class in the package's build graph.
	 */
	private static String status(IPlatformPackage pkg, Class<?> taskClass) throws Exception {
		return pkg.getBuildStepsGraph().getTaskFromClass(taskClass).getStatus();
	}

	@Test
	public void expandShowsThePackagesInTheirSections() {
		// In section mode the first top row is the section "all", which must be expanded and hold
		// hello.
		press(page, "Display in sections");
		TreeViewer viewer = find(page, FilteredTree.class).get(0).getViewer();
		new ExpandAction("Expand all", editor.getPlatform(), viewer).run();
		assertEquals("all", tree.getItem(0).getText(0));
		assertTrue(tree.getItem(0).getExpanded());
		assertEquals("hello", tree.getItem(0).getItem(0).getText(0));
	}

	@Test
	public void newKernelAndRootfs() throws Exception {
		// The kernel and rootfs page is activated and flushed so its tables exist; table 0 lists
		// kernels and table 1 rootfs.
		editor.setActivePage(KernelRootfsTablesEditorPage.PAGE_ID);
		flush();
		Composite tables = (Composite) ((IFormPage) editor.findPage(KernelRootfsTablesEditorPage.PAGE_ID))
				.getPartControl();
		Table kernels = find(tables, Table.class).get(0);
		Table rootfs = find(tables, Table.class).get(1);
		// A null type leaves the type choice to the kernel and rootfs dialogs.
		whenOpen(NewKernelDialog.class, dialog -> newPackage("linux", null).accept(dialog));
		runMenu(kernels, "Add Kernel", "New Kernel");
		whenOpen(NewRootfsDialog.class, dialog -> newPackage("image", null).accept(dialog));
		runMenu(rootfs, "Add Rootfs", "New Rootfs");

		assertEquals("linux", kernels.getItem(0).getText(0));
		assertEquals("image", rootfs.getItem(0).getText(0));
		// The row's data must be a package the manager counts as a kernel.
		assertTrue(PlatformManager.isKernelPackage((IPlatformPackage) kernels.getItem(0).getData()));
		assertTrue(inManifest("linux") && inManifest("image"));
	}
}
