/*
 * Describes a package type by id, name, description and language and gives the factory for its
 * packages; types are comparable so they can be sorted.
 */
package fr.ac6.platform.core.packages;

import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.definitions.IPlatformPackageFactory;

public interface IPlatformPackageType extends Comparable<IPlatformPackageType> {

	String getId();
	String getName();
	String getDescription();
	String getLang();
	IPlatformLang getLanguage();
	IPlatformPackageFactory getFactory();
	
}
