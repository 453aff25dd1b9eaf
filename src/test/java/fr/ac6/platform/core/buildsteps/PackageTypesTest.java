/*
 * Exercises the kernel, rootfs and compiler package types looked up by id in PlatformCore.
 * addPackage creates a package through its type's factory with a local-folder source and saves it;
 * useCompiler names a compiler package in the target configuration; buildAll runs a platform task
 * found by super id. Tests check that PlatformManager lists and saves kernels and rootfs,
 * including copies, that non-native packages build and install into the target sysroot with or
 * without a named compiler, and that the build-all platform tasks create the kernel and rootfs
 * projects.
 */
package fr.ac6.platform.core.buildsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformFactory;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.TestPlatforms;
import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The kernel, rootfs and compiler package types (contributed by the product's other plug-ins, here
 * by the stand-ins of fr.ac6.platform.stubs.packages) in the jobs of the plug-in that use them.
 */
public class PackageTypesTest {

	/**
	 * Holds the deep platform location and the source folder of the compiled package.
	 */
	@TempDir
	Path tmp;

	/**
	 * Looked up on every call rather than cached in a field.
	 */
	private static PlatformManager manager() {
		return PlatformManager.getDefault();
	}

	/**
	 * Creates a package of a type as the New Kernel / New Rootfs / New Package dialogs do, and saves it
	 * as their editor actions do
	 */
	private static IPlatformPackage addPackage(PlatformProject platform, String typeId, String name, String location) {
		// The type comes from its registered id; its language must be named "None".
		IPlatformPackageType type = PlatformCore.getDefault().getPlatformPackageType(typeId);
		assertEquals("None", type.getLanguage().getName());
		// Name, version "1.0" and release "r0" give ids of the form name_version-release, e.g.
		// "linux_1.0-r0".
		IPlatformPackage pkg = type.getFactory().createNewPackage(name, "1.0", "r0");
		pkg.setSourceLocationType(IPlatformPackage.LOCATION_LOCAL_FOLDER);
		pkg.setSourceLocation(location);
		pkg.setNative(false);
		// The type id is set explicitly after creation, before the save that records the package.
		pkg.setTypeId(typeId);
		TestPlatforms.saveNewPackage(platform, pkg);
		return pkg;
	}

	/** Names the compiler package in the target configuration, as the configuration page does */
	private static void useCompiler(PlatformProject platform, IPlatformPackage compiler) {
		// The target configuration's setting store receives both compiler settings;
		// saveOnlyPlatform then writes the platform so later builds read them.
		SettingStore target = platform.getConfiguration(PlatformManager.CONFIG_ARCH_TARGET_SETTINGS_ID).getSettingStore();
		target.addNewSetting("package_compiler_package", "package_compiler_package", compiler.getId());
		target.addNewSetting("kernel_compiler_package", "kernel_compiler_package", compiler.getId());
		PlatformManager.saveOnlyPlatform(platform);
	}

	/**
	 * Ids are compared as sets, so the order the manager lists packages in does not matter.
	 */
	private static Set<String> ids(Set<IPlatformPackage> pkgs) {
		return pkgs.stream().map(IPlatformPackage::getId).collect(Collectors.toSet());
	}

	@Test
	public void newAndCopiedKernelAndRootfsAreListedAndSaved() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("kr");
		IPlatformPackage kernel = addPackage(platform, PlatformManager.KERNEL_PROJECTTYPE, "linux", "empty");
		IPlatformPackage rootfs = addPackage(platform, PlatformManager.ROOTFS_PROJECTTYPE, "rfs", "empty");
		// as the Copy Kernel / Copy Rootfs actions do
		TestPlatforms.saveNewPackage(platform, PlatformManager.copyPackageDefinition(kernel, "linux", "2.0", "r0"));
		TestPlatforms.saveNewPackage(platform, PlatformManager.copyPackageDefinition(rootfs, "rfs2", "1.0", "r0"));

		// The manager is given this platform's project before its kernel, rootfs and package lists
		// are read.
		manager().getPlatform(platform.getIProject());
		assertEquals(Set.of("linux_1.0-r0", "linux_2.0-r0"), ids(manager().getListKernels()));
		assertEquals(Set.of("rfs_1.0-r0", "rfs2_1.0-r0"), ids(manager().getListRootfs()));
		// Kernels and rootfs are not listed as ordinary packages.
		assertTrue(manager().getListPackages().isEmpty());
		// All four ids, copies included, must appear in the saved manifest, and the copies get
		// folders of their own.
		String manifest = TestPlatforms.read(TestPlatforms.manifest(platform));
		for (String id : new String[] { "linux_1.0-r0", "linux_2.0-r0", "rfs_1.0-r0", "rfs2_1.0-r0" }) {
			assertTrue(manifest.contains(id), id);
		}
		assertTrue(PlatformManager.getKernelFolder(platform, "linux_2.0-r0").isDirectory());
		assertTrue(PlatformManager.getRootfsFolder(platform, "rfs2_1.0-r0").isDirectory());
	}

	@Test
	public void nonNativePackageOfAPlatformAnywhereBuildsWithTheCompilerPackage() throws Exception {
		// created by the wizard at a location outside the workspace, deeper than it
		Path location = Files.createDirectories(tmp.resolve("deep/".repeat(40) + "cc"));
		// The platform project is created at that URI, then resolved through the manager.
		PlatformProject platform = manager().getPlatform(PlatformFactory.createPlatformProject("cc", "1.0", "r0",
				location.toUri(), new NullProgressMonitor()).getIProject());
		useCompiler(platform, addPackage(platform, PlatformManager.COMPILER_PROJECTTYPE, "hostgcc", "empty"));
		Path src = Files.createDirectories(tmp.resolve("hello"));
		Files.writeString(src.resolve("hello.c"), "int main(void) { return 0; }\n");
		// The recipe compiles with $(CC) and records the value of CC in cc.txt so the test can see
		// which compiler the build used.
		Files.writeString(src.resolve("Makefile"), "all:\n\t$(CC) -o hello hello.c\n\techo '$(CC)' > cc.txt\n"
				+ "install:\n\tmkdir -p $(DESTDIR)/usr/bin\n\tcp hello $(DESTDIR)/usr/bin/\n");
		IPlatformPackage pkg = TestPlatforms.addLabelPackage(platform, "hello", "1.0", "r0", src.toString());

		ITask build = pkg.getBuildStepsGraph().getTaskFromClass(IBuildTask.class);
		Builds.Run run = Builds.run(() -> BuildStepsManager.getDefault().executeTask(build, pkg, platform));
		assertEquals("finished", run.end);
		// A non-native package installs into the target sysroot, and the built binary must be
		// executable.
		assertTrue(new File(platform.getTargetSysrootIFolder().getLocation().toFile(), "usr/bin/hello").canExecute());
		String cc = Builds.read(new File(pkg.getIProject().getLocation().toFile(), "cc.txt")).trim();
		// CC begins with the native sysroot location followed by "/..", so the compiler path is
		// resolved relative to the native sysroot, and it must name an executable file.
		assertTrue(cc.startsWith(platform.getNativeSysrootIFolder().getLocation().toOSString() + "/.."), cc);
		assertTrue(new File(cc).canExecute(), cc);
	}

	@Test
	public void nonNativePackageBuildsWhenNoCompilerPackageIsNamed() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("nocc");
		IPlatformPackage pkg = Builds.addPackage(platform, tmp, "nocc", Builds.MAKEFILE);
		// Builds.addPackage makes the package native; it is switched to non-native and saved
		// again, and no compiler package is named for this platform.
		pkg.setNative(false);
		TestPlatforms.saveNewPackage(platform, pkg);

		ITask build = pkg.getBuildStepsGraph().getTaskFromClass(IBuildTask.class);
		assertEquals("finished", Builds.run(() -> BuildStepsManager.getDefault().executeTask(build, pkg, platform)).end);
	}

	@Test
	public void buildAllKernelsThenAllRootfs() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("ba");
		// A compiler package is named here as in the other build test, before the kernel and
		// rootfs are added.
		useCompiler(platform, addPackage(platform, PlatformManager.COMPILER_PROJECTTYPE, "hostgcc", "empty"));
		IPlatformPackage kernel = addPackage(platform, PlatformManager.KERNEL_PROJECTTYPE, "linux", "empty");
		IPlatformPackage rootfs = addPackage(platform, PlatformManager.ROOTFS_PROJECTTYPE, "rfs", "empty");

		// Building all kernels creates the kernel's project but leaves the rootfs project absent
		// until the rootfs task runs.
		assertEquals("finished", buildAll(platform, "fr.ac6.platform.label.task.platform.buildAllKernelsTask").end);
		assertTrue(kernel.getIProject().exists());
		assertFalse(rootfs.getIProject().exists());
		assertEquals("finished", buildAll(platform, "fr.ac6.platform.label.task.platform.buildAllRootfsTask").end);
		assertTrue(rootfs.getIProject().exists());
	}

	/** Runs a platform task as the platform page's Execute button does */
	private static Builds.Run buildAll(PlatformProject platform, String taskClassId) throws Exception {
		// Platform tasks are found by super id; executePlatformTask throws the checked
		// TaskNotFoundException, which the Runnable has to wrap.
		ITask task = platform.getBuildStepsGraph().getTaskFromSuperId(taskClassId);
		return Builds.run(() -> {
			try {
				BuildStepsManager.getDefault().executePlatformTask(task, platform, null, false);
			} catch (TaskNotFoundException e) {
				throw new RuntimeException(e);
			}
		});
	}
}
