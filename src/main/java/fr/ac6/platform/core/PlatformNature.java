package fr.ac6.platform.core;

import fr.ac6.platform.utils.ProjectUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Nature of the platform projects
 */
public class PlatformNature implements IProjectNature {

	/** The nature id */
	public static final String NATURE_ID = "fr.ac6.platform.core.PlatformNature"; //$NON-NLS-1$

	private IProject project;

	/**
	 * Add the platform nature to a project
	 * 
	 * @param project
	 *            the project
	 * @param monitor
	 *            the progress monitor
	 * @throws CoreException
	 */
	public static void addNature(IProject project, IProgressMonitor monitor) throws CoreException {
		ProjectUtils.addNature(project, NATURE_ID, monitor);
	}

	/**
	 * @param project
	 *            the project
	 * @return true if the project has the platform nature (false if it is closed)
	 */
	public static boolean hasNature(IProject project) {
		try {
			return project.hasNature(NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	@Override
	public void configure() throws CoreException {
	}

	@Override
	public void deconfigure() throws CoreException {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
