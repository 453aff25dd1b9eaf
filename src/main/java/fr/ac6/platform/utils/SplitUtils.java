package fr.ac6.platform.utils;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.utils.VariablesHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper to manage split packages
 *
 */
public class SplitUtils {
	/**
	 * Documentation split default value (appended to prefix)
	 */
	public static final String DEFAULT_DOC = "${docdir} ${mandir} ${infodir}";
	/**
	 * Locale split default value (appended to prefix)
	 */
	public static final String DEFAULT_LOCALE = "${localedir}";
	/**
	 * Internationalization split default value (appended to prefix)
	 */
	public static final String DEFAULT_I18N = "${datarootdir}/i18n";
	/**
	 * Shared libraries default value (appended to prefix)
	 */
	public static final String DEFAULT_SHLIBS = "${libdir}/*.so ${base_libdir}/*.so ${libdir}/*.so-* ${base_libdir}/*.so-* ${libdir}/*.so.* ${base_libdir}/*.so.*";
	/**
	 * Static libraries default value (appended to prefix)
	 */
	public static final String DEFAULT_STATICDEV = " ${libdir}/*.a ${base_libdir}/*.a ${prefix}/*/lib/*.a";
	/**
	 * Development data default value (appended to prefix)
	 */
	public static final String DEFAULT_DEV = "${libdir}/*.o ${base_libdir}/*.o ${prefix}/*/lib/*.o "
			+ "${libdir}/*.la ${base_libdir}/*.la ${prefix}/*/lib/*.la "
			+ "${includedir} ${oldincludedir} ${pkgconfigdir} ${libdir}/pkgconfig ${base_libdir}/pkgconfig ${libdir}/pkg-config ${base_libdir}/pkg-config ${datadir}/pkgconfig ${datadir}/aclocal  ${datarootdir}/pkgconfig ${datarootdir}/aclocal";
	/**
	 * Debug default value (appended to prefix)
	 */
	public static final String DEFAULT_DBG = "${bindir}/.debug ${libdir}/.debug ${base_bindir}/.debug ${base_libdir}/.debug";
	/**
	 * Tests default value (appended to prefix)
	 */
	public static final String DEFAULT_TEST = "";
	/**
	 * Configuration default value (appended to prefix)
	 */
	public static final String DEFAULT_CONFIG = "${sysconfigdir} ${prefix}/etc ${prefix}/*/etc";
	/**
	 * Modules default value (appended to prefix)
	 */
	public static final String DEFAULT_MODULES = "${base_libdir}/modules";
	/**
	 * Base default value (appended to prefix)
	 */
	public static final String DEFAULT_BASE = "${bindir} ${sbindir} ${base_bindir} ${base_sbindir} ${libexecdir} ${datadir}";
	
	/** 
	 * Pattern prefix for split pattern variable names
	 */
	public static final String SPLIT_PATTERN_PREFIX = "pattern_"; 
	
	/**
	 * Splitted packages separator
	 */
	public static final String SPLITTED_PACKAGES_SEPARATOR = " ";    
		 
	/**
	 * Map of default value for each sub package
	 */
	public static final Map<String, String> mapDefault = new HashMap<String, String>();
	
	static {
		mapDefault.put("-doc", DEFAULT_DOC);
		mapDefault.put("-locale", DEFAULT_LOCALE);
		mapDefault.put("-i18n", DEFAULT_I18N);
		mapDefault.put("-shlibs", DEFAULT_SHLIBS);
		mapDefault.put("-staticdev", DEFAULT_STATICDEV);
		mapDefault.put("-dev", DEFAULT_DEV);
		mapDefault.put("-dbg", DEFAULT_DBG);
		mapDefault.put("-test", DEFAULT_TEST);
		mapDefault.put("-config", DEFAULT_CONFIG);
		mapDefault.put("-modules", DEFAULT_MODULES);
		// The empty suffix matches a sub-package named exactly like the package, i.e. the base
		// package produced by a bare "@".
		mapDefault.put("", DEFAULT_BASE);	//Add base
	}
	
	/**
	 * Generate splitted packages list from pattern
	 * 
	 * @param listSplitPattern
	 * 		pattern (format [@-doc @-locale]
	 * @param packageName
	 * 		package name to replace @
	 * @return	
	 * 		splittedPackages string
	 */
	public static String getSplittedPackages(final String listSplitPattern, final String packageName) {
		
		return replacePackageName(listSplitPattern, packageName);
	}	 
	
	/**
	 * Generate default splitted packages list from pattern of default splitted packages
	 * 
	 * @param packageName
	 * 		package name of the recipe
	 * @return	
	 * 		splittedPackages string
	 */
	public static String getDefaultSplittedPackages(String packageName) {
		// "-modules" has a default in mapDefault but is not in this list, so it appears only when
		// a pattern names it.
		return getSplittedPackages("@-doc @-locale @-i18n @-shlibs @-staticdev @-dev @-dbg @-test @-config @", packageName);
	}
	
	/**
	 * Generate Splitted Package Name
	 * 
	 * @param packageName
	 * 		packagename 
	 * @param subName
	 * 		sub-package part
	 * @return
	 * 		splitted package name
	 */
	public static String getSplittedPackageName(String packageName, String subName) {
		// The dash is added here, so subName must not start with one, unlike the mapDefault keys;
		// ("foo", "doc") gives "foo-doc".
		return packageName + "-" + subName;
	}
		
	/**
	 * Generate Pattern variable Name
	 * 
	 * @param subPkgName
	 * 		subpackage referenced in pattern 
	 * @return
	 * 		pattern key 
	 */
	public static String getPatternVarname(String subPkgName) {
		return SPLIT_PATTERN_PREFIX+VariablesHelper.getValidVarname(subPkgName);
	} 
	
	/**
	 * Replace @ by the lower-cased package name
	 * 
	 * @param pattern
	 * 		pattern used for split 
	 * @param packageName
	 * 		packageName name to replace '@'
	 * @return 
	 * 		splitted pattern
	 */
	private static String replacePackageName(String pattern, String packageName) {
		// Every '@' is replaced, so "@-doc @" with "Foo" gives "foo-doc foo".
		return pattern.replace("@",packageName.toLowerCase());
	} 
	
	/**
	 * Get default value for each package in pattern (document, locale, shared, dev, ...)
	 * 
	 * @param subPkgName
	 * 		sub package name (e.g. package-doc)
	 * @param packageName
	 * 		package name (e.g. package)
	 * @return
	 * 		default value of corresponding subpackage
	 */	
	public static String getDefaultPatternValue(String subPkgName, String packageName) {
		// The key is whatever follows the package name's length, so "foo-doc" with "foo" gives
		// "-doc" and "foo" alone gives "". A shorter name gives a null key, which HashMap looks up
		// as absent. The prefix itself is not compared, only its length.
		String key = (subPkgName.length() >= packageName.length()) ? subPkgName.substring(packageName.length()) : null;
		String defaultValue = mapDefault.get(key);
		// Unknown suffixes fall back to an empty pattern, so callers never receive null.
		return (defaultValue==null) ? "" : defaultValue;
	}
	
	/**
	 * Get default splittedpackages
	 * @return map of splittedpackage
	 */
	public static Map<String, String> getDefaultSplitMap(String packageName, String splittedPackagesStr) {
		Map<String, String> mapSplitted = new HashMap<String, String>();
		for (String splittedPackage : getSplittedPackage(splittedPackagesStr)) {
			// Duplicate names collapse into one entry, and empty entries become a "" key, usually
			// with an empty pattern.
			mapSplitted.put(splittedPackage, getDefaultPatternValue(splittedPackage, packageName));
		}
		return mapSplitted;
	}
	
	/**
	 * Retrieve an array of packages from pattern or list
	 * 
	 * @return array of subpackages
	 */
	public static String[] getSplittedPackage(String splittedPackagesStr) {
		// This splits on single spaces, so doubled spaces yield empty entries, and an empty input
		// yields one empty entry rather than none.
		return splittedPackagesStr.split(SPLITTED_PACKAGES_SEPARATOR);
	}	
	
	/**
	 * Retrieve sub packages names from Setting
	 * 
	 * @return array of sub package names, or null if the setting is missing or empty
	 */
	public static String[] getSubPackageArray(ISetting subpkgSetting) {		
		String[] result = null;
		if (subpkgSetting != null) {
			String subPkgs = subpkgSetting.getValue();
			if (subPkgs != null && !subPkgs.isEmpty()) {
				// This splits on any whitespace run, unlike getSplittedPackage. Leading whitespace
				// still produces an empty first element.
				result = subPkgs.split("\\s+");
			}
		}
		return result;
	}
	
}
