/*
 * Checks TargetParser on the target definitions shipped in the plug-in's resources and on folders
 * made in a temporary directory. Each definition is a file whose name becomes the entry's name and
 * whose lines are key=value properties, with # lines ignored. Tests cover the resource location,
 * parsing of machines, vendors, socs, archs and cpus, a project's own machines folder, a missing
 * folder, and how a line without '=' is handled.
 */
package fr.ac6.platform.internal.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.definitions.target.Cpu;
import fr.ac6.platform.definitions.target.Machine;
import fr.ac6.platform.definitions.target.Vendor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The target definitions shipped in the plug-in's resources, and a project's own targets folder.
 */
public class TargetParserTest {

	@TempDir
	Path tmp;

	@Test
	public void resourcesResolveThroughThePlugin() throws Exception {
		// The resource location is a folder holding targets_def/machines and the
		// definitions/gcc-opts file.
		String resources = PlatformPlugin.getResourceLocation();
		assertTrue(new File(resources, "targets_def/machines").isDirectory());
		assertTrue(new File(resources, "definitions/gcc-opts").isFile());
	}

	@Test
	public void shippedDefinitionsParse() throws Exception {
		Set<Machine> machines = TargetParser.parseInternalMarchines();
		// Machines are looked up by name; the soc field comes from the machine's file.
		Machine dk2 = machines.stream().filter(m -> m.getName().equals("stm32mp157c-dk2")).findFirst().get();
		assertEquals("stm32mp157", dk2.getSoc());
		// contains relies on Vendor equality, so a Vendor built from the name alone must equal the
		// parsed one.
		assertTrue(TargetParser.parseInternalVendors().contains(new Vendor("st")));
		assertTrue(TargetParser.parseInternalSocs().stream().anyMatch(s -> "cortex-a7".equals(s.getCpu())));
		assertTrue(TargetParser.parseInternalArchs().stream()
				.anyMatch(a -> a.getName().equals("arm") && "arm".equals(a.getProperties().get("kernel_arch"))));

		// A cpu's option string joins its compiler flags; three must be present and -mthumb must
		// come last.
		Cpu a7 = TargetParser.parseInternalCpus().stream().filter(c -> c.getName().equals("cortex-a7")).findFirst().get();
		assertEquals("arm", a7.getArch());
		String opts = a7.getOptsString();
		assertTrue(opts.contains("-mcpu=cortex-a7"), opts);
		assertTrue(opts.contains("-mfpu=neon-vfpv4"), opts);
		assertTrue(opts.contains("-mfloat-abi=hard"), opts);
		assertTrue(opts.endsWith("-mthumb"), opts);
	}

	@Test
	public void projectTargetsFolder() throws Exception {
		Path machines = Files.createDirectories(tmp.resolve("machines"));
		// The file name gives the machine name, the # line is skipped, and mem ends up among the
		// properties.
		Files.writeString(machines.resolve("board"), "# my board\ncpu=x86_64\nmem=512M\n");
		Machine board = TargetParser.parseMarchines(machines.toFile()).iterator().next();
		assertEquals("board", board.getName());
		assertEquals("x86_64", board.getCpu());
		assertEquals("512M", board.getProperties().get("mem"));
		// A folder that does not exist gives an empty set rather than an exception.
		assertTrue(TargetParser.parseMarchines(tmp.resolve("none").toFile()).isEmpty());
	}

	@Test
	public void malformedLine() throws Exception {
		// a vendor only reads its fullname line; a property line without '=' can't be split
		Path vendors = Files.createDirectories(tmp.resolve("vendors"));
		// The vendor keeps its fullname although the first line has no '='.
		Files.writeString(vendors.resolve("acme"), "garbage\nfullname=Acme Corp\n");
		assertEquals("Acme Corp", TargetParser.parseVendors(vendors.toFile()).iterator().next().getProperties().get("fullname"));
		Path machine = Files.writeString(tmp.resolve("broken"), "cpu\n");
		// A machine reads every property line, so a line without '=' makes parseMachine throw
		// ArrayIndexOutOfBoundsException.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> TargetParser.parseMachine(machine.toFile()));
	}
}
