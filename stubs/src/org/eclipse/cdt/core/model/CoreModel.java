/*
 * Stand-in for CDT's org.eclipse.cdt.core.model.CoreModel (CDT is not available here).
 * No project is a CDT project here: there is no CDT project description, so callers take
 * their non-CDT path (they check the description for null).
 */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;

/**
 * Entry point of the C/C++ model.
 */
public class CoreModel {

	/** The shared instance. */
	private static final CoreModel DEFAULT = new CoreModel();

	/**
	 * @return the shared instance
	 */
	public static CoreModel getDefault() {
		return DEFAULT;
	}

	/**
	 * Gets the CDT description of a project.
	 *
	 * @param project
	 *            the project
	 * @param write
	 *            whether the description is wanted for writing
	 * @return null: no project has a CDT description here
	 */
	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return null;
	}
}
