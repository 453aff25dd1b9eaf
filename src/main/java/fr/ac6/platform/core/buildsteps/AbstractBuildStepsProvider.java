/*
 * Keeps build-step listeners in one shared set and leaves subclasses to define how the four
 * notifications reach them.
 */
package fr.ac6.platform.core.buildsteps;

import java.util.Set;

public abstract class AbstractBuildStepsProvider implements IBuildStepsProvider {

	/**
	 * Subclasses must assign this set before addListener or removeListener is called. As a Set, it
	 * keeps one entry when the same listener is added twice.
	 */
	protected Set<IBuildStepsListener> listeners;

	@Override
	public void addListener(IBuildStepsListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(IBuildStepsListener listener) {
		listeners.remove(listener);
	}

	@Override
	public abstract void notifyStarted();

	@Override
	public abstract void notifyChanged();

	@Override
	public abstract void notifyComplete();

	@Override
	public abstract void notifyFailed();

}
