/*
 * The contract for one build step of a package. It covers identity and display data, settings,
 * requirements, the owning package, platform and source, execution, and tag-based up-to-date
 * checks. Steps are kept either in a dependency graph or in a sorted set. isOutdated and update
 * accept either form, so a step can look at the steps around it. The implementations here compare
 * against a stored tag under getTagParentFolder and record it again with update.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.logs.ILogFile;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskTag;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformBuildable;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Steps must be Comparable so they can be held in the TreeSet taken by the set-based isOutdated
 * and update overloads.
 */
public interface ITask extends Comparable<ITask> {

	String STATUS_READY = "";
	String STATUS_WAIT = "Waiting...";
	String STATUS_ALREADY_DONE = "Already done";
	String STATUS_ONGOING = "Executing...";
	String STATUS_OK = "Done";
	String STATUS_FAIL = "Failed";

	/**
	 * Integer results matching execute's int return: 0 for success, -1 for failure.
	 */
	static final int EXECUTION_DONE = 0;
	static final int EXECUTION_FAIL = -1;

	/********************************* Variable *********************************************/
	public static final String TASK_CURRENT_NAME_VAR = "CURRENT_BUILDSTEP";
	public static final String TASK_BUILD_STATUS_DIR_VAR = "taskBuildStatusDir";

	String getSuperId();

	String getId();

	void setId(String id);

	String getClassId();

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	String getKey();

	void setKey(String key);

	String getStatus();

	void setStatus(String status);

	SettingStore getSettingStore();

	void setSettingStore(SettingStore settings);

	ArrayList<String> getRequirements();

	void setRequirements(ArrayList<String> requirements);

	IPlatformPackage getPackage();

	void setPackage(IPlatformPackage pkg);

	PlatformProject getPlatform();

	void setPlatform(PlatformProject project);

	void setSource(IPlatformBuildable ref);

	IPlatformBuildable getSource();

	int execute(String[] envp, IProgressMonitor monitor);

	/*************************************************************************************/
	/*********************** Tag operations **********************************************/
	/*************************************************************************************/

	String getPoison();

	/**
	 * The folder under which the step's tag lives. The subclasses choose the download directory,
	 * an _install folder, the feeds folder or a sysroot folder.
	 */
	File getTagParentFolder();

	void setTag(TaskTag tag);

	TaskTag getTag();

	String getOutstamp();

	ILogFile getLog();

	/**
	 * FetchShellTask ignores the graph argument and decides only from its own tag and settings.
	 */
	boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> graph);

	void update(DirectedAcyclicGraph<ITask, DefaultEdge> graph);

	boolean isOutdated(TreeSet<ITask> tasks);

	void update(TreeSet<ITask> tasks);

	void saveHistory();

	void loadHistory();

	void invalidate();

	@Override
	boolean equals(Object object);

	@Override
	String toString();

	/**
	 * The environment entries for the step's script. PatchShellTask takes the map from its
	 * superclass and adds PATCHES_LOC to it.
	 */
	Map<String, String> getTaskEnvp();

	/**
	 * This {@link SettingStore} will contain dynamic settings for each execution of
	 * this task. These settings should also be exported into this task scripts
	 * environment. The value should be reset by the task after each task
	 * execution.
	 */
	SettingStore getDynamicSettingStore();

}
