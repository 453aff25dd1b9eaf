/*
 * Checks how PlatformCore builds target information. getTargetInfo returns one map per machine
 * that merges keys from the machine itself and from its soc, cpu and arch levels.
 * loadCustomTargets adds machines read from a project's targets/machines folder. Both tests use
 * the shared default PlatformCore, so a custom machine loaded here stays visible to later calls on
 * that instance.
 */
package fr.ac6.platform.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Target information: machine, soc, cpu and arch definitions merged by PlatformCore.
 */
public class PlatformCoreTest {

	@Test
	public void targetInfoMergesMachineSocCpuArch() {
		// The dk2 map also carries keys that only the soc, cpu and arch levels supply, such as
		// float-abi and kernel_arch.
		Map<String, String> dk2 = PlatformCore.getDefault().getTargetInfo("machine", "stm32mp157c-dk2");
		assertEquals("stm32mp157", dk2.get("soc"));
		assertEquals("cortex-a7", dk2.get("cpu"));
		assertEquals("arm", dk2.get("generic"));
		assertEquals("hard", dk2.get("float-abi"));
		assertEquals("arm", dk2.get("kernel_arch"));

		// a machine without soc falls back to its cpu
		Map<String, String> x86 = PlatformCore.getDefault().getTargetInfo("machine", "generic-x86_64");
		assertEquals("x86_64", x86.get("cpu"));
		assertEquals("x86_64", x86.get("kernel_arch"));
		// An unknown machine gives an empty map rather than null, so callers can check it with
		// isEmpty.
		assertTrue(PlatformCore.getDefault().getTargetInfo("machine", "unknown").isEmpty());
	}

	@Test
	public void customTargetsOfAProject() throws Exception {
		PlatformProject platform = TestPlatforms.createPlatform("targets");
		Path machines = Files.createDirectories(platform.getIProject().getLocation().toFile().toPath().resolve("targets/machines"));
		// The file holds one key=value pair per line. The board names only its soc, so kernel_arch
		// must come down through the soc chain.
		Files.writeString(machines.resolve("myboard"), "soc=stm32mp157\nmem=1G\n");
		// A file on disk is not seen until loadCustomTargets reads the project's folder.
		assertTrue(PlatformCore.getDefault().getTargetInfo("machine", "myboard").isEmpty());

		PlatformCore.getDefault().loadCustomTargets(platform.getIProject());
		Map<String, String> info = PlatformCore.getDefault().getTargetInfo("machine", "myboard");
		assertEquals("1G", info.get("mem"));
		assertEquals("arm", info.get("kernel_arch"));

		// the platform's target machine
		platform.getConfiguration(PlatformManager.CONFIG_ARCH_TARGET_SETTINGS_ID).getSettingStore()
				.addNewSetting("machine", "machine", "myboard");
		// getTargetMachineInfo takes the machine setting from the arch target configuration and
		// resolves it through the same merge, so myboard gains cpu and arch from its soc.
		Map<String, String> machineInfo = PlatformManager.getTargetMachineInfo(platform);
		assertEquals("cortex-a7", machineInfo.get("cpu"));
		assertEquals("arm", machineInfo.get("arch"));
	}
}
