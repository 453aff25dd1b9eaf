/*
 * Drives the dependencies page of the package properties dialog and checks the dependencies the
 * package has once saved. As with the other pages, each dialog driver is registered with whenOpen
 * before the press that opens the modal dialog, which returns only when it closes. The first test
 * adds dependencies on packages and aliases, edits two, deletes one and meets the refusal of a
 * duplicate. The second disables and enables again the built-in toolset dependency of a package
 * built with a toolset. Saved dependencies are compared as a sorted map from name to type,
 * condition and version.
 */
package fr.ac6.platform.ui.dialogs.packageproperty;

import static fr.ac6.platform.ui.UITestSupport.*;
import static fr.ac6.platform.ui.dialogs.packageproperty.PropertyDialogs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.TestPlatforms;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.packages.AbstractPlatformPackage;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.label.LabelPlatformPackage;
import fr.ac6.platform.ui.UITestSupport;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.DependenciesPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies.EditDependencyDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies.NewDependencyDialog;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The dependencies page: dependencies on packages and aliases added, edited and deleted, built-in ones
 * disabled.
 */
public class DependenciesPageUITest {

	@AfterEach
	public void tearDown() throws Exception {
		// Closes what a failed test left open and fails on errors thrown from UI code.
		UITestSupport.cleanUp();
	}

	/** Checks the packages of these names in the package tree of the dialog, as clicks on their boxes do. */
	private static void check(Shell dialog, String... names) {
		// Only the first tree's top-level items are scanned, each holding its IPlatformPackage as
		// data; a name that matches no item is skipped without error.
		Tree tree = find(dialog, Tree.class).get(0);
		for (TreeItem item : tree.getItems()) {
			if (Arrays.asList(names).contains(((IPlatformPackage) item.getData()).getName())) {
				// setChecked alone sends no event in SWT, so a Selection with the item and detail
				// CHECK follows, as a real click on the box sends.
				item.setChecked(true);
				Event e = new Event();
				e.item = item;
				e.detail = SWT.CHECK;
				tree.notifyListeners(SWT.Selection, e);
			}
		}
	}

	/** The saved dependencies: name to "type condition version" */
	private static TreeMap<String, String> savedDependencies(PlatformProject platform, IPlatformPackage pkg)
			throws Exception {
		// Sorted by name so it equals the expected map whatever order the package lists its
		// dependencies in; a second dependency of the same name would replace the first.
		TreeMap<String, String> deps = new TreeMap<>();
		for (IPackageDependency dep : saved(platform, pkg).getDependencies())
			deps.put(dep.getName(), dep.getType() + " " + dep.getVersionComparator() + " " + dep.getVersion());
		return deps;
	}

	@Test
	public void dependenciesOnPackagesAndAliasesAreAddedEditedAndDeleted() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("deps");
		IPlatformPackage app = TestPlatforms.addLabelPackage(platform, "app", "1.0", "r0", "/src/app");
		// app starts with a recommended runtime dependency on libc, edited below.
		app.getDependencies().add(new PackageDependency(IPackageDependency.RUNTIME_RECOMMENDS_DEPENDENCY, "libc"));
		TestPlatforms.saveNewPackage(platform, app);
		TestPlatforms.addLabelPackage(platform, "zlib", "1.2", "r0", "/src/zlib");
		IPlatformPackage ssl = TestPlatforms.addLabelPackage(platform, "ssl", "3.0", "r0", "/src/ssl");
		// The alias crypto is what the Aliases list offers below.
		ssl.setAlias("crypto");
		TestPlatforms.saveNewPackage(platform, ssl);
		open(platform, app, d -> {
			Control page = page(d, DependenciesPage.PAGE_TITLE);
			Table table = find(page, Table.class).get(0);
			// two packages at once, each at least at its version
			whenOpen(NewDependencyDialog.class, n -> {
				// Build-time and At least apply to both checked packages, each with its own
				// version: zlib becomes "buildtime atleast 1.2".
				check(n.getShell(), "zlib", "ssl");
				select(after(n.getShell(), "Dependency type:", Combo.class), "Build-time");
				select(after(n.getShell(), "Condition:", Combo.class), "At least");
				press(n.getShell(), "OK");
			});
			press(page, "Add");
			// an alias of the platform and another one
			whenOpen(NewDependencyDialog.class, n -> {
				tab(n.getShell(), "Aliases list");
				// crypto is picked and libother typed, giving two dependencies from one OK; crypto
				// ends as "runtime none null", with the default type and neither condition nor
				// version.
				select(find(n.getShell(), Table.class).get(0), "crypto");
				text(n.getShell(), "Enter other alias:").setText("libother");
				press(n.getShell(), "OK");
			});
			press(page, "Add");
			select(table, "ssl");
			whenOpen(EditDependencyDialog.class, e -> {
				select(after(e.getShell(), "Dependency type:", Combo.class), "Runtime");
				select(after(e.getShell(), "Condition:", Combo.class), "Equals");
				text(e.getShell(), "Version:").setText("3.0.1");
				press(e.getShell(), "OK");
			});
			press(page, "Edit");
			// Only libc's condition and version change; its runtimeRecommends type stays.
			select(table, "libc");
			whenOpen(EditDependencyDialog.class, e -> {
				select(after(e.getShell(), "Condition:", Combo.class), "At least");
				text(e.getShell(), "Version:").setText("2.31");
				press(e.getShell(), "OK");
			});
			press(page, "Edit");
			select(table, "libother");
			// libother is gone, so it is missing from the expected map.
			press(page, "Delete");
			// one package alone gets the version typed (its own by default); already there, it is refused
			whenOpen(NewDependencyDialog.class, n -> {
				check(n.getShell(), "zlib");
				// With one package checked, the Version field holds that package's version, 1.2
				// for zlib.
				assertEquals("1.2", text(n.getShell(), "Version:").getText());
				press(n.getShell(), "OK");
			});
			// Registered before the Add press too: its timer keeps polling while
			// NewDependencyDialog is open and answers the refusal that this dialog's OK opens.
			whenOpen(MessageDialog.class, m -> {
				assertEquals("Duplicated dependency", m.getShell().getText());
				press(m.getShell(), "OK");
			});
			press(page, "Add");
			press(d.getShell(), "OK");
		});
		TreeMap<String, String> expected = new TreeMap<>();
		expected.put("zlib", "buildtime atleast 1.2");
		expected.put("ssl", "runtime equals 3.0.1");
		expected.put("crypto", "runtime none null");
		// The map lists each name with type, comparator and version as the package saves them.
		expected.put("libc", "runtimeRecommends atleast 2.31");
		assertEquals(expected, savedDependencies(platform, app));
	}

	@Test
	public void builtInDependencyIsDisabledAndEnabledAgain() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("builtin");
		// a package type built with a toolset (the types of the product's other plug-ins are not here)
		IPlatformPackage tool = new AbstractPlatformPackage("tool", "1.0", "r0") {
		};
		// The label type with a local source folder; the toolset row below comes with this
		// package.
		tool.setTypeId(LabelPlatformPackage.TYPE_ID);
		tool.setSourceLocationType(IPlatformPackage.LOCATION_LOCAL_FOLDER);
		tool.setSourceLocation("/src/tool");
		TestPlatforms.saveNewPackage(platform, tool);
		open(platform, tool, d -> {
			Control page = page(d, DependenciesPage.PAGE_TITLE);
			select(find(page, Table.class).get(0), "toolset");
			// A built-in dependency cannot be edited, only disabled.
			assertFalse(button(page, "Edit").isEnabled());
			press(page, "Disable");
			press(d.getShell(), "OK");
		});
		// Disabling records the name among the disabled dependencies and adds nothing to the
		// dependencies.
		assertEquals(Set.of("toolset"), saved(platform, tool).getDisabledDependencies());
		assertTrue(saved(platform, tool).getDependencies().isEmpty());

		open(platform, tool, d -> {
			Control page = page(d, DependenciesPage.PAGE_TITLE);
			select(find(page, Table.class).get(0), "toolset");
			// Enabling removes the name again.
			press(page, "Enable");
			press(d.getShell(), "OK");
		});
		assertTrue(saved(platform, tool).getDisabledDependencies().isEmpty());
	}
}
