package fr.ac6.platform.core.packages;

import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.platform.ui.pages.ISettingPage;

import org.eclipse.core.resources.IProject;

/**
 * A package language, as contributed to the extension point
 * fr.ac6.platform.definitions.PlatformLang. A language may give its own class
 * (extending this one) to recognize its projects and set its default values.
 */
public class PlatformLang implements IPlatformLang {

	private String id;
	private String name;
	private ISettingPage page;
	private String pageClass;

	/**
	 * Constructor used for the class given by a language extension
	 */
	public PlatformLang() {
	}

	/**
	 * @param id
	 *            the language id
	 * @param name
	 *            the language name
	 */
	public PlatformLang(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public ISettingPage getPage() {
		return page;
	}

	@Override
	public void setPage(ISettingPage page) {
		this.page = page;
	}

	@Override
	public String getPageClass() {
		return pageClass;
	}

	@Override
	public void setPageClass(String pageClass) {
		this.pageClass = pageClass;
	}

	/**
	 * A language without its own class recognizes no project
	 */
	@Override
	public boolean isLang(IProject project) {
		return false;
	}

	/**
	 * Give the platform its configuration for this language
	 */
	@Override
	public void setDefaultValue(IPlatformProject platform) {
		platform.getConfiguration(getId());
	}

	@Override
	public int compareTo(IPlatformLang o) {
		return getId().compareTo(o.getId());
	}
}
