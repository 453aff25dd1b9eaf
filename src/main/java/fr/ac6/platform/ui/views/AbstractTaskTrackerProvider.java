package fr.ac6.platform.ui.views;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.IBuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

/**
 * Abstract provider for the task tracker views
 * 
 */
public abstract class AbstractTaskTrackerProvider {
	/**
	 * Checks if param is a PlatformProject or not
	 * 
	 * @param element
	 * @return True if element is a PlatformProject
	 *         False otherwise
	 */
	protected boolean isPlatform(Object element) {
		return element instanceof PlatformProject;
	}

	/**
	 * Checks if param is a IBuildStepsScheduler or not
	 * 
	 * @param element
	 * @return True if element is a IBuildStepsScheduler
	 *         False otherwise
	 */
	protected boolean isScheduler(Object element) {
		return element instanceof IBuildStepsScheduler;
	}

	/**
	 * Checks if param is a IPlatformPackage or not
	 * 
	 * @param element
	 * @return True if element is a IPlatformPackage
	 *         False otherwise
	 */
	protected boolean isPackage(Object element) {
		return element instanceof IPlatformPackage;
	}
	/**
	 * Checks if param is a IBuildStatusTracker or not
	 * 
	 * @param element
	 * @return True if element is a IBuildStatusTracker
	 *         False otherwise
	 */
	protected boolean isBuildStatusTracker(Object element) {
		return element instanceof IBuildStatusTracker;
	}

	/**
	 * Checks if param is a ITask or not
	 * 
	 * @param element
	 * @return True if element is a ITask
	 *         False otherwise
	 */
	protected boolean isTask(Object element) {
		return element instanceof ITask;
	}
}
