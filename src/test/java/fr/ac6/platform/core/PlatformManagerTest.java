/*
 * Exercises PlatformManager's load and save paths on real workspace projects. A full save and
 * reload must rebuild every package field, and a second save must write identical text. The code
 * contrasts saving only the platform manifest with saving one package entry. It overwrites, copies
 * under a new name and removes packages, each time passing an equal copy rather than the held
 * object. It reads package definitions straight from folders, including the folders that fail. It
 * imports a label package as its own project. Queries on the manager, such as getPackageFromId,
 * are made after the platform was loaded or changed through that same instance.
 */
package fr.ac6.platform.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.packages.PackageBuilder;
import fr.ac6.platform.core.packages.PackageNature;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingCondition;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.label.LabelPlatformPackage;
import fr.ac6.platform.parsers.ManifestNotFoundException;
import fr.ac6.platform.parsers.PackageDefinitionParser;
import fr.ac6.platform.parsers.PlatformDefinitionParser;
import fr.ac6.platform.parsers.ProjectTypeNotSupportedException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loading and saving platforms and their packages through the PlatformManager.
 */
public class PlatformManagerTest {

	/**
	 * JUnit gives each test a fresh folder outside the workspace, used for stray package folders.
	 */
	@TempDir
	Path tmp;

	/**
	 * Every test goes through the one default manager, so state it holds carries from one step of
	 * a test to the next.
	 */
	private static PlatformManager manager() {
		return PlatformManager.getDefault();
	}

	/**
	 * A package's manifest sits in the folder that PlatformManager derives from the platform and
	 * the package id.
	 */
	private static File pkgManifest(PlatformProject platform, String pkgId) {
		return new File(PlatformManager.getPackageFolder(platform, pkgId), PackageDefinitionParser.PACKAGE_MANIFEST_FILE);
	}

	/**
	 * Build graphs are compared by task id only, since a reloaded package has new task objects.
	 */
	private static Set<String> taskIds(IPlatformPackage pkg) {
		return pkg.getBuildStepsGraph().getListTasks().stream().map(ITask::getId).collect(Collectors.toSet());
	}

	@Test
	public void loadSaveRoundTrip() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("roundtrip");
		IPlatformPackage pkg = TestPlatforms.addLabelPackage(platform, "lib", "1.0", "r0", "/src/lib");
		// Aliases are stored as one semicolon-separated string and come back below as the array
		// libs, mylib.
		pkg.setAlias("libs;mylib");
		pkg.getDependencies().add(new PackageDependency(IPackageDependency.RUNTIME_DEPENDENCY, "base",
				IPackageDependency.VERSION_COMPARATOR_AT_LEAST, "2.0"));
		// A user-owned append setting with a condition on base; its value, type, owner and
		// condition must all survive the round trip.
		pkg.getSettingStore().addSetting("CFLAGS",
				new Setting("CFLAGS", "-O2", ISetting.OWNER_USER, ISetting.TYPE_APPEND, new SettingCondition("base")));
		platform.getEnvVars().put("MY_VAR", new Setting("MY_VAR", "value", ISetting.OWNER_USER));
		pkg.getBuildStepsGraph().getTaskFromClass(IBuildTask.class).setDescription("Build it all");
		platform.getConfiguration(PlatformManager.CONFIG_ARCH_TARGET_SETTINGS_ID).getSettingStore()
				.addNewSetting("machine", "machine", "stm32mp157c-dk2");
		// The first full save gives the reference text for both manifests; the second save further
		// down must reproduce it character for character.
		manager().saveFullPlatform(platform);
		String savedManifest = TestPlatforms.read(TestPlatforms.manifest(platform));
		String savedPkg = TestPlatforms.read(pkgManifest(platform, pkg.getId()));

		// getPlatform reads the project from disk, so the package it holds is a new object, as
		// assertNotSame shows.
		PlatformProject loaded = manager().getPlatform(platform.getIProject());
		assertEquals(Set.of("lib_1.0-r0"), loaded.getListPackages());
		assertEquals("value", loaded.getEnvVars().get("MY_VAR").getValue());
		assertEquals("stm32mp157c-dk2",
				loaded.getConfiguration(PlatformManager.CONFIG_ARCH_TARGET_SETTINGS_ID).getSettingStore().getValue("machine"));
		assertEquals(PlatformFactory.DEFAULT_TASKS.length, loaded.getBuildStepsGraph().getListTasks().size());
		// Only a label package was added, so the kernel and rootfs lists stay empty.
		assertTrue(manager().getListKernels().isEmpty());
		assertTrue(manager().getListRootfs().isEmpty());
		IPlatformPackage lib = manager().getPackageFromId("lib_1.0-r0");
		assertNotSame(pkg, lib);
		// The type id stored in the manifest picks the class, so a label package comes back as
		// LabelPlatformPackage.
		assertEquals(LabelPlatformPackage.class, lib.getClass());
		assertEquals("/src/lib", lib.getSourceLocation());
		assertEquals(IPlatformPackage.LOCATION_LOCAL_FOLDER, lib.getSourceLocationType());
		assertEquals(List.of("libs", "mylib"), List.of(lib.getAliases()));
		IPackageDependency dep = lib.getDependencies().iterator().next();
		// The comparator is stored as the string atleast and the dependency type as runtime.
		assertEquals(List.of("base", "atleast", "2.0", "runtime"),
				List.of(dep.getName(), dep.getVersionComparator(), dep.getVersion(), dep.getType()));
		ISetting cflags = lib.getSettingStore().getSettingOrNull("CFLAGS");
		assertEquals(List.of("-O2", "append", "user", "base"),
				List.of(cflags.getValue(), cflags.getType(), cflags.getOwner(), cflags.getCondition().getValue()));
		assertEquals(taskIds(pkg), taskIds(lib));
		// Edges are compared by count only, because task identities differ after the reload.
		assertEquals(pkg.getBuildStepsGraph().getListEdges().size(), lib.getBuildStepsGraph().getListEdges().size());
		assertEquals("Build it all", lib.getBuildStepsGraph().getTaskFromClass(IBuildTask.class).getDescription());

		// saved back unchanged
		manager().saveFullPlatform(loaded);
		// Exact text equality makes any change in field order or formatting in the writers fail
		// here.
		assertEquals(savedManifest, TestPlatforms.read(TestPlatforms.manifest(platform)));
		assertEquals(savedPkg, TestPlatforms.read(pkgManifest(platform, pkg.getId())));

		// saveOnlyPlatform leaves the entries alone, saveEntry writes one
		loaded.setDescription("changed");
		lib.setSourceLocation("/src/other");
		// saveOnlyPlatform writes only the platform manifest, so the new source location stays out
		// of the package file until saveEntry runs.
		PlatformManager.saveOnlyPlatform(loaded);
		assertEquals(savedPkg, TestPlatforms.read(pkgManifest(platform, pkg.getId())));
		PlatformManager.saveEntry(loaded, lib);
		// Reloading shows that both writes landed: the description through saveOnlyPlatform and
		// the source location through saveEntry.
		assertEquals("changed", manager().getPlatform(platform.getIProject()).getDescription());
		assertEquals("/src/other", manager().getPackageFromId("lib_1.0-r0").getSourceLocation());
	}

	@Test
	public void manifestWithoutPackagesOrConfigsIsReadAndSaved() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("bare");
		File manifest = TestPlatforms.manifest(platform);
		// The (?s) flag lets .* span lines. The pattern strips an empty packages element and any
		// filled packages or configs block, so the reader must cope with neither being present.
		Files.writeString(manifest.toPath(),
				TestPlatforms.read(manifest).replaceAll("(?s)<packages/>|<packages>.*</packages>|<configs>.*</configs>", ""));
		PlatformProject loaded = manager().getPlatform(platform.getIProject());
		loaded.setListPackages(Set.of("lib_1.0-r0"));
		PlatformManager.saveOnlyPlatform(loaded);
		// Parsing straight from the project confirms that saveOnlyPlatform wrote the package list
		// into a manifest that had none.
		assertEquals(Set.of("lib_1.0-r0"), PlatformDefinitionParser.parse(platform.getIProject()).getListPackages());
	}

	@Test
	public void addOverwriteCopyRemoveLabelPackage() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("packages");
		IProject project = platform.getIProject();
		IPlatformPackage pkg = TestPlatforms.addLabelPackage(platform, "app", "1.0", "r0", "/src/app");
		File pkgDir = PlatformManager.getPackageFolder(platform, pkg.getId());
		// Adding a package writes its folder with a buildsteps file and a manifest whose srcloc
		// holds the source path. It also lists the package id in the platform manifest.
		assertTrue(new File(pkgDir, "buildsteps/ac6_package_buildsteps.xml").isFile());
		assertTrue(TestPlatforms.read(pkgManifest(platform, pkg.getId())).contains("<srcloc>/src/app</srcloc>"));
		assertEquals(Set.of("app_1.0-r0"), PlatformDefinitionParser.parse(project).getListPackages());

		// overwrite with an equal copy (read back from its folder)
		IPlatformPackage copy = PackageDefinitionParser.parsePackage(project, pkg.getId());
		copy.setSourceLocation("/src/app2");
		TestPlatforms.saveNewPackage(platform, copy);
		assertEquals(1, manager().getListPackages().size());
		assertSame(copy, manager().getPackageFromId(pkg.getId()));
		assertTrue(TestPlatforms.read(pkgManifest(platform, pkg.getId())).contains("<srcloc>/src/app2</srcloc>"));

		// copy under another name, saved as CopyPackageAction does (new package, then saved again)
		copy.getSettingStore().addNewSetting("SECTION_app", "SECTION_app", "misc/app");
		copy.getDependencies().add(new PackageDependency(IPackageDependency.RUNTIME_DEPENDENCY, "base"));
		// copyPackageDefinition renames the setting tied to the package name: SECTION_app with
		// misc/app becomes SECTION_tool with misc/tool. The source location and the dependencies
		// carry over.
		IPlatformPackage tool = PlatformManager.copyPackageDefinition(copy, "tool", "2.0", "r1");
		TestPlatforms.saveNewPackage(platform, tool);
		// The second saveEntry follows the copy action, which saves the new package and then saves
		// it again.
		PlatformManager.saveEntry(platform, tool);
		IPlatformPackage toolRead = PackageDefinitionParser.parsePackage(project, "tool_2.0-r1");
		assertEquals("misc/tool", toolRead.getSettingStore().getValue("SECTION_tool"));
		assertNull(toolRead.getSettingStore().getSettingOrNull("SECTION_app"));
		assertEquals("/src/app2", toolRead.getSourceLocation());
		assertEquals("base", toolRead.getDependencies().iterator().next().getName());
		assertEquals(Set.of("app_1.0-r0", "tool_2.0-r1"), PlatformDefinitionParser.parse(project).getListPackages());

		// remove with an equal copy
		manager().removePackage(platform, PackageDefinitionParser.parsePackage(project, pkg.getId()));
		PlatformManager.saveOnlyPlatform(platform);
		assertFalse(pkgDir.exists());
		assertNull(manager().getPackageFromId(pkg.getId()));
		assertEquals(Set.of(tool), manager().getListPackages());
		assertEquals(Set.of("tool_2.0-r1"), PlatformDefinitionParser.parse(project).getListPackages());
	}

	@Test
	public void readPackageDefinitionsFromFolders() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("folders");
		IPlatformPackage lib = TestPlatforms.addLabelPackage(platform, "lib", "1.0", "r0", "/src/lib");
		TestPlatforms.addLabelPackage(platform, "app", "2.0", "r0", "/src/app");
		lib.getSettingStore().addNewSetting("MODE", "MODE", "fast");
		PlatformManager.saveEntry(platform, lib);

		// package folders as the tarball import extracts them, with a folder that holds no package
		File packagesDir = new File(platform.getIProject().getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION).getLocationURI());
		Files.createDirectories(tmp.resolve("junk"));
		List<File> folders = new ArrayList<>(List.of(packagesDir.listFiles()));
		folders.add(tmp.resolve("junk").toFile());
		// Folders without a package manifest are skipped, so three folders give the two packages.
		List<IPlatformPackage> read = PlatformManager.getListPackages(folders.toArray(new File[0]));
		assertEquals(Set.of("lib_1.0-r0", "app_2.0-r0"), read.stream().map(IPlatformPackage::getId).collect(Collectors.toSet()));
		// Given the parent folder, parsePackage reads each package folder inside it. A path that
		// does not exist gives an empty list rather than an error.
		assertEquals(2, PackageDefinitionParser.parsePackage(packagesDir).size());
		assertTrue(PackageDefinitionParser.parsePackage(tmp.resolve("none").toFile()).isEmpty());
		IPlatformPackage libRead = read.stream().filter(p -> p.getName().equals("lib")).findFirst().get();
		assertEquals("fast", libRead.getSettingStore().getValue("MODE"));
		assertEquals(taskIds(lib), taskIds(libRead));
		// A package read from a folder still counts as already present in the platform it came
		// from.
		assertTrue(PlatformManager.packageAlreadyExists(platform, libRead));

		// error paths: a folder without manifest, a package type nobody contributes
		assertThrows(ManifestNotFoundException.class,
				() -> PackageDefinitionParser.parsePackageDefinition(tmp.resolve("junk").toFile()));
		Path unknownDir = Files.createDirectories(tmp.resolve("unknown"));
		// The copy keeps lib's manifest but swaps its type id for one that no package type
		// provides.
		Files.writeString(unknownDir.resolve(PackageDefinitionParser.PACKAGE_MANIFEST_FILE),
				TestPlatforms.read(pkgManifest(platform, lib.getId())).replace(LabelPlatformPackage.TYPE_ID,
						"fr.ac6.platform.unknown"));
		// The single-folder parser throws in both cases, while getListPackages skips the
		// unreadable folder and returns an empty list.
		assertThrows(ProjectTypeNotSupportedException.class,
				() -> PackageDefinitionParser.parsePackageDefinition(unknownDir.toFile()));
		assertTrue(PlatformManager.getListPackages(new File[] { unknownDir.toFile() }).isEmpty());
	}

	@Test
	public void importLabelPackageAsProject() throws Exception {
		// A package made by its type's factory starts outside the workspace.
		IPlatformPackage pkg = PlatformCore.getDefault().getPlatformPackageType(LabelPlatformPackage.TYPE_ID)
				.getFactory().createNewPackage("imported", "1.0", "r0");
		assertFalse(pkg.isInWorkspace());
		// The import creates a project named after the package id and marks the package as in the
		// workspace.
		IProject project = pkg.getType().getFactory().importAsIProject(pkg, new NullProgressMonitor());
		assertEquals("imported_1.0-r0", project.getName());
		assertTrue(pkg.isInWorkspace());
		// A second import returns the existing project instead of creating another.
		assertEquals(project, pkg.getType().getFactory().importAsIProject(pkg, new NullProgressMonitor()));
		project.open(new NullProgressMonitor());
		assertTrue(project.hasNature(PackageNature.NATURE_ID));
		// The package builder comes first in the project's build spec.
		assertEquals(PackageBuilder.BUILDER_ID, project.getDescription().getBuildSpec()[0].getBuilderName());
	}
}
