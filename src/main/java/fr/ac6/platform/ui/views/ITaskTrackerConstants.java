/*
 * Column titles and their zero-based column positions for the task tracker table; each title pairs
 * with the index that shares its prefix.
 */
package fr.ac6.platform.ui.views;

/**
 * Constants used for Project Task execution tracker.
 * 
 */
public interface ITaskTrackerConstants {

	public final static String TASKNAME_COLUMN_TITLE = "Task";
	public final static String STATUS_COLUMN_TITLE = "Status";
	public final static String PACKAGE_COLUMN_TITLE = "Package";

	public final static int TASKNAME_COLUMN_INDEX = 0;
	public final static int STATUS_COLUMN_INDEX = 1;
	public final static int PACKAGE_COLUMN_INDEX = 2;
}
