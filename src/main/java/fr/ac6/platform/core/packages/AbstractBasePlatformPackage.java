package fr.ac6.platform.core.packages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.TaskNotFoundException;
import fr.ac6.platform.core.buildsteps.tasks.IConfigureTask;
import fr.ac6.platform.core.buildsteps.tasks.IPackageTask;
import fr.ac6.platform.core.buildsteps.tasks.IPopulateSysrootTask;
import fr.ac6.platform.core.buildsteps.tasks.ISplitTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.TaskFactory;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.utils.ProjectUtils;
import fr.ac6.platform.utils.ResourcesUtils;
import fr.ac6.platform.utils.SplitUtils;
import fr.ac6.utils.VariablesHelper;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;

public abstract class AbstractBasePlatformPackage implements IPlatformPackage {

	// fields
	private String id;
	private String name;
	private String version;
	private String revision;
	private String description;
	private String category;
	private String typeId;
	private String sourceLocation;
	private String sourceLocationType;
	private String arch;
	private String alias;
	private SettingStore settingStore;
	private Set<IPackageDependency> listDependencies;
	private Set<String> listDisabledDependencies;
	private boolean usePlatformSetting;
	private boolean isNative;

	private IBuildStepsGraph buildStepsGraph;

	private ArrayList<File> listPatchFile;

	// Default task sequence for the development shell
	public final static String[] DEFAULT_DEVSHELL_SEQUENCE = new String[] {
			"fr.ac6.platform.default.task.patchTask", //$NON-NLS-1$
			"fr.ac6.platform.default.task.develShellTask" }; //$NON-NLS-1$

	// Default global setting
	public final static Map<String, String> mapDefaultGlobalSettings = new HashMap<String, String>();

	/**
	 * Default constructor
	 * 
	 * @param name
	 *            the package name
	 */
	public AbstractBasePlatformPackage(String name) {
		// set package id, name, version and revision
		setId(name + "_" + "none" + "-" + "none"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		setName(name);
		setVersion("none"); //$NON-NLS-1$
		setRevision("none"); //$NON-NLS-1$

		// create specific settingStore according to package
		// definition
		// created according to platform settings
		setUsePlatformSetting(true);
		setSettingStore(new SettingStore());
		setDependencies(new TreeSet<IPackageDependency>());
		setBuildStepsGraph(new BuildStepsGraph());

		// default global setting
		setDefaultSetting(mapDefaultGlobalSettings);
		generateTaskSequence(DEFAULT_DEVSHELL_SEQUENCE);

		// Default value to distinguished target package from native package
		setNative(false);
	}

	/**
	 * Default constructor
	 * 
	 * @param name
	 *            the package name
	 * @param version
	 *            the package version
	 */
	public AbstractBasePlatformPackage(String name, String version) {
		if (version == null || version.isEmpty()) {
			version = "none"; //$NON-NLS-1$
		}
		// set package id, name, version and revision
		setId(name + "_" + version + "-" + "none"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		setName(name);
		setVersion(version);
		setRevision("none"); //$NON-NLS-1$

		// create specific settingStore according to package
		// definition
		// created according to platform settings
		setUsePlatformSetting(true);
		setSettingStore(new SettingStore());
		setDependencies(new TreeSet<IPackageDependency>());
		setBuildStepsGraph(new BuildStepsGraph());
		setDefaultSetting(mapDefaultGlobalSettings);
		generateTaskSequence(DEFAULT_DEVSHELL_SEQUENCE);

		// Default value to distinguished target package from native package
		setNative(false);
	}

	/**
	 * Default constructor
	 * 
	 * @param name
	 *            the package name
	 * @param version
	 *            the package version
	 * @param rev
	 *            the package revision
	 */
	public AbstractBasePlatformPackage(String name, String version, String rev) {
		if (version == null || version.isEmpty()) {
			version = "none"; //$NON-NLS-1$
		}
		if (rev == null || rev.isEmpty()) {
			rev = "none"; //$NON-NLS-1$
		}
		// set package id, name, version and revision
		setId(name + "_" + version + "-" + rev); //$NON-NLS-1$ //$NON-NLS-2$
		setName(name);
		setVersion(version);
		setRevision(rev);

		// create specific settingStore according to package
		// definition
		// created according to platform settings
		setUsePlatformSetting(true);
		setSettingStore(new SettingStore());
		setDependencies(new TreeSet<IPackageDependency>());
		setBuildStepsGraph(new BuildStepsGraph());
		setDefaultSetting(mapDefaultGlobalSettings);
		generateTaskSequence(DEFAULT_DEVSHELL_SEQUENCE);

		// Default value to distinguished target package from native package
		setNative(false);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getRevision() {
		return revision;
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
	public String getCategory() {
		return category;
	}

	@Override
	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String getTypeId() {
		return typeId;
	}

	@Override
	public IPlatformPackageType getType() {
		return PlatformCore.getDefault().getPlatformPackageType(this.getTypeId());
	}

	@Override
	public String getSourceLocationType() {
		return sourceLocationType;
	}

	@Override
	public String getSourceLocation() {
		return sourceLocation;
	}

	@Override
	public boolean isInWorkspace() {
		if (getIProject().exists() && ProjectUtils.isProjectInWorkspace(getIProject().getName())) {
			return true;
		}
		return false;
	}

	@Override
	public String getArch() {
		return arch;
	}

	@Override
	public void setArch(String arch) {
		this.arch = arch;
	}

	@Override
	public String[] getAliases() {
		if (this.alias != null) {
			return this.alias.split(";"); //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public String getAlias() {
		return this.alias;
	}

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public boolean isNative() {
		return isNative;
	}

	@Override
	public void setNative(boolean isNative) {
		this.isNative = isNative;
	}

	@Override
	public String getArchSettingId() {
		if (isNative) {
			return "fr.ac6.platform.arch.native.settings"; //$NON-NLS-1$
		}
		return "fr.ac6.platform.arch.target.settings"; //$NON-NLS-1$
	}

	/**
	 * Get the setting Store associated to the package
	 * 
	 * @return the setting Store
	 */
	@Override
	public SettingStore getSettingStore() {
		return settingStore;
	}

	/**
	 * Set the setting Store associated to the package
	 * 
	 * @param settingStore
	 */
	@Override
	public void setSettingStore(SettingStore settingStore) {
		this.settingStore = settingStore;
	}

	/**
	 * Get the set of dependencies
	 * 
	 * @return a Set of dependencies
	 */
	@Override
	public Set<IPackageDependency> getDependencies() {
		return listDependencies;
	}

	/**
	 * Set the dependencies for the package
	 * 
	 * @param listDependencies
	 */
	@Override
	public void setDependencies(Set<IPackageDependency> listDependencies) {
		this.listDependencies = listDependencies;
	}

	/**
	 * Set the package id
	 * 
	 * @param id,
	 *            the package id (typically, name_version-rev)
	 */
	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Set the name for the package
	 * 
	 * @param name,
	 *            the package name
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set the version for the package
	 * 
	 * @param version,
	 *            the package version
	 */
	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Set the revision for the package
	 * 
	 * @param revision,
	 *            the package revision
	 */
	@Override
	public void setRevision(String revision) {
		this.revision = revision;
	}

	/**
	 * Set the type of the package
	 * 
	 * @param typeId,
	 *            the package typeId
	 */
	@Override
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * Set the source location type to where the source can be retrieved (meta-data)
	 * 
	 * @param sourceLocationType
	 */
	@Override
	public void setSourceLocationType(String sourceLocationType) {
		this.sourceLocationType = sourceLocationType;
	}

	/**
	 * Set the source location where the source can be retrieved
	 * 
	 * @param sourceLocation
	 */
	@Override
	public void setSourceLocation(String sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	@Override
	public File getPatchesFolder(PlatformProject platform) {
		return ResourcesUtils.getPackagePatchesFolder(platform, this);
	}

	@Override
	public File[] getPatches(PlatformProject platform) {
		return ResourcesUtils.getListPatches(platform, this);
	}

	public ArrayList<File> getPatches() {
		return listPatchFile;
	}

	@Override
	public void setPatches(ArrayList<File> listPatchFile) {
		this.listPatchFile = listPatchFile;
	}

	/**
	 * Get the building steps graph
	 * 
	 * @return the building steps graph
	 */
	@Override
	public IBuildStepsGraph getBuildStepsGraph() {
		return buildStepsGraph;
	}

	/**
	 * Set the building steps graph
	 * 
	 * @param graph
	 */
	@Override
	public void setBuildStepsGraph(IBuildStepsGraph graph) {
		this.buildStepsGraph = graph;
	}

	/**
	 * Return if the package uses the platform setting
	 * 
	 * @return True if is uses the platform settings, else false
	 */
	@Override
	public boolean usePlatformSetting() {
		return usePlatformSetting;
	}

	/**
	 * Set if the package uses the platform setting
	 * 
	 * @param usePlatformSetting
	 */
	@Override
	public void setUsePlatformSetting(boolean usePlatformSetting) {
		this.usePlatformSetting = usePlatformSetting;
	}

	@Override
	public void setIProject(IProject project) {
		return;
	}

	@Override
	public IProject getIProject() {
		IProject p = PlatformPlugin.getWorkspace().getRoot().getProject(this.getId());
		return p;
	}

	@Override
	public File getResourcesFolder(PlatformProject platform) {
		return ResourcesUtils.getPackageResourcesFolder(platform, this);
	}

	@Override
	public SettingStore getDynamicSettingStore() {
		SettingStore store = new SettingStore();

		// Add the package specific values to the property store
		store.addNewSetting("PACKAGE_NAME", "PACKAGE_NAME", //$NON-NLS-1$ //$NON-NLS-2$
				this.getName(), "internal"); //$NON-NLS-1$
		store.addNewSetting("PACKAGE_VERSION", "PACKAGE_VERSION", //$NON-NLS-1$ //$NON-NLS-2$
				this.getVersion(), "internal"); //$NON-NLS-1$
		store.addNewSetting("PACKAGE_REV", "PACKAGE_REV", //$NON-NLS-1$ //$NON-NLS-2$
				this.getRevision(), "internal"); //$NON-NLS-1$
		store.addNewSetting("PACKAGE_ID", "PACKAGE_ID", this.getId(), //$NON-NLS-1$ //$NON-NLS-2$
				"internal"); //$NON-NLS-1$
		store.addNewSetting("PACKAGE_ARCH", "PACKAGE_ARCH", //$NON-NLS-1$ //$NON-NLS-2$
				((!this.isNative()) ? VariablesHelper.getEvalVarName("arch_triplet") : "native"), //$NON-NLS-1$ //$NON-NLS-2$
				"internal"); //$NON-NLS-1$
		store.addNewSetting("PROJECT_LOC", "PROJECT_LOC", //$NON-NLS-1$ //$NON-NLS-2$
				this.getProjectLoc(), "internal"); //$NON-NLS-1$
		store.addNewSetting("SRC_LOC", "SRC_LOC", //$NON-NLS-1$ //$NON-NLS-2$
				this.getSourceLocation(), "internal"); //$NON-NLS-1$
		store.addNewSetting("SYSROOT_LOC", "SYSROOT_LOC", //$NON-NLS-1$ //$NON-NLS-2$
				((!this.isNative()) ? VariablesHelper.getEvalVarName("TARGET_SYSROOT_LOC") //$NON-NLS-1$
						: VariablesHelper.getEvalVarName("NATIVE_SYSROOT_LOC")), //$NON-NLS-1$
				"internal"); //$NON-NLS-1$
		store.addNewSetting("build_loc", "build_loc", //$NON-NLS-1$ //$NON-NLS-2$
				this.getInternalBuildLoc(), "internal"); //$NON-NLS-1$
		store.addNewSetting("install_loc", "install_loc", //$NON-NLS-1$ //$NON-NLS-2$
				this.getInternalInstallLoc(), "internal"); //$NON-NLS-1$

		return store;
	}

	@Override
	public void refresh(IProgressMonitor monitor) {
		if (getIProject().exists()) {
			if (!getIProject().isOpen()) {
				return;
			}
			try {
				// Refresh project to get latest on disk modifications
				monitor.setTaskName("Refreshing project " + getIProject().getName() + "..."); //$NON-NLS-1$ //$NON-NLS-2$
				while (!getIProject().isAccessible()) {
				}
				getIProject().refreshLocal(IResource.DEPTH_ONE, monitor);
				IFolder builddir = getIProject().getFolder("_build"); //$NON-NLS-1$
				IFolder installdir = getIProject().getFolder("_install"); //$NON-NLS-1$
				if (builddir.exists()) {
					builddir.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				}
				if (installdir.exists()) {
					installdir.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				}

				// wait for some time for update
				// longer for scms packages
				int sleepTime = 100;
				if (this.getSourceLocationType().equals("scms")) { //$NON-NLS-1$
					sleepTime = 1000;
				}
				Thread.sleep(sleepTime);
				while (!getIProject().isAccessible()) {
				}
			} catch (CoreException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public File[] getResources(PlatformProject platform) {
		return ResourcesUtils.getListResources(platform, this);
	}

	public String getProjectLoc() {
		if ((getIProject() == null) || (!getIProject().isAccessible())) {
			return PlatformPlugin.getWorkspace().getRoot().getLocation().toString() + File.separatorChar + this.getId();
		}
		return getIProject().getLocation().toString();
	}

	/**
	 * Generate a specific task sequence defined by an array of strings containing
	 * extension ids
	 * 
	 * @param sequence
	 */
	protected void generateTaskSequence(String[] sequence) {
		ArrayList<ITask> taskSequence = new ArrayList<ITask>();
		for (int i = 0; i < sequence.length; i++) {
			ITask curTask = null;
			try {
				curTask = this.getBuildStepsGraph().getTaskFromSuperId(sequence[i]);
			} catch (TaskNotFoundException e) {
				// create and add internal task
				curTask = TaskFactory.createNewInternalTask(null, this, sequence[i]);
			} finally {
				// stop the sequence as soon as a task cannot be obtained
				if (curTask != null) {
					taskSequence.add(curTask);
				} else {
					return;
				}
			}
		}
		// finally add tasks in the graph in the right order
		for (int i = 0; i < taskSequence.size(); i++) {
			this.getBuildStepsGraph().addTask(taskSequence.get(i));
			if (i > 0) {
				if (taskSequence.get(i - 1) != null) {
					try {
						this.getBuildStepsGraph().addTaskBefore(taskSequence.get(i), taskSequence.get(i - 1));
					} catch (DirectedAcyclicGraph.CycleFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	protected void setDefaultSetting(Map<String, String> mapDefault) {
		for (String key : mapDefault.keySet()) {
			getSettingStore().addNewSetting(key, key, mapDefault.get(key), "internal"); //$NON-NLS-1$
		}
		// Should be integrated to default global setting
		getSettingStore().addNewSetting("splitted_packages", "splitted_packages", //$NON-NLS-1$ //$NON-NLS-2$
				SplitUtils.getDefaultSplittedPackages(this.getName()), "internal"); //$NON-NLS-1$

		// Add splitted setting to settingStore
		Map<String, String> defaultSplitMap;
		defaultSplitMap = SplitUtils.getDefaultSplitMap(this.getName(),
				SplitUtils.getDefaultSplittedPackages(this.getName()));
		for (String key : defaultSplitMap.keySet()) {
			String patternVarname = SplitUtils.getPatternVarname(key);
			String patternVarvalue = defaultSplitMap.get(key);
			getSettingStore().addNewSetting(patternVarname, patternVarname, patternVarvalue,
					"internal"); //$NON-NLS-1$
		}
	}

	protected void setDefaultDependencies(Set<IPackageDependency> listDependencies) {
		for (IPackageDependency dep : listDependencies) {
			this.listDependencies.add(dep);
		}
	}

	@Override
	public Set<IPackageDependency> getBuiltInDependencies() {
		Set<IPackageDependency> deps = new HashSet<IPackageDependency>();
		return deps;
	}

	@Override
	public Set<String> getDisabledDependencies() {
		return listDisabledDependencies;
	}

	@Override
	public void setDisabledDependencies(Set<String> listDisabledDependencies) {
		this.listDisabledDependencies = listDisabledDependencies;
	}

	@Override
	public String getInternalInstallLoc() {
		if ((getIProject() == null) || (!getIProject().isAccessible())) {
			return PlatformPlugin.getWorkspace().getRoot().getLocation().toString() + File.separatorChar + this.getId()
					+ File.separatorChar + "_install"; //$NON-NLS-1$
		}
		return getIProject().getLocation().toString() + File.separatorChar + "_install"; //$NON-NLS-1$
	}

	public String getInternalBuildLoc() {
		if ((getIProject() == null) || (!getIProject().isAccessible())) {
			return PlatformPlugin.getWorkspace().getRoot().getLocation().toString() + File.separatorChar + this.getId()
					+ File.separatorChar + "_build"; //$NON-NLS-1$
		}
		return getIProject().getLocation().toString() + File.separatorChar + "_build"; //$NON-NLS-1$

	}

	@Override
	public String getSubPackageFullName(String subPackage) {
		return subPackage + "_" + this.getVersion() + "-" + this.getRevision(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Set<Map.Entry<String, String>> getTaskDependencyEntries(IPlatformPackage depPkg, IPackageDependency dep) {
		Assert.isNotNull(depPkg);
		Assert.isNotNull(dep);

		IBuildStepsGraph graphParent = depPkg.getBuildStepsGraph();
		// test for graph existence
		if (graphParent == null) {
			return null;
		}

		Set<Map.Entry<String, String>> dependencyEdges = new HashSet<Map.Entry<String, String>>();
		// runtime dependency on another package
		if (dep.isRuntime()) {
			try {
				if (this.isNative()) {
					// get this populate sysroot task
					ITask popSysrootTask = this.getBuildStepsGraph().getTaskFromClass(IPopulateSysrootTask.class);
					// get dep package populate sysroot task
					ITask parentPopSysroot = graphParent.getTaskFromClass(IPopulateSysrootTask.class);
					dependencyEdges
							.add(new AbstractMap.SimpleEntry<String, String>(popSysrootTask.getId(), parentPopSysroot.getId()));
					return dependencyEdges;
				} else {
					// get this package task
					ITask packageTask = this.getBuildStepsGraph().getTaskFromClass(IPackageTask.class);
					// get dep package package task
					ITask parentPackage = graphParent.getTaskFromClass(IPackageTask.class);
					dependencyEdges.add(new AbstractMap.SimpleEntry<String, String>(packageTask.getId(), parentPackage.getId()));
					return dependencyEdges;
				}
			} catch (TaskNotFoundException e) {
				return null;
			}
		} else if (dep.isBuildtime()) {
			// get this configure task
			try {
				ITask configureTask = this.getBuildStepsGraph().getTaskFromClass(IConfigureTask.class);
				// get dep package populate sysroot task
				ITask parentPopSysroot = graphParent.getTaskFromClass(IPopulateSysrootTask.class);
				dependencyEdges
						.add(new AbstractMap.SimpleEntry<String, String>(configureTask.getId(), parentPopSysroot.getId()));
			} catch (TaskNotFoundException e) {
				return null;
			}
			// Split task does not verify all case
			try {
				// add this split task as dependent on the dep package split task
				ITask splitTask = this.getBuildStepsGraph().getTaskFromClass(ISplitTask.class);
				// get dep package split task
				ITask parentSplit = graphParent.getTaskFromClass(ISplitTask.class);
				dependencyEdges.add(new AbstractMap.SimpleEntry<String, String>(splitTask.getId(), parentSplit.getId()));
			} catch (TaskNotFoundException e) {
				// If no split task => no split, so keep this edge between two
				// installing points
			}
			return dependencyEdges;
		} else if (dep.isRecommend()) {
		} else if (dep.isSuggest()) {
		}
		// no dependencies
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof IPlatformPackage) {
			return this.getId().equals(((IPlatformPackage) o).getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getId().hashCode();
	}

	@Override
	public int compareTo(IPlatformPackage o) {
		return this.getId().toLowerCase().compareTo(o.getId().toLowerCase());
	}
}
