package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.logs.ILogFile;
import fr.ac6.platform.core.buildsteps.logs.LogFile;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskPoisonHelper;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskTag;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformBuildable;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.parsers.buildsteps.TaskTagParser;
import fr.ac6.platform.utils.RuntimeHelper;
import fr.ac6.utils.MiscUtils;
import fr.ac6.utils.VariablesHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * AbstractTask is the basis of the build tasks
 *
 */
public abstract class AbstractTask implements ITask
{

	/*-------------------------------------------------------------------
	// PUBLIC
	//------------------------------------------------------------------*/

	/** The task id prefix. */
	protected static final String TASK_ID_NAME = "task";

	/** The task id separator. */
	protected static final String TASK_ID_SEPARATOR = ".";

	/*-------------------------------------------------------------------
	// PRIVATE
	//------------------------------------------------------------------*/

	/** PATH variable name */
	private static final String PATH_VAR           = "PATH";

	/** LD_LIBRARY_PATH variable name */
	private static final String LD_LIBRARY_PATH_VAR = "LD_LIBRARY_PATH";

	/** Path separator character */
	private static final String PATH_SEPARATOR     = ":";

	/** Path to the compiler */
	private static final String COMPILER_LOC_VAR = "compiler_loc";

	/** Task id */
	private String id;

	/** Task name */
	private String name;

	/** Task description */
	private String description;

	/** Task specific key */
	private String key;


	/**
	 * Setting object for the task <br>
	 */
	private SettingStore settingStore;


	/** List of requirements */
	private ArrayList<String> requirements;

	/** Package that use the task */
	private IPlatformPackage pkg;

	/** Platform that use the task */
	private PlatformProject platform;

	/** Task tag */
	private TaskTag tag;

	/** Tasks status */
	private String status;

	/** Task log file */
	private ILogFile logFile;

	/*-------------------------------------------------------------------
	// MUTATORS
	//------------------------------------------------------------------*/

	/**
	 * Default constructor.
	 */
	public AbstractTask()
	{
		this.setStatus("");
		this.settingStore = new SettingStore();
	}

	/**
	 * Default constructor for task.
	 *
	 * @param name task name
	 * @param pkg parent package
	 */
	public AbstractTask (String name, IPlatformPackage pkg)
	{
		this();
		this.name = name;
		this.pkg = pkg;
		this.id = createId(name, pkg);
		this.settingStore = new SettingStore();
	}
	/**
	 * Constructor for predefined tasks.
	 *
	 * @param name of the task.
	 * @param id of the task.
	 */
	public AbstractTask (String id, String name)
	{
		this();
		this.name = name;
		this.id = id;
		this.settingStore = new SettingStore();
	}

	/**
	 * Build a unique id for this task from a name and package/package id
	 *
	 * @param name
	 * @param pkg
	 * @return
	 */
	public static String createId(String name, IPlatformPackage pkg)
	{
		return TASK_ID_NAME + TASK_ID_SEPARATOR + name.replaceAll("\\s+", "-").trim().toLowerCase() + TASK_ID_SEPARATOR + pkg.getId();
	}

	/**
	 * Build a unique id for this task from a name and package/package id
	 *
	 * @param name
	 * @param sourceId
	 * @return
	 */
	public static String createId(String name, String sourceId)
	{
		return TASK_ID_NAME + TASK_ID_SEPARATOR + name.replaceAll("\\s+", "-").trim().toLowerCase() + TASK_ID_SEPARATOR + sourceId;
	}

	/**
	 * Get the task superId such as task.[task_name] <br>
	 * It can be used to filter the task in the async task edition
	 *
	 * @return
	 */
	@Override
	public String getSuperId()
	{
		return TASK_ID_NAME + TASK_ID_SEPARATOR + this.name;
	}

	/**
	 * Task getter
	 */
	@Override
	public String getId()
	{
		return this.id;
	}

	/**
	 * Task setter
	 */
	@Override
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Task getter
	 */
	@Override
	public String getName()
	{
		return this.name;
	}

	/**
	 * Task setter
	 */
	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Task getter
	 */
	@Override
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Task getter
	 */
	@Override
	public String getKey()
	{
		return this.key;
	}

	/**
	 * Task setter
	 */
	@Override
	public void setKey(String key)
	{
		this.key = key;
	}

	@Override
	public SettingStore getSettingStore()
	{
		return this.settingStore;
	}

	@Override
	public void setSettingStore(SettingStore settingStore)
	{
		this.settingStore = settingStore;
	}

	/**
	 * Task getter
	 */
	@Override
	public ArrayList<String> getRequirements()
	{
		return this.requirements;
	}

	/**
	 * Task setter
	 */
	@Override
	public void setRequirements(ArrayList<String> listReq)
	{
		this.requirements = listReq;
	}

	/**
	 * Task getter
	 */
	@Override
	public IPlatformPackage getPackage()
	{
		return this.pkg;
	}

	/**
	 * Task setter
	 */
	@Override
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Task setter
	 */
	@Override
	public void setPackage(IPlatformPackage pkg)
	{
		this.pkg = pkg;
	}

	/**
	 * Task getter
	 */
	@Override
	public PlatformProject getPlatform()
	{
		return this.platform;
	}

	/**
	 * Task setter
	 */
	@Override
	public void setPlatform(PlatformProject platform)
	{
		this.platform = platform;
	}

	/**
	 * Task getter
	 */
	@Override
	public String getStatus()
	{
		return this.status;
	}

	/**
	 * Task setter
	 */
	@Override
	public void setStatus(String status)
	{
		this.status = status;
	}

	/*-------------------------------------------------------------------
	// COMPARATOR
	//------------------------------------------------------------------*/
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof ITask)
		{
			return ((ITask)o).getId().equals(this.getId());
		}
		else
		{
			return false;
		}
	}

	/**
	 * Compare tasks
	 */
	@Override
	public int compareTo(ITask o)
	{
		return this.getId().compareTo(o.getId());
	}

	/*-------------------------------------------------------------------
	// METHODS
	//------------------------------------------------------------------*/

	/**
	 * {@link ITask#getTagParentFolder()}
	 */
	@Override
	public File getTagParentFolder()
	{

		// Such as _build folder
		IProject proj = this.getSource().getIProject();

		// If proj doesn't exists
		if(!proj.exists())
		{
			IFolder folder = proj.getFolder("_build");
			IPath path = folder.getFullPath();

			// Get folder location
			String loc = path.toOSString();

			File workspaceFolder = new File(proj.getWorkspace().getRoot().getLocationURI());

			return new File(workspaceFolder, loc);
		}

		// Such as _build folder
		return new File(proj.getLocation().toOSString(), "_build");
	}

	/**
	 * {@link ITask#setTag(TaskTag)}
	 */
	@Override
	public void setTag(TaskTag tag)
	{
		this.tag = tag;
	}

	/**
	 * {@link ITask#getTag()}
	 */
	@Override
	public TaskTag getTag()
	{

		// Tag object is null
		TaskTag tag = this.tag;
		if(tag != null) return tag;

		// Parse object from file
		try
		{
			this.setTag( TaskTagParser.parse(this.getTagParentFolder(), this.getId()) );
			return this.tag;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * {@link ITask#getOutstamp()}
	 */
	@Override
	public String getOutstamp()
	{
		try
		{
			return TaskTagParser.parseOutstamp(this.getTagParentFolder(), this.getId());
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * {@link ITask#getLog()}
	 */
	@Override
	public ILogFile getLog()
	{

		if(this.logFile == null)
		{
			this.logFile = new LogFile(this.getTagParentFolder(), this.getId());
		}

		return this.logFile;
	}

	/**
	 * {@link ITask#getPoison()}
	 */
	@Override
	public String getPoison()
	{
		return TaskPoisonHelper.getPoisonPassphrase(this.getTagParentFolder(), this.getId());
	}

	/**
	 * {@link ITask#invalidate()}
	 */
	@Override
	public void invalidate()
	{

		// Get the tag file
		TaskTag tag = this.getTag();

		// Reset task object
		tag.reset();

		// Update poison file
		TaskPoisonHelper.updatePoison(this.getTagParentFolder(), this.getId());

	}

	/**
	 * Save the current tag to external file
	 */
	@Override
	public void saveHistory() {
		try
		{
			this.getTag().saveTag(this.getTagParentFolder(), this.getId());
		}
		catch (IOException e)	{e.printStackTrace();}
		catch (CoreException e) {e.printStackTrace();}
	}

	/**
	 * Load the tag from file
	 */
	@Override
	public void loadHistory()
	{
		try
		{
			this.setTag(TaskTagParser.parse(this.getTagParentFolder(), this.getId()));
		}
		catch (IOException e)	{e.printStackTrace();}
	}

	/**
	 * Evaluate a String by replacing environment variables by corresponding values
	 *
	 * @param input
	 * @return
	 */
	public String evalValue(String input)
	{
		// Create temporary environment variable input
		Map<String, String> mapEnvp = new HashMap<>();
		SettingStore store = this.getPackage().getDynamicSettingStore();

		// Add envp
		mapEnvp.putAll(this.getPlatform().getPlatformEnvp());
		mapEnvp.putAll(store.getMapSettingValue());

		// Eval value
		return VariablesHelper.evalValue(input, mapEnvp);
	}


	/**
	 * {@link ITask#setSource()}
	 */
	@Override
	public void setSource(IPlatformBuildable source)
	{

		// If ask package task
		if(source instanceof IPlatformPackage) this.setPackage((IPlatformPackage) source);
		else if(source instanceof PlatformProject) this.setPlatform((PlatformProject) source);

	}

	/**
	 * {@link ITask#getSource()}
	 */
	@Override
	public IPlatformBuildable getSource()
	{
		IPlatformBuildable src = this.getPackage();

		// In this case, it's a platform task
		if(src == null) src = this.getPlatform();

		return src;
	}

	/**
	 * {@link ITask#execute()}
	 */
	@Override
	@SuppressWarnings("deprecation")
	abstract public int execute(String[] envp, IProgressMonitor monitor);

	/**
	 * Get task params. <br>
	 * For ShellTask, params is the script
	 */
	@SuppressWarnings("deprecation")
	abstract protected String getParams();

	/**
	 * {@link ITask#isOutdated()}
	 */
	@Override
	@SuppressWarnings("deprecation")
	public boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> graph)
	{

		// !! Specific task ALWAYS_RUN we consider it has always run  !!
		ISetting alwaysRunItem = this.getSettingStore().getSetting("always_run");
		if(alwaysRunItem != null && alwaysRunItem.getValue().equals("true"))
			return true;

		// Build a dependencies list
		TreeMap<ITask, String> mapDependencyTasks = this.getDependenciesSha1Map(graph);

		// Consider the task outdated if it has changed from previous build
		return this.getTag().isOutdated(this.getSource().getId(), this.getId(), this.getParams(), this.getPoison(), mapDependencyTasks);
	}

	/**
	 * {@link ITask#update(DirectedAcyclicGraph)}
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void update(DirectedAcyclicGraph<ITask, DefaultEdge> graph)
	{
		TreeMap<ITask, String> mapDependencyTasks = this.getDependenciesSha1Map(graph);
		this.getTag().updateTag(this.getSource().getId(), this.getId(), this.getParams(), this.getPoison(), mapDependencyTasks);
	}

	/**
	 * Get a HashMap with the tasks in the dependencies graph tasks and their tag. <br>
	 * It is used to generate/test the tag
	 *
	 * @param graph
	 * @return
	 */
	protected TreeMap<ITask, String> getDependenciesSha1Map(DirectedAcyclicGraph<ITask, DefaultEdge> graph)
	{

		// Build a dependencies list
		TreeMap<ITask, String> mapDependencyTasks = new TreeMap<>();
		for(DefaultEdge edge : graph.outgoingEdgesOf(this))
		{
			ITask depTask = graph.getEdgeTarget(edge);

			// Test outstamp
			String outStamp = depTask.getOutstamp();

			// It's linked to another package/platform
			if(outStamp != null)
			{

				// Tag with the outstamp
				if(!outStamp.isEmpty()) mapDependencyTasks.put(depTask, outStamp);
				// Or force rebuild
				else mapDependencyTasks.put(depTask, MiscUtils.getCurrentDate("HH:mm:ss yyyy-MM-dd"));

			}
			// The task belongs to the source itself
			else mapDependencyTasks.put(depTask, depTask.getTag().getSha1());

		}

		return mapDependencyTasks;

	}

	/**
	 * {@link ITask#isOutdated(TreeSet)}
	 */
	@Override
	@SuppressWarnings("deprecation")
	public boolean isOutdated(TreeSet<ITask> dependencySet)
	{

		// !! Specific task ALWAYS_RUN we consider it has always run  !!
		ISetting alwaysRunItem = this.getSettingStore().getSetting("always_run");
		if(alwaysRunItem != null && alwaysRunItem.getValue().equals("true"))
			return true;

		// Build a dependencies list
		TreeMap<ITask, String> mapDependencyTasks = this.getDependenciesSha1Map(dependencySet);

		// Consider the task outdated if it has changed from previous build
		return this.getTag().isOutdated(this.getSource().getId(), this.getId(), this.getParams(), this.getPoison(), mapDependencyTasks);
	}

	/**
	 * {@link ITask#update(TreeSet)}
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void update(TreeSet<ITask> dependencySet)
	{
		TreeMap<ITask, String> mapDependencyTasks = this.getDependenciesSha1Map(dependencySet);
		this.getTag().updateTag(this.getSource().getId(), this.getId(), this.getParams(), this.getPoison(), mapDependencyTasks);
	}

	/**
	 * Get a HashMap with the dependency tasks and their tag. <br>
	 * It is used to generate/test the tag
	 *
	 * @param dependencySet
	 * @return
	 */
	protected TreeMap<ITask, String> getDependenciesSha1Map(TreeSet<ITask> dependencySet)
	{

		// Build a dependencies list
		TreeMap<ITask, String> mapDependencyTasks = new TreeMap<>();
		for(ITask depTask : dependencySet)
		{

			// Test outstamp
			String outStamp = depTask.getOutstamp();

			// It's linked to another package/platform
			if(outStamp != null)
			{

				// Tag with the outstamp
				if(!outStamp.isEmpty()) mapDependencyTasks.put(depTask, outStamp);
				// Or force rebuild
				else mapDependencyTasks.put(depTask, MiscUtils.getCurrentDate("HH:mm:ss yyyy-MM-dd"));

			}
			// The task belongs to the source itself
			else mapDependencyTasks.put(depTask, depTask.getTag().getSha1());

		}

		return mapDependencyTasks;

	}


	/**
	 * Get project folder. Create it if folder is not existing
	 *
	 * @param folderName name of the folder
	 * @return specified folder
	 */
	public IFolder getProjectFolder(String folderName)
	{

		// Check if we're dealing with closed project
		boolean isClosed = !this.getSource().getIProject().isOpen();

		IProject project = this.getSource().getIProject();
		IFolder folder = null;

		try
		{

			// Open project if necessary
			if(isClosed)
				project.open(new NullProgressMonitor());

			// Get or create the specified folder
			folder = project.getFolder(folderName);
			if(!folder.exists())
				folder.create(true, true, new NullProgressMonitor());

			// Close project if necessary
			if(isClosed)
				project.close(new NullProgressMonitor());

		}
		catch(CoreException e)
		{
			PlatformPlugin.logException(
					e,
					"Cannot create folder",
					"Cannot create the " + folderName + " folder in project " + project.getName());
			e.printStackTrace();
		}

		return folder;
	}


	/**
	 * Add a binary to the platform from the scripts folder
	 *
	 * @param binName name of the binary
	 * @param type type of the binary template
	 */
	protected void addBinaryToPlatform(String binName, String type)
	{

		// Copy the file if it does not exist
		IFile binFile = this.getPlatform().getNativeBinIFolder().getFile(binName);
		if(!binFile.exists())
		{
			PlatformPlugin.addBinFromTemplate(this.getPlatform(), binName, type);
		}

	}

	protected void addBinaryToPlatform(String binName)
	{

		// Copy the file if it does not exist
		IFile binFile = this.getPlatform().getNativeBinIFolder().getFile(binName);
		if(!binFile.exists())
		{
			PlatformPlugin.addBinFromTemplate(this.getPlatform(), binName, null);
		}

	}


	/**
	 * Evaluate the values of the environment variable map
	 * @param mapEnvp map of environment variables
	 * @return evaluated map
	 */
	protected Map<String, String> evalMapEnvp(Map<String, String> mapEnvp)
	{

		return VariablesHelper.evalMapEnvp(mapEnvp);
	}

	/**
	 * Get the Environment variable map
	 * @return
	 */
	public Map<String, String> getMapEnvp()
	{

		Map<String, String> mapEnvp = new HashMap<String, String>();

		String compilerRelativePath = PlatformManager.getDefault().getTargetCompilerLoc(this.platform, this.getPackage());

		if(compilerRelativePath != null)
			mapEnvp.put(COMPILER_LOC_VAR, compilerRelativePath);

		// Create a envp array suitable for Process
		mapEnvp = VariablesHelper.evalUnifiedMapVariables(new Map[] {mapEnvp, System.getenv(), this.getPlatformEnvp(), this.getPackageEnvp(), this.getTaskEnvp()});
		mapEnvp = evalMapEnvp(mapEnvp);

		return mapEnvp;
	}

	/**
	 * Get the Environment variable array for to use with Runtime.exec()
	 * @return
	 */
	public String[] getEnvp()
	{
		return RuntimeHelper.envMapToEnvp(this.getMapEnvp());
	}

	@Override
	public Map<String, String> getTaskEnvp()
	{

		// Create task map
		Map<String, String> map = new HashMap<String, String>();

		// Add dynamic settings
		SettingStore dynStore = this.getDynamicSettingStore();
		for(String key: dynStore.getMapSettings().keySet())
			map.put(key, dynStore.getValue(key));

		// Add task settings
		SettingStore taskStore = this.getSettingStore();
		if(taskStore == null) return map;

		for(String key: taskStore.getMapSettings().keySet())
			map.put(key, taskStore.getValue(key));

		return map;

	}

	/**
	 * Get the environment variable map corresponding to the package
	 * @return
	 */
	public Map<String, String> getPackageEnvp()
	{

		SettingStore pkgStore = this.getPackage().getSettingStore();

		// Dynamic values
		SettingStore pkgDynStore = this.getPackage().getDynamicSettingStore();

		SettingStore platformLangStore = this.getPlatform().getConfiguration(this.getPackage().getType().getLang()).getSettingStore();
		SettingStore platformArchStore = this.getPlatform().getConfiguration(this.getPackage().getArchSettingId()).getSettingStore();

		// Create package map
		Map<String, String> map = new HashMap<String, String>();

		if(platformLangStore != null)
			for(String key: platformLangStore.getMapSettings().keySet())
				map.put(key, platformLangStore.getValue(key));

		if(platformArchStore != null) {
			for(String key: platformArchStore.getMapSettings().keySet())
				map.put(key, platformArchStore.getValue(key));

			String machineName = platformArchStore.getValue("machine");
			// Now add target machine specific variables
			Map<String, String> machineProps = PlatformCore.getDefault().getTargetInfo("machine",
					machineName);
			for(String key: machineProps.keySet()) {
				map.put(key, machineProps.get(key));
			}



		}

		// Overwrite with dynamic settings first
		if(pkgDynStore != null)
			for(String key: pkgDynStore.getMapSettings().keySet())
				map.put(key, pkgDynStore.getValue(key));


		if(pkgStore == null) return map;

		pkgStore.setParentSettingStore(platformLangStore);

		// Add the package settings that may overwrite the others
		for(String key: pkgStore.getMapSettings().keySet())
			map.put(key, pkgStore.getValue(key));

		return map;
	}


	/**
	 * Get the environment variable map corresponding to the platform
	 */
	public Map<String, String> getPlatformEnvp()
	{

		// Create platform map
		Map<String, String> map = new HashMap<String, String>();

		// Internal platform variables first
		Map<String, ISetting> mapInternalSettings = this.getPlatform().getInternalEnvVars();

		for(String key: mapInternalSettings.keySet())
		{
			map.put(key, mapInternalSettings.get(key).getValue());
		}


		// Then the platform variables
		Map<String, ISetting> mapSettings = this.getPlatform().getEnvVars();

		for(String key: mapSettings.keySet())
		{
			map.put(key, mapSettings.get(key).getValue());
		}

		return map;

	}


	/**
	 * Get the dynamic Setting Store that contains options generated internaly during the build process
	 * @return
	 */
	@Override
	public SettingStore getDynamicSettingStore() {
		SettingStore store = new SettingStore();
		store.addNewSetting("CURRENT_BUILDSTEP", "CURRENT_BUILDSTEP",
				this.name.replaceAll("\\s+", "-").trim().toLowerCase(), "internal");
		File tagFolder = this.getTagParentFolder();
		if (tagFolder != null) {
			store.addNewSetting("taskBuildStatusDir", "taskBuildStatusDir",
					tagFolder.getAbsolutePath(), "internal");
		}
		return store;
	}

	protected void setDefaultAlwaysRun() {
		this.getSettingStore().getMapSettings().put("always_run", new Setting("always_run", "true"));
	}


}
