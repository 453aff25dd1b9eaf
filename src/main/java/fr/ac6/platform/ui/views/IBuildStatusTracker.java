package fr.ac6.platform.ui.views;

import fr.ac6.platform.definitions.IPlatformBuildable;

/**
 * Tracks buildable objects, stores status of an execution triggered
 * 
 */
public interface IBuildStatusTracker extends Comparable<IBuildStatusTracker> {
	/**
	 * Returns the source of this tracker
	 * 
	 * @return The object being tracked
	 */
	public IPlatformBuildable getSource();

	/**
	 * Sets the source of this tracker
	 * 
	 * @param source
	 *            The object being tracked
	 */
	public void setSource(IPlatformBuildable source);

	/**
	 * Returns last status of source being tracked
	 * 
	 * @return The status
	 */
	public String getStatus();

	/**
	 * Sets last status of source being tracked
	 * 
	 * @param status
	 *            The status
	 */
	public void setStatus(String status);
}
