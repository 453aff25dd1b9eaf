/*
 * Checks how SettingStore works out a value. A plain local setting replaces the parent's value. An
 * append or prepend setting is joined to the parent's value with a space. A key found only in the
 * parent falls through to it. A conditioned setting applies only when every package its condition
 * names is in the given set; otherwise the parent's value is used.
 */
package fr.ac6.platform.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingCondition;
import fr.ac6.platform.core.settings.SettingStore;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Setting values: parent store, types and conditions, as the build scheduler reads them.
 */
public class SettingStoreTest {

	@Test
	public void valuesFromParentAndTypes() {
		SettingStore platformStore = new SettingStore();
		platformStore.addNewSetting("CFLAGS", "CFLAGS", "-O2");
		platformStore.addNewSetting("PATH_X", "PATH_X", "/usr/bin");
		platformStore.addNewSetting("CC", "CC", "gcc");
		platformStore.addNewSetting("LD", "LD", "ld");
		SettingStore pkgStore = new SettingStore();
		pkgStore.addSetting("CFLAGS", new Setting("CFLAGS", "-g", ISetting.OWNER_USER, ISetting.TYPE_APPEND, null));
		pkgStore.addSetting("PATH_X", new Setting("PATH_X", "/opt/bin", ISetting.OWNER_USER, ISetting.TYPE_PREPEND, null));
		pkgStore.addNewSetting("CC", "CC", "clang");
		// Without a parent, an append setting returns only its own value.
		assertEquals("-g", pkgStore.getValue("CFLAGS"));

		pkgStore.setParentSettingStore(platformStore);
		// Append puts the parent's value first, so -O2 and -g give -O2 -g; prepend puts the local
		// value first, so /opt/bin and /usr/bin give /opt/bin /usr/bin.
		assertEquals("-O2 -g", pkgStore.getValue("CFLAGS"));
		assertEquals("/opt/bin /usr/bin", pkgStore.getValue("PATH_X"));
		assertEquals("clang", pkgStore.getValue("CC"));
		assertEquals("ld", pkgStore.getValue("LD"));
		assertNull(pkgStore.getValue("NONE"));
		// The map lists only the store's own keys, with resolved values; LD, set only in the
		// parent, is absent.
		assertEquals(Map.of("CFLAGS", "-O2 -g", "PATH_X", "/opt/bin /usr/bin", "CC", "clang"), pkgStore.getMapSettingValue());
	}

	@Test
	public void conditionsOnPackages() {
		SettingStore parent = new SettingStore();
		parent.addNewSetting("FEATURE", "FEATURE", "off");
		SettingStore store = new SettingStore();
		// The type is an empty string, and the condition names two packages separated by a space.
		store.addSetting("FEATURE", new Setting("FEATURE", "on", ISetting.OWNER_USER, "", new SettingCondition("ssl zlib")));
		store.addNewSetting("PLAIN", "PLAIN", "yes");
		store.setParentSettingStore(parent);

		assertEquals("on", store.getValue("FEATURE", Set.of("ssl", "zlib", "app")));
		// With zlib absent the condition fails, and the parent's off is returned.
		assertEquals("off", store.getValue("FEATURE", Set.of("ssl", "app")));
		assertEquals("yes", store.getValue("PLAIN", Set.of()));
	}

	@Test
	public void aUserSettingReplacesTheInternalOne() {
		SettingStore store = new SettingStore();
		store.addNewSetting("DEF", "DEF", "internal value", ISetting.OWNER_INTERNAL);
		store.addNewSetting("DEF", "DEF", "overridden");
		// Adding the same key without an owner replaces the internal setting, so no internal
		// setting remains.
		assertEquals(Set.of(), store.getMapInternalSettings().keySet());
		assertEquals("overridden", store.getValue("DEF"));
	}
}
