package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A label task is a target of the build steps: it does nothing itself and
 * succeeds once the tasks it requires have run
 */
public abstract class AbstractLabelTask extends AbstractTask {

	/**
	 * Default constructor
	 */
	public AbstractLabelTask() {
		super();
	}

	/**
	 * @param name
	 *            task name
	 * @param pkg
	 *            parent package
	 */
	public AbstractLabelTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
	}

	/**
	 * Nothing to execute: the task succeeds
	 */
	@Override
	public int execute(String[] envp, IProgressMonitor monitor) {
		return EXECUTION_DONE;
	}

	/**
	 * A label task has no params
	 */
	@Override
	protected String getParams() {
		return ""; //$NON-NLS-1$
	}
}
