/*
 * Each test drives the package properties dialog on a freshly created label package: it opens the
 * dialog, changes widgets on one or more pages, presses OK or Cancel, then reads the package back
 * with saved(...) and checks its settings, alias, source location or files on disk. setUp builds a
 * new platform "props" with a package "lib" before every test, and tearDown calls
 * UITestSupport.cleanUp after it. A nested dialog is answered by registering a handler with
 * whenOpen first and only then pressing the button that opens it. The contributed-pages test adds
 * extensions to the Eclipse registry for its run and removes them in a finally block.
 */
package fr.ac6.platform.ui.dialogs.packageproperty;

import static fr.ac6.platform.ui.UITestSupport.*;
import static fr.ac6.platform.ui.dialogs.packageproperty.PropertyDialogs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.TestPlatforms;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.label.ui.propertyPage.LabelPage;
import fr.ac6.platform.ui.UITestSupport;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.AliasPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.BuildStepsPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.ConfigurePage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.DependenciesPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.EnvironmentVarsPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.GeneralPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.PatchesPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.ResourcesPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.SettingsPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.SplitPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies.EditDependencyDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars.EditVarDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars.NewVarDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.split.EditSubpackageDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.split.NewSubpackageDialog;
import fr.ac6.platform.utils.ResourcesUtils;
import fr.ac6.platform.utils.SplitUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pages of the package properties dialog, each doing its job on a package of a new platform and the
 * result read back from the package's saved files.
 */
public class PackagePropertyDialogUITest {

	/**
	 * JUnit creates a fresh directory for each test; the resources and patches test writes the
	 * files it drops onto the pages here.
	 */
	@TempDir
	Path tmp;

	/**
	 * Rebuilt by setUp before every test, so no test sees changes made by another.
	 */
	private PlatformProject platform;
	private IPlatformPackage pkg;

	@BeforeEach
	public void setUp() throws Exception {
		platform = TestPlatforms.createPlatform("props");
		pkg = TestPlatforms.addLabelPackage(platform, "lib", "1.0", "r0", "/src/lib");
	}

	@AfterEach
	public void tearDown() throws Exception {
		UITestSupport.cleanUp();
	}

	/**
	 * Reads every key from the setting store of the package as saved, keeping the order of the
	 * keys, so a test can compare several settings with one list assertion.
	 */
	private List<String> savedValues(String... keys) throws Exception {
		SettingStore store = saved(platform, pkg).getSettingStore();
		return Arrays.stream(keys).map(store::getValue).toList();
	}

	@Test
	public void generalPageSavesInformationAndSource() throws Exception {
		open(platform, pkg, d -> {
			Control page = page(d, GeneralPage.PAGE_TITLE);
			text(page, "Section:").setText("libs/net");
			text(page, "Description:").setText("A network library");
			text(page, "Summary:").setText("net lib");
			// Clicks the Button placed after the native label once; the assertion further down
			// expects isNative() to be true afterwards.
			click(after(page, GeneralPage.LABEL_IS_NATIVE, Button.class));
			text(page, "Path:").setText("https://example.org/lib-1.0.tar.gz");
			text(page, "MD5:").setText("0123");
			text(page, "SHA256:").setText("abcd");
			press(d.getShell(), "OK");
		});
		IPlatformPackage saved = saved(platform, pkg);
		// Section, description and summary keys carry the package name as a suffix
		// ("SECTION_lib"), while the checksums go to the unsuffixed keys SRC_MD5 and SRC_SHA256.
		assertEquals(List.of("libs/net", "A network library", "net lib", "0123", "abcd"),
				savedValues("SECTION_lib", "DESCRIPTION_lib", "SUMMARY_lib", "SRC_MD5", "SRC_SHA256"));
		// An https archive URL in Path gives the package the remote archive location type, with
		// the URL kept unchanged as the source location.
		assertTrue(saved.isNative());
		assertEquals(List.of(IPlatformPackage.LOCATION_REMOTE_ARCHIVE, "https://example.org/lib-1.0.tar.gz"),
				List.of(saved.getSourceLocationType(), saved.getSourceLocation()));

		// a source control URL makes it a source control package: the commit entered with it is saved
		open(platform, pkg, d -> {
			Control page = page(d, GeneralPage.PAGE_TITLE);
			text(page, "Path:").setText("git://example.org/lib.git");
			text(page, "Commit:").setText("0f0f0f");
			press(d.getShell(), "OK");
		});
		assertEquals(List.of("0f0f0f"), savedValues("SRC_REV"));
		// Commit and Branch/Tag are filled without touching Path, relying on the git URL saved in
		// the previous round; the final check on SECTION_lib shows the first round's settings
		// survive both reopenings.
		open(platform, pkg, d -> {
			Control page = page(d, GeneralPage.PAGE_TITLE);
			text(page, "Commit:").setText("1a2b3c");
			text(page, "Branch/Tag:").setText("v1.0");
			press(d.getShell(), "OK");
		});
		assertEquals(IPlatformPackage.LOCATION_SOURCE_CONTROL, saved(platform, pkg).getSourceLocationType());
		assertEquals(List.of("1a2b3c", "v1.0", "libs/net"), savedValues("SRC_REV", "SRC_BRANCH", "SECTION_lib"));
	}

	/**
	 * Registers a handler for the next InputDialog that types the value into its first Text and
	 * presses OK; it must be called before the "Add" or "Edit" press that opens the dialog.
	 */
	private static void enterAlias(String value) {
		whenOpen(InputDialog.class, in -> {
			find(in.getShell(), Text.class).get(0).setText(value);
			press(in.getShell(), "OK");
		});
	}

	@Test
	public void aliasPageAddsEditsAndDeletesAliases() throws Exception {
		open(platform, pkg, d -> {
			Control page = page(d, AliasPage.PAGE_TITLE);
			Table table = find(page, Table.class).get(0);
			// Restore Defaults drops what was added to a package with no alias
			enterAlias("zlib");
			press(page, "Add");
			press(page, "Restore Defaults");
			// The table is empty again after Restore Defaults, so the aliases end up in the order
			// openssl, crypto, tls.
			for (String alias : new String[] { "openssl", "crypto", "tls" }) {
				enterAlias(alias);
				press(page, "Add");
			}
			// the validator refuses an alias already there (blanks aside) and an empty one
			whenOpen(InputDialog.class, in -> {
				List<Text> texts = find(in.getShell(), Text.class);
				texts.get(0).setText(" crypto ");
				// The second Text of the input dialog shows the validator's message; " crypto " is
				// refused because blanks are trimmed before the duplicate check.
				assertEquals("This alias already exists", texts.get(1).getText());
				assertFalse(button(in.getShell(), "OK").isEnabled());
				texts.get(0).setText(" ");
				assertEquals("Alias value cannot be empty", texts.get(1).getText());
				press(in.getShell(), "Cancel");
			});
			// This press opens the dialog handled just above, which is cancelled, so no alias is
			// added.
			press(page, "Add");
			select(table, "tls");
			enterAlias("ssl3");
			press(page, "Edit");
			select(table, "openssl");
			press(page, "Delete");
			press(d.getShell(), "OK");
		});
		// Trace: openssl;crypto;tls, then tls edited to ssl3 gives openssl;crypto;ssl3, then
		// deleting openssl leaves the two aliases joined by ';' in table order.
		assertEquals("crypto;ssl3", saved(platform, pkg).getAlias());
	}

	@Test
	public void settingsPageGivesThePackageItsOwnSettings() throws Exception {
		// The package gets its own CFLAGS setting and is saved before the dialog opens, so the
		// page starts from a saved package setting.
		pkg.getSettingStore().addSetting("CFLAGS", new Setting("CFLAGS", "-O2"));
		TestPlatforms.saveNewPackage(platform, pkg);
		open(platform, pkg, d -> {
			Control page = page(d, SettingsPage.PAGE_TITLE);
			// the page of the package type's language, disabled while the platform settings are used
			Label langPage = find(page, Label.class).stream().filter(l -> l.getText().equals("No configuration"))
					.findFirst().get();
			assertFalse(langPage.isEnabled());
			// Pressing the use-platform-configuration button switches it off, which enables the
			// language page; after OK the package no longer uses the platform settings and its
			// CFLAGS value is kept.
			press(page, SettingsPage.USE_PLATFORM_CONFIG);
			assertTrue(langPage.isEnabled());
			press(d.getShell(), "OK");
		});
		assertFalse(saved(platform, pkg).usePlatformSetting());
		assertEquals(List.of("-O2"), savedValues("CFLAGS"));
	}

	@Test
	public void configurePageSetsBuildLocationAndFlags() throws Exception {
		open(platform, pkg, d -> {
			Control page = page(d, ConfigurePage.PAGE_TITLE);
			select(after(page, ConfigurePage.BUILD_LOC_LABEL, Combo.class), ConfigurePage.BUILD_LOC_IN_SRC_CHOICE);
			text(page, ConfigurePage.CONFIGURE_FLAGS_TEXT_LABEL).setText("--enable-shared\n--with-ssl=/usr");
			press(d.getShell(), "OK");
		});
		// The newline between the two flags is saved as a single space, and the in-source build
		// choice is stored as "true".
		assertEquals(List.of("true", "--enable-shared --with-ssl=/usr"),
				savedValues("BUILD_IN_SOURCE_TREE", "configure_other_flags"));

		// back to the defaults: the settings go
		open(platform, pkg, d -> {
			Control page = page(d, ConfigurePage.PAGE_TITLE);
			select(after(page, ConfigurePage.BUILD_LOC_LABEL, Combo.class), ConfigurePage.BUILD_LOC_DEFAULT_CHOICE);
			text(page, ConfigurePage.CONFIGURE_FLAGS_TEXT_LABEL).setText("");
			press(d.getShell(), "OK");
		});
		// Going back to the default build location and empty flags removes both settings from the
		// store instead of saving empty values.
		SettingStore store = saved(platform, pkg).getSettingStore();
		assertNull(store.getSettingOrNull("BUILD_IN_SOURCE_TREE"));
		assertNull(store.getSettingOrNull("configure_other_flags"));
	}

	/**
	 * Fills a NewVarDialog through a handler and then presses "Add"; the first Section is expanded
	 * before the optional fields are set, and a null type or condition leaves those fields as they
	 * were.
	 */
	private static void addVar(Control page, String name, String value, String type, String condition, boolean export) {
		whenOpen(NewVarDialog.class, v -> {
			Shell shell = v.getShell();
			text(shell, "Name:").setText(name);
			text(shell, "Value:").setText(value);
			find(shell, Section.class).get(0).setExpanded(true);
			if (type != null)
				select(after(shell, "Type:", Combo.class), type);
			if (condition != null)
				text(shell, "If package:").setText(condition);
			if (export)
				press(shell, "Export to platform");
			press(shell, "OK");
		});
		press(page, "Add");
	}

	@Test
	public void environmentVariablesPageAddsEditsAndDeletesVariables() throws Exception {
		open(platform, pkg, d -> {
			Control page = page(d, EnvironmentVarsPage.PAGE_TITLE);
			Table table = find(page, Table.class).get(0);
			addVar(page, "CFLAGS", "-O2", "append", "zlib", false);
			addVar(page, "TOOLS_DIR", "/opt/tools", null, null, true);
			addVar(page, "SCRATCH", "x", null, null, false);
			addVar(page, "PREFIX", "/usr", null, null, false);
			select(table, "CFLAGS");
			// Only the value is edited here; the checks below show that the type, owner and
			// condition set when CFLAGS was added stay unchanged.
			whenOpen(EditVarDialog.class, e -> {
				text(e.getShell(), "Value:").setText("-O2 -g");
				press(e.getShell(), "OK");
			});
			press(page, "Edit");
			select(table, "SCRATCH");
			// Deleting asks for confirmation in a MessageDialog, which is answered with OK so
			// SCRATCH is really removed.
			whenOpen(MessageDialog.class, m -> press(m.getShell(), "OK"));
			press(page, "Delete");
			press(d.getShell(), "OK");
		});
		SettingStore store = saved(platform, pkg).getSettingStore();
		ISetting cflags = store.getSettingOrNull("CFLAGS");
		assertEquals(List.of("-O2 -g", "append", ISetting.OWNER_USER, "zlib"),
				List.of(cflags.getValue(), cflags.getType(), cflags.getOwner(), cflags.getCondition().getValue()));
		// Pressing "Export to platform" makes the type "export", while PREFIX, added with no type
		// chosen, gets "replace".
		assertEquals("export", store.getSettingOrNull("TOOLS_DIR").getType());
		assertEquals("replace", store.getSettingOrNull("PREFIX").getType());
		assertNull(store.getSettingOrNull("SCRATCH"));
	}

	private static void addSubpackage(Control page, String name, String pattern) {
		whenOpen(NewSubpackageDialog.class, s -> {
			text(s.getShell(), "Name:").setText(name);
			text(s.getShell(), "Pattern:").setText(pattern);
			press(s.getShell(), "OK");
		});
		press(page, "Add");
	}

	/**
	 * Text of the first column of each row, in display order.
	 */
	private static List<String> rows(Table table) {
		return Arrays.stream(table.getItems()).map(i -> i.getText(0)).toList();
	}

	@Test
	public void splitPageAddsEditsMovesAndDeletesSubpackages() throws Exception {
		open(platform, pkg, d -> {
			Control page = page(d, SplitPage.PAGE_TITLE);
			Table table = find(page, Table.class).get(0);
			// the package's default subpackages, the package itself last: a new one goes before it
			assertEquals(List.of("lib-doc", "lib-locale", "lib-i18n", "lib-shlibs", "lib-staticdev", "lib-dev", "lib-dbg",
					"lib-test", "lib-config", "lib"), rows(table));
			// The new subpackage lands before "lib" and stays selected, so "Up" moves it above
			// lib-config, giving ... lib-test, lib-extra, lib-config, lib.
			addSubpackage(page, "lib-extra", "${datadir}/extra");
			press(page, "Up");
			select(table, "lib-doc");
			// lib-doc moves one row down, past lib-locale; the second "Down", with nothing
			// selected, leaves the order as it is, as the expected list shows.
			press(page, "Down");
			table.deselectAll();
			press(page, "Down");
			select(table, "lib-doc");
			whenOpen(EditSubpackageDialog.class, s -> {
				text(s.getShell(), "Pattern:").setText("${docdir}");
				press(s.getShell(), "OK");
			});
			press(page, "Edit");
			select(table, "lib-dbg");
			press(page, "Delete");
			press(d.getShell(), "OK");
		});
		// The subpackages are saved as one space-separated value in table order, lib-dbg gone, and
		// each pattern under the variable name SplitUtils gives for its subpackage.
		assertEquals(List.of("lib-locale lib-doc lib-i18n lib-shlibs lib-staticdev lib-dev lib-test lib-extra lib-config lib",
				"${datadir}/extra", "${docdir}"), savedValues("splitted_packages", SplitUtils.getPatternVarname("lib-extra"),
						SplitUtils.getPatternVarname("lib-doc")));
	}

	/**
	 * Sorted so the comparison does not depend on the order the file system lists entries; a path
	 * that is not a directory makes list() return null and the sort throw.
	 */
	private static List<String> names(File dir) {
		String[] names = dir.list();
		Arrays.sort(names);
		return List.of(names);
	}

	@Test
	public void resourcesAndPatchesPagesAddAndDeleteFiles() throws Exception {
		File notes = Files.writeString(tmp.resolve("notes.txt"), "notes").toFile();
		Path conf = Files.createDirectories(tmp.resolve("conf"));
		Files.writeString(conf.resolve("app.conf"), "x=1");
		File first = Files.writeString(tmp.resolve("0001-a.patch"), "a").toFile();
		File second = Files.writeString(tmp.resolve("0002-b.patch"), "b").toFile();
		open(platform, pkg, d -> {
			try {
				// Checked exceptions from the helpers inside the dialog callback are rethrown as
				// AssertionError so they fail the test.
				Control page = page(d, ResourcesPage.PAGE_TITLE);
				Tree tree = find(page, Tree.class).get(0);
				// A file and a directory are dropped together; only the directory remains after
				// notes.txt is deleted.
				drop(tree, notes, conf.toFile());
				select(tree, "notes.txt");
				press(page, "Delete");
				page = page(d, PatchesPage.PAGE_TITLE);
				tree = find(page, Tree.class).get(0);
				drop(tree, first, second);
				assertEquals(2, tree.getItemCount());
				select(tree, "0001-a.patch");
				press(page, "Delete");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			press(d.getShell(), "OK");
		});
		File resources = ResourcesUtils.getPackageResourcesFolder(platform, pkg);
		// The resources folder sits directly inside the package's metadata folder, and the dropped
		// directory is copied with its content.
		assertEquals(PlatformManager.getMetadataFolder(platform, pkg), resources.getParentFile());
		assertEquals(List.of("conf"), names(resources));
		assertEquals("x=1", Files.readString(resources.toPath().resolve("conf/app.conf")));
		assertEquals(List.of("0002-b.patch"), names(ResourcesUtils.getPackagePatchesFolder(platform, pkg)));
	}

	/**
	 * Builds two extensions: a property page implemented by LabelPage, and an association tying
	 * that page to a package type, with an "after" attribute only when one is given. Example:
	 * contribution("first", LabelPage.PAGE_ID, type) asks for page "first" right after the label
	 * page.
	 */
	private static String contribution(String id, String after, String type) {
		return "<extension point='fr.ac6.platform.ui.editor.dialog.PropertyPage' id='" + id + "'>"
				+ "<page id='" + id + "' name='" + id + "' pageClass='" + LabelPage.class.getName() + "'/></extension>"
				+ "<extension point='fr.ac6.platform.ui.editor.PropertyPageAssociation' id='" + id + "Assoc'>"
				+ "<association pageId='" + id + "' packageTypeId='" + type + "'" + (after == null ? "" : " after='" + after + "'")
				+ "/></extension>";
	}

	@Test
	public void contributedPagesComeForTheirTypeInTheirOrder() throws Exception {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// The temporary user token is fetched reflectively from the registry implementation;
		// addContribution and removeExtension below both need it.
		Object token = registry.getClass().getMethod("getTemporaryUserToken").invoke(registry);
		// "second" is declared before "first" so the expected order can only come from the "after"
		// attributes; "other" targets a different package type and must not appear.
		String xml = "<plugin>" + contribution("second", "first", pkg.getTypeId())
				+ contribution("first", LabelPage.PAGE_ID, pkg.getTypeId()) + contribution("other", null, "fr.ac6.platform.rootfs")
				+ "</plugin>";
		registry.addContribution(new ByteArrayInputStream(xml.getBytes()),
				ContributorFactoryOSGi.createContributor(PlatformPlugin.getDefault().getBundle()), false, "test", null, token);
		List<String> ids = new ArrayList<>();
		try {
			open(platform, pkg, d -> {
				for (TreeItem item : find(d.getShell(), Tree.class).get(0).getItems())
					ids.add(((IPackagePropertyNode) item.getData()).getId());
				Control page = page(d, LabelPage.PAGE_TITLE);
				assertTrue(find(page, Label.class).stream().anyMatch(l -> l.getText().equals(LabelPage.PAGE_DESCRIPTION)));
				press(d.getShell(), "Cancel");
			});
		} finally {
			// The registered extension ids carry the contributing bundle's namespace as a prefix;
			// removing them in finally restores the registry even when the dialog checks fail.
			for (String id : new String[] { "second", "first", "other" }) {
				registry.removeExtension(registry.getExtension("fr.ac6.platform." + id), token);
				registry.removeExtension(registry.getExtension("fr.ac6.platform." + id + "Assoc"), token);
			}
		}
		// The label page comes after Configure, "first" right after it, "second" after "first",
		// and "other" is absent.
		assertEquals(List.of(GeneralPage.PAGE_ID, AliasPage.PAGE_ID, SettingsPage.PAGE_ID, DependenciesPage.PAGE_ID,
				ConfigurePage.PAGE_ID, LabelPage.PAGE_ID, "first", "second", BuildStepsPage.PAGE_ID, ResourcesPage.PAGE_ID,
				PatchesPage.PAGE_ID, SplitPage.PAGE_ID, EnvironmentVarsPage.PAGE_ID), ids);
	}

	/**
	 * Maps each regular file's path to its text; the TreeMap keeps the keys sorted, so two
	 * snapshots compare equal whatever order the walk returns.
	 */
	private static Map<String, String> contents(File dir) throws Exception {
		Map<String, String> contents = new TreeMap<>();
		try (var files = Files.walk(dir.toPath())) {
			for (Path file : files.filter(Files::isRegularFile).toList())
				contents.put(file.toString(), Files.readString(file));
		}
		return contents;
	}

	@Test
	public void cancelLeavesThePackageAsItWas() throws Exception {
		// An alias and a runtime dependency are saved first, so the dialog has an alias to delete
		// and a dependency to edit.
		pkg.setAlias("z");
		pkg.getDependencies().add(new PackageDependency("runtime", "libc"));
		TestPlatforms.saveNewPackage(platform, pkg);
		File dir = PlatformManager.getMetadataFolder(platform, pkg);
		Map<String, String> before = contents(dir);
		// Snapshots of the metadata files and of values held by the in-memory package, compared
		// after the dialog is cancelled.
		int tasks = pkg.getBuildStepsGraph().getListTasks().size();
		String description = pkg.getSettingStore().getValue("DESCRIPTION_lib");
		open(platform, pkg, d -> {
			text(page(d, GeneralPage.PAGE_TITLE), "Description:").setText("changed");
			Control page = page(d, AliasPage.PAGE_TITLE);
			select(find(page, Table.class).get(0), "z");
			press(page, "Delete");
			page = page(d, DependenciesPage.PAGE_TITLE);
			select(find(page, Table.class).get(0), "libc");
			whenOpen(EditDependencyDialog.class, e -> {
				select(after(e.getShell(), "Condition:", Combo.class), "At least");
				text(e.getShell(), "Version:").setText("2.0");
				press(e.getShell(), "OK");
			});
			press(page, "Edit");
			page = page(d, BuildStepsPage.PAGE_TITLE);
			Tree steps = find(page, Tree.class).get(0);
			// Selects the first build step so "Delete" has something to remove.
			select(steps, steps.getItem(0));
			press(page, "Delete");
			press(d.getShell(), "Cancel");
		});
		// Besides the files on disk, the package object itself must be unchanged: the alias is
		// still there, the dependency keeps the "none" comparator, and the task count and
		// description are the same as before.
		assertEquals(before, contents(dir));
		assertEquals("z", pkg.getAlias());
		assertEquals("none", pkg.getDependencies().iterator().next().getVersionComparator());
		assertEquals(tasks, pkg.getBuildStepsGraph().getListTasks().size());
		assertEquals(description, pkg.getSettingStore().getValue("DESCRIPTION_lib"));
	}
}
