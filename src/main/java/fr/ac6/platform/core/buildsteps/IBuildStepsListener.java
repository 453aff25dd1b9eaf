/*
 * Callbacks for each stage of a build run. Each one receives the scheduler so the listener can
 * read its state.
 */
package fr.ac6.platform.core.buildsteps;

public interface IBuildStepsListener {
	
	public void hasStarted(IBuildStepsScheduler scheduler);
	
	public void hasChanged(IBuildStepsScheduler scheduler);

	public void hasFinished(IBuildStepsScheduler scheduler);
	
	public void hasFailed(IBuildStepsScheduler scheduler);
}
