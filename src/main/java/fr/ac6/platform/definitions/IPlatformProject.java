/*
 * Defines a platform project through accessors for its identity and metadata, its package ids, its
 * configurations looked up by id, and its environment variable settings. It also gives the Eclipse
 * folders and files that hold global scripts, per-package metadata, build steps and sysroots. The
 * constants name variables for the workspace, project, download, resources, sysroot and rootfs
 * locations and the core count, plus two name prefixes.
 */
package fr.ac6.platform.definitions;

import fr.ac6.platform.core.settings.ISetting;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

public interface IPlatformProject extends IPlatformBuildable {

	// Variables
	public static final String PLATFORM_PROJECT_NAME_VAR = "PLATFORM_NAME";

	public static final String PLATFORM_WORKSPACE_LOC_VAR = "WORKSPACE_LOC";
	public static final String PLATFORM_PROJECT_LOC_VAR = "PLATFORM_LOC";
	public static final String PLATFORM_DOWNLOAD_LOC_VAR = "DOWNLOAD_LOC";

	public static final String PLATFORM_RESOURCES_LOC_VAR = "PLATFORM_RESOURCES_LOC";

	/**
	 * There are three sysroot variables, a generic one plus target and native ones, paralleling
	 * the three sysroot folder accessors at the end of this interface.
	 */
	public static final String PLATFORM_SYSROOT_VAR = "SYSROOT_LOC";
	public static final String PLATFORM_TARGET_SYSROOT_VAR = "TARGET_SYSROOT_LOC";
	public static final String PLATFORM_NATIVE_SYSROOT_VAR = "NATIVE_SYSROOT_LOC";
	public static final String PLATFORM_ROOTFS_VAR = "ROOTFS_LOC";

	public static final String CORE_COUNT_VAR = "CORE_COUNT";
	public static final String SCRIPT_LIB_DIR_VAR = "script_lib_dir";

	public static final String ALIAS_VAR_PREFIX = "alias_";
	public static final String PREFERRED_VERSION_VAR_PREFIX = "pref_version_";

	/**
	 * Returns the platform Id
	 */
	@Override
	public String getId();

	/**
	 * Returns the platform name
	 */
	@Override
	public String getName();
	@Override
	public void setName(String name);

	/**
	 * Returns the platform version
	 */
	@Override
	public String getVersion();
	@Override
	public void setVersion(String version);
	
	/**
	 * Returns the platform revision
	 */
	public String getRevision();
	public void setRevision(String revision);

	/**
	 * Returns the platform description
	 */
	@Override
	public String getDescription();
	@Override
	public void setDescription(String description);

	/**
	 * Returns the package list
	 */
	public Set<String> getListPackages();
	/**
	 * Packages are held by id in a Set, so each id appears at most once.
	 */
	public void setListPackages(Set<String> pkgIds);
	
	/**
	 * Returns the configurations
	 */
	public ArrayList<IPlatformConfiguration> getListConfigurations();
	public void setListConfigurations(ArrayList<IPlatformConfiguration> configs);
	
	/**
	 * Return a specific configuration
	 */
	public IPlatformConfiguration getConfiguration(String id);
	
	/**
	 * Returns environment variables
	 */
	public Map<String, ISetting> getEnvVars();
	public void setEnvVars(Map<String, ISetting> vars);
	
	public String getDownloadLocation();
	public void setDownloadLocation(String url);
	
	public String getTargetTriplet();
	public void setTargetTriplet(String triplet);
	
	/**
	 * Returns the environment variables for the platform
	 */
	public SortedMap<String, ISetting> getInternalEnvVars();
	
	public IFolder getGlobalScriptsIFolder();
	/**
	 * The per-package folder accessors take the package whose metadata, build steps or build step
	 * scripts are wanted, and getLocalScript finds a script by name for a given package.
	 */
	public IFolder getMetadataIFolder(IPlatformPackage pkg);
	public IFolder getBuildStepsIFolder(IPlatformPackage pkg);
	public IFolder getBuildStepsScriptsIFolder(IPlatformPackage pkg);
	public IFile getLocalScript(String scriptName, IPlatformPackage pkg);

	public IFolder getSysrootsIFolder();
	public IFolder getTargetSysrootIFolder();
	public IFolder getNativeSysrootIFolder();

}
