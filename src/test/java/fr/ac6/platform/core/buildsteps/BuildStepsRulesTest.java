/*
 * Checks the rules the build jobs depend on by running real builds through BuildStepsManager on
 * packages set up by Builds. After a build, no step is outdated until its inputs change. A
 * poisoned step and the steps after it run again, while the earlier steps report Already done. The
 * compile script is searched for in the package first, then the platform, then the plug-in, and
 * runs with the environment the task exports. Dependencies add the other package's tasks and edges
 * to the scheduler, and a dependency cycle is refused.
 */
package fr.ac6.platform.core.buildsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.TestPlatforms;
import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.core.buildsteps.tasks.ICompileTask;
import fr.ac6.platform.core.buildsteps.tasks.IPackageTask;
import fr.ac6.platform.core.buildsteps.tasks.IPatchTask;
import fr.ac6.platform.core.buildsteps.tasks.IShellTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskPoisonHelper;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.utils.ResourcesUtils;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the build jobs rest on.
 */
public class BuildStepsRulesTest {

	/**
	 * A fresh folder per test, holding the package sources and the patch and script files.
	 */
	@TempDir
	Path tmp;

	/**
	 * All three tests use the one default manager.
	 */
	private static final BuildStepsManager MANAGER = BuildStepsManager.getDefault();

	@Test
	public void upToDateChecksAndPoisoning() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("tags");
		IPlatformPackage pkg = Builds.addPackage(platform, tmp, "tags", Builds.MAKEFILE);
		ITask build = pkg.getBuildStepsGraph().getTaskFromClass(IBuildTask.class);
		ITask compile = pkg.getBuildStepsGraph().getTaskFromClass(ICompileTask.class);
		ITask patch = pkg.getBuildStepsGraph().getTaskFromClass(IPatchTask.class);
		// The scheduler graph from the first run is reused for every isOutdated check below.
		DirectedAcyclicGraph<ITask, DefaultEdge> graph = Builds.run(() -> MANAGER.executeTask(build, pkg, platform)).scheduler
				.getGraph();
		for (ITask task : pkg.getBuildStepsGraph().getRecursiveChildrenOf(build)) {
			// Each task loads its recorded history before it is checked against the graph.
			task.loadHistory();
			assertFalse(task.isOutdated(graph), task.getName());
		}

		// a new patch changes the patch step's parameters
		Path fix = Files.writeString(tmp.resolve("fix.patch"), "--- a/Makefile\n+++ b/Makefile\n@@ -1 +1 @@\n-all:\n+all :\n");
		// Copying a patch into the package's patches folder changes the patch step's inputs.
		// Deleting the patch brings the step back to its recorded state.
		ResourcesUtils.copyPatchToPlatform(platform, pkg, fix.toFile(), new NullProgressMonitor());
		assertTrue(patch.isOutdated(graph));
		Files.delete(Path.of(pkg.getPatchesFolder(platform).getPath(), "fix.patch"));
		assertFalse(patch.isOutdated(graph));

		// a poisoned step runs again, and the steps after it, whose dependencies' tags changed
		TaskPoisonHelper.updatePoison(compile.getTagParentFolder(), compile.getId());
		assertTrue(compile.isOutdated(graph));
		Builds.Run run = Builds.run(() -> MANAGER.executeTask(build, pkg, platform));
		// Steps ahead of compile keep their recorded state.
		for (String name : new String[] { "Fetch", "Import", "Copy Resources", "Apply Patches", "Configure" }) {
			assertEquals("Already done", run.status(name), name);
		}
		// Compile and every step after it run again, because the tags of their dependencies
		// changed.
		for (String name : new String[] { "Compile", "Install", "Populate sysroot", "Split", "Package", "Build" }) {
			assertEquals("Done", run.status(name), name);
		}
	}

	@Test
	public void scriptLookupOrderAndTaskEnvironment() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("scripts");
		IPlatformPackage pkg = Builds.addPackage(platform, tmp, "env", Builds.MAKEFILE);
		// The cast exposes script lookup; setPlatform gives the task the platform whose scripts
		// folder it also searches.
		IShellTask compile = (IShellTask) pkg.getBuildStepsGraph().getTaskFromClass(ICompileTask.class);
		compile.setPlatform(platform);
		// Prints the variables separated by |. ${PATH%%:*} keeps only the first PATH entry, which
		// must be the native bin folder.
		String script = "echo \"$PACKAGE_NAME|$PROJECT_LOC|$SYSROOT_LOC|$CURRENT_BUILDSTEP|$MYVAR|$PWD|${PATH%%:*}\"\n";

		// the plug-in's script, unless the platform has one, unless the package has one
		assertEquals(PlatformPlugin.getScriptFile("compile.sh").getAbsolutePath(), compile.findScriptAbsolutePath());
		IFile platformScript = platform.getGlobalScriptsIFolder().getFile("compile.sh");
		// The platform script only exits 1. Its path is checked, but a package script replaces it
		// before anything runs.
		platformScript.create(new ByteArrayInputStream("exit 1\n".getBytes()), true, null);
		assertEquals(platformScript.getLocation().toOSString(), compile.findScriptAbsolutePath());
		IFile pkgScript = ResourcesUtils.copyScriptToPlatform(platform, pkg,
				Files.writeString(tmp.resolve("compile.sh"), script).toFile(), null);
		assertEquals(pkgScript.getLocation().toOSString(), compile.findScriptAbsolutePath());

		// platform variables, overridden by package settings; package and task variables; the native tools first
		platform.getEnvVars().put("MYVAR", new Setting("MYVAR", "platform"));
		pkg.getSettingStore().addNewSetting("MYVAR", "MYVAR", "package");
		Builds.Run run = Builds.run(() -> MANAGER.executeTaskAlone(compile, pkg, platform, true));
		assertEquals("Done", run.status("Compile"));
		// The expected values, in order, are the package name env, the project at the workspace
		// root named env_1.0-1, the native sysroot and the step compile. They are followed by
		// MYVAR as package, since the package setting beats the platform variable, then the
		// platform project as the working folder, then the native bin folder.
		assertTrue(Builds.log(compile).contains("\nenv|" + platform.getIProject().getWorkspace().getRoot().getLocation()
				+ "/env_1.0-1|" + platform.getNativeSysrootIFolder().getLocation() + "|compile|package|"
				+ platform.getIProject().getLocation() + "|" + platform.getNativeBinIFolder().getLocation() + "\n"),
				Builds.log(compile));

		// no script anywhere: script_not_found.sh fails the step
		compile.setScriptName("missing.sh");
		run = Builds.run(() -> MANAGER.executeTaskAlone(compile, pkg, platform, true));
		// The step fails and logs an error that names the script, the step and the package id.
		assertEquals("Failed", run.status("Compile"));
		assertTrue(Builds.log(compile).contains("ERROR: script missing.sh of step compile not found for env_1.0-1"));
	}

	@Test
	public void dependenciesOrderTheGraphAndCyclesAreRefused() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("cycle");
		IPlatformPackage app = TestPlatforms.addLabelPackage(platform, "app", "1.0", "r0", "/src/app");
		IPlatformPackage lib = TestPlatforms.addLabelPackage(platform, "lib", "1.0", "r0", "/src/lib");
		app.getDependencies().add(new PackageDependency(IPackageDependency.RUNTIME_DEPENDENCY, "lib",
				IPackageDependency.VERSION_COMPARATOR_NONE, null));
		ITask build = app.getBuildStepsGraph().getTaskFromClass(IBuildTask.class);

		// lib is built with app, app is packaged after lib
		IBuildStepsScheduler scheduler = MANAGER.getExecutionScheduler(build, platform, app, null);
		// The scheduler for app's build also holds lib's fetch task, so lib is built as part of
		// app.
		assertTrue(scheduler.getListTasks().contains(BuildStepsManager.findFetchTask(lib)));
		// The edge runs from app's package task to lib's.
		assertTrue(scheduler.getGraph().containsEdge(app.getBuildStepsGraph().getTaskFromClass(IPackageTask.class),
				lib.getBuildStepsGraph().getTaskFromClass(IPackageTask.class)));

		// a step linked to its parents at different depths is listed after all of them
		IBuildStepsGraph graph = app.getBuildStepsGraph();
		// The extra edge adds a second, direct link between two steps. The ordered list must still
		// hold each task once and place every edge's source ahead of its target.
		graph.addEdge(graph.getTaskFromClass(IPackageTask.class), BuildStepsManager.findFetchTask(app));
		List<ITask> ordered = new ArrayList<>(graph.getOrderedListTasks());
		assertEquals(graph.getListTasks().size(), ordered.size());
		for (DefaultEdge edge : graph.getGraph().edgeSet()) {
			assertTrue(ordered.indexOf(graph.getGraph().getEdgeSource(edge)) < ordered.indexOf(graph.getGraph().getEdgeTarget(edge)));
		}

		// Now lib depends on app as well, which closes a loop.
		lib.getDependencies().add(new PackageDependency(IPackageDependency.RUNTIME_DEPENDENCY, "app",
				IPackageDependency.VERSION_COMPARATOR_NONE, null));
		// getExecutionScheduler throws on the cycle, while executeTask reports it by returning -1
		// instead of throwing.
		assertThrows(BuildCycleFoundException.class, () -> MANAGER.getExecutionScheduler(build, platform, app, null));
		assertEquals(-1, MANAGER.executeTask(build, app, platform));
	}
}
