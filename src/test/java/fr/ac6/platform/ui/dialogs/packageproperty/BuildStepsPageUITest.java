/*
 * Drives the build steps page of a package's properties dialog as a user would, then reads the
 * result back from the package as saved. Inside each open callback, a driver is registered with
 * whenOpen before the button that opens that dialog is pressed. The press blocks in the dialog's
 * modal loop until the driver, run from a timer of that loop, closes it. The first test checks the
 * graph's tasks, links, fakeroot modes, variables and the script files stored with the package.
 * The second runs a real shell script through runBuild and counts the lines it appends to a marker
 * file.
 */
package fr.ac6.platform.ui.dialogs.packageproperty;

import static fr.ac6.platform.ui.UITestSupport.*;
import static fr.ac6.platform.ui.dialogs.packageproperty.PropertyDialogs.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.TestPlatforms;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.IShellTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskTag;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.UITestSupport;
import fr.ac6.platform.ui.dialogs.LogDialog;
import fr.ac6.platform.ui.dialogs.NewVarDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.BuildStepsPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps.EditTaskDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps.NewTaskDialog;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.buildsteps.SelectTaskDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The build steps page: tasks added (NewTaskDialog), edited (EditTaskDialog), deleted, executed, invalidated
 * and their log shown.
 */
public class BuildStepsPageUITest {

	/**
	 * Per-test folder for the scripts the tests write, outside the workspace; JUnit deletes it
	 * afterwards.
	 */
	@TempDir
	Path tmp;

	private PlatformProject platform;
	private IPlatformPackage pkg;

	@BeforeEach
	public void setUp() throws Exception {
		// A fresh platform and a "tool" package with a local source folder for each test; the
		// second test makes it native and saves it again.
		platform = TestPlatforms.createPlatform("steps");
		pkg = TestPlatforms.addLabelPackage(platform, "tool", "1.0", "r0", "/src/tool");
	}

	@AfterEach
	public void tearDown() throws Exception {
		// Runs even after a failure, so the next test starts with no editor, dialog or project
		// left, and errors the workbench only logged fail this test rather than a later one.
		UITestSupport.cleanUp();
	}

	/** Adds a task with NewTaskDialog; the script is chosen by the given step. */
	private static void addTask(Control page, String name, Consumer<Shell> script) {
		// Name and Description are filled first, then script chooses the script source before OK,
		// so one helper covers a template script, an existing file and a copied one.
		whenOpen(NewTaskDialog.class, t -> {
			text(t.getShell(), "Name:").setText(name);
			text(t.getShell(), "Description:").setText("task " + name);
			script.accept(t.getShell());
			press(t.getShell(), "OK");
		});
		// Must follow whenOpen: this press opens NewTaskDialog modally and returns only once the
		// driver has pressed OK.
		press(page, "Add");
	}

	/** The script field of the task dialog */
	private static Text scriptText(Shell dialog) {
		// Found from the "Use user script:" button rather than from a Label.
		return next(button(dialog, "Use user script:"), Text.class);
	}

	/** Chooses an existing script, as the Browse button does once the file is picked. */
	private static Consumer<Shell> existing(File file) {
		// Both the shown name and the File in the widget's data are set; the check on mine.sh
		// below shows that this file's content is what ends up in the package's scripts folder.
		return shell -> {
			scriptText(shell).setText(file.getName());
			scriptText(shell).setData(file);
		};
	}

	/** Picks a task of the graph in the task list of this title (Ordering tab). */
	private static void addToList(Shell dialog, String title, String task) {
		tab(dialog, "Ordering");
		// get() throws if the dialog has no group with exactly this title.
		Group list = find(dialog, Group.class).stream().filter(g -> g.getText().equals(title)).findFirst().get();
		whenOpen(SelectTaskDialog.class, s -> {
			select(find(s.getShell(), Table.class).get(0), task);
			press(s.getShell(), "OK");
		});
		// Looked up inside the group, since button returns the first visible match and the dialog
		// has other Add buttons.
		press(list, "Add");
	}

	private static ITask task(IBuildStepsGraph graph, String name) {
		// Null when no task has this name, which is how the deletion of "mine" is checked.
		return graph.getListTasks().stream().filter(t -> name.equals(t.getName())).findFirst().orElse(null);
	}

	private static Set<String> names(Set<ITask> tasks) {
		return tasks.stream().map(ITask::getName).collect(Collectors.toSet());
	}

	@Test
	public void tasksAreAddedEditedAndDeleted() throws Exception {
		// Its content, "echo mine", is compared at the end with the copy in the package's scripts
		// folder.
		File mine = Files.writeString(tmp.resolve("mine.sh"), "echo mine\n").toFile();
		open(platform, pkg, d -> {
			Control page = page(d, BuildStepsPage.PAGE_TITLE);
			Tree tree = find(page, Tree.class).get(0);
			// a new script from the template, run after Fetch
			addTask(page, "generate", shell -> {
				// A script name that does not exist yet, then New, creates it from the template,
				// as the last comparison with template_script.sh shows.
				scriptText(shell).setText("generate.sh");
				press(shell, "New");
				addToList(shell, "Previous tasks", "Fetch");
			});
			addTask(page, "mine", existing(mine));
			addTask(page, "regenerate", shell -> {
				// Each press toggles its radio and notifies as a click does; with "generate"
				// picked in the copy combo, regenerate ends with generate.sh as its script.
				press(shell, "Use user script:");
				press(shell, "Copy existing task:");
				select(next(button(shell, "Copy existing task:"), Combo.class), "generate");
			});
			select(tree, "generate");
			whenOpen(EditTaskDialog.class, e -> {
				Shell shell = e.getShell();
				text(shell, "Description:").setText("Generate the sources");
				// Turning fakeroot on enables the mode combo; "Read fakeroot overlay only" is
				// saved as the mode "r".
				press(shell, "Under fakeroot");
				select(next(button(shell, "Under fakeroot"), Combo.class), "Read fakeroot overlay only");
				addToList(shell, "Following tasks", "Compile");
				// Needed before the Add below: button skips controls that are not visible, so the
				// Variables tab's Add is found only once that tab shows.
				tab(shell, "Variables");
				// Opens nested in the still open EditTaskDialog; its own timer finds it because
				// whenOpen scans every shell of the display.
				whenOpen(NewVarDialog.class, v -> {
					text(v.getShell(), "Name:").setText("GEN_OPTS");
					text(v.getShell(), "Value:").setText("-v");
					press(v.getShell(), "OK");
				});
				press(shell, "Add");
				press(shell, "OK");
			});
			press(page, "Edit");
			select(tree, "Install");
			whenOpen(EditTaskDialog.class, e -> {
				Shell shell = e.getShell();
				// Picking the default mode clears it: Install's mode reads back as null below.
				select(next(button(shell, "Under fakeroot"), Combo.class), "Update the fakeroot overlay (default)");
				tab(shell, "Variables");
				List<Table> tables = find(shell, Table.class);
				// The last Table of the dialog is taken as the variables table; selecting the
				// BUILDSTEP_SCRIPT row must leave Add enabled.
				select(tables.get(tables.size() - 1), "BUILDSTEP_SCRIPT");
				assertTrue(button(shell, "Add").isEnabled());
				press(shell, "OK");
			});
			press(page, "Edit");
			select(tree, "mine");
			press(page, "Delete");
			// OK saves everything done on the page; the assertions below read the saved package.
			press(d.getShell(), "OK");
		});
		IBuildStepsGraph graph = saved(platform, pkg).getBuildStepsGraph();
		IShellTask generate = (IShellTask) task(graph, "generate");
		// Description, script name, fakeroot flag, mode code and variable value in one list, so a
		// failure shows them all at once.
		assertEquals(List.of("Generate the sources", "generate.sh", true, "r", "-v"), List.of(generate.getDescription(),
				generate.getScriptName(), generate.isFakeroot(), generate.getFakerootMode(),
				generate.getSettingStore().getValue("GEN_OPTS")));
		// Fetch was added as a previous task and Compile as a following one: previous tasks are
		// the task's children in the graph, following ones its parents.
		assertEquals(Set.of("Fetch"), names(graph.getChildrenOf(generate)));
		assertEquals(Set.of("Compile"), names(graph.getParentsOf(generate)));
		assertEquals(null, task(graph, "mine"));
		assertEquals("generate.sh", ((IShellTask) task(graph, "regenerate")).getScriptName());
		assertEquals(null, ((IShellTask) task(pkg.getBuildStepsGraph(), "Install")).getFakerootMode());
		// the scripts are the package's: the template's copy and the chosen one
		File scripts = platform.getBuildStepsScriptsIFolder(pkg).getLocation().toFile();
		// The file created by New has the same text as template_script.sh in the plug-in's
		// templates folder.
		assertEquals(Files.readString(new File(PlatformPlugin.getTemplatesLocation(), "template_script.sh").toPath()),
				Files.readString(new File(scripts, "generate.sh").toPath()));
		assertEquals("echo mine\n", Files.readString(new File(scripts, "mine.sh").toPath()));
	}

	@Test
	public void tasksAreExecutedInvalidatedAndLogged() throws Exception {
		// Each run of the script appends one line here, so the line count is the number of runs.
		Path marker = tmp.resolve("ran.txt");
		File script = Files.writeString(tmp.resolve("hello.sh"), "echo hello from step\necho ran >> " + marker + "\n")
				.toFile();
		// a host tool: a target one needs the platform's compiler
		pkg.setNative(true);
		TestPlatforms.saveNewPackage(platform, pkg);
		open(platform, pkg, d -> {
			// The first dialog only adds the task and saves it with OK; the task is run from a
			// second dialog.
			addTask(page(d, BuildStepsPage.PAGE_TITLE), "hello", existing(script));
			press(d.getShell(), "OK");
		});
		open(platform, pkg, d -> {
			Control page = page(d, BuildStepsPage.PAGE_TITLE);
			Tree tree = find(page, Tree.class).get(0);
			select(tree, "hello");
			// runBuild returns once the scheduler reports an end, failing after 60 s, and closes
			// any message dialog the build opens.
			assertEquals("finished", runBuild(() -> press(page, "Execute Alone")));
			assertEquals(1, lines(marker));
			// Checks that the script's echo reached the task's log.
			whenOpen(LogDialog.class, l -> {
				assertTrue(find(l.getShell(), StyledText.class).get(0).getText().contains("hello from step"));
				press(l.getShell(), "OK");
			});
			press(page, "Display log");
			press(page, "Invalidate");
			select(tree, "hello");
			assertEquals(TaskTag.DATE_TO_RECALC, tree.getSelection()[0].getText(1));
			// invalidated, the task runs again
			assertEquals("finished", runBuild(() -> press(page, "Execute")));
			// A count of 2 shows the script really ran a second time.
			assertEquals(2, lines(marker));
			press(d.getShell(), "OK");
		});
	}

	private static int lines(Path file) {
		try {
			// 0 when the script never ran and wrote nothing; a read error becomes an
			// AssertionError, so callers need no checked exception.
			return Files.exists(file) ? Files.readAllLines(file).size() : 0;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
