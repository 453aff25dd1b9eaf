/*
 * Supplies the text and colors of a status column for rows that are build status trackers or
 * tasks. getText reads the status string from the element, and both color methods pick their
 * result from that text. The two custom background colors are created on first use, reused after
 * that, and released in dispose.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.IBuildStepsScheduler;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class TaskTrackerStatusProvider extends ColumnLabelProvider {

	private Color failedColor;
	private Color executingColor;

	@Override
	public String getText(Object element) {
		// Gets the tracker of this package.
		if (isPackageTracker(element)) {
			IBuildStatusTracker tracker = (IBuildStatusTracker) element;
			return tracker.getStatus();
		}

		else if (isTask(element)) {
			ITask task = (ITask) element;
			return task.getStatus();

		}

		// Any other element, such as a project, scheduler or package, gets no text.
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		String status = getText(element);
		if (status == "Failed") {
			// Created once per provider and then reused, so it must be freed in dispose.
			if (failedColor == null)
				failedColor = new Color(Display.getDefault(), 255, 185, 185);
			return failedColor;
		} else if (status == "Executing...") {
			if (executingColor == null)
				executingColor = new Color(Display.getDefault(), 204, 238, 255);
			return executingColor;
		} else
			return super.getBackground(element);
	}

	@Override
	public Color getForeground(Object element) {
		String status = getText(element);
		if (status == "Failed" || status == "Executing...") {
			// Rows with a custom background get system black text instead of the default
			// foreground.
			return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
		} else
			return super.getForeground(element);
	}

	@Override
	public void dispose() {
		// The null checks let dispose run when a color was never created. Setting the fields to
		// null means a second dispose does nothing.
		if (failedColor != null) {
			failedColor.dispose();
			failedColor = null;
		}
		if (executingColor != null) {
			executingColor.dispose();
			executingColor = null;
		}
		super.dispose();
	}

	/**
	 * These type tests are protected, so subclasses can override how row elements are classified.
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
