/*
 * Project builder for package projects, registered under BUILDER_ID. Build and clean each look up
 * the package whose id equals the project name but do nothing further with it. The helpers test
 * whether a project is a finished CDT project and turn a cancelled monitor into
 * OperationCanceledException.
 */
package fr.ac6.platform.core.packages;

import fr.ac6.platform.core.PlatformManager;

import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class PackageBuilder extends IncrementalProjectBuilder {

	public static final String BUILDER_ID = "fr.ac6.platform.core.packages.packageBuilder";

	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {

		IProject project = getProject();

		PlatformManager.getDefault().getPackageFromId(project.getName());

		// Returning null asks the platform for no resource deltas of other projects on the next
		// build.
		return null;
	}

	private void execute(IProgressMonitor monitor) {
	}

	protected void clean(IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();

		System.out.println("Process clean step");

		// Retrieve package
		PlatformManager.getDefault().getPackageFromId(project.getName());
	}

	protected boolean isCdtProject(IProject project) {
		ICProjectDescription des = CoreModel.getDefault().getProjectDescription(project, false);
		// A project whose CDT description is still being created counts as not a CDT project.
		if ((des != null) && !des.isCdtProjectCreating()) {
			return true;
		}
		return false;
	}

	public void checkCancel(IProgressMonitor monitor) {
		// A null monitor is never treated as cancelled.
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

}
