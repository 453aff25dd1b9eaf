/*
 * Checks the section tree that SectionManager builds from each package's SECTION_<name> setting. A
 * slash-separated path such as libs/graphics gives a root section libs whose child graphics holds
 * the packages. The closing loop also looks up misc, which has no section setting. Whatever its
 * store returns for that key must still lead getSection to a section that holds misc.
 */
package fr.ac6.platform.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.core.packages.IPackageSetting;
import fr.ac6.platform.core.packages.sections.ISection;
import fr.ac6.platform.core.packages.sections.SectionManager;
import fr.ac6.platform.core.settings.SettingHelper;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.label.LabelPlatformPackage;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Packages grouped into sections by their SECTION_&lt;package&gt; setting.
 */
public class SectionManagerTest {

	/**
	 * Makes a label package through its type's factory. The key comes from the PACKAGE_SECTION
	 * template with the package name filled in, so the key for app is SECTION_app. A null section
	 * adds no setting.
	 */
	private static IPlatformPackage label(String name, String section) {
		IPlatformPackage pkg = PlatformCore.getDefault().getPlatformPackageType(LabelPlatformPackage.TYPE_ID)
				.getFactory().createNewPackage(name, "1.0", "r0");
		if (section != null) {
			String key = SettingHelper.replacePackageName(IPackageSetting.PACKAGE_SECTION, name);
			pkg.getSettingStore().addNewSetting(key, key, section);
		}
		return pkg;
	}

	private static Set<String> names(java.util.Collection<ISection> sections) {
		return sections.stream().map(ISection::getName).collect(Collectors.toSet());
	}

	@Test
	public void packagesGroupedBySection() {
		IPlatformPackage mesa = label("mesa", "libs/graphics");
		IPlatformPackage png = label("lib-png", "libs/graphics");
		IPlatformPackage app = label("app", "apps");
		IPlatformPackage misc = label("misc", null);
		IPlatformPackage[] packages = { mesa, png, app, misc };
		SectionManager manager = SectionManager.newManager(packages);

		// containsAll rather than equality, so more root sections may exist beside libs and apps.
		assertTrue(names(manager.getRootSections()).containsAll(Set.of("libs", "apps")));
		ISection libs = manager.getSection("libs");
		assertEquals(Set.of("graphics"), names(libs.getChildren()));
		// The intermediate section libs holds only children; packages sit in the section their
		// full path names.
		assertTrue(libs.getPackages().isEmpty());
		assertEquals(Set.of(mesa, png), Set.copyOf(manager.getSection("libs/graphics").getPackages()));
		assertEquals(Set.of(app), Set.copyOf(manager.getSection("apps").getPackages()));
		// A path with no section gives null.
		assertNull(manager.getSection("nothing"));

		// each package is in the section its setting names (the tree viewers' parent)
		for (IPlatformPackage pkg : packages) {
			String path = pkg.getSettingStore()
					.getValue(SettingHelper.replacePackageName(IPackageSetting.PACKAGE_SECTION, pkg.getName()));
			assertTrue(manager.getSection(path).getPackages().contains(pkg), pkg.getName());
		}
	}
}
