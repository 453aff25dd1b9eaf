/*
 * Label task whose only behaviour is to report the constant TASK_ID as its class id.
 */
package fr.ac6.platform.core.buildsteps.tasks.platform;

import fr.ac6.platform.core.buildsteps.tasks.AbstractLabelTask;

public class BuildAllRootfsTask extends AbstractLabelTask {
	public static final String TASK_ID = "fr.ac6.platform.label.task.platform.buildAllRootfsTask";

	@Override
	/**
	 * Get the task classId
	 * 
	 * @return TASK_ID
	 */
	public String getClassId() {
		return TASK_ID;
	}
}
