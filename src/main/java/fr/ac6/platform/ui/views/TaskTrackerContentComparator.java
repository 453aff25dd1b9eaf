/*
 * Sorts the tracker tree's rows: two package trackers are ordered by their own compareTo, and any
 * other pair compares as equal.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.IBuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class TaskTrackerContentComparator extends ViewerComparator {

	@Override
	public int compare(Viewer viewer, Object element1, Object element2) {
		// Only two package trackers are compared; tasks and mixed pairs return 0, so the
		// comparator sets no order among them.
		if (isPackageTracker(element1) && isPackageTracker(element2)) {
			IBuildStatusTracker tracker1 = (IBuildStatusTracker) element1;
			IBuildStatusTracker tracker2 = (IBuildStatusTracker) element2;

			return tracker1.compareTo(tracker2);
		}
		return 0;
	}

	/**
	 * Type tests for each kind of element the tree can hold.
	 */
	protected boolean isPlatform(Object element) {
		return element instanceof PlatformProject;
	}

	protected boolean isScheduler(Object element) {
		return element instanceof IBuildStepsScheduler;
	}

	protected boolean isPackage(Object element) {
		return element instanceof IPlatformPackage;
	}

	protected boolean isPackageTracker(Object element) {
		return element instanceof IBuildStatusTracker;
	}

	protected boolean isTask(Object element) {
		return element instanceof ITask;
	}


}
