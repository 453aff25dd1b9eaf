/*
 * Drives the build steps of one package through the shared BuildStepsManager. Each test makes its
 * own platform and a package whose source is a Makefile archive (via Builds.addPackage), then
 * starts a task inside Builds.run, which pumps the UI thread until the scheduler calls hasFinished
 * or hasFailed. The returned Run exposes the scheduler's graph, its task list and their statuses.
 * Assertions then read logs/build.log, each task's log and the sysroot or feeds folders on disk,
 * covering graph order, skipping of up-to-date steps, running a task alone, clean, failure and the
 * folder shell tasks start in.
 */
package fr.ac6.platform.core.buildsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.TestPlatforms;
import fr.ac6.platform.core.buildsteps.tasks.CleanLabelTask;
import fr.ac6.platform.core.buildsteps.tasks.DevelopmentShellTask;
import fr.ac6.platform.core.buildsteps.tasks.EditConfigTask;
import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.core.buildsteps.tasks.ICompileTask;
import fr.ac6.platform.core.buildsteps.tasks.IPackageTask;
import fr.ac6.platform.core.buildsteps.tasks.IPatchTask;
import fr.ac6.platform.core.buildsteps.tasks.IShellTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.TaskFactory;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.utils.ResourcesUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.console.ConsolePlugin;
import org.jgrapht.graph.DefaultEdge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs on one package, through BuildStepsManager as the editor actions, TaskTracker and BuildStepsPage
 * call it.
 */
public class PackageBuildTest {

	/**
	 * JUnit gives each test a fresh folder; the package source folder, its .tar.gz and the patch
	 * are written here, so tests never see each other's files.
	 */
	@TempDir
	Path tmp;

	/**
	 * One manager for all tests; each test isolates itself by creating a platform of its own name
	 * ("build", "split", "rebuild", ...).
	 */
	private static final BuildStepsManager MANAGER = BuildStepsManager.getDefault();

	@Test
	public void buildRunsEveryStepInGraphOrderThenNothing() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("build");
		IPlatformPackage pkg = Builds.addPackage(platform, tmp, "hello", Builds.MAKEFILE);
		// The hunk header @@ -1,2 +1,2 @@ covers the Makefile's first two lines: "all:" stays as
		// context and the echo line is replaced, so a compile that ran after Apply Patches writes
		// "patched" instead of "built".
		Path patch = Files.writeString(tmp.resolve("fix.patch"), "--- a/Makefile\n+++ b/Makefile\n@@ -1,2 +1,2 @@\n all:\n"
				+ "-\techo built > hello.txt\n+\techo patched > hello.txt\n");
		// Copying the patch into the platform is what lets the package's Apply Patches step find
		// it.
		ResourcesUtils.copyPatchToPlatform(platform, pkg, patch.toFile(), new NullProgressMonitor());
		// The build task is the end of the package graph, so executing it schedules every step it
		// depends on.
		ITask build = pkg.getBuildStepsGraph().getTaskFromClass(IBuildTask.class);

		// BuildPackageAction
		Builds.Run run = Builds.run(() -> MANAGER.executeTask(build, pkg, platform));
		assertEquals("finished", run.end);
		List<String> started = Builds.started(platform);
		// build.log gets one START line per task the scheduler launched; the count tracks the
		// steps of this package's graph and changes if steps are added or removed.
		assertEquals(11, started.size());
		// For every edge the target must have started before the source; e.g. source at index 5
		// and target at 2 passes, target at 7 fails. A source absent from the log (-1) is not
		// checked, and an absent target gives -1, which always passes.
		for (DefaultEdge edge : run.scheduler.getGraph().edgeSet()) {
			int task = started.indexOf(run.scheduler.getGraph().getEdgeSource(edge).getId());
			assertTrue(task == -1 || started.indexOf(run.scheduler.getGraph().getEdgeTarget(edge).getId()) < task);
		}
		for (ITask task : run.scheduler.getListTasks()) {
			assertEquals("Done", task.getStatus(), task.getName());
			// Shell steps open their log with a header naming the step and the package name and
			// version.
			if (task instanceof IShellTask) {
				assertTrue(Builds.log(task).startsWith("**** Executing step " + task.getName() + " for hello 1.0"));
			}
		}
		// The Compile log shows the patched recipe line, proving patches were applied before
		// compiling.
		assertTrue(Builds.log(run.task("Compile")).contains("echo patched > hello.txt"));
		// The package is native, so install lands in the native sysroot under usr/share/<package
		// name>.
		assertEquals("patched\n", Builds.read(Builds.installed(platform, "usr/share/hello/hello.txt")));
		// the output went to the package's console (headless, its document is not updated: no UI job runs)
		assertTrue(Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				.anyMatch(c -> c.getName().equals(pkg.getIProject().getName())));

		// Same task again with nothing changed: every scheduled task is skipped and reports
		// "Already done".
		run = Builds.run(() -> MANAGER.executeTask(build, pkg, platform));
		assertEquals("finished", run.end);
		assertTrue(run.scheduler.getListTasks().stream().allMatch(t -> t.getStatus().equals("Already done")));
	}

	@Test
	public void executingTheFeedsPackageStepSplitsIntoSubpackageArchives() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("split");
		IPlatformPackage pkg = Builds.addPackage(platform, tmp, "split", Builds.MAKEFILE);
		// The in-memory package now names its archive by a file URI instead of a plain path; it is
		// not saved again.
		pkg.setSourceLocation(tmp.resolve("split.tar.gz").toUri().toString());
		ITask packageTask = pkg.getBuildStepsGraph().getTaskFromClass(IPackageTask.class);

		// ExecuteTaskAction
		Builds.Run run = Builds.run(() -> MANAGER.executeTask(packageTask, pkg, platform, null, false));
		assertEquals("finished", run.end);
		// Executing the package task stops there: no Populate sysroot step is scheduled and
		// nothing is installed in the native sysroot.
		assertFalse(run.scheduler.getListTasks().stream().anyMatch(t -> t.getName().equals("Populate sysroot")));
		assertFalse(Builds.installed(platform, "usr").exists());
		File feed = Builds.file(platform, "feeds/native");
		// splitted_packages holds space-separated subpackage names; each must have its own <full
		// subpackage name>.tar.gz in feeds/native.
		for (String sub : pkg.getSettingStore().getValue("splitted_packages").split(" ")) {
			assertTrue(new File(feed, pkg.getSubPackageFullName(sub) + ".tar.gz").isFile(), sub);
		}
		// The "1.0-1" in the archive names comes from the version and release Builds.addPackage
		// passes; the main archive keeps the shared data file.
		assertTrue(Builds.exec(feed, "tar", "tzf", "split_1.0-1.tar.gz").contains("./usr/share/split/hello.txt"));
		// The -dev archive is listed exactly, so it holds the header and nothing else.
		assertEquals("./\n./usr/\n./usr/include/\n./usr/include/split.h\n",
				Builds.exec(feed, "tar", "tzf", "split-dev_1.0-1.tar.gz"));
	}

	@Test
	public void executeAloneAndClean() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("rebuild");
		IPlatformPackage pkg = Builds.addPackage(platform, tmp, "again", Builds.MAKEFILE);
		ITask build = pkg.getBuildStepsGraph().getTaskFromClass(IBuildTask.class);
		ITask compile = pkg.getBuildStepsGraph().getTaskFromClass(ICompileTask.class);
		// A first full build makes every step up to date before the cases below.
		assertEquals("finished", Builds.run(() -> MANAGER.executeTask(build, pkg, platform)).end);

		// BuildStepsPage's Execute Alone: the task alone, even up to date
		Builds.Run run = Builds.run(() -> MANAGER.executeTaskAlone(compile, pkg, platform, true));
		// executeTaskAlone with true schedules Compile alone and runs it although it is up to
		// date, hence "Done" rather than "Already done".
		assertEquals(1, run.scheduler.getListTasks().size());
		assertEquals("Done", run.status("Compile"));

		// CleanPackageAction: the build task has to run again
		ITask clean = pkg.getBuildStepsGraph().getTaskFromClass(CleanLabelTask.class);
		// Clean runs on its own and reports "Done".
		assertEquals("Done", Builds.run(() -> MANAGER.executeTask(clean, pkg, platform)).status("Clean"));
		run = Builds.run(() -> MANAGER.executeTask(build, pkg, platform));
		assertEquals("Done", run.status("Build"));
		// After clean only the Build step reruns; Compile stays up to date.
		assertEquals("Already done", run.status("Compile"));
	}

	@Test
	public void failingStepStopsTheBuild() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("failure");
		// The recipe exits 3, but make then reports the failure with its own exit value 2, which
		// is what the Compile log is checked for.
		IPlatformPackage pkg = Builds.addPackage(platform, tmp, "broken", "all:\n\t@echo 'ERROR: no compiler'\n\texit 3\n");
		ITask build = pkg.getBuildStepsGraph().getTaskFromClass(IBuildTask.class);

		Builds.Run run = Builds.run(() -> MANAGER.executeTask(build, pkg, platform));
		assertEquals("failed", run.end);
		// The scheduler job itself ends with an ERROR status whose message names the package and
		// failed task and ends with the generic build-failed text.
		assertEquals(IStatus.ERROR, run.result.getSeverity());
		assertTrue(run.result.getMessage().contains("broken: The task 'Compile' has failed"), run.result.getMessage());
		assertTrue(run.result.getMessage().endsWith(PlatformUIMessages.BuildSteps_error_build_failed));
		assertEquals("Failed", run.status("Compile"));
		// Install comes after Compile and never ran, so its status stays the empty string.
		assertEquals("", run.status("Install"));
		String log = Builds.log(run.task("Compile"));
		assertTrue(log.contains("ERROR: no compiler") && log.contains("failed (exit value 2)"), log);
		// build.log records the failure with an ERROR line for the task, in the same column layout
		// as its START lines.
		assertTrue(Builds.read(Builds.file(platform, "logs/build.log")).contains("ERROR   Compile"));
	}

	@Test
	public void developmentShellAndEditConfigStartInTheBuildFolder() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("shell");
		IPlatformPackage pkg = Builds.addPackage(platform, tmp, "shell", Builds.MAKEFILE);
		// The build folder is the workspace root location followed by the package id.
		String buildFolder = pkg.getIProject().getWorkspace().getRoot().getLocation().append(pkg.getId()).toOSString();
		// every package has a development shell after its patches; edit config is added as BuildStepsPage adds
		// the task NewTaskDialog makes
		ITask shell = pkg.getBuildStepsGraph().getTaskFromClass(DevelopmentShellTask.class);
		// Edit config is not in a package graph by default, so it is created from its super id,
		// added, then placed relative to Apply Patches.
		ITask edit = TaskFactory.createNewInternalTask(null, pkg, EditConfigTask.SUPER_ID);
		pkg.getBuildStepsGraph().addTask(edit);
		pkg.getBuildStepsGraph().addTaskBefore(edit, pkg.getBuildStepsGraph().getTaskFromClass(IPatchTask.class));

		// TaskTracker's DevShellListener
		Builds.Run run = Builds.run(() -> MANAGER.executeTask(shell, pkg, platform));
		assertEquals("Done", run.status("Development shell"));
		// The shell log reports the folder it started in, ending the line with that path.
		assertTrue(Builds.log(shell).contains(" in " + buildFolder + "\n"), Builds.log(shell));

		run = Builds.run(() -> MANAGER.executeTask(edit, pkg, platform));
		assertEquals("Done", run.status("Edit config"));
		// Running Edit config also schedules Apply Patches, which the shell run above already
		// completed.
		assertEquals("Already done", run.status("Apply Patches"));
		String log = Builds.log(edit);
		// Edit config works on the .config file and starts in the same build folder as the shell.
		assertTrue(log.contains(" .config") && log.contains(" in " + buildFolder), log);
	}
}
