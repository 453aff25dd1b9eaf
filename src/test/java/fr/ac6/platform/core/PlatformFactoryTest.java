/*
 * Creates a platform project through PlatformFactory, as the wizard does, and checks the result.
 * It checks the project's name, its nature and its metadata folders. It reloads the manifest
 * through PlatformManager and checks the name, version, revision and id it gives back. It checks
 * for one configuration per supported language, plus the build, arch target and arch native
 * settings. It checks that the default build tasks are written to the buildsteps manifest and read
 * back into the platform's graph.
 */
package fr.ac6.platform.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.definitions.IPlatformConfiguration;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.platform.parsers.buildsteps.BuildStepsParser;

import java.io.File;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * Creating a platform project as the new platform wizard does.
 */
public class PlatformFactoryTest {

	@Test
	public void createPlatformProject() throws Exception {
		IPlatformProject created = PlatformFactory.createPlatformProject("board", "2.1", "r3", null,
				new NullProgressMonitor());
		IProject project = created.getIProject();
		// The project name joins the three parts as name_version-revision, so board, 2.1 and r3
		// give board_2.1-r3.
		assertEquals("board_2.1-r3", project.getName());
		assertTrue(project.isOpen());
		assertTrue(PlatformNature.hasNature(project));
		for (String folder : new String[] { "metadata/packages", "metadata/kernels", "metadata/rootfs", "scripts" }) {
			assertTrue(project.getFolder(folder).exists(), folder);
		}

		// the manifest, from the template through the XSLT (indented), gives the platform back
		PlatformProject platform = PlatformManager.getDefault().getPlatform(project);
		String manifest = TestPlatforms.read(TestPlatforms.manifest(platform));
		// The leading newline and the two spaces check that the written manifest is indented, not
		// only that it holds the name.
		assertTrue(manifest.contains("\n  <name>board</name>"), manifest);
		assertEquals("board", platform.getName());
		assertEquals("2.1", platform.getVersion());
		assertEquals("r3", platform.getRevision());
		// The platform id is the project name itself.
		assertEquals(project.getName(), platform.getId());

		// one configuration per language, the build settings and the arch target/native settings
		Set<String> configs = platform.getListConfigurations().stream().map(IPlatformConfiguration::getPackageLangId)
				.collect(Collectors.toSet());
		// The supported languages come from PlatformCore. The loop below requires a configuration
		// keyed by each language id, including the nolang one.
		Set<IPlatformLang> langs = PlatformCore.getDefault().getListSupportedLang();
		assertTrue(langs.stream().anyMatch(l -> l.getId().equals("fr.ac6.platform.nolang")));
		for (IPlatformLang lang : langs) {
			assertTrue(configs.contains(lang.getId()), lang.getId());
		}
		assertTrue(configs.containsAll(Set.of("fr.ac6.platform.build.settings",
				PlatformManager.CONFIG_ARCH_TARGET_SETTINGS_ID, PlatformManager.CONFIG_ARCH_NATIVE_SETTINGS_ID)), configs.toString());
		// A new platform's build settings set PARALLEL_MAKE to MAX.
		assertEquals("MAX", platform.getConfiguration("fr.ac6.platform.build.settings").getSettingStore().getValue("PARALLEL_MAKE"));

		// the platform's default tasks, written into metadata/platform and read back
		File buildsteps = new File(project.getFolder(IPlatformConstants.PLATFORM_METADATA_LOCATION).getLocation().toFile(),
				BuildStepsParser.BUILDSTEPS_DIR + File.separator + BuildStepsParser.BUILDSTEPS_MANIFEST_FILE);
		// The buildsteps manifest text must name every default task id.
		String steps = TestPlatforms.read(buildsteps);
		// Matching the DEFAULT_TASKS count, and finding each id with getTaskFromSuperId, checks
		// the tasks read back against the defaults.
		assertEquals(PlatformFactory.DEFAULT_TASKS.length, platform.getBuildStepsGraph().getListTasks().size());
		for (String taskId : PlatformFactory.DEFAULT_TASKS) {
			assertNotNull(platform.getBuildStepsGraph().getTaskFromSuperId(taskId));
			assertTrue(steps.contains(taskId), taskId);
		}
	}
}
