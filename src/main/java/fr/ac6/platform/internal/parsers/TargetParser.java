package fr.ac6.platform.internal.parsers;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.definitions.target.Arch;
import fr.ac6.platform.definitions.target.Cpu;
import fr.ac6.platform.definitions.target.ITargetPart;
import fr.ac6.platform.definitions.target.Machine;
import fr.ac6.platform.definitions.target.Soc;
import fr.ac6.platform.definitions.target.Vendor;
import fr.ac6.utils.FileUtils;
import fr.ac6.utils.parser.AbstractParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * Utility class to parse parts of target definition (vendors, machines, socs cpus, arch)
 */
public class TargetParser extends AbstractParser {

	public final static String TARGETS_DIRNAME = "targets_def";

	public final static String VENDORS_DIRNAME = "vendors";
	public final static String MACHINES_DIRNAME = "machines";
	public final static String SOCS_DIRNAME = "socs";
	public final static String CPUS_DIRNAME = "cpus";
	public final static String ARCH_DIRNAME = "arch";

	public final static String KEY_VALUE_SEPARATOR = "=";

	/**
	 * Read a target definition file
	 *
	 * @param target     The target being read
	 * @param targetFile The target file to be read
	 * @throws IOException Read or parse error during read
	 */
	private static void parseTargetInfo(ITargetPart target, File targetFile) throws IOException {

		List<String> lines = getContentLinesWithoutCmt(targetFile);

		for (String line : lines) {
			String[] prop = line.split(KEY_VALUE_SEPARATOR, 2);
			target.getProperties().put(prop[0], prop[1]);
		}
	}

	/**
	 * Gets All internal predefined machines and write them in a list
	 *
	 * @return List of machine files
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public static List<File> getListInternalMachines() throws URISyntaxException, IOException {
		File machinesFolder = new File(
				PlatformPlugin.getResourceLocation() + File.separatorChar + TARGETS_DIRNAME + File.separatorChar + MACHINES_DIRNAME);
		if (machinesFolder.exists() && machinesFolder.isDirectory()) {
			File[] listFiles = FileUtils.listFiles(machinesFolder);

			Arrays.sort(listFiles);
			return Arrays.asList(listFiles);
		}
		return null;

	}

	/**
	 * Gets All internal predefined cpus and write them in a list
	 *
	 * @return List of cpu files
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public static List<File> getListInternalCpus() throws URISyntaxException, IOException {
		File cpusFolder = new File(
				PlatformPlugin.getResourceLocation() + File.separatorChar + TARGETS_DIRNAME + File.separatorChar + CPUS_DIRNAME);
		if (cpusFolder.exists() && cpusFolder.isDirectory()) {
			File[] listFiles = FileUtils.listFiles(cpusFolder);

			Arrays.sort(listFiles);
			return Arrays.asList(listFiles);
		}
		return null;

	}

	/**
	 * Parse internal target files describing machines
	 *
	 * @return Set of parsed machines
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static Set<Machine> parseInternalMarchines() throws IOException, URISyntaxException {
		File machinesFolder = new File(
				PlatformPlugin.getResourceLocation() + File.separatorChar + TARGETS_DIRNAME + File.separatorChar + MACHINES_DIRNAME);
		return parseMarchines(machinesFolder);
	}

	/**
	 * Parse internal target files describing socs
	 *
	 * @return Set of parsed socs
	 * @throws IOException       Error during read
	 * @throws URISyntaxException Error during resource location
	 */
	public static Set<Soc> parseInternalSocs() throws IOException, URISyntaxException {
		File socsFolder = new File(PlatformPlugin.getResourceLocation() + File.separatorChar + TARGETS_DIRNAME
				+ File.separatorChar + SOCS_DIRNAME);
		return parseSocs(socsFolder);
	}

	/**
	 * Parse internal target files describing cpus
	 *
	 * @return Set of parsed cpus
	 * @throws IOException       Error during read
	 * @throws URISyntaxException Error during resource location
	 */
	public static Set<Cpu> parseInternalCpus() throws IOException, URISyntaxException {
		File cpusFolder = new File(PlatformPlugin.getResourceLocation() + File.separatorChar + TARGETS_DIRNAME
				+ File.separatorChar + CPUS_DIRNAME);
		return parseCpus(cpusFolder);
	}

	/**
	 * Parse internal target files describing arch
	 *
	 * @return Set of parsed arch
	 * @throws IOException       Error during read
	 * @throws URISyntaxException Error during resource location
	 */
	public static Set<Arch> parseInternalArchs() throws IOException, URISyntaxException {
		File archsFolder = new File(PlatformPlugin.getResourceLocation() + File.separatorChar + TARGETS_DIRNAME
				+ File.separatorChar + ARCH_DIRNAME);
		return parseArchs(archsFolder);
	}

	/**
	 * Parse internal target files describing vendors
	 *
	 * @return Set of parsed vendors
	 * @throws IOException       Error during read
	 * @throws URISyntaxException Error during resource location
	 */
	public static Set<Vendor> parseInternalVendors() throws IOException, URISyntaxException {
		File vendorsFolder = new File(PlatformPlugin.getResourceLocation() + File.separatorChar + TARGETS_DIRNAME
				+ File.separatorChar + VENDORS_DIRNAME);
		return parseVendors(vendorsFolder);
	}

	/**
	 * Parse files describing machines
	 *
	 * @param machinesFolder Files containing machine target part definitions
	 * @return Set of parsed machines
	 * @throws IOException       Error during read
	 */
	public static Set<Machine> parseMarchines(File machinesFolder) throws IOException {
		Assert.isNotNull(machinesFolder);
		Set<Machine> machineList = new HashSet<>();

		if (machinesFolder.exists()) {
			for (File machineFile : FileUtils.listFiles(machinesFolder)) {
				if (machineFile.isFile()) {
					Machine mach = parseMachine(machineFile);
	
					if (mach != null) {
						machineList.add(mach);
					}
						
				}
			}
			return machineList;
		}
		return machineList;
	}

	public static Machine parseMachine(File machineFile) throws IOException{
		Assert.isNotNull(machineFile);
		Machine mach = new Machine(machineFile.getName());

		parseTargetInfo(mach, machineFile);

		return mach;

	}

	/**
	 * Parse files describing socs
	 *
	 * @param socFolder Files containing soc target part definitions
	 * @return Set of parsed socs
	 * @throws IOException       Error during read
	 */
	public static Set<Soc> parseSocs(File socFolder) throws IOException {
		Assert.isNotNull(socFolder);
		Set<Soc> socsList = new HashSet<>();

		if (socFolder.exists()) {
			for (File socFile : FileUtils.listFiles(socFolder)) {
				if (socFile.isFile()) {
					Soc soc = parseSoc(socFile);

					if (soc != null) {
						socsList.add(soc);
					}
	
				}
			}
			return socsList;
		}
		return socsList;
	}

	private static Soc parseSoc(File socFile) throws IOException{
		Assert.isNotNull(socFile);
		Soc soc = new Soc(socFile.getName());
		parseTargetInfo(soc, socFile);

		return soc;

	}

	/**
	 * Parse files describing cpus
	 *
	 * @param cpuFolder Files containing cpu target part definitions
	 * @return Set of parsed cpus
	 * @throws IOException       Error during read
	 */
	public static Set<Cpu> parseCpus(File cpuFolder) throws IOException {
		Assert.isNotNull(cpuFolder);

		Set<Cpu> cpusList = new HashSet<>();

		if (cpuFolder.exists()) {
			for (File cpuFile : FileUtils.listFiles(cpuFolder)) {
				if (cpuFile.isFile()) {
					Cpu cpu = parseCpu(cpuFile);

					if (cpu != null) {
						cpusList.add(cpu);
					}
	
				}
			}
			return cpusList;
		}

		return cpusList;
	}

	private static Cpu parseCpu(File cpuFile) throws IOException{
		Assert.isNotNull(cpuFile);
		Cpu cpu = new Cpu(cpuFile.getName());
		parseTargetInfo(cpu, cpuFile);

		return cpu;

	}

	/**
	 * Parse files describing arch
	 *
	 * @param archFolder Files containing arch target part definitions
	 * @return Set of parsed arch
	 * @throws IOException       Error during read
	 */
	public static Set<Arch> parseArchs(File archFolder) throws IOException {
		Assert.isNotNull(archFolder);

		Set<Arch> archList = new HashSet<Arch>();

		if (archFolder.exists()) {
			for (File archFile : FileUtils.listFiles(archFolder)) {
				if (archFile.isFile()) {
					Arch arch = parseArch(archFile);

					if (arch != null) {
						archList.add(arch);
					}
					
				}
			}
			return archList;
		}
		return archList;
	}

	private static Arch parseArch(File archFile) throws IOException{
		Assert.isNotNull(archFile);
		Arch arch = new Arch(archFile.getName());
		parseTargetInfo(arch, archFile);

		return arch;
	}

	/**
	 * Parse files describing vendors
	 *
	 * @param vendorFolder Files containing vendor target part definitions
	 * @return Set of parsed vendors
	 * @throws IOException       Error during read
	 */
	public static Set<Vendor> parseVendors(File vendorFolder) throws IOException {
		Assert.isNotNull(vendorFolder);

		Set<Vendor> vendorList = new HashSet<Vendor>();

		if (vendorFolder.exists()) {
			for (File vendorFile : FileUtils.listFiles(vendorFolder)) {
				if (vendorFile.isFile()) {
					Vendor vendor = parseVendor(vendorFile);

					if (vendor != null) {
						vendorList.add(vendor);
					}
					
				}
			}
			return vendorList;
		}
		return vendorList;
	}

	private static Vendor parseVendor(File vendorFile) throws IOException{
		Assert.isNotNull(vendorFile);
		Vendor vendor = new Vendor(vendorFile.getName());
			List<String> lines = getContentLinesWithoutCmt(vendorFile);
			for (String line : lines) {
				if (line.startsWith("fullname")) {
					String[] prop = line.split(KEY_VALUE_SEPARATOR, 2);
					vendor.setFullName(prop[1]);
				}
			}

		return vendor;
	}

}
