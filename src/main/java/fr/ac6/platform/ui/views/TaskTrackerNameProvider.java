/*
 * Supplies the name, status icon and tooltip of packages, package build trackers and tasks for a
 * single viewer column. getText, getImage and getToolTipText each test the element's kind with the
 * instanceof helpers at the bottom. Each returns null for any element of another kind. Status
 * icons are loaded once when the class initializes and are shared by all instances. Statuses map
 * to icons as in TaskTrackerLabelProvider, and only trackers show the waiting icon.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.IBuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class TaskTrackerNameProvider extends ColumnLabelProvider {

	private final static Image statusOkIcon = PlatformPlugin
			.getImageDescriptor("icons/status/status_ok.gif").createImage();
	private final static Image statusFailIcon = PlatformPlugin
			.getImageDescriptor("icons/status/status_fail.gif").createImage();
	private final static Image statusOnGoingIcon = PlatformPlugin
			.getImageDescriptor("icons/status/status_ongoing1.gif")
			.createImage();
	private final static Image statusPauseIcon = PlatformPlugin
			.getImageDescriptor("icons/status/status_pause.gif").createImage();

	/**
	 * Returns the tooltip text (name, version and revision) of a package.
	 */
	@Override
	public String getToolTipText(Object element) {
		// If it's a package
		if (isPackage(element)) {
			IPlatformPackage pkg = (IPlatformPackage) element;
			// Example: name foo, version 1.2 and revision 3 give "foo (Version: 1.2 - Revision:
			// 3)".
			return new StringBuilder().append(pkg.getName()).append(" (")
					.append("Version: ").append(pkg.getVersion())
					.append(" - ").append("Revision: ")
					.append(pkg.getRevision()).append(")").toString();
		}
		// Or a tracking of this package
		else if (isPackageTracker(element)) {
			IBuildStatusTracker tracker = (IBuildStatusTracker) element;
			// A tracker gets a tooltip only when its source is a package; otherwise control
			// reaches the final null.
			if (isPackage(tracker.getSource())) {
				IPlatformPackage pkg = (IPlatformPackage) tracker.getSource();
				return new StringBuilder().append(pkg.getName()).append(" (")
						.append("Version: ").append(pkg.getVersion())
						.append(" - ").append("Revision: ")
						.append(pkg.getRevision()).append(")").toString();
			}
		}
		return null;
	}

	/**
	 * Returns an image corresponding to the build status of the package or
	 * task (Done, Executing, Failed, Waiting).
	 */
	@Override
	public Image getImage(Object element) {

		// Gets the tracker of this package.
		if (isPackageTracker(element)) {
			IBuildStatusTracker tracker = (IBuildStatusTracker) element;
			String status = tracker.getStatus();

			// The status must be non-null since equals is called on it; "Done" and "Already done"
			// share the OK icon, and an unmatched status yields null.
			if (status.equals("Done") || status.equals("Already done"))
				return statusOkIcon;
			else if (status.equals("Executing..."))
				return statusOnGoingIcon;
			else if (status.equals("Failed"))
				return statusFailIcon;
			else if (status.equals("Waiting..."))
				return statusPauseIcon;
		}

		else if (isTask(element)) {
			ITask task = (ITask) element;
			String status = task.getStatus();

			// Tasks have no "Waiting..." branch, so a waiting task shows no icon.
			if (status.equals("Done") || status.equals("Already done"))
				return statusOkIcon;
			else if (status.equals("Executing..."))
				return statusOnGoingIcon;
			else if (status.equals("Failed"))
				return statusFailIcon;

		}

		return null;

	}

	/**
	 * Returns the name of the package, tracked package or task, or null for
	 * any other element.
	 */
	@Override
	public String getText(Object element) {

		// We show the name of the package
		if (isPackage(element)) {
			IPlatformPackage pkg = (IPlatformPackage) element;
			return pkg.getName();
		} else if (isPackageTracker(element)) {
			IBuildStatusTracker tracker = (IBuildStatusTracker) element;
			// A tracker is labelled with its source's name, the same text the table provider shows
			// in column 0.
			return tracker.getSource().getName();
		} else if (isTask(element)) {
			ITask task = (ITask) element;
			return task.getName();
		}

		return null;
	}

	/**
	 * instanceof is false for null, so each helper returns false for a null element, which makes
	 * getText, getImage and getToolTipText return null.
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
