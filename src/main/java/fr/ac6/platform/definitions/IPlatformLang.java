/*
 * Describes a language: an id, a display name and a settings page, given either as a page object
 * or as a page class name. Languages are comparable for ordering, isLang takes an Eclipse project,
 * and setDefaultValue takes a platform project.
 */
package fr.ac6.platform.definitions;

import fr.ac6.platform.ui.pages.ISettingPage;

import org.eclipse.core.resources.IProject;

/**
 * Definition of a language
 */
public interface IPlatformLang extends Comparable<IPlatformLang> {
	public String getId();
	public void setId(String id);

	public String getName();
	public void setName(String name);

	public ISettingPage getPage();
	public void setPage(ISettingPage page);
	
	public String getPageClass();
	public void setPageClass(String pageClass);
	
	public boolean isLang(IProject project);
	public void setDefaultValue(IPlatformProject platform);
}
