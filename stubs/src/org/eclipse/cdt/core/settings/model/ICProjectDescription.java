/*
 * Stand-in for CDT's org.eclipse.cdt.core.settings.model.ICProjectDescription (CDT is not
 * available here): the CDT description of a project, as CoreModel.getProjectDescription gives it.
 */
package org.eclipse.cdt.core.settings.model;

/**
 * The CDT description of a project.
 */
public interface ICProjectDescription {

	/**
	 * @return true while the CDT project is being created
	 */
	boolean isCdtProjectCreating();
}
