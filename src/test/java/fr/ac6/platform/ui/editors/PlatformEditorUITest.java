/*
 * Each test builds a platform named "editor" holding one package "hello", opens the manifest
 * editor on its project, drives one page's widgets, then re-reads the project to check what the
 * editor wrote. show switches the active page before handing back that page's control, and saved
 * parses the project again so assertions see the manifest on disk and not the edited model. The
 * first test checks the licence link and the disabled widgets; the others cover the configurations
 * page, the properties page with a build task run from it, and adding, editing and deleting
 * variables. cleanUp runs after every test.
 */
package fr.ac6.platform.ui.editors;

import static fr.ac6.platform.ui.UITestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.TestPlatforms;
import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.parsers.PlatformDefinitionParser;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.UITestSupport;
import fr.ac6.platform.ui.dialogs.EditVarDialog;
import fr.ac6.platform.ui.dialogs.NewVarDialog;
import fr.ac6.platform.ui.dialogs.TargetSelectionDialog;
import fr.ac6.platform.ui.editors.pages.ConfigurationsEditorPage;
import fr.ac6.platform.ui.editors.pages.KernelRootfsTablesEditorPage;
import fr.ac6.platform.ui.editors.pages.PackagesTreeEditorPage;
import fr.ac6.platform.ui.editors.pages.PlatformPropertiesEditorPage;
import fr.ac6.platform.ui.editors.pages.PlatformVariablesEditorPage;

import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.editor.IFormPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The platform manifest editor opened on ac6_platform_manifest.xml: its pages behind the
 * licence gate, and each page's edits saved into the manifest.
 */
public class PlatformEditorUITest {

	@TempDir
	Path tmp;

	/**
	 * Recreated for each test by setUp; the editor is opened on this platform's project.
	 */
	private PlatformProject platform;
	private PlatformManifestEditor editor;

	@BeforeEach
	public void setUp() throws Exception {
		// The package is added before the editor opens, so the packages tree shows it from the
		// start.
		platform = TestPlatforms.createPlatform("editor");
		addPackage(platform, "hello");
		editor = openEditor(platform.getIProject());
	}

	@AfterEach
	public void tearDown() throws Exception {
		UITestSupport.cleanUp();
	}

	/**
	 * The page control is read only after the page is activated and pending events are flushed, so
	 * a page shown for the first time has its controls built.
	 */
	private Composite show(String pageId) {
		editor.setActivePage(pageId);
		flush();
		return (Composite) ((IFormPage) editor.findPage(pageId)).getPartControl();
	}

	/**
	 * Parses the project afresh, so each call reflects the manifest as saved at that moment.
	 */
	private PlatformProject saved() {
		return PlatformDefinitionParser.parse(platform.getIProject());
	}

	@Test
	public void opensWithItsFivePagesBehindTheLicenceMessage() {
		// Both pages must show at least one Link, the licence message, while the properties page
		// keeps its Name field disabled.
		for (String id : new String[] { ConfigurationsEditorPage.PAGE_ID, PlatformVariablesEditorPage.PAGE_ID })
			assertFalse(find(show(id), Link.class).isEmpty(), id);
		assertFalse(text(show(PlatformPropertiesEditorPage.PAGE_ID), "Name:").isEnabled());

		// On the kernels and rootfs page the licence link is visible and every table is disabled.
		Composite tables = show(KernelRootfsTablesEditorPage.PAGE_ID);
		assertTrue(find(tables, Link.class).get(0).isVisible());
		for (Table table : find(tables, Table.class))
			assertFalse(table.isEnabled());
		Composite packages = show(PackagesTreeEditorPage.PAGE_ID);
		Link licence = find(packages, Link.class).get(0);
		assertTrue(licence.isVisible());
		assertEquals(PlatformUIMessages.PlatformLicense_error_message, licence.getText());
		// One-element array so the dialog handler can hand back the title of the preference page
		// it saw.
		String[] opened = new String[1];
		// Registered before the link is clicked; the handler closes the dialog so the selection
		// event returns.
		whenOpen(PreferenceDialog.class, dialog -> {
			opened[0] = ((IPreferencePage) dialog.getSelectedPage()).getTitle();
			dialog.close();
		});
		// A Selection event is what a click on the link sends; the test expects it to open
		// preferences on the "Licence" page.
		licence.notifyListeners(SWT.Selection, new Event());
		assertEquals("Licence", opened[0]);
		Tree tree = find(packages, Tree.class).get(0);
		// The tree is disabled but still lists the package: column 0 is its name and column 3 its
		// type, "Label".
		assertFalse(tree.isEnabled());
		assertEquals("hello", tree.getItem(0).getText(0));
		assertEquals("Label", tree.getItem(0).getText(3));
	}

	@Test
	public void configurationsPageSavesTheArchitectureSettings() throws Exception {
		// Adds compiler gcc, version 9, revision r0; it shows in the combo as "gcc (9-r0)" and is
		// saved as "gcc_9-r0".
		TestPlatforms.saveNewPackage(platform, PlatformCore.getDefault()
				.getPlatformPackageType(PlatformManager.COMPILER_PROJECTTYPE).getFactory().createNewPackage("gcc", "9", "r0"));
		Composite page = show(ConfigurationsEditorPage.PAGE_ID);
		Combo arch = find(page, Combo.class).get(0);
		// The first combo picks the architecture; the page is left and shown again before its
		// target fields are used.
		select(arch, "Target");
		show(PlatformPropertiesEditorPage.PAGE_ID);
		show(ConfigurationsEditorPage.PAGE_ID);
		select(after(page, "Kernel/Modules GCC compiler:", Combo.class), "gcc (9-r0)");
		// Only the machine is chosen in this dialog; the arch_triplet "cortex-a7" and karch_name
		// "arm" checked below are not typed anywhere.
		whenOpen(TargetSelectionDialog.class, target -> {
			select(find(target.getShell(), Combo.class).get(0), "stm32mp157c-dk2");
			press(target.getShell(), "OK");
		});
		press(page, "Select");
		text(page, "Compiler C additional options ($gcc_options):").setText("-O2");
		// Switching to Native sends arch_name to the native settings store, while the target
		// values set earlier stay saved.
		select(arch, "Native");
		text(page, "Architecture ($arch_name):").setText("x86_64");

		SettingStore target = saved().getConfiguration("fr.ac6.platform.arch.target.settings").getSettingStore();
		assertEquals("stm32mp157c-dk2", target.getValue("machine"));
		assertEquals("cortex-a7", target.getValue("arch_triplet"));
		assertEquals("arm", target.getValue("karch_name"));
		assertEquals("-O2", target.getValue("gcc_options"));
		assertEquals("gcc_9-r0", target.getValue("kernel_compiler_package"));
		assertEquals("x86_64",
				saved().getConfiguration("fr.ac6.platform.arch.native.settings").getSettingStore().getValue("arch_name"));
		// Checks the raw manifest text, not the parsed project, for the language id.
		assertTrue(TestPlatforms.read(TestPlatforms.manifest(platform)).contains("\"fr.ac6.platform.nolang\""));
	}

	@Test
	public void propertiesPageSavesItsFieldsAndExecutesThePlatformTask() throws Exception {
		Composite page = show(PlatformPropertiesEditorPage.PAGE_ID);
		text(page, "Name:").setText("renamed");
		text(page, "Version:").setText("3.0");
		text(page, "Description:").setText("A new description");
		String downloads = tmp.resolve("downloads").toString();
		text(page, "Download directory:").setText(downloads);
		press(page, "Keep going");
		// setSelection on a button sends no event, unlike press.
		button(page, "Use optimal jobs").setSelection(false);
		press(page, "Use specific jobs");
		Spinner jobs = find(page, Spinner.class).get(0);
		// setSelection on a spinner sends no Modify event, so the next line sends one, as typing
		// would.
		jobs.setSelection(1);
		jobs.notifyListeners(SWT.Modify, new Event());

		PlatformProject saved = saved();
		assertEquals("renamed", saved.getName());
		assertEquals("3.0", saved.getVersion());
		assertEquals("A new description", saved.getDescription());
		assertEquals(downloads, saved.getDownloadLocation());
		SettingStore build = saved.getConfiguration("fr.ac6.platform.build.settings").getSettingStore();
		assertEquals("true", build.getValue("keep_going"));
		assertEquals("1", build.getValue("parallel_level"));

		Tree tasks = find(page, Tree.class).get(0);
		// get() throws if no row has this label.
		TreeItem buildAll = Arrays.stream(tasks.getItems()).filter(i -> i.getText(0).equals("Build all packages"))
				.findFirst().get();
		tasks.setSelection(buildAll);
		// runBuild must report "finished" before the task status below is read.
		assertEquals("finished", runBuild(() -> press(page, "Execute")));
		// Takes the first package of the manager's list, which the test expects to be hello.
		IPlatformPackage hello = PlatformManager.getDefault().getListPackages().iterator().next();
		assertEquals("Done", hello.getBuildStepsGraph().getTaskFromClass(IBuildTask.class).getStatus());
	}

	@Test
	public void variablesPageAddsEditsAndDeletesVariables() throws Exception {
		Composite page = show(PlatformVariablesEditorPage.PAGE_ID);
		Table table = find(page, Table.class).get(0);

		// First add: the name is new, so OK closes the dialog and the value is saved.
		whenOpen(NewVarDialog.class, dialog -> {
			text(dialog.getShell(), "Name:").setText("MY_VAR");
			text(dialog.getShell(), "Value:").setText("one");
			press(dialog.getShell(), "OK");
		});
		press(page, "Add");
		assertEquals("one", saved().getEnvVars().get("MY_VAR").getValue());

		// Slot 0 keeps the message shown once the duplicate name is typed; slot 1 keeps whether
		// the shell still exists after OK.
		String[] duplicate = new String[2];
		whenOpen(NewVarDialog.class, dialog -> {
			text(dialog.getShell(), "Name:").setText("MY_VAR");
			text(dialog.getShell(), "Value:").setText("two");
			duplicate[0] = dialog.getMessage();
			press(dialog.getShell(), "OK");
			duplicate[1] = String.valueOf(dialog.getShell() != null);
			// Cancel is pressed only when the dialog stayed open, so the Add returns either way.
			if (dialog.getShell() != null)
				press(dialog.getShell(), "Cancel");
		});
		press(page, "Add");
		assertEquals(PlatformUIMessages.VariablePage_NewVariable_error_alreadyExists_message, duplicate[0]);
		assertEquals("true", duplicate[1], "OK must not close the dialog on a duplicate name");
		// The refused duplicate leaves the first value, "one", in place.
		assertEquals("one", saved().getEnvVars().get("MY_VAR").getValue());

		// The row is selected without an event before Edit.
		table.setSelection(row(table, "MY_VAR"));
		whenOpen(EditVarDialog.class, dialog -> {
			text(dialog.getShell(), "Value:").setText("three");
			press(dialog.getShell(), "OK");
		});
		press(page, "Edit");
		assertEquals("three", saved().getEnvVars().get("MY_VAR").getValue());

		table.setSelection(row(table, "MY_VAR"));
		// Confirms the delete prompt; the variable is then gone from the manifest.
		pressWhenOpen(MessageDialog.class, "OK");
		press(page, "Delete");
		assertNull(saved().getEnvVars().get("MY_VAR"));
	}

	/**
	 * Matches on the first column; get() throws if no row has this name.
	 */
	private static TableItem row(Table table, String name) {
		return Arrays.stream(table.getItems()).filter(i -> i.getText(0).equals(name)).findFirst().get();
	}
}
