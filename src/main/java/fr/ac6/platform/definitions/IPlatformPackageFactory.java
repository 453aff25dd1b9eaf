package fr.ac6.platform.definitions;

import fr.ac6.platform.core.PlatformProject;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IPlatformPackageFactory {
	
	public static final String EMPTY = "empty";
	
	/**
	 * Download the specified URL to the specified file
	 * 
	 * @param url
	 * @param file
	 * @param monitor
	 */
	public File download(String url, String file, IProgressMonitor monitor);
	
	/**
	 * Import a package IPlatformPackage into an IProject
	 *
	 * @param pkg
	 * @param monitor
	 */
	public IProject importAsIProject(IPlatformPackage pkg, IProgressMonitor monitor);

	/**
	 * Create a package of this type
	 * @param id
	 * @param name
	 * @param typeId
	 */
	public IPlatformPackage createNewPackage(String id, String name, String typeId);

	public PlatformProject getPlatform();
	public void setPlatform(PlatformProject platform);

	public boolean isType(IProject iProject);

}
