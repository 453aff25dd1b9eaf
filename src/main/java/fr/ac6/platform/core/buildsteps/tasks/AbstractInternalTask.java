package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

/**
 * An internal task does its work in Java (no script); it defines its own
 * execute and adds its params to the ones of this class
 */
public abstract class AbstractInternalTask extends AbstractTask {

	/**
	 * Default constructor
	 */
	public AbstractInternalTask() {
		super();
	}

	/**
	 * @param name
	 *            task name
	 * @param pkg
	 *            parent package
	 */
	public AbstractInternalTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
	}

	/**
	 * An internal task has no script: no params of its own
	 */
	@Override
	protected String getParams() {
		return ""; //$NON-NLS-1$
	}
}
