package fr.ac6.platform.core.dependencies;

/**
 * interface for platform dependencies
 *
 * <strong>Dependencies:</strong>
 *
 * A dependency reflects a relationship between two packages. For example,
 * compiler is required to build the sources. And the compiler, is, itself
 * indirectly contributed by the platform.
 * <p>
 * Dependencies are defined by the following fields:
 * <li><strong>Type</strong> (runtime, runtimeRecommends, runtimeSuggests, buildtime, conflict, alias)</li>
 * <li><strong>Source</strong>(package, builtin, platform, machine)</li>
 * <li><strong>Name</strong>: name of the dependency.</li>
 * <li><strong>Version Comparator</strong> (atleast, equals, atmost, different, none) and
 * <strong>Version</strong>: define the required version for the dependency.</li>
 * </p>
 */
public interface IPackageDependency extends Comparable<IPackageDependency> {

	public static final String RUNTIME_DEPENDENCY = "runtime";
	public static final String RUNTIME_RECOMMENDS_DEPENDENCY = "runtimeRecommends";
	public static final String RUNTIME_SUGGESTS_DEPENDENCY = "runtimeSuggests";
	public static final String BUILD_TIME_DEPENDENCY = "buildtime";
	public static final String CONFLICT_DEPENDENCY = "conflict";
	public static final String ALIAS_DEPENDENCY = "alias";

	// Package: dependency added by user
	// builtin: dependency added in built-in configuration
	// platform: dependency added in platform configuration
	// machine: dependency added in machine setting configuration
	public static final String DEPENDENCY_SRC_PACKAGE = "package";
	public static final String DEPENDENCY_SRC_BUILTIN = "builtin";
	public static final String DEPENDENCY_SRC_PLATFORM = "platform";
	public static final String DEPENDENCY_SRC_MACHINE = "machine";

	public static final String VERSION_COMPARATOR_AT_LEAST = "atleast";
	public static final String VERSION_COMPARATOR_EQUALS = "equals";
	public static final String VERSION_COMPARATOR_AT_MOST = "atmost";
	public static final String VERSION_COMPARATOR_DIFFERENT = "different";
	public static final String VERSION_COMPARATOR_NONE = "none";

	/**
	 * Gets the type of the dependency
	 *
	 * @return the type of the dependency:
	 * @see {@link IPackageDependency#RUNTIME_DEPENDENCY},
	 *      {@link IPackageDependency#RUNTIME_RECOMMENDS_DEPENDENCY},
	 *      {@link IPackageDependency#RUNTIME_SUGGESTS_DEPENDENCY},
	 *      {@link IPackageDependency#CONFLICT_DEPENDENCY},
	 *      {@link IPackageDependency#ALIAS_DEPENDENCY} and
	 *      {@link IPackageDependency#BUILD_TIME_DEPENDENCY}
	 */
	public String getType();

	/**
	 * Sets the type of the dependency
	 *
	 * @param type
	 *            : {@link IPackageDependency#RUNTIME_DEPENDENCY},
	 *            {@link IPackageDependency#RUNTIME_RECOMMENDS_DEPENDENCY},
	 *            {@link IPackageDependency#RUNTIME_SUGGESTS_DEPENDENCY},
	 *            {@link IPackageDependency#CONFLICT_DEPENDENCY},
	 *            {@link IPackageDependency#ALIAS_DEPENDENCY} and
	 *            {@link IPackageDependency#BUILD_TIME_DEPENDENCY}
	 */

	public void setType(String type);

	/**
	 * Checks dependency type
	 *
	 * @param type
	 *            : {@link IPackageDependency#RUNTIME_DEPENDENCY},
	 *            {@link IPackageDependency#RUNTIME_RECOMMENDS_DEPENDENCY},
	 *            {@link IPackageDependency#RUNTIME_SUGGESTS_DEPENDENCY},
	 *            {@link IPackageDependency#CONFLICT_DEPENDENCY},
	 *            {@link IPackageDependency#ALIAS_DEPENDENCY} and
	 *            {@link IPackageDependency#BUILD_TIME_DEPENDENCY}
	 */
	public boolean isType(String type);

	/**
	 * Defines the source of the dependency. It might be:
	 * <ul>
	 * <li>package</li>
	 * <li>builtin</li>
	 * <li>platform</li>
	 * <li>machine</li>
	 * </ul>
	 * @return Dependency source
	 */
	public String getSource();

	public void setSource(String source);

	/**
	 * A dependency is defined under a comparator :
	 * <ul>
	 * <li>atleast</li>
	 * <li>equals</li>
	 * <li>atmost</li>
	 * <li>different</li>
	 * <li>none</li>
	 * </ul>
	 * @return the comparator
	 */
	public String getVersionComparator();

	/**
	 * Sets the version comparator
	 * @param versionComparator
	 */
	public void setVersionComparator(String versionComparator);

	/**
	 * Gives the name of the dependency
	 * @return the name of the dependency
	 */
	public String getName();

	/**
	 * Sets the name of the dependency
	 * @param name
	 */
	public void setName(String name);
	/**
	 * Gives the version of the dependency
	 *
	 * @return the version of the dependency
	 */
	public String getVersion();

	/**
	 * Sets the version of the dependency
	 * @param version
	 */
	public void setVersion(String version);

	/**
	 * Checks if a dependency is a build-time dependency or not
	 * @return True if the dependency is built-time
	 */
	public boolean isBuildtime();

	/**
	 * Checks if a dependency is a runtime dependency or not
	 * @return True if the dependency is runtime
	 */
	public boolean isRuntime();

	/**
	 * Checks if a dependency is a suggest runtime dependency or not
	 * @return True if the dependency is suggest runtime
	 */
	public boolean isSuggest();

	/**
	 * Checks if a dependency is a recommended runtime dependency or not
	 * @return True if the dependency is recommended runtime
	 */
	public boolean isRecommend();

	/*
	 * Checks if a dependency is a conflict dependency or not
	 * @return True if the dependency is conflict
	 */
	public boolean isConflict();

	/**
	 * Describes if two dependencies are equal or not. Two dependencies are the
	 * same when : <li>They are defined with the same fields</li>
	 *
	 * @return True if the two dependencies are the same. False otherwise
	 */
	public boolean equals(Object obj);



}
