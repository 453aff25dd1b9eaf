/*
 * Runs the inherited shell script for a platform package, then imports that package as an Eclipse
 * project through the factory of the package's type. The task counts as outdated whenever that
 * project is absent, so a deleted project forces a re-import. A run succeeds only when the script
 * succeeded and the imported project exists without the monitor being canceled.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

public class ImportTask extends AbstractShellTask implements IImportTask {

	public static final String SUPER_ID = "fr.ac6.platform.default.task.importTask";

	public ImportTask() {
		super();
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPT);
	}

	public ImportTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPT);
	}

	public ImportTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPT);
	}

	/**
	 * A null or non-existent project short-circuits to true; only an existing project defers to
	 * the inherited staleness check.
	 */
	@Override
	public boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {

		// if the result project is missing --> re-import
		IProject project = getPackage().getIProject();
		if (project != null && project.exists())
			return super.isOutdated(graph);

		return true;
	}

	@Override
	public int execute(String[] envp, IProgressMonitor monitor) {
		int res = super.execute(envp, monitor);
		if (res == EXECUTION_DONE) {
			// Import the package in Eclipse, once the packaged source was fetched,
			// extracted and patched
			// If the import fails, return EXECUTION_FAIL
			getPackage().getType().getFactory().setPlatform(getPlatform());
			IProject project = getPackage().getType().getFactory().importAsIProject(getPackage(), monitor);
			// A cancel during the import counts as failure even if a project was created.
			if (project != null && project.exists() && !monitor.isCanceled()) {

				//Create the build status folder 
				new File(project.getLocation().toOSString(),"_install" + File.separatorChar + ".ac6_build").mkdirs();
						
				return EXECUTION_DONE;
			}
			//Remove the project left behind by a canceled import
			if(project != null && monitor.isCanceled() && project.exists()) {
				try {
					project.delete(true, new NullProgressMonitor());
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}

		}

		// Reached when the script failed, the factory returned no existing project, or the monitor
		// was canceled.
		return EXECUTION_FAIL;
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}
}
