/*
 * Registers listeners and declares the four build notifications a provider raises: started,
 * changed, complete and failed.
 */
package fr.ac6.platform.core.buildsteps;

public interface IBuildStepsProvider {

	void addListener(IBuildStepsListener listener);
	
	void removeListener(IBuildStepsListener listener);
	
	void notifyStarted();
	
	void notifyChanged();

	void notifyComplete();
	
	void notifyFailed();
}
