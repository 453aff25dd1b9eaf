package fr.ac6.platform.core.packages;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.definitions.IPlatformPackageFactory;

/**
 * A package type, as contributed to the extension point
 * fr.ac6.platform.definitions.PlatformPackage
 */
public class PlatformPackageType implements IPlatformPackageType {

	private String id;
	private String name;
	private String description;
	private String lang;
	private IPlatformPackageFactory factory;

	/**
	 * @param id
	 *            the package type id
	 * @param name
	 *            the package type name
	 * @param lang
	 *            the id of the package type language
	 */
	public PlatformPackageType(String id, String name, String lang) {
		this.id = id;
		this.name = name;
		this.lang = lang;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getLang() {
		return lang;
	}

	@Override
	public IPlatformLang getLanguage() {
		return PlatformCore.getDefault().getLang(lang);
	}

	@Override
	public IPlatformPackageFactory getFactory() {
		return factory;
	}

	public void setFactory(IPlatformPackageFactory factory) {
		this.factory = factory;
	}

	@Override
	public int compareTo(IPlatformPackageType o) {
		return getId().compareTo(o.getId());
	}
}
