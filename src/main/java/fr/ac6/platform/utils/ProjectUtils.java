package fr.ac6.platform.utils;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Helpers on the workspace projects
 */
public class ProjectUtils {

	/** Name of the Eclipse project description file */
	public static final String PROJECT_DESCRIPTION_FILE = ".project"; //$NON-NLS-1$

	/**
	 * @param projectName
	 *            a project name
	 * @return true if the workspace has a project with this name
	 */
	public static boolean isProjectInWorkspace(String projectName) {
		return PlatformPlugin.getWorkspace().getRoot().getProject(projectName).exists();
	}

	/**
	 * Add a nature to a project that does not have it yet
	 * 
	 * @param project
	 *            the project
	 * @param natureId
	 *            the id of the nature
	 * @param monitor
	 *            the progress monitor
	 * @throws CoreException
	 */
	public static void addNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException {
		if (!project.hasNature(natureId)) {
			IProjectDescription description = project.getDescription();
			String[] natures = description.getNatureIds();
			String[] newNatures = Arrays.copyOf(natures, natures.length + 1);
			newNatures[natures.length] = natureId;
			description.setNatureIds(newNatures);
			project.setDescription(description, monitor);
		}
	}

	/**
	 * @param projectDir
	 *            a folder
	 * @return true if the folder holds an Eclipse project (a .project file)
	 */
	public static boolean isProject(File projectDir) {
		return new File(projectDir, PROJECT_DESCRIPTION_FILE).isFile();
	}

	/**
	 * Import the existing Eclipse project of a folder into the workspace, as
	 * the project of a package, and open it
	 * 
	 * @param projectDir
	 *            the folder of the project
	 * @param pkg
	 *            the package
	 * @param monitor
	 *            the progress monitor
	 * @return true if the project is imported
	 */
	public static boolean importProject(File projectDir, IPlatformPackage pkg, IProgressMonitor monitor) {
		IWorkspace workspace = PlatformPlugin.getWorkspace();
		IProject project = pkg.getIProject();
		try {
			IProjectDescription description = workspace
					.loadProjectDescription(new Path(new File(projectDir, PROJECT_DESCRIPTION_FILE).getAbsolutePath()));
			description.setName(project.getName());

			// A folder of the workspace root with the project name is the default location
			IPath location = new Path(projectDir.getAbsolutePath());
			if (location.equals(workspace.getRoot().getLocation().append(project.getName()))) {
				description.setLocation(null);
			} else {
				description.setLocation(location);
			}

			if (!project.exists()) {
				project.create(description, monitor);
			}
			if (!project.isOpen()) {
				project.open(monitor);
			}
			return true;
		} catch (CoreException e) {
			PlatformPlugin.log(e);
			return false;
		}
	}
}
