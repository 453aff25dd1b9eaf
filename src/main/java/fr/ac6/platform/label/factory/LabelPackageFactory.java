package fr.ac6.platform.label.factory;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.packages.AbstractPackageFactory;
import fr.ac6.platform.core.packages.PackageNature;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.label.LabelPlatformPackage;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Factory in charge of Label package import
 */
public class LabelPackageFactory extends AbstractPackageFactory {

	@Override
	public IProject importAsIProject(final IPlatformPackage pkg, final IProgressMonitor monitor) {
		if (!pkg.isInWorkspace()) {
			// Create Folder for project on disk (eclipse workspace folder)
			File projectDir = new File(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString(), pkg.getIProject().getName());

			if (!projectDir.exists()) {
				projectDir.mkdirs();
			}

			return newProject(pkg, projectDir, monitor);
		} else {
			return pkg.getIProject();
		}
	}

	@Override
	public IPlatformPackage createNewPackage(final String name, final String version, final String rev) {
		return new LabelPlatformPackage(name, version, rev);
	}

	/**
	 * Create a new project in workspace
	 *
	 * @param monitor
	 * @return
	 * @throws OperationCanceledException
	 */
	@Override
	protected IProject newProject(final IPlatformPackage pkg, final File projectDir, final IProgressMonitor monitor)
			throws OperationCanceledException {
		try {
			// Only create the project if its directory exists
			if (!projectDir.exists()) {
				return null;
			} else {
				return this.createNewPrebuiltProject(pkg, monitor);
			}
		} catch (final CoreException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Create a new Label project into workspace
	 *
	 * @param monitor
	 * @return
	 * @throws OperationCanceledException
	 * @throws CoreException
	 */
	public IProject createNewPrebuiltProject(final IPlatformPackage pkg, final IProgressMonitor monitor)
			throws OperationCanceledException, CoreException {

		final IProject project = pkg.getIProject();

		if (project.exists()) {
			return project;
		}

		final SubMonitor subMonitor = SubMonitor.convert(monitor, "Create Label project into workspace (please wait...)", 10);

		// create the project
		project.create(subMonitor.split(3));
		project.open(subMonitor.split(2));

		PackageNature.addNature(project, subMonitor.split(1));

		// Force refresh of the project
		project.refreshLocal(IResource.DEPTH_ZERO, subMonitor.split(3));
		project.close(subMonitor.split(1));

		return project;
	}
}
