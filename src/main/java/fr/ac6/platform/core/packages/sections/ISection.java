package fr.ac6.platform.core.packages.sections;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Collection;

/**
 * A section of packages: packages are grouped by the section path of their
 * SECTION_&lt;package&gt; setting (e.g. "libs/graphics")
 */
public interface ISection extends Comparable<ISection> {

	/**
	 * @return the section name (the last element of its path)
	 */
	public String getName();

	/**
	 * @return the sub-sections
	 */
	public Collection<ISection> getChildren();

	/**
	 * @return the packages of this section (not of its sub-sections)
	 */
	public Collection<IPlatformPackage> getPackages();
}
