/*
 * Adds the package builder to a project's build spec when the nature is configured and takes it
 * out when deconfigured. Both methods read the project field, so setProject must have run before
 * either is called.
 */
package fr.ac6.platform.core.packages;

import fr.ac6.platform.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Nature of the projects of the platform packages: it adds the package
 * builder to the project
 */
public class PackageNature implements IProjectNature {

	/** The nature id */
	public static final String NATURE_ID = "fr.ac6.platform.core.packages.PackageNature"; //$NON-NLS-1$

	private IProject project;

	/**
	 * Add the package nature to a project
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

	@Override
	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		// Returning early when the builder is already there keeps repeated configure calls from
		// adding it twice.
		for (ICommand command : commands) {
			if (command.getBuilderName().equals(PackageBuilder.BUILDER_ID)) {
				return;
			}
		}
		ICommand command = description.newCommand();
		command.setBuilderName(PackageBuilder.BUILDER_ID);
		// Growing the array by one keeps the existing builders in their order and appends the
		// package builder last; for example, two commands become three, with the new one at index
		// 2.
		ICommand[] newCommands = Arrays.copyOf(commands, commands.length + 1);
		newCommands[commands.length] = command;
		description.setBuildSpec(newCommands);
		// Changes to the description take effect only once it is written back to the project.
		project.setDescription(description, null);
	}

	@Override
	public void deconfigure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>();
		// Every command with the package builder id is dropped, and the others keep their order.
		for (ICommand command : description.getBuildSpec()) {
			if (!command.getBuilderName().equals(PackageBuilder.BUILDER_ID)) {
				commands.add(command);
			}
		}
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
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
