package fr.ac6.platform.definitions;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.core.settings.SettingStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public interface IPlatformPackage extends IPlatformBuildable, Comparable<IPlatformPackage> {
	
	public static final String LOCATION_LOCAL_FOLDER = "local_folder";
	
	public static final String LOCATION_LOCAL_ARCHIVE = "local_archive";
	public static final String LOCATION_REMOTE_ARCHIVE = "remote_archive";
	
	public static final String LOCATION_SOURCE_CONTROL = "scms";
	public static final String LOCATION_GIT = "git";
	public static final String LOCATION_SVN = "svn";
	
	public static final String ID_VERSION_SEPARATOR = "_";
	public static final String ID_VERSION_NONE = "none";
	
	public static final String ID_REV_SEPARATOR = "-";
	public static final String ID_REV_NONE = "none";
	
	
	public static final String ARCH_TARGET = "target";
	public static final String ARCH_NATIVE = "native";
	public static final String ARCH_ALL = "all";
	
	public static final String ALIAS_SEPARATOR = ";";
	
	/**
	 * Returns the package identifier
	 */
	@Override
	public String getId();
	public void setId(String id);

	/**
	 * Returns the package name
	 */
	@Override
	public String getName();
	@Override
	public void setName(String name);
	
	/**
	 * Returns the package version
	 */
	@Override
	public String getVersion();
	@Override
	public void setVersion(String version);
	
	/**
	 * Return the package revision
	 */
	public String getRevision();
	public void setRevision(String rev);

	/**
	 * Returns the package description
	 */
	@Override
	public String getDescription();
	@Override
	public void setDescription(String description);

	/**
	 * Returns the package category
	 */
	public String getCategory();
	public void setCategory(String category);
	
	/**
	 * Returns the type identifier
	 */
	public String getTypeId();
	public void setTypeId(String typeId);

	/**
	 * Returns the type
	 */
	public IPlatformPackageType getType();

	/**
	 * Tells where the source is located
	 */
	public String getSourceLocationType();
	public void setSourceLocationType(String location);
	
	/**
	 * Return the source location
	 */
	public String getSourceLocation();
	public void setSourceLocation(String url);
	
	/**
	 * True if the package is in the platform workspace
	 */
	public boolean isInWorkspace();
	
	/**
	 * Return the architecture (native, target, all or arch name)
	 */
	public String getArch();
	public void setArch(String arch);

	public String[] getAliases();
	public String getAlias();
	public void setAlias(String alias);
	
	public String getArchSettingId();

	public void setNative(boolean value);
	public boolean isNative();
	
	public SettingStore getDynamicSettingStore();

	/**
	 * Returns the setting store of the package
	 */
	public SettingStore getSettingStore();
	public void setSettingStore(SettingStore settingStore);

	/**
	 * If true uses platform settings
	 */
	public boolean usePlatformSetting();
	public void setUsePlatformSetting(boolean value);

	public File getResourcesFolder(PlatformProject platform);
	public File[] getResources(PlatformProject platform);
	
	public File getPatchesFolder(PlatformProject platform);
	public File[] getPatches(PlatformProject platform);
	public void setPatches(ArrayList<File> patches);

	/**
	 * Return the list of package dependencies
	 */
	public Set<IPackageDependency> getDependencies();
	public void setDependencies(Set<IPackageDependency> dependencies);
	
	/**
	 * Return the list of built in dependencies
	 */
	public Set<IPackageDependency> getBuiltInDependencies();

	/**
	 * Return the list of disabled dependencies
	 */
	public Set<String> getDisabledDependencies();
	public void setDisabledDependencies(Set<String> dependencies);

	public String getSubPackageFullName(String subPkgName);

	public Set<Map.Entry<String, String>> getTaskDependencyEntries(IPlatformPackage pkg,
			IPackageDependency dep);
	
	@Override
	public boolean equals(Object other);
}
