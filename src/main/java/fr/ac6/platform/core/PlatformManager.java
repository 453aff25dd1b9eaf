package fr.ac6.platform.core;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.dependencies.DependenciesManager;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.NoMatchedDependencyException;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.ISettingCondition;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingHelper;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformConfiguration;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.platform.definitions.target.Cpu;
import fr.ac6.platform.definitions.target.Machine;
import fr.ac6.platform.definitions.target.Soc;
import fr.ac6.platform.parsers.PackageDefinitionParser;
import fr.ac6.platform.parsers.PlatformDefinitionParser;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.utils.FileUtils;
import fr.ac6.utils.VariablesHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Singleton holding the packages of the platform last loaded by getPlatform, split by type id into
 * kernels, rootfs and all other packages. The static helpers read the project on disk instead.
 */
public class PlatformManager {
	private static PlatformManager manager = null;
	/**
	 * Project types
	 */
	public static String KERNEL_PROJECTTYPE = "fr.ac6.platform.c.kernel";
	public static String MODULE_PROJECTTYPE = "fr.ac6.platform.c.module";
	public static String ROOTFS_PROJECTTYPE = "fr.ac6.platform.rootfs";
	public static String PACKAGE_GROUP_PROJECTTYPE = "fr.ac6.platform.label";
	public static String PREBUILT_PROJECTTYPE = "fr.ac6.platform.prebuilt";
	public static String TOOLSET_PROJECTTYPE = "fr.ac6.platform.toolset";
	public static String COMPILER_PROJECTTYPE = "fr.ac6.platform.compiler";

	public static final String CONFIG_ARCH_TARGET_SETTINGS_ID = "fr.ac6.platform.arch.target.settings";
	public static final String CONFIG_ARCH_NATIVE_SETTINGS_ID = "fr.ac6.platform.arch.native.settings";

	/**
	 * Global Platform info
	 */
	private IProject lastProject;

	private Set<IPlatformPackage> listPackages = new HashSet<>();
	private Set<IPlatformPackage> listKernels = new HashSet<>();
	private Set<IPlatformPackage> listRootfs = new HashSet<>();

	/**
	 * Constructor
	 */
	private PlatformManager() {

		lastProject = null;
	}

	/**
	 * Get the default manager
	 *
	 * @return Manager
	 */
	public static PlatformManager getDefault() {
		// The instance is created on the first call and reused afterwards.
		if (manager == null) {
			manager = new PlatformManager();
		}

		return manager;
	}

	public boolean isOldPlatform(IProject project) {
		return PackageDefinitionParser.isOldPlatform(project);
	}

	/**
	 * The metadata folder is copied to old_version before anything is rewritten, so the previous
	 * definitions remain if the save below changes or fails.
	 */
	public void upgradePlatform(IProject project) throws IOException {

		// Copy metadata into old_version folder
		FileUtils.copyFolderInto(new File(project.getFolder("metadata").getLocationURI()), new File(project.getFolder("old_version").getLocationURI()), new NullProgressMonitor());

		// Actual upgrade
		PlatformProject newPlatform = PlatformManager.getDefault().getPlatform(project);
		// getPlatform has just parsed the project and filled the in-memory sets, which
		// saveFullPlatform needs to find each package by id.
		PlatformManager.getDefault().saveFullPlatform(newPlatform);
	}

	/**
	 * Get the Platform properties
	 *
	 * @param project
	 *            The project to load
	 * @return
	 */
	public PlatformProject getPlatform(IProject project) {
		if ((lastProject == null) || !lastProject.equals(project)) {
			lastProject = project;
		}

		// Get information from Platform definition
		PlatformProject platform = PlatformDefinitionParser.parse(project);

		// Get project list
		Set<String> listPackageIds = platform.getListPackages();
		// Fresh sets replace the previous ones rather than being cleared, so a set handed out
		// earlier by getListPackages, getListKernels or getListRootfs keeps the previous
		// platform's contents.
		setListPackages(new HashSet<>());
		setListKernels(new HashSet<>());
		setListRootfs(new HashSet<>());

		// Get Packages list
		ArrayList<IPlatformPackage> listPackages = PackageDefinitionParser.parsePackages(project);
		listPackages.addAll(PackageDefinitionParser.parseKernels(project));
		listPackages.addAll(PackageDefinitionParser.parseRootfs(project));

		for (IPlatformPackage pkg : listPackages) {
			if (listPackageIds.contains(pkg.getId())) {
				addPackage(pkg);
			}
		}

		return platform;
	}

	public Set<IPlatformPackage> getListPackages() {
		return listPackages;
	}

	/**
	 * Kernels, rootfs and ids not found among the loaded packages are skipped, so the result
	 * depends on getPlatform having loaded the same platform.
	 */
	public Set<IPlatformPackage> getListPackages(IPlatformProject platform) {
		Set<IPlatformPackage> setPackages = new HashSet<>();

		for (String pkgId : platform.getListPackages()) {
			IPlatformPackage pkg = PlatformManager.this.getPackageFromId(pkgId);
			if (pkg != null && !isKernelPackage(pkg) && !isRootfsPackage(pkg)) {
				setPackages.add(pkg);
			}
		}

		return setPackages;
	}

	public void setListPackages(Set<IPlatformPackage> listPackages) {
		this.listPackages = listPackages;
	}

	/**
	 * @return the listKernels
	 */
	public Set<IPlatformPackage> getListKernels() {
		return listKernels;
	}

	/**
	 * @param listKernels
	 *            the listKernels to set
	 */
	public void setListKernels(Set<IPlatformPackage> listKernels) {
		this.listKernels = listKernels;
	}

	/**
	 * @return the listRootfs
	 */
	public Set<IPlatformPackage> getListRootfs() {
		return listRootfs;
	}

	/**
	 * @param listRootfs
	 *            the listRootfs to set
	 */
	public void setListRootfs(Set<IPlatformPackage> listRootfs) {
		this.listRootfs = listRootfs;
	}

	/**
	 * Get the list of packages defined in the source folders
	 *
	 * @param srcFolders
	 *            Folders containing package definitions
	 * @return List of packages
	 */
	public static ArrayList<IPlatformPackage> getListPackages(File[] srcFolders) {
		// Get Packages list
		ArrayList<IPlatformPackage> listPackages = PackageDefinitionParser.parsePackageDefinitions(srcFolders);

		return listPackages;
	}

	/**
	 * Get the list of packages of the project
	 *
	 * @param project
	 *            IProject
	 * @return List of packages
	 */
	public static ArrayList<IPlatformPackage> getListPackages(IProject project) {
		// Check parameters
		ArrayList<IPlatformPackage> listPackages = new ArrayList<>();
		// A null or nonexistent project gives an empty list without calling the parser.
		if ((project == null) || !project.exists()) {
			return listPackages;
		}

		// Get Packages list
		listPackages = PackageDefinitionParser.parsePackages(project);

		return listPackages;
	}

	public static ArrayList<IPlatformPackage> getListKernels(IProject project) {
		ArrayList<IPlatformPackage> listKernels = new ArrayList<>();
		if ((project == null) || !project.exists()) {
			return listKernels;
		}

		// Get Kernels list
		listKernels = PackageDefinitionParser.parseKernels(project);

		return listKernels;
	}

	public static ArrayList<IPlatformPackage> getListRootfs(IProject project) {
		ArrayList<IPlatformPackage> listRootfs = new ArrayList<>();
		if ((project == null) || !project.exists()) {
			return listRootfs;
		}

		// Get Rootfs list
		listRootfs = PackageDefinitionParser.parseRootfs(project);

		return listRootfs;
	}

	/**
	 * Union of the three in-memory sets, reflecting whichever platform getPlatform loaded last.
	 */
	public Set<IPlatformPackage> getAllPackages() {
		Set<IPlatformPackage> listPackages = new HashSet<>();

		for (IPlatformPackage pkg : getListPackages()) {
			listPackages.add(pkg);
		}

		for (IPlatformPackage pkg : getListRootfs()) {
			listPackages.add(pkg);
		}

		for (IPlatformPackage pkg : getListKernels()) {
			listPackages.add(pkg);
		}

		return listPackages;
	}

	public static Set<IPlatformPackage> getAllPackages(PlatformProject platform) {
		return getAllPackages(platform.getIProject());
	}

	/**
	 * Parses the project from disk each time and returns every defined package, not just those
	 * listed in the platform definition. A null or missing project gives an empty set.
	 */
	public static Set<IPlatformPackage> getAllPackages(IProject project) {
		Set<IPlatformPackage> listPackages = new HashSet<>();

		for (IPlatformPackage pkg : getListPackages(project)) {
			listPackages.add(pkg);
		}

		for (IPlatformPackage pkg : getListRootfs(project)) {
			listPackages.add(pkg);
		}

		for (IPlatformPackage pkg : getListKernels(project)) {
			listPackages.add(pkg);
		}

		return listPackages;
	}

	/**
	 * Type decides the set: kernel first, then rootfs, and everything else goes to the general
	 * packages set.
	 */
	public void addPackage(IPlatformPackage pkg) {
		if (isKernelPackage(pkg)) {
			getListKernels().add(pkg);
		} else if (isRootfsPackage(pkg)) {
			getListRootfs().add(pkg);
		} else {
			getListPackages().add(pkg);
		}
	}

	/**
	 * Add the package in the platform
	 *
	 * @param platform
	 * @param pkg
	 */
	public void addPackage(PlatformProject platform, IPlatformPackage pkg) {
		// The id goes into the platform definition and the object into the matching in-memory set.
		platform.addPackage(pkg.getId());
		addPackage(pkg);
	}

	/**
	 * HashSet.add keeps the element already stored when an equal one is present, so the old
	 * instance is removed first. Only then does the new object, with its changed fields, become
	 * the one held in the set.
	 */
	public void overwritePackage(IPlatformPackage pkg) {
		if (isKernelPackage(pkg)) {
			if (getListKernels().contains(pkg)) {
				getListKernels().remove(pkg);
			}
			getListKernels().add(pkg);
		} else if (isRootfsPackage(pkg)) {
			if (getListRootfs().contains(pkg)) {
				getListRootfs().remove(pkg);
			}
			getListRootfs().add(pkg);
		} else {
			if (getListPackages().contains(pkg)) {
				getListPackages().remove(pkg);
			}
			getListPackages().add(pkg);
		}
	}

	/**
	 * Overwrite the package in the platform
	 *
	 * @param platform
	 * @param pkg
	 */
	public void overwritePackage(PlatformProject platform, IPlatformPackage pkg) {
		platform.addPackage(pkg.getId());
		overwritePackage(pkg);
	}

	/**
	 * Remove the package with the same id from the platform
	 *
	 * @param platform
	 * @param pkg
	 */
	public void removePackage(PlatformProject platform, IPlatformPackage pkg) {
		// Remove from list
		platform.removePackage(pkg.getId());
		// Remove the file
		eraseEntry(platform, pkg);

		// This runs even when erasing the files failed, since eraseEntry reports an IOException in
		// a dialog and does not rethrow it.
		if (isKernelPackage(pkg)) {
			getListKernels().remove(pkg);
		} else if (isRootfsPackage(pkg)) {
			getListRootfs().remove(pkg);
		} else {
			getListPackages().remove(pkg);
		}
	}

	/**
	 * Create a package definition similar to parent but with new name/version/rev
	 *
	 * @param parentPackage
	 */
	public static IPlatformPackage copyPackageDefinition(IPlatformPackage parentPackage, String name, String version, String rev) {

		// The factory is chosen by the parent's type id, so the copy always has the parent's
		// package type.
		IPlatformPackage newPkg = PlatformCore.getDefault().getPlatformPackageType(parentPackage.getTypeId()).getFactory().createNewPackage(name, version, rev);

		newPkg.setSourceLocationType(parentPackage.getSourceLocationType());
		newPkg.setSourceLocation(parentPackage.getSourceLocation());
		newPkg.setUsePlatformSetting(parentPackage.usePlatformSetting());
		newPkg.setAlias(parentPackage.getAlias());
		newPkg.setDependencies(parentPackage.getDependencies());
		newPkg.setNative(parentPackage.isNative());

		// Copy settings
		for (String settingName : parentPackage.getSettingStore().getMapSettings().keySet()) {
			ISetting setting = parentPackage.getSettingStore().getMapSettings().get(settingName);

			String newSettingName = settingName;
			String newSettingValue = setting.getValue();
			String newSettingOwner = setting.getOwner();
			String newSettingType = setting.getType();
			ISettingCondition newSettingCondition = setting.getCondition();

			// Renaming only happens when the names differ. Setting names are matched and rewritten
			// in their variable-name form, values with the plain name. Every occurrence is
			// replaced, also inside longer words: renaming foo to foo2 turns the value libfoo/foo
			// into libfoo2/foo2.
			if (!parentPackage.getName().equals(newPkg.getName())) {
				// Update name if package name is different
				if (settingName.contains(VariablesHelper.getValidVarname(parentPackage.getName()))) {
					newSettingName = settingName.replace(VariablesHelper.getValidVarname(parentPackage.getName()), VariablesHelper.getValidVarname(newPkg.getName()));
				}

				if (newSettingValue.contains(parentPackage.getName())) {
					newSettingValue = newSettingValue.replace(parentPackage.getName(), newPkg.getName());
				}
			}

			ISetting newSetting = new Setting(newSettingName, newSettingValue, newSettingOwner, newSettingType, newSettingCondition);
			newPkg.getSettingStore().addSetting(newSettingName, newSetting);
		}

		return newPkg;
	}

	/**
	 * Resolve the PackageDependencies into a package list. They are parsed in a recursive manner.
	 *
	 * @param pkg
	 * @param platform
	 * @return
	 * @throws NoMatchedDependencyException
	 */
	public static Set<IPlatformPackage> getListDependencies(IPlatformPackage pkg, PlatformProject platform) throws NoMatchedDependencyException {
		// Get list of dependencies
		Set<IPlatformPackage> listDependencies = new HashSet<>();

		// Each direct dependency is matched against the platform, and any failure to match
		// propagates to the caller.
		for (IPackageDependency dep : pkg.getDependencies()) {
			IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(pkg, dep, platform);
			findDependencies(depPkg, platform, listDependencies);
		}
		return listDependencies;
	}

	/**
	 * Adds pkg, then walks its dependencies depth first; the contains check stops cycles. The
	 * starting package of getListDependencies is not added unless a cycle leads back to it: A
	 * needs B and B needs A gives {B, A}. A null match is skipped, but
	 * NoMatchedDependencyException from the matcher ends the whole walk.
	 */
	private static void findDependencies(IPlatformPackage pkg, PlatformProject platform, Set<IPlatformPackage> listDeps) throws NoMatchedDependencyException {
		// If no package, leave
		if (pkg == null) {
			return;
		}

		listDeps.add(pkg);

		for (IPackageDependency dep : pkg.getDependencies()) {
			IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(pkg, dep, platform);
			if ((depPkg != null) && !listDeps.contains(depPkg)) {
				findDependencies(depPkg, platform, listDeps);
			}
		}
	}

	/**
	 * Resolve the PackageDependencies into a package list. They are parsed in a recursive manner.
	 *
	 * @param pkg
	 * @param listPkgs
	 * @param aliasEnv
	 * @return
	 * @throws NoMatchedDependencyException
	 */
	public static Set<IPlatformPackage> getListDependencies(IPlatformPackage pkg, Set<IPlatformPackage> listPkgs, Map<String, String> aliasEnv) throws NoMatchedDependencyException {
		// Get list of dependencies
		Set<IPlatformPackage> listDependencies = new HashSet<>();

		for (IPackageDependency dep : pkg.getDependencies()) {
			IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(pkg, dep, listPkgs, aliasEnv);
			findDependencies(depPkg, listPkgs, listDependencies, aliasEnv);
		}
		return listDependencies;
	}

	/**
	 * Same walk as above, but matching only among listPkgs with the given alias environment
	 * instead of the platform.
	 */
	private static void findDependencies(IPlatformPackage pkg, Set<IPlatformPackage> listPkgs, Set<IPlatformPackage> listDeps, Map<String, String> aliasEnv) throws NoMatchedDependencyException {
		// If no package, leave
		if (pkg == null) {
			return;
		}

		listDeps.add(pkg);

		for (IPackageDependency dep : pkg.getDependencies()) {
			IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(pkg, dep, listPkgs, aliasEnv);
			if ((depPkg != null) && !listDeps.contains(depPkg)) {
				findDependencies(depPkg, listPkgs, listDeps, aliasEnv);
			}
		}
	}

	/**
	 * Check if this package already exists based on its name, version and rev
	 *
	 * @param pkgname
	 * @param version
	 * @param rev
	 * @return
	 */
	public boolean packageAlreadyExists(String pkgname, String version, String rev) {

		// Find existing package
		IPlatformPackage pkg = getPackageFromId(pkgname + "_" + version + "-" + rev);
		if (pkg != null) {
			return true;
		}
		return false;

	}

	/**
	 * Check if this package already exists based on its id
	 *
	 * @param cPkgId
	 * @return
	 */
	public boolean packageIdAlreadyExists(String cPkgId) {

		IPlatformPackage pkg = getPackageFromId(cPkgId);
		if (pkg != null) {
			return true;
		}
		return false;
	}

	/**
	 * Check if this package already exists based on its id
	 *
	 * @param cpkg
	 * @return
	 */
	public boolean packageAlreadyExists(IPlatformPackage cpkg) {

		IPlatformPackage pkg = PlatformManager.this.getPackageFromId(cpkg.getId());
		if (pkg != null) {
			return true;
		}
		return false;
	}

	/**
	 * Check if this package already exists in this platform
	 *
	 * @param cpkg
	 * @return
	 */
	public static boolean packageAlreadyExists(PlatformProject platform, IPlatformPackage cpkg) {
		// Compares with equals against packages parsed fresh from disk, not against the in-memory
		// sets.
		for (IPlatformPackage pkg : getAllPackages(platform)) {
			if (pkg.equals(cpkg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the packages with the given name.
	 *
	 * @param packageName
	 * @return
	 */
	public Set<IPlatformPackage> getPackagesFromName(String packageName) {
		// Find existing package
		Set<IPlatformPackage> listPkg = new HashSet<>();
		for (IPlatformPackage pkg : getAllPackages()) {
			if (pkg.getName().equals(packageName)) {
				listPkg.add(pkg);
			}
		}

		return listPkg;
	}

	public IPlatformPackage getPackageFromNameVersion(String packageName, String version) {
		for (IPlatformPackage pkg : getAllPackages()) {
			// The revision is not compared, so among revisions of one version the first found in
			// set order wins.
			if (pkg.getName().equals(packageName) && pkg.getVersion().equals(version)) {
				return pkg;
			}
		}
		return null;
	}

	/**
	 * Get the package from its id.
	 *
	 * @param packageId
	 * @return
	 */
	public IPlatformPackage getPackageFromId(String packageId) {
		// Find existing package

		for (IPlatformPackage pkg : getAllPackages()) {
			// Linear scan over a newly built union on every call.
			if (pkg.getId().equals(packageId)) {
				return pkg;
			}
		}

		return null;
	}

	/**
	 * Get the package from its name.
	 *
	 * @param packageName
	 * @return
	 */
	public IPlatformPackage getPlatformPackageFromName(IPlatformProject project, String packageName) {
		// Find existing package

		// Check package
		for (IPlatformPackage pkg : getListPackages()) {
			// Packages come from the in-memory set, but rootfs and kernels are parsed again from
			// the project on disk. With several versions sharing a name, which one is returned
			// depends on set iteration order.
			if (pkg.getName().equals(packageName)) {
				return pkg;
			}
		}

		// Check Rootfs
		for (IPlatformPackage pkg : getListRootfs(project.getIProject())) {
			if (pkg.getName().equals(packageName)) {
				return pkg;
			}
		}

		// Check Kernel
		for (IPlatformPackage pkg : getListKernels(project.getIProject())) {
			if (pkg.getName().equals(packageName)) {
				return pkg;
			}
		}

		return null;
	}

	/**
	 * Get the package from its id.
	 *
	 * @param packageId
	 * @return
	 */
	public IPlatformPackage getPlatformPackageFromId(IPlatformProject project, String packageId) {

		// Check packages
		for (IPlatformPackage pkg : getListPackages(project.getIProject())) {
			// All three kinds are parsed from disk on each call; in-memory state is not consulted.
			if (pkg.getId().equals(packageId)) {
				return pkg;
			}
		}

		// Check Rootfs
		for (IPlatformPackage pkg : getListRootfs(project.getIProject())) {
			if (pkg.getId().equals(packageId)) {
				return pkg;
			}
		}

		// Check Kernel
		for (IPlatformPackage pkg : getListKernels(project.getIProject())) {
			if (pkg.getId().equals(packageId)) {
				return pkg;
			}
		}

		return null;
	}

	/**
	 * Save the project definition and package definition into the platform (save in metadata folder)
	 *
	 * @param platform
	 */
	public void saveFullPlatform(PlatformProject platform) {

		// Write platform definition
		PlatformDefinitionParser.write(platform);

		// Write packages
		for (String pkgId : platform.getListPackages()) {
			// Package objects come from the in-memory sets, so this platform must have been loaded
			// through getPlatform first.
			saveEntry(platform, getPackageFromId(pkgId));
		}
	}

	/**
	 * Save the platform definition into the project (and not the entry)
	 *
	 * @param platform
	 */
	public static void saveOnlyPlatform(PlatformProject platform) {
		PlatformDefinitionParser.write(platform);
	}

	/**
	 * Save the entry (and not the platform)
	 *
	 * @param platform
	 * @param pkg
	 */
	public static void saveEntry(PlatformProject platform, IPlatformPackage pkg) {
		// Write package definition
		if (isKernelPackage(pkg)) {
			PackageDefinitionParser.writeKernel(platform.getIProject(), pkg);
		} else if (isRootfsPackage(pkg)) {
			PackageDefinitionParser.writeRootfs(platform.getIProject(), pkg);
		} else {
			PackageDefinitionParser.writePackage(platform.getIProject(), pkg);
		}
	}

	/**
	 * Erase the entry (and not the platform)
	 *
	 * @param platform
	 * @param pkg
	 */
	public static void eraseEntry(PlatformProject platform, IPlatformPackage pkg) {
		// I/O failures are shown to the user and swallowed; callers carry on as if the entry was
		// erased.
		try {
			// Erase package definition
			if (isKernelPackage(pkg)) {
				PackageDefinitionParser.eraseKernel(platform.getIProject(), pkg);
			} else if (isRootfsPackage(pkg)) {
				PackageDefinitionParser.eraseRootfs(platform.getIProject(), pkg);
			} else {
				PackageDefinitionParser.erasePackage(platform.getIProject(), pkg);
			}

		} catch (IOException e) {

			PlatformPlugin.errorDialog(PlatformUIMessages.PlatformEditor_RemovePackage_error_title, PlatformUIMessages.PlatformEditor_RemovePackage_error_message_failed, null, e);
			e.printStackTrace();
		}
	}

	/**
	 * Get the metadata path associated to this package
	 *
	 * @param platform
	 * @param pkg
	 * @return
	 */
	public static File getMetadataFolder(PlatformProject platform, IPlatformPackage pkg) {
		if (pkg != null) {
			if (isRootfsPackage(pkg)) {
				return getRootfsFolder(platform, pkg.getId());
			} else if (isKernelPackage(pkg)) {
				return getKernelFolder(platform, pkg.getId());
			} else {
				return getPackageFolder(platform, pkg.getId());
			}
		}

		return null;
	}

	public static IFolder getMetadataIFolder(PlatformProject platform, IPlatformPackage pkg) {
		if (pkg != null) {
			if (isRootfsPackage(pkg)) {
				return getRootfsIFolder(platform, pkg.getId());
			} else if (isKernelPackage(pkg)) {
				return getKernelIFolder(platform, pkg.getId());
			} else {
				return getPackageIFolder(platform, pkg.getId());
			}
		}

		return null;
	}

	public static File getPackageFolder(PlatformProject platform, String pkgid) {
		// A null or empty id yields null before the project is touched.
		if ((pkgid == null) || pkgid.isEmpty()) {
			return null;
		}

		IFolder pkgsFolder = platform.getIProject().getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION);

		File pkgsDir = new File(pkgsFolder.getLocationURI());
		if (pkgsDir.exists()) {
			// Only a directory whose name equals the id exactly counts; a plain file of that name
			// is ignored. A missing parent folder gives null.
			for (File pkgFolder : pkgsDir.listFiles()) {
				if (pkgFolder.getName().equals(pkgid) && pkgFolder.isDirectory()) {
					return pkgFolder;
				}
			}

		} else {
			return null;
		}

		return null;
	}

	public static IFolder getPackageIFolder(PlatformProject platform, String pkgid) {
		if ((pkgid == null) || pkgid.isEmpty()) {
			return null;
		}

		IFolder pkgsFolder = platform.getIProject().getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION);

		// Returns a handle that may point to a folder not yet created; only the parent folder must
		// exist.
		if (pkgsFolder.exists()) {
			return pkgsFolder.getFolder(pkgid);
		} else {
			return null;
		}
	}

	public static File getKernelFolder(PlatformProject platform, String pkgid) {
		if ((pkgid == null) || pkgid.isEmpty()) {
			return null;
		}

		IFolder pkgsFolder = platform.getIProject().getFolder(IPlatformConstants.KERNELS_METADATA_LOCATION);

		File pkgsDir = new File(pkgsFolder.getLocationURI());
		if (pkgsDir.exists()) {
			for (File pkgFolder : pkgsDir.listFiles()) {
				if (pkgFolder.getName().equals(pkgid) && pkgFolder.isDirectory()) {
					return pkgFolder;
				}
			}
		} else {
			return null;
		}

		return null;
	}

	/**
	 * Return the IFolder mapping the Kernel Metadata folder
	 *
	 * @param platform
	 * @param pkgid
	 * @return
	 */
	public static IFolder getKernelIFolder(PlatformProject platform, String pkgid) {
		if ((pkgid == null) || pkgid.isEmpty()) {
			return null;
		}

		IFolder pkgsFolder = platform.getIProject().getFolder(IPlatformConstants.KERNELS_METADATA_LOCATION);

		if (pkgsFolder.exists()) {
			return pkgsFolder.getFolder(pkgid);
		} else {
			return null;
		}
	}

	public static File getRootfsFolder(PlatformProject platform, String pkgid) {
		if ((pkgid == null) || pkgid.isEmpty()) {
			return null;
		}

		IFolder pkgsFolder = platform.getIProject().getFolder(IPlatformConstants.ROOTFS_METADATA_LOCATION);

		File pkgsDir = new File(pkgsFolder.getLocationURI());

		if (pkgsDir.exists()) {
			for (File pkgFolder : pkgsDir.listFiles()) {
				if (pkgFolder.getName().equals(pkgid) && pkgFolder.isDirectory()) {
					return pkgFolder;
				}
			}
		} else {
			return null;
		}

		return null;
	}

	/**
	 * Return the IFolder mapping the RootFS Metadata folder
	 *
	 * @param platform
	 * @param pkgid
	 * @return
	 */
	public static IFolder getRootfsIFolder(PlatformProject platform, String pkgid) {
		if ((pkgid == null) || pkgid.isEmpty()) {
			return null;
		}

		IFolder pkgsFolder = platform.getIProject().getFolder(IPlatformConstants.ROOTFS_METADATA_LOCATION);

		if (pkgsFolder.exists()) {
			return pkgsFolder.getFolder(pkgid);
		} else {
			return null;
		}
	}

	/**
	 * Check if the package is a kernel package
	 *
	 * @param pkg
	 * @return
	 */
	public static boolean isKernelPackage(IPlatformPackage pkg) {
		return (pkg.getTypeId().equals(KERNEL_PROJECTTYPE));
	}

	/**
	 * Check if the package is a kernel module
	 *
	 * @param pkg
	 * @return
	 */
	public static boolean isModulePackage(IPlatformPackage pkg) {
		return (pkg.getTypeId().equals(MODULE_PROJECTTYPE));
	}

	/**
	 * Check if the package is a Rootfs package
	 *
	 * @param pkg
	 * @return
	 */
	public static boolean isRootfsPackage(IPlatformPackage pkg) {
		return (pkg.getTypeId().equals(ROOTFS_PROJECTTYPE));
	}

	/**
	 * Check if the package is a Compiler package
	 *
	 * @param pkg
	 * @return
	 */
	public static boolean isCompilerPackage(IPlatformPackage pkg) {
		return (pkg.getTypeId().equals(COMPILER_PROJECTTYPE));
	}

	/**
	 * Check if the package is a Toolset package
	 *
	 * @param pkg
	 * @return
	 */
	public static boolean isToolsetPackage(IPlatformPackage pkg) {
		return (pkg.getTypeId().equals(TOOLSET_PROJECTTYPE));
	}

	/**
	 * Check if the package is a Prebuilt package
	 *
	 * @param pkg
	 * @return
	 */
	public static boolean isPrebuiltPackage(IPlatformPackage pkg) {
		return (pkg.getTypeId().equals(PREBUILT_PROJECTTYPE));
	}

	/**
	 * Check if the package is a PackageGroup
	 *
	 * @param pkg
	 * @return
	 */
	public static boolean isLabelPackage(IPlatformPackage pkg) {
		return (pkg.getTypeId().equals(PACKAGE_GROUP_PROJECTTYPE));
	}

	/**
	 * Check if the package has no source type
	 *
	 * @param pkg
	 * @return
	 */
	public static boolean isNoSrcPackage(IPlatformPackage pkg) {
		// Only package groups count as having no source.
		return isLabelPackage(pkg);
	}

	/**
	 * Check if the package provide already built binary folder to add to platform directory
	 *
	 * @param pkg
	 * @return
	 */
	public static boolean isBinaryPackage(IPlatformPackage pkg) {
		// Rootfs counts as binary here; kernels and modules do not.
		if (isPrebuiltPackage(pkg) || isToolsetPackage(pkg) || isCompilerPackage(pkg) || isLabelPackage(pkg) || isRootfsPackage(pkg)) {
			return true;
		}
		return false;
	}

	private static String getArchConfigurationId(IPlatformPackage pkg) {
		if (pkg.isNative()) {
			return CONFIG_ARCH_NATIVE_SETTINGS_ID;
		}

		return CONFIG_ARCH_TARGET_SETTINGS_ID;
	}

	/**
	 * Get the compiler from the package compiler
	 *
	 * @param platform
	 * @return Compiler package
	 */
	public IPlatformPackage getTargetCompiler(PlatformProject platform, IPlatformPackage pkg) {
		// Non-native packages take the compiler from their own arch configuration. A toolset there
		// stands for its compiler: the first dependency that resolves to a compiler package is
		// returned, and dependencies that fail to match are skipped so later ones are still tried.
		if (!pkg.isNative()) {

			IPlatformPackage compilerPkg = getArchBuildToolForPackage(platform, pkg);
			if (compilerPkg == null) {
				return null;
			} else if (isCompilerPackage(compilerPkg)) {
				return compilerPkg;
			} else if (isToolsetPackage(compilerPkg)) {
				// get compiler from dependencies
				for (IPackageDependency dep : compilerPkg.getDependencies()) {

					try {
						IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(compilerPkg, dep, platform);
						if (isCompilerPackage(depPkg)) {
							return depPkg;
						}
					} catch (NoMatchedDependencyException e) {
						// Do nothing
					}
				}
			}

		} else if (pkg.getName().endsWith("-cross")) {
			// Get Cross compiler
			String archConfig = CONFIG_ARCH_TARGET_SETTINGS_ID;
			// A native package whose name ends in -cross is built with the target configuration's
			// compiler. Any other native package gets null.
			String compilerPkgId = platform.getConfiguration(archConfig).getSettingStore().getValue("package_compiler_package");
			// Kernels and kernel modules use kernel_compiler_package instead of
			// package_compiler_package.
			if (isKernelPackage(pkg) || isModulePackage(pkg)) {
				compilerPkgId = platform.getConfiguration(archConfig).getSettingStore().getValue("kernel_compiler_package");
			}

			IPlatformPackage compilerPkg = getPackageFromId(compilerPkgId);

			if (compilerPkg == null) {
				return null;
			} else if (isCompilerPackage(compilerPkg)) {
				return compilerPkg;
			} else if (isToolsetPackage(compilerPkg)) {
				// get compiler from dependencies
				for (IPackageDependency dep : compilerPkg.getDependencies()) {

					try {
						IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(compilerPkg, dep, platform);
						if (isCompilerPackage(depPkg)) {
							return depPkg;
						}
					} catch (NoMatchedDependencyException e) {
						// Do nothing
					}
				}
			}
		}

		return null;
	}

	/**
	 * Get the compiler location for platform
	 *
	 * @param platform
	 * @return
	 */
	public String getTargetCompilerLoc(PlatformProject platform, IPlatformPackage pkg) {

		IPlatformPackage compilerPkg = getTargetCompiler(platform, pkg);
		if (compilerPkg != null) {
			return getCompilerLoc(compilerPkg);
		}
		return null;
	}

	/**
	 * Get the compiler package exported settings
	 *
	 * @param platform
	 * @param pkg
	 */
	public Map<String, String> getTargetCompilerExportedSettings(PlatformProject platform, IPlatformPackage pkg) {
		IPlatformPackage compilerPkg = getTargetCompiler(platform, pkg);
		if (compilerPkg != null) {
			return SettingStore.getMapExportedProps(compilerPkg);
		}
		return new HashMap<>();
	}

	/**
	 * @param platform
	 * @param pkg
	 *            Package
	 * @return Compiler package or BuildSystem
	 */
	public IPlatformPackage getArchBuildToolForPackage(PlatformProject platform, IPlatformPackage pkg) {
		// Native packages read the native arch configuration, all others the target one.
		String archConfig = getArchConfigurationId(pkg);
		String compilerPkgId = platform.getConfiguration(archConfig).getSettingStore().getValue("package_compiler_package");
		if (isKernelPackage(pkg) || isModulePackage(pkg)) {
			compilerPkgId = platform.getConfiguration(archConfig).getSettingStore().getValue("kernel_compiler_package");
		}
		return getPackageFromId(compilerPkgId);
	}

	/**
	 * Get the compilerloc of a package
	 *
	 * @param compilerPkg
	 * @return
	 */
	private static String getCompilerLoc(IPlatformPackage compilerPkg) {
		// Evaluates ${compiler_loc} against the compiler's dynamic store and its user store.
		return SettingHelper.evalValue("${compiler_loc}", compilerPkg.getDynamicSettingStore(), compilerPkg.getSettingStore());
	}

	/**
	 * Keys produced are the machine setting's own name, soc, cpu and arch, each only when found.
	 * Without a target configuration or a machine setting the map is empty.
	 */
	public static Map<String, String> getTargetMachineInfo(PlatformProject platform) {
		Map<String, String> mapInfo = new HashMap<>();

		IPlatformConfiguration targetConfig = platform.getConfiguration(CONFIG_ARCH_TARGET_SETTINGS_ID);
		if (targetConfig != null) {
			ISetting machineSetting = targetConfig.getSettingStore().getMapSettings().get("machine");
			if (machineSetting != null) {
				// Get info from machine definition
				Machine machine = PlatformCore.getDefault().getMachine(machineSetting.getValue());
				mapInfo.put(machineSetting.getName(), machineSetting.getValue());

				// Get soc cpu arch generic
				String socName = machine.getSoc();
				if ((socName != null) && !socName.isEmpty()) {
					mapInfo.put("soc", socName);
				}
				// When the machine names no known CPU, the CPU of its SoC is used instead. Arch is
				// filled only from the CPU's non-empty generic property.
				Cpu cpu = PlatformCore.getDefault().getCpu(machine.getCpu());

				if (cpu == null) {
					Soc soc = PlatformCore.getDefault().getSoc(socName);
					if (soc != null) {
						cpu = PlatformCore.getDefault().getCpu(soc.getCpu());
					}
				}

				if (cpu != null) {
					mapInfo.put("cpu", cpu.getName());
					String arch = cpu.getProperties().get("generic");
					if ((arch != null) && !arch.isEmpty()) {
						mapInfo.put("arch", arch);
					}
				}
			}
		}
		return mapInfo;
	}

	public static Set<String> getListAliases(PlatformProject platform) {
		Set<String> listAliases = new HashSet<>();

		for (IPlatformPackage pkg : getAllPackages(platform)) {
			if (pkg.getAliases() != null) {
				for (String alias : pkg.getAliases()) {
					// Empty aliases are not reported, and an alias shared by several packages
					// appears once.
					if (!alias.isEmpty()) {
						listAliases.add(alias);
					}
				}
			}
		}
		return listAliases;
	}

	public Set<String> getListAliases() {
		Set<String> listAliases = new HashSet<>();
		for (IPlatformPackage pkg : getAllPackages()) {
			if (pkg.getAliases() != null) {
				for (String alias : pkg.getAliases()) {
					if (!alias.isEmpty()) {
						listAliases.add(alias);
					}
				}
			}
		}
		return listAliases;
	}

	public boolean aliasAlreadyExists(IPlatformPackage cpkg) {
		// Only the single alias is checked for emptiness; then every alias of cpkg is compared
		// with all loaded aliases. If cpkg is itself loaded, its own aliases count as existing.
		if ((cpkg.getAlias() == null) || cpkg.getAlias().isEmpty()) {
			return false;
		} else {
			for (String alias : getListAliases()) {
				for (String cAlias : cpkg.getAliases()) {
					if (alias.equals(cAlias)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public boolean aliasAlreadyExists(String alias) {
		for (String cAlias : getListAliases()) {
			if (alias.equals(cAlias)) {
				return true;
			}
		}

		return false;
	}

	public static Set<IPlatformPackage> getListPackagesWithAlias(Set<IPlatformPackage> listPackages, String alias) {
		Set<IPlatformPackage> listPackagesAliasMatched = new HashSet<>();
		for (IPlatformPackage pkg : listPackages) {

			// A package is added once even if it lists the same alias several times.
			if (pkg.getAliases() != null) {
				for (String cAlias : pkg.getAliases()) {
					if (cAlias.equals(alias)) {
						listPackagesAliasMatched.add(pkg);
					}
				}
			}
		}

		return listPackagesAliasMatched;
	}

	public static Set<IPlatformPackage> getListPackagesWithAlias(PlatformProject platform, String alias) {
		Set<IPlatformPackage> listPackagesAliasMatched = new HashSet<>();

		for (IPlatformPackage pkg : getAllPackages(platform)) {
			if (pkg.getAliases() != null) {
				for (String cAlias : pkg.getAliases()) {
					if (cAlias.equals(alias)) {
						listPackagesAliasMatched.add(pkg);
					}
				}
			}
		}

		return listPackagesAliasMatched;
	}

	public static String getAliasPlatformVariableName(String alias) {
		// The alias xyz is looked up under the valid variable name of alias_xyz.
		return VariablesHelper.getValidVarname("alias_" + alias);
	}

	public static String getPrefVersionPlatformVariableName(String pkgName) {
		return VariablesHelper.getValidVarname("pref_version_" + pkgName);
	}

	/**
	 * Return the preferred package name associated to the alias variable
	 *
	 * @param aliasEnv
	 * @param alias
	 * @return
	 */
	public static String getPreferredPackageForAlias(Map<String, String> aliasEnv, String alias) {
		// Returns null when aliasEnv has no entry for the alias variable.
		return aliasEnv.get(getAliasPlatformVariableName(alias));
	}

	/**
	 * Return the preferred version associated to the package name
	 *
	 * @param platform
	 * @param pkgName
	 * @return
	 */
	public static String getPreferredVersionForPackageName(PlatformProject platform, String pkgName) {
		return platform.getPlatformEnvp().get(getPrefVersionPlatformVariableName(pkgName));
	}

	/**
	 * Get the project environement
	 *
	 * @param project
	 * @param configId
	 *
	 * @return Map of envp variables
	 */
	public static Map<String, String> getPlatformEnvp(IProject project, String configId) {
		// Later sources overwrite earlier ones with the same key: internal variables, then user
		// variables, then arch configuration settings, then machine properties, then the kernel
		// compiler values. Everything is parsed from disk, independent of the in-memory sets.
		Assert.isNotNull(project);

		Map<String, String> map = new HashMap<>();

		// Get platform info
		PlatformProject platform = PlatformDefinitionParser.parse(project);
		ArrayList<IPlatformPackage> listPackages = PackageDefinitionParser.parsePackages(project);

		// Get internal settings
		Map<String, ISetting> mapInternalSettings = platform.getInternalEnvVars();
		for (String key : mapInternalSettings.keySet()) {
			map.put(key, mapInternalSettings.get(key).getValue());
		}

		// Get user settings
		Map<String, ISetting> mapSettings = platform.getEnvVars();
		for (String key : mapSettings.keySet()) {
			map.put(key, mapSettings.get(key).getValue());
		}

		// Get platform arch config
		SettingStore platformArchStore = platform.getConfiguration(configId).getSettingStore();
		if (platformArchStore != null) {
			// Add all the arch config settings
			for (String key : platformArchStore.getMapSettings().keySet()) {
				map.put(key, platformArchStore.getValue(key));
			}

			// Add machine info
			String machineName = platformArchStore.getValue("machine");
			// Machine properties overwrite arch settings of the same name.
			Map<String, String> machineProps = PlatformCore.getDefault().getTargetInfo("machine", machineName);
			for (String key : machineProps.keySet()) {
				map.put(key, machineProps.get(key));
			}
		}

		// Get kernel compiler info
		for (IPlatformPackage pkg : listPackages) {
			// The match uses the kernel_compiler_package value as merged above, before evaluation.
			// Only the first matching compiler package contributes.
			if (isCompilerPackage(pkg) && pkg.getId().equals(map.get("kernel_compiler_package"))) {
				SettingStore userStore = pkg.getSettingStore();
				SettingStore dynStore = pkg.getDynamicSettingStore();

				map.put("CROSS_COMPILER_LOC", dynStore.getValue("CROSS_COMPILER_LOC"));
				map.put("CROSS_COMPILER_PATH", dynStore.getValue("CROSS_COMPILER_PATH"));
				map.put("CROSS_PREFIX", userStore.getValue("CROSS_PREFIX"));
				break;
			}
		}

		// Eval all the map to get real values
		map = VariablesHelper.evalMapEnvp(map);

		return map;
	}

	/**
	 * Get the project environement
	 *
	 * @param project
	 * @return Map of envp variables
	 */
	public static Map<String, String> getPlatformEnvp(IProject project) {
		// Uses the target arch configuration.
		return getPlatformEnvp(project, CONFIG_ARCH_TARGET_SETTINGS_ID);
	}

}
