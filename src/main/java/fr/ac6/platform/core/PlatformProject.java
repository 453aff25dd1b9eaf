/*
 * Keeps the in-memory model of one platform: its identity, package ids, configurations, user
 * environment variables, build-steps graph and the IProject it is bound to. Folder accessors
 * resolve fixed paths inside that project, and most of them create the folder on first access.
 * getInternalEnvVars derives variables from the project location and configurations.
 * getPlatformEnvp merges those with the user variables, and evalValue uses the result to expand
 * strings such as the download location. Most methods dereference getIProject(), so setIProject
 * must be called before using them.
 */
package fr.ac6.platform.core;

import fr.ac6.linux.utils.LinuxUtils;
import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.arch.IArchSettingConstants;
import fr.ac6.platform.definitions.IPlatformConfiguration;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.utils.VariablesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Plain field-holding model. Beyond get-or-create configurations and lazily created folders, it
 * does no validation.
 */
public class PlatformProject implements IPlatformProject {
	private String name;
	private String version;
	private String revision;

	private String description;

	private String downloadLocation;

	private String targetTriplet;

	/**
	 * TreeSet keeps the package ids sorted and free of duplicates.
	 */
	private TreeSet<String> listPackages = new TreeSet<String>();

	private ArrayList<IPlatformConfiguration> listConfigurations = new ArrayList<IPlatformConfiguration>();

	/**
	 * Case-sensitive and ordered by key, unlike the case-insensitive map built for internal
	 * variables.
	 */
	private Map<String, ISetting> userEnvVars = new TreeMap<String, ISetting>();

	private IBuildStepsGraph buildGraph = new BuildStepsGraph();

	private IProject project;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getRevision() {
		return revision;
	}

	@Override
	public void setRevision(String revision) {
		this.revision = revision;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getId() {
		// Spaces in the trimmed name become dashes, and the revision is added only when non-empty.
		// For example, " My Board", "1.0" and "r0" give "My-Board_1.0-r0"; with a null revision
		// the result is "My-Board_1.0". A null name or version throws or prints "null".
		String id = getName().trim().replaceAll(" ", "-") + "_" + getVersion();

		if (getRevision() != null && !getRevision().isEmpty()) {
			id += ("-" + getRevision());
		}

		return id;
	}

	@Override
	public Set<String> getListPackages() {
		// Returns the live set, so addPackage and removePackage change it directly.
		return listPackages;
	}

	@Override
	public void setListPackages(Set<String> listPackages) {
	    // Copies the given set, so later changes to the caller's set do not affect this one.
	    // Duplicates are dropped, and the ids are re-sorted.
	    this.listPackages = new TreeSet<>(listPackages);
	}

	@Override
	public ArrayList<IPlatformConfiguration> getListConfigurations() {
		return listConfigurations;
	}

	@Override
	public void setListConfigurations(ArrayList<IPlatformConfiguration> listConfigurations) {
		this.listConfigurations = listConfigurations;
	}

	@Override
	public IPlatformConfiguration getConfiguration(String configId) {
		// Matches on getPackageLangId, comparing exact strings.
		for (IPlatformConfiguration conf : getListConfigurations()) {
			if (conf.getPackageLangId().equals(configId)) {
				return conf;
			}
		}

		// not found: create and register a new configuration
		IPlatformConfiguration conf = new PlatformConfiguration(configId);
		// Lookup has a side effect: an unknown id adds a new, empty configuration to the list,
		// which is then written out with the model.
		getListConfigurations().add(conf);

		return conf;
	}

	@Override
	public IBuildStepsGraph getBuildStepsGraph() {
	    return buildGraph;
	}

	@Override
	public void setBuildStepsGraph(IBuildStepsGraph graph) {
	    this.buildGraph = graph;
	}

	@Override
	public String getDownloadLocation() {
		return downloadLocation;
	}

	public File getDownloadDirectory() {
		// The stored location can contain variables, which are expanded against the full platform
		// environment on every call.
		File file = new File(evalValue(getDownloadLocation()));
		return file;
	}

	@Override
	public void setDownloadLocation(String downloadLocation) {
	    this.downloadLocation = downloadLocation;
	}

	@Override
	public String getTargetTriplet() {
		return targetTriplet;
	}

	@Override
	public void setTargetTriplet(String targetTriplet) {
		this.targetTriplet = targetTriplet;
	}

	@Override
	public SortedMap<String, ISetting> getInternalEnvVars() {
		// Case-insensitive keys, so "platform_loc" and "PLATFORM_LOC" address the same entry.
		SortedMap<String, ISetting> envVars = new TreeMap<String, ISetting>(String.CASE_INSENSITIVE_ORDER);

		// Without a bound, existing project, the map comes back empty.
		if (getIProject() != null && getIProject().exists()) {
			envVars.put("PLATFORM_NAME", new Setting("PLATFORM_NAME", 
								 getIProject().getName(), 
								 "internal"));

			envVars.put("WORKSPACE_LOC", new Setting("WORKSPACE_LOC", 
								 PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString(), 												 "internal"));

			envVars.put("PLATFORM_LOC", new Setting("PLATFORM_LOC", 
								getIProject().getLocation().toOSString(), 												 "internal"));

			envVars.put("DOWNLOAD_LOC", new Setting("DOWNLOAD_LOC", 
								getDownloadLocation(), 
								"internal"));

			envVars.put("PLATFORM_RESOURCES_LOC", new Setting("PLATFORM_RESOURCES_LOC", 
									  getIProject().getFolder("resources").getLocation().toOSString(), 												 "internal"));

			// Calling this method creates sysroots/, the target sysroot and the native sysroot
			// folders as a side effect of the accessors it uses.
			envVars.put("SYSROOT_LOC", new Setting("SYSROOT_LOC", 
							       getTargetSysrootIFolder().getLocation().toOSString(), 												 "internal"));

			// SYSROOT_LOC and TARGET_SYSROOT_LOC always hold the same path.
			envVars.put("TARGET_SYSROOT_LOC", new Setting("TARGET_SYSROOT_LOC", 
								      getTargetSysrootIFolder().getLocation().toOSString(), 												 "internal"));

			envVars.put("NATIVE_SYSROOT_LOC", new Setting("NATIVE_SYSROOT_LOC", 
								      getNativeSysrootIFolder().getLocation().toOSString(), 												 "internal"));

			envVars.put("CORE_COUNT", new Setting("CORE_COUNT", 
							      String.valueOf(Runtime.getRuntime().availableProcessors()), 												 "internal"));

			envVars.put("script_lib_dir", new Setting("script_lib_dir", 
								  LinuxUtils.getInternalScriptsLoc().getAbsolutePath(), 												 "internal"));

			envVars.put("arch_gcc_options", new Setting("arch_gcc_options", 
								    IArchSettingConstants.ARCH_GCC_OPTIONS_VALUE, 												 "internal"));

			envVars.put("arch_gPP_options", new Setting("arch_gPP_options", 
								    IArchSettingConstants.ARCH_GPP_OPTIONS_VALUE, 												 "internal"));

			envVars.put("arch_ld_options", new Setting("arch_ld_options", 
								   IArchSettingConstants.ARCH_LD_OPTIONS_VALUE, 												 "internal"));

			envVars.put("arch_as_options", new Setting("arch_as_options",
								   IArchSettingConstants.ARCH_AS_OPTIONS_VALUE,
								   "internal"));

			// Taken from the build-settings configuration, which is created if it is missing, with
			// "1" passed alongside the name.
			envVars.put("PARALLEL_MAKE",
				    getConfiguration("fr.ac6.platform.build.settings").getSettingStore().getSetting("PARALLEL_MAKE",
															    "1"));

		} else {
			return envVars;
		}

		return envVars;
	}

	@Override
	public Map<String, ISetting> getEnvVars() {
	    return this.userEnvVars;
	}

	@Override
	public void setEnvVars(Map<String, ISetting> envVars) {
	    this.userEnvVars = envVars;
	}

	@Override
	public IProject getIProject() {
	    return project;
	}

	@Override
	public void setIProject(IProject project) {
	    this.project = project;
	}

	@Override
	public void refresh(IProgressMonitor monitor) {
	    try {
		monitor.setTaskName("Refreshing platform " + getName() + "...");
		// Refreshes only one level of the project here; the subtrees that build steps fill are
		// refreshed in full below.
		getIProject().refreshLocal(IResource.DEPTH_ONE, monitor);

		// getSysrootsIFolder creates sysroots/ when it is absent, so this check passes after the
		// call.
		if (getSysrootsIFolder().exists()) {
		    getSysrootsIFolder().refreshLocal(IResource.DEPTH_INFINITE, monitor);
		}

		if (this.getIProject().getFolder("feeds").exists()) {
		    this.getIProject().getFolder("feeds").refreshLocal(IResource.DEPTH_INFINITE, monitor);
		}

		if (this.getIProject().getFolder("logs").exists()) {
		    this.getIProject().getFolder("logs").refreshLocal(IResource.DEPTH_INFINITE, monitor);
		}
	    } catch (CoreException e) {
		// A failure in any refresh is printed and stops the remaining refreshes.
		e.printStackTrace();
	    }
	}

	public void removePackage(String pkgid) {
	    getListPackages().remove(pkgid);
	}

	public void removePackages(String [] listPkgids) {
	    // Removes every listed id; ids not in the set are ignored.
	    getListPackages().removeAll(Arrays.asList(listPkgids));
	}

	public void addPackage(String pkgid) {
	    getListPackages().add(pkgid);
	}

	@Override
	public IFolder getGlobalScriptsIFolder() {
	    return getIProject().getFolder("scripts");
	}

	public IFolder getMetadataIFolder() {
	    return getIProject().getFolder("metadata");
	}

	@Override
	public IFolder getMetadataIFolder(IPlatformPackage pkg) {
	    return PlatformManager.getMetadataIFolder(this, pkg);
	}

	@Override
	public IFolder getBuildStepsIFolder(IPlatformPackage pkg) {
	    return getMetadataIFolder(pkg).getFolder("buildsteps");
	}

	@Override
	public IFolder getBuildStepsScriptsIFolder(IPlatformPackage pkg) {
	    return getBuildStepsIFolder(pkg).getFolder("scripts");
	}

	@Override
	public IFile getLocalScript(String scriptName, IPlatformPackage pkg) {
	    // A null or empty name yields null rather than a handle to the scripts folder itself.
	    if (scriptName == null || scriptName.isEmpty()) {
		return null;
	    }

	    // Returns a handle only; the file may not exist, which isLocalScript checks.
	    IFile scriptFile = getBuildStepsScriptsIFolder(pkg).getFile(scriptName);
	    return scriptFile;
	}

	public boolean isLocalScript(String scriptName, IPlatformPackage pkg) {
	    IFile scriptFile = getLocalScript(scriptName, pkg);
	    return scriptFile != null && scriptFile.exists();
	}

	public IFolder getInstallIFolder() {
	    // Created lazily with force true, then refreshed so the workspace sees it. A creation
	    // failure is printed, and the missing folder's handle is returned.
	    IFolder installFolder = getIProject().getFolder("install");
	    if (!installFolder.exists()) {
		try {
		    installFolder.create(true, true, null);
		    installFolder.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
		    e.printStackTrace();
		}
	    }

	    return installFolder;
	}

	@Override
	public IFolder getSysrootsIFolder() {
	    IFolder sysrootsFolder = getIProject().getFolder("sysroots");
	    if (!sysrootsFolder.exists()) {
		try {
		    sysrootsFolder.create(true, true, null);
		    sysrootsFolder.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
		    e.printStackTrace();
		}
	    }

	    return sysrootsFolder;
	}

	@Override
	public IFolder getTargetSysrootIFolder() {
	    // The folder is named after the target arch compiler prefix, so a prefix P gives
	    // sysroots/P. Without a prefix the folder is sysroots/target. Reading the setting
	    // registers the arch target configuration if it is missing.
	    String targetFolderName = getConfiguration("fr.ac6.platform.arch.target.settings").getSettingStore().getValue("arch_compiler_prefix");
	    if (targetFolderName == null || targetFolderName.isEmpty()) {
		targetFolderName = "target";
	    }

	    IFolder sysrootFolder = getSysrootsIFolder().getFolder(targetFolderName);
	    if (!sysrootFolder.exists()) {
		try {
		    sysrootFolder.create(true, true, null);
		    sysrootFolder.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
		    e.printStackTrace();
		}
	    }

	    return sysrootFolder;
	}

	@Override
	public IFolder getNativeSysrootIFolder() {
	    // Always sysroots/native, created on first access.
	    IFolder sysrootFolder = getSysrootsIFolder().getFolder("native");
	    if (!sysrootFolder.exists()) {
		try {
		    sysrootFolder.create(true, true, null);
		    sysrootFolder.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
		    e.printStackTrace();
		}
	    }

	    return sysrootFolder;
	}

	public IFolder getNativeBinIFolder() {
		IFolder sysrootFolder = getNativeSysrootIFolder().getFolder("bin");
		
		// Checked three times, each step more costly: first as is, then after refreshing the
		// native sysroot one level, which picks up a bin/ made on disk outside Eclipse.
		if (sysrootFolder.exists()) {
			return sysrootFolder;
		}

		try {
			// Failures of this refresh are ignored; the next steps still try to find or create the
			// folder.
			getNativeSysrootIFolder().refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e1) {
		}

		if (sysrootFolder.exists()) {
			return sysrootFolder;
		}

		try {
			// Creation is attempted only for an existing project. The folder is refreshed alone
			// first, so a copy already on disk is found rather than created again.
			if (getIProject().exists()) {
				sysrootFolder.refreshLocal(IResource.DEPTH_ZERO, null);
				if (!sysrootFolder.exists()) {
					sysrootFolder.create(false, true, null);
					sysrootFolder.refreshLocal(IResource.DEPTH_ONE, null);
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		return sysrootFolder;
	}

	public Map<String, String> getPlatformEnvp() {
		Map<String, String> map = new HashMap<String, String>();

		// Internal variables go in first, and user variables put after them replace those with the
		// same key.
		Map<String, ISetting> mapInternalSettings = this.getInternalEnvVars();

		for (String key : mapInternalSettings.keySet()) {
			map.put(key, mapInternalSettings.get(key).getValue());
		}

		Map<String, ISetting> mapSettings = this.getEnvVars();
		for (String key : mapSettings.keySet()) {
			// The merged HashMap is case-sensitive, so a user key "platform_loc" sits beside
			// "PLATFORM_LOC" instead of replacing it.
			map.put(key, mapSettings.get(key).getValue());
		}

		return map;
	}

	public String evalValue(String input) {
		// Rebuilds the whole environment on each call, including its folder-creating side effects.
		Map<String, String> mapEnvp = getPlatformEnvp();

		return VariablesHelper.evalValue(input, mapEnvp);
	}
	
	@Override
	public String toString() {
	    // For example, name "Board", version "1.0" and description "Demo" give "Platform : Board -
	    // v1.0" followed by a new line and "Demo".
	    return "Platform : " + getName() + " - v" + getVersion() + "\n" + getDescription();
	}

	@Override
	public String getInternalInstallLoc() {
		return null;
	}

}
