/*
 * Runs the platform-wide tasks through the shared manager: fetchAll, BuildAllPackagesTask and
 * PlatformCleanTask, each inside Builds.run. The meeting helper builds Makefiles whose compile
 * only succeeds while another package's compile runs at the same time, so build-all passes only if
 * two compiles run in parallel. A third package that fails checks that keep_going lets the others
 * finish, after which clean must remove the native sysroot's usr folder and the feeds.
 */
package fr.ac6.platform.core.buildsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.TestPlatforms;
import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.core.buildsteps.tasks.ICompileTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.platform.BuildAllPackagesTask;
import fr.ac6.platform.core.buildsteps.tasks.platform.PlatformCleanTask;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The platform tasks, as PlatformPropertiesEditorPage executes them.
 */
public class PlatformTasksTest {

	/**
	 * Holds the package archives and the marker files the meeting compiles touch and wait for.
	 */
	@TempDir
	Path tmp;

	private static final BuildStepsManager MANAGER = BuildStepsManager.getDefault();

	/** A Makefile whose compile waits (10 s at most) for the compile of another package */
	private String meeting(String name, String other) {
		// The compile touches a marker named after its own package, then checks for the other's up
		// to 100 times with 0.1 s sleeps (10 s), and the final test fails the recipe if it never
		// appeared; $$ passes a literal $ through make to the shell. E.g. ping touches tmp/ping
		// and waits for tmp/pong.
		return Builds.MAKEFILE.replace("all:\n", "all:\n\ttouch " + tmp.resolve(name) + "\n\tfor i in $$(seq 100); do [ -e "
				+ tmp.resolve(other) + " ] && break; sleep 0.1; done; [ -e " + tmp.resolve(other) + " ]\n");
	}

	@Test
	public void fetchAllBuildAllPackagesAndCleanPlatform() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("tasks");
		SettingStore settings = platform.getConfiguration("fr.ac6.platform.build.settings").getSettingStore();
		// keep_going lets other packages go on after one fails, and parallel_level 2 lets the two
		// meeting compiles overlap.
		settings.addNewSetting("keep_going", "keep_going", "true");
		settings.addNewSetting("parallel_level", "parallel_level", "2");
		IPlatformPackage ping = Builds.addPackage(platform, tmp, "ping", meeting("ping", "pong"));
		Builds.addPackage(platform, tmp, "pong", meeting("pong", "ping"));
		IPlatformPackage bad = Builds.addPackage(platform, tmp, "bad", "all:\n\texit 3\n");

		// fetchAll schedules one fetch per package (three) and copies each archive into downloads,
		// without creating the package projects.
		Builds.Run run = Builds.run(() -> MANAGER.fetchAll(platform, null));
		assertEquals("finished", run.end);
		assertEquals(3, run.scheduler.getListTasks().size());
		for (String name : new String[] { "ping", "pong", "bad" }) {
			assertTrue(Builds.file(platform, "downloads/" + name + ".tar.gz").isFile(), name);
		}
		assertFalse(ping.getIProject().exists());

		// both compiles only end if they run together: parallel_level 2; keep_going: bad does not stop them
		ITask buildAll = platform.getBuildStepsGraph().getTaskFromClass(BuildAllPackagesTask.class);
		run = Builds.run(() -> {
			try {
				MANAGER.executePlatformTask(buildAll, platform, null, false);
			} catch (TaskNotFoundException e) {
				throw new RuntimeException(e);
			}
		});
		// The run ends "failed" because of bad's compile, yet ping and pong still install their
		// files.
		assertEquals("failed", run.end);
		assertEquals("Failed", bad.getBuildStepsGraph().getTaskFromClass(ICompileTask.class).getStatus());
		// Fetching was done by fetchAll, so the build-all run finds it up to date.
		assertEquals("Already done", BuildStepsManager.findFetchTask(ping).getStatus());
		assertEquals("built\n", Builds.read(Builds.installed(platform, "usr/share/ping/hello.txt")));
		assertEquals("built\n", Builds.read(Builds.installed(platform, "usr/share/pong/hello.txt")));
		assertTrue(Builds.started(platform).contains(ping.getBuildStepsGraph().getTaskFromClass(IBuildTask.class).getId()));
		// build.log lists the package steps that build-all launched, but not the platform task
		// itself.
		assertFalse(Builds.started(platform).contains(buildAll.getId()));

		ITask clean = platform.getBuildStepsGraph().getTaskFromClass(PlatformCleanTask.class);
		run = Builds.run(() -> {
			try {
				MANAGER.executePlatformTask(clean, platform, null, false);
			} catch (TaskNotFoundException e) {
				throw new RuntimeException(e);
			}
		});
		// Clean removes the native sysroot's usr folder and the feeds folder, and its log names
		// each removal.
		assertEquals("Done", run.status("Clean"));
		assertFalse(Builds.installed(platform, "usr").exists());
		assertFalse(Builds.file(platform, "feeds").exists());
		assertTrue(Builds.log(clean).contains("Removing " + Builds.file(platform, "feeds")));
	}
}
