/*
 * Tests how package dependencies resolve to packages of a platform. Each test builds label
 * packages through TestPlatforms or the label package factory, attaches dependencies with depend,
 * then checks the chosen packages or the exception raised. Resolution follows dependencies
 * transitively, finds packages by name or alias, and picks the highest version that satisfies the
 * comparator. The chosen alias target is stored in the platform's user variables and written to
 * its definition. A missing or conflicting dependency fails with an exception naming the package
 * that declared it.
 */
package fr.ac6.platform.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.dependencies.ConflictingDependencyException;
import fr.ac6.platform.core.dependencies.DependenciesManager;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.NoMatchedDependencyException;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.label.LabelPlatformPackage;
import fr.ac6.platform.parsers.PlatformDefinitionParser;

import java.util.HashMap;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Resolving package dependencies to the packages of a platform.
 */
public class DependenciesTest {

	/**
	 * Mutates the package's own dependency list, so any later resolution in the same test sees the
	 * added dependency.
	 */
	private static void depend(IPlatformPackage pkg, String type, String name, String cmp, String version) {
		pkg.getDependencies().add(new PackageDependency(type, name, cmp, version));
	}

	@Test
	public void dependenciesResolveToPlatformPackages() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("deps");
		IPlatformPackage app = TestPlatforms.addLabelPackage(platform, "app", "1.0", "r0", "/src/app");
		IPlatformPackage lib = TestPlatforms.addLabelPackage(platform, "lib", "1.0", "r0", "/src/lib");
		TestPlatforms.addLabelPackage(platform, "base", "1.0", "r0", "/src/base1");
		IPlatformPackage base2 = TestPlatforms.addLabelPackage(platform, "base", "2.0", "r0", "/src/base2");
		IPlatformPackage ssl = TestPlatforms.addLabelPackage(platform, "openssl", "3.0", "r0", "/src/ssl");
		// The app's dependency on "ssl" below resolves through this alias to openssl.
		ssl.setAlias("ssl;crypto");
		depend(app, IPackageDependency.RUNTIME_DEPENDENCY, "lib", IPackageDependency.VERSION_COMPARATOR_NONE, null);
		depend(app, IPackageDependency.BUILD_TIME_DEPENDENCY, "ssl", IPackageDependency.VERSION_COMPARATOR_NONE, null);
		depend(lib, IPackageDependency.RUNTIME_DEPENDENCY, "base", IPackageDependency.VERSION_COMPARATOR_AT_LEAST, "1.0");

		// lib is a direct dependency, and base2 is reached through lib: both base 1.0 and 2.0
		// satisfy "at least 1.0", and the higher one wins. The ssl alias resolves to openssl, and
		// neither app nor base 1.0 is in the result.
		assertEquals(Set.of(lib, base2, ssl), PlatformManager.getListDependencies(app, platform));
		// the package chosen for the alias is kept in the platform's user variables
		String aliasVar = PlatformManager.getAliasPlatformVariableName("ssl");
		assertEquals(ssl.getId(), platform.getEnvVars().get(aliasVar).getValue());
		// Parsing the platform project again shows the alias choice is saved to the platform
		// definition, not only kept in memory.
		assertEquals(ssl.getId(), PlatformDefinitionParser.parse(platform.getIProject()).getEnvVars().get(aliasVar).getValue());
		// the same from a package set and an alias environment
		assertEquals(Set.of(lib, base2, ssl),
				PlatformManager.getListDependencies(app, PlatformManager.getDefault().getAllPackages(), new HashMap<>()));

		// Added to lib after the successful checks, so the failure comes from a transitive
		// package, and the exception names lib rather than app as its source.
		depend(lib, IPackageDependency.RUNTIME_DEPENDENCY, "missing", IPackageDependency.VERSION_COMPARATOR_NONE, null);
		NoMatchedDependencyException e = assertThrows(NoMatchedDependencyException.class,
				() -> PlatformManager.getListDependencies(app, platform));
		assertEquals("missing", e.getDependency().getName());
		assertSame(lib, e.getSourcePackage());
	}

	@Test
	public void conflictingDependency() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("conflict");
		IPlatformPackage a = TestPlatforms.addLabelPackage(platform, "a", "1.0", "r0", "/src/a");
		IPlatformPackage b = TestPlatforms.addLabelPackage(platform, "b", "1.0", "r0", "/src/b");
		TestPlatforms.addLabelPackage(platform, "c", "1.0", "r0", "/src/c");
		depend(a, IPackageDependency.RUNTIME_DEPENDENCY, "b", IPackageDependency.VERSION_COMPARATOR_NONE, null);
		depend(b, IPackageDependency.RUNTIME_DEPENDENCY, "c", IPackageDependency.VERSION_COMPARATOR_NONE, null);
		// a needs b and b needs c while a conflicts with c, so the conflict only shows when the
		// dependencies are followed transitively while building the scheduler for a's build task.
		depend(a, IPackageDependency.CONFLICT_DEPENDENCY, "c", IPackageDependency.VERSION_COMPARATOR_NONE, null);
		ITask build = a.getBuildStepsGraph().getTaskFromSuperId("fr.ac6.platform.label.task.buildTask");

		ConflictingDependencyException e = assertThrows(ConflictingDependencyException.class,
				() -> BuildStepsManager.getDefault().getExecutionScheduler(build, platform, a, null));
		assertSame(a, e.getSourcePackage());
	}

	@Test
	public void versionComparators() {
		// All three share the name "base". Among the versions that satisfy each comparator, the
		// highest is returned: at most 1.2 leaves only 1.0, and different from 1.5 leaves 1.0 and
		// 2.0, giving 2.0.
		Set<IPlatformPackage> packages = Set.of(label("1.0"), label("1.5"), label("2.0"));
		assertEquals("2.0", match(packages, IPackageDependency.VERSION_COMPARATOR_NONE, null));
		assertEquals("2.0", match(packages, IPackageDependency.VERSION_COMPARATOR_AT_LEAST, "1.5"));
		assertEquals("1.5", match(packages, IPackageDependency.VERSION_COMPARATOR_AT_MOST, "1.5"));
		assertEquals("1.0", match(packages, IPackageDependency.VERSION_COMPARATOR_AT_MOST, "1.2"));
		assertEquals("1.5", match(packages, IPackageDependency.VERSION_COMPARATOR_EQUALS, "1.5"));
		assertEquals("2.0", match(packages, IPackageDependency.VERSION_COMPARATOR_DIFFERENT, "1.5"));
		// No version qualifies in either case, so getMatchedPackage returns null.
		assertNull(match(packages, IPackageDependency.VERSION_COMPARATOR_AT_LEAST, "3.0"));
		assertNull(match(packages, IPackageDependency.VERSION_COMPARATOR_EQUALS, "1.2"));
	}

	private static IPlatformPackage label(String version) {
		// The package is created without being added to any platform, so matching relies only on
		// the set passed to getMatchedPackage.
		return PlatformCore.getDefault().getPlatformPackageType(LabelPlatformPackage.TYPE_ID).getFactory()
				.createNewPackage("base", version, "r0");
	}

	private static String match(Set<IPlatformPackage> packages, String cmp, String version) {
		IPlatformPackage pkg = DependenciesManager.getMatchedPackage(
				new PackageDependency(IPackageDependency.RUNTIME_DEPENDENCY, "base", cmp, version), packages);
		return pkg == null ? null : pkg.getVersion();
	}
}
