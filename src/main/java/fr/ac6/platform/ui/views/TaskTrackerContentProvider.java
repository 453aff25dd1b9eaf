/*
 * Feeds the task tracker tree from a build-steps scheduler: the roots are the scheduler's package
 * trackers, and the children of a tracker or a package are the scheduler's tasks for that package.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.core.buildsteps.IBuildStepsScheduler;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TaskTrackerContentProvider extends AbstractTaskTrackerProvider implements ITreeContentProvider {

	/**
	 * Set by inputChanged; getChildren reads it, so it must hold the viewer's current input.
	 */
	private IBuildStepsScheduler scheduler = null;
	
	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		 // The viewer's input must be a scheduler or null; null clears the field.
		 scheduler = (IBuildStepsScheduler) newInput;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (isScheduler(inputElement)) {
			return ((IBuildStepsScheduler) inputElement).getListPackageTrackers();
		}

		// Any input other than a scheduler yields no root elements.
		return null;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (isPackage(parentElement)) {
			// Tasks are looked up through the stored scheduler, not through the element.
			return scheduler.getListTasks((IPlatformPackage) parentElement);
		}
		if (isBuildStatusTracker(parentElement)) {
			return scheduler.getListTasks(((IBuildStatusTracker) parentElement).getSource());
		}

		return null;
	}

	@Override
	public Object getParent(Object element) {
		// No parent links are kept, so the viewer cannot walk from a task up to its tracker.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Schedulers, packages and trackers always report children, even when the scheduler has no
		// tasks for them, so their rows always show an expand control.
		if (isScheduler(element)) {
			return true;
		}
		if (isPackage(element)) {
			return true;
		}
		if (isBuildStatusTracker(element)) {
			return true;
		}
		
		return false;
	}
}
