package fr.ac6.platform.core.buildsteps.tasks.platform;

import fr.ac6.platform.core.buildsteps.tasks.ITask;

import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Shell task cleaning the platform feeds and sysrootfs
 *
 */
public class PlatformCleanTask extends AbstractPlatformShellTask {

	public static final String TASK_NAME 		= "Clean";
	public static final String TASK_ID 			= "fr.ac6.platform.label.task.platform.platformCleanTask";
	public static final String TASK_DESCRIPTION = "Clean platform feeds and sysrootfs";
	public static final String SPLIT_SCRIPT     = "clean_platform.sh";

	public PlatformCleanTask() {
		super();
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
		setScriptName(SPLIT_SCRIPT);
	}

	@Override
	/**
	 * Get the task classId
	 * 
	 * @return TASK_ID
	 */
	public String getClassId() {
		return TASK_ID;
	}

	@Override
	/**
	 * PlatformCleanTask is always outdated
	 * 
	 * @return true
	 */
	public boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> g) {
		return true;
	}
}
