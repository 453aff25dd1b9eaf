/*
 * Shared error texts for build-step package definitions, each group being one title plus one
 * message per failure kind.
 */
package fr.ac6.platform.parsers.buildsteps;

public interface IBuildStepsParserConstant {
	public static final String BUILDSTEPS_PARSE_ERROR_TITLE = "Parsing package definition error";
	public static final String BUILDSTEPS_PARSE_ERROR_PARSECFG_MSG = "Cannot parse xml file";
	public static final String BUILDSTEPS_PARSE_ERROR_SAX_MSG = "Cannot open xml file";
	public static final String BUILDSTEPS_PARSE_ERROR_IO_MSG = "Cannot open description file";
	
	/**
	 * The write messages match the parse messages word for word, so only the title tells reading
	 * and writing failures apart.
	 */
	public static final String BUILDSTEPS_WRITE_ERROR_TITLE = "Writing package definition error";
	public static final String BUILDSTEPS_WRITE_ERROR_PARSECFG_MSG = "Cannot parse xml file";
	public static final String BUILDSTEPS_WRITE_ERROR_SAX_MSG = "Cannot open xml file";
	public static final String BUILDSTEPS_WRITE_ERROR_IO_MSG = "Cannot open description file";
}
