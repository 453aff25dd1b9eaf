/*
 * Defines a package type that has no real source: each constructor tags the package with the label
 * type id and the "empty" source location, then builds three task sequences from the string arrays
 * below. The two constructors take the same steps in the same order (build, package, clean) and
 * differ only in which base constructor receives the name, version and revision.
 */
package fr.ac6.platform.label;

import fr.ac6.platform.core.packages.AbstractBasePlatformPackage;

/**
 * Label package definition
 */
public class LabelPlatformPackage extends AbstractBasePlatformPackage {

	/** Constant TYPE_ID */
	public static final String TYPE_ID = "fr.ac6.platform.label";

	/**
	 * Marker stored as the source location, since this package type has nothing to fetch from.
	 */
	public static final String EMPTY_SOURCE_LOC = "empty";

	/** Constant DEFAULT_BUILD_SEQUENCE */
	public static final String[] DEFAULT_BUILD_SEQUENCE = {
			"fr.ac6.platform.default.task.fetchTask",
			"fr.ac6.platform.default.task.importTask",
			"fr.ac6.platform.default.task.resourcesTask",
			"fr.ac6.platform.default.task.patchTask",
			"fr.ac6.platform.default.task.configureTask",
			"fr.ac6.platform.default.task.compileTask",
			"fr.ac6.platform.default.task.installTask",
			"fr.ac6.platform.default.task.populateSysrootTask",
			"fr.ac6.platform.label.task.buildTask" };

	/** Constant DEFAULT_PACKAGE_SEQUENCE */
	public static final String[] DEFAULT_PACKAGE_SEQUENCE = {
			"fr.ac6.platform.default.task.installTask",
			"fr.ac6.platform.default.task.splitTask",
			"fr.ac6.platform.default.task.packageTask", "fr.ac6.platform.label.task.buildTask" };

	/**
	 * Holds only the label-specific clean task, unlike the other two sequences, which mix default
	 * tasks with the label build task.
	 */
	public static final String[] DEFAULT_CLEAN_SEQUENCE = { "fr.ac6.platform.label.task.cleanTask" };

	/**
	 * The constructor
	 *
	 * @param name
	 */
	public LabelPlatformPackage(final String name) {
		super(name);

		this.setTypeId(LabelPlatformPackage.TYPE_ID);
		this.setSourceLocation(LabelPlatformPackage.EMPTY_SOURCE_LOC);
		// Sequences are generated in a fixed order, build, then package, then clean, after the
		// type id and source location are already set.
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_BUILD_SEQUENCE);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_PACKAGE_SEQUENCE);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_CLEAN_SEQUENCE);
	}

	/**
	 * The constructor
	 *
	 * @param name
	 * @param version
	 * @param rev
	 */
	public LabelPlatformPackage(final String name, final String version, final String rev) {
		super(name, version, rev);

		this.setTypeId(LabelPlatformPackage.TYPE_ID);
		this.setSourceLocation(LabelPlatformPackage.EMPTY_SOURCE_LOC);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_BUILD_SEQUENCE);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_PACKAGE_SEQUENCE);
		this.generateTaskSequence(LabelPlatformPackage.DEFAULT_CLEAN_SEQUENCE);
	}
}
