package fr.ac6.platform.definitions;

import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A buildable platform element 
 */
public interface IPlatformBuildable {
	
	/**
	 * Returns the element identifier
	 */
	public String getId();

	/**
	 * Returns the element name
	 */
	public String getName();
	public void setName(String name);

	/**
	 * Returns the element version
	 */
	public String getVersion();
	public void setVersion(String version);
	
	/**
	 * Returns the element description
	 */
	public String getDescription();
	public void setDescription(String description);
	
	/**
	 * Return the element project (if any)
	 */
	public IProject getIProject();
	public void setIProject(IProject iProject);

	/**
	 * Refreshes the element
	 */
	public void refresh(IProgressMonitor monitor);

	public String getInternalInstallLoc();

	public IBuildStepsGraph getBuildStepsGraph();
	public void setBuildStepsGraph(IBuildStepsGraph buildStepsGraph);
	
}
