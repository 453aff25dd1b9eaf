package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.platform.engine.PlatformTasksExtensionEngine;

/**
 * Helper to create new tasks
 *
 */
public class TaskFactory implements ITaskFactory {
	/**
	 * Create a new shell task within a platform package
	 *
	 * @param name
	 *            name of the created task
	 * @param platformPackage
	 *            platformPackage within which the task is created
	 * @return a IShellTask
	 */
	public static IShellTask createNewShellTask(String name, IPlatformPackage platformPackage) {
		IShellTask shellTask = new ShellTask(name, platformPackage);
		shellTask.setPackage(platformPackage);

		return shellTask;
	}

	/**
	 * Create a new Internal task from its build name, its platform package and its
	 * internal task classId
	 *
	 * @param name
	 *            name of the created task
	 * @param platformPackage
	 *            platformPackage within which the task is created
	 * @param classId
	 *            classId of the internal task
	 * @return the created ITask
	 */
	public static ITask createNewInternalTask(String name, IPlatformPackage platformPackage, String classId) {
		String taskName = name;
		if (taskName == null)
			taskName = PlatformTasksExtensionEngine.createTask(classId, null, null).getName();

		String taskId = AbstractTask.createId(taskName, platformPackage);

		ITask newTask = PlatformTasksExtensionEngine.createTask(classId, taskId, name);

		newTask.setPackage(platformPackage);

		return newTask;
	}

	/**
	 * Create a new Internal task from its build name, its platform and its internal
	 * task classId
	 *
	 * @param name
	 *            name of the created task
	 * @param platform
	 *            platform within which the task is created
	 * @param classId
	 *            classId of the internal task
	 * @return the created ITask
	 */
	public static ITask createNewInternalTask(String name, IPlatformProject platform, String classId) {
		String taskName = name;
		if (taskName == null)
			taskName = PlatformTasksExtensionEngine.createTask(classId, null, null).getName();

		String taskId = AbstractTask.createId(taskName, platform.getId());

		ITask newTask = PlatformTasksExtensionEngine.createTask(classId, taskId, name);

		newTask.setPlatform((PlatformProject) platform);

		return newTask;
	}

	/**
	 *
	 * Create a new task by copying the parentTask. Only Shell task copy is
	 * supported
	 *
	 * @param name
	 *            name of the created task
	 * @param platformPackage
	 *            platformPackage within which the task is created
	 * @param parentTask
	 *            ITask to copy from
	 * @return the ITask copied
	 */
	public static ITask copyShellTask(String name, IPlatformPackage platformPackage, ITask parentTask) {
		ITask newTask = null;

		if (parentTask instanceof ShellTask) {
			newTask = TaskFactory.createNewShellTask(name, platformPackage);

			newTask.setPackage(platformPackage);
			newTask.setDescription(parentTask.getDescription());

			((IShellTask) newTask).setScriptName(((IShellTask) parentTask).getScriptName());
		}
		return newTask;
	}

	/**
	 * Create a new task by copying the taskToCopy.
	 *
	 * @param pkg
	 *            platform package within which the task is created
	 * @param taskToCopy
	 *            ITask to copy from
	 * @return the ITask copied
	 */
	public static ITask copyTask(IPlatformPackage pkg, ITask taskToCopy) {
		ITask newTask = null;
		String name = taskToCopy.getName();

		if (taskToCopy instanceof ShellTask) {
			newTask = TaskFactory.createNewShellTask(name, pkg);
		} else {
			String taskClassId = taskToCopy.getClassId();
			newTask = TaskFactory.createNewInternalTask(name, pkg, taskClassId);
		}
		newTask.setPackage(pkg);
		newTask.setDescription(taskToCopy.getDescription());

		newTask.getSettingStore().setMapSettings(taskToCopy.getSettingStore().getMapSettings());

		if (taskToCopy instanceof IShellTask) {
			((IShellTask) newTask).setScriptName(((IShellTask) taskToCopy).getScriptName());
			((IShellTask) newTask).setFakeroot(((IShellTask) taskToCopy).isFakeroot());
			((IShellTask) newTask).setFakerootMode(((IShellTask) taskToCopy).getFakerootMode());
		}

		return newTask;
	}
}
