/*
 * A generic shell step with no name, script or class id of its own; its constructors only forward.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

public class ShellTask extends AbstractShellTask {

	public ShellTask() {
		super();
	}

	public ShellTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
	}

	public ShellTask(String id, String name) {
		super(id, name);
	}

	@Override
	public String getClassId() {
		// Unlike the typed steps, this returns no class identifier.
		return null;
	}
}
