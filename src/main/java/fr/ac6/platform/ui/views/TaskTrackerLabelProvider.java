/*
 * Supplies the text and status icon for each cell of a task-tracking table, for packages, build
 * status trackers and tasks. The viewer calls getColumnText and getColumnImage for each element
 * and column. The element's kind, decided by the inherited isPackage, isBuildStatusTracker and
 * isTask checks, picks which columns get filled. Any other element or column gets null. Status
 * icons are loaded once per class and shared by every instance.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class TaskTrackerLabelProvider extends AbstractTaskTrackerProvider
		implements ITableLabelProvider {

	/**
	 * Created when the class initializes, so every provider instance hands out these same Image
	 * objects.
	 */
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
	 * Kept in a set, so registering the same listener twice stores it once; nothing in this class
	 * notifies them.
	 */
	private Set<ILabelProviderListener> listeners = new HashSet<ILabelProviderListener>();

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// No property change is reported as affecting a label, so the viewer does not relabel
		// elements on property updates.
		return false;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		// Icon for the package
		if (isBuildStatusTracker(element)) {

			IBuildStatusTracker tracker = (IBuildStatusTracker) element;

			// Only column 0 carries an icon; a status matching no branch falls through to default
			// and ends at the final null.
			switch (columnIndex) {
			case 0:
				String status = tracker.getStatus();
				// The status must be non-null because equals is called on it; "Done" and "Already
				// done" share the OK icon.
				if (status.equals("Done") || status.equals("Already done"))
					return statusOkIcon;
				else if (status.equals("Executing..."))
					return statusOnGoingIcon;
				else if (status.equals("Failed"))
					return statusFailIcon;
				else if (status.equals("Waiting..."))
					return statusPauseIcon;
			default:
				break;
			}
		}

		// Icon for the task
		else if (isTask(element)) {
			ITask task = (ITask) element;

			switch (columnIndex) {
			case 0:
				String status = task.getStatus();
				// Same mapping as for trackers but with no "Waiting..." branch, so a waiting task
				// shows no icon.
				if (status.equals("Done") || status.equals("Already done"))
					return statusOkIcon;
				else if (status.equals("Executing..."))
					return statusOnGoingIcon;
				else if (status.equals("Failed"))
					return statusFailIcon;
			default:
				break;
			}
		}

		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {

		// Column for the package name.
		if (isPackage(element)) {
			IPlatformPackage pkg = (IPlatformPackage) element;

			// Packages fill only the name column; other columns fall to the final null.
			switch (columnIndex) {
			case 0:
				return pkg.getName();
			default:
				break;
			}
		}

		// Package target
		else if (isBuildStatusTracker(element)) {
			IBuildStatusTracker tracker = (IBuildStatusTracker) element;
			switch (columnIndex) {
			case 0:
				// Column 0 shows the tracked source's name and column 1 the raw status string.
				return tracker.getSource().getName();
			case 1:
				return tracker.getStatus();
			default:
				break;
			}

		}

		// Column for the task name.
		else if (isTask(element)) {
			ITask task = (ITask) element;
			// Tasks fill three columns: for a task of package foo, column 0 is the task name, 1
			// its status and 2 shows foo.
			switch (columnIndex) {
			case 0:
				return task.getName();
			case 1:
				return task.getStatus();
			case 2:
				return task.getPackage().getName();
			default:
				break;
			}
		}

		// Reached for elements of no known kind and for columns a kind does not fill.
		return null;
	}

	public Set<ILabelProviderListener> getListeners() {
		return listeners;
	}

	public void addListener(ILabelProviderListener listener) {
		getListeners().add(listener);
	}

	public void removeListener(ILabelProviderListener listener) {
		getListeners().remove(listener);
	}
}
