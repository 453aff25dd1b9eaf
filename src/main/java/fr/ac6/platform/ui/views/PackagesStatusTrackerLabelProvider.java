/*
 * Supplies the icon and text for each table cell, for rows that are platform packages, build
 * status trackers or tasks, using type checks from the base class. Icons appear only in column 0
 * and follow the task status, falling back to the task tag's date when the status is not
 * recognized. Text shows names in column 0 and, in column 1, the tracker or task status. Done task
 * statuses are rendered from the tag date.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.TaskNotFoundException;
import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.tags.TaskTag;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 *
 * Packages status tracker label provider
 *
 */
public class PackagesStatusTrackerLabelProvider extends AbstractTaskTrackerProvider implements ITableLabelProvider {
	
	/**
	 * The four status images are created once when the class loads and are shared by every
	 * instance of the provider.
	 */
	private static final Image statusOkIcon = PlatformPlugin.getImageDescriptor("icons/status/status_ok.gif").createImage();
	private static final Image statusFailIcon = PlatformPlugin.getImageDescriptor("icons/status/status_fail.gif").createImage();
	private static final Image statusOnGoingIcon = PlatformPlugin.getImageDescriptor("icons/status/status_ongoing1.gif").createImage();
	private static final Image statusPauseIcon = PlatformPlugin.getImageDescriptor("icons/status/status_pause.gif").createImage();
	/**
	 * Because this is a set, registering the same listener twice keeps a single entry, so one
	 * removal drops it.
	 */
	private Set<ILabelProviderListener> listeners = new HashSet<ILabelProviderListener>(); 

	public Set<ILabelProviderListener> getListeners() {
		return listeners;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
		getListeners().add(listener);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
		getListeners().remove(listener);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}
	
	/**
	 * Get the image corresponding to the given element and the given column
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if(isPackage(element)) {
			IPlatformPackage pkg = (IPlatformPackage) element;
			switch(columnIndex) {
				case 0:
					try {
						// A package's icon mirrors the build task found by class in its build
						// steps graph; if none exists, the exception below is caught and the
						// method returns null.
						ITask buildTask = pkg.getBuildStepsGraph().getTaskFromClass(IBuildTask.class);
						 String status = buildTask.getStatus();
						 // Treating a null status as empty keeps the equals checks from throwing
						 // and sends it to the tag fallback.
						 if(status == null) { status = ""; }
						 if(status.equals("Done") || status.equals("Already done")) {
							 return statusOkIcon;
						 } else if(status.equals("Executing...")){
							 return statusOnGoingIcon;
						 } else if(status.equals("Failed")){
							 return statusFailIcon;
						 } else {
							 /*
							  * Use TaskTag as a fallback
							  */
							 String date = buildTask.getTag().getDate();
							 // A tag date of "To recalculate" means no known result, so break
							 // exits the switch and no icon is shown; any other date counts as
							 // success.
							 if(date.equals("To recalculate")) {
									break;
							 } else {
									return statusOkIcon;
							 }
						}
					} catch (TaskNotFoundException e) {
						// After the stack trace is printed, control leaves the switch and reaches
						// the final return null.
						e.printStackTrace();
					}
					
			}						
		} else if (isTask(element)) {
			
			ITask task = (ITask) element;
			
			switch(columnIndex) {
				case 0:
					 /**
					  * Give preference to the status rather than
					  * the possible TaskTag
					  */
					String status = task.getStatus();
					// Tasks follow the same rules as packages, but read the status and tag of the
					// task itself.
					if(status == null) { status = ""; }
					if(status.equals("Done") || status.equals("Already done")) {
						 return statusOkIcon;
					} else if(status.equals("Executing...")){
						 return statusOnGoingIcon;
					} else if(status.equals("Failed")){
						 return statusFailIcon;
					} else {
						/*
						 * Fallback using TaskTag
						 */
						TaskTag tag = task.getTag();
						String date = tag.getDate();
						if(date.equals("To recalculate")) {
								break;
						} else {
								return statusOkIcon;
						}
					} 
			}
		} 
		// Reached for other columns, unknown element types, tags to recalculate and missing build
		// tasks.
		return null;
	}
	
	/**
	 * Get the package or the task status information in the table viewer
	 */
	public String getColumnText(Object element, int columnIndex) {
		if(isPackage(element)) {
			IPlatformPackage pkg = (IPlatformPackage) element;
			switch(columnIndex) {
				case 0:
					return pkg.getName();	
			}						
		} else if(isBuildStatusTracker(element)) {
			IBuildStatusTracker tracker = (IBuildStatusTracker) element;
			switch(columnIndex) {
				case 0:
					return tracker.getSource().getName();
				case 1:
					// Tracker rows show the tracker's status string unchanged.
					return tracker.getStatus();
			}
		} else if(isTask(element)) {
			ITask task = (ITask) element;
			switch(columnIndex) {
				case 0:
					return task.getName();
				case 1:
					/*
					 * Give preference to the real task status
					 */
					String status = task.getStatus();
					// Any non-empty status other than the two done values is shown as is, for
					// example "Failed".
					if(status != null && !status.isEmpty()) {
						/*
						 * Done statuses are shown from the tag
						 */
						if(!status.equals("Done") && !status.equals("Already done")) {	
							return status;
						}
					}
					
					/**
					 * Use the task tag as a fallback
					 */
					TaskTag tag = task.getTag();
					String date = tag.getDate();
					if( !date.equals("To recalculate")) {	
						// For example, status "Done" with tag date D yields "DONE [D]"; a date of
						// "To recalculate" falls through to null.
						return "DONE [" + date + "]";
					}
			}
		}
		
		// Also returned for unhandled columns, such as package column 1.
		return null;
	}

}
