/*
 * Collects the title and message strings shown when package or platform definitions fail to parse
 * or write. Interface fields are implicitly public, static and final, so implementers and callers
 * can read them as plain constants. Each group pairs one title with messages for configuration,
 * SAX and I/O failures.
 */
package fr.ac6.platform.parsers;

/**
 * Parser error messages
 */
public interface IParserConstant {

	/**
	 * Used when the internal resource folder cannot be reached, outside the parse and write
	 * groups.
	 */
	String RESOURCE_ERROR_INACCESSIBLE_MSG = "Cannot access to internal resource folder";

	String PACKAGE_PARSE_ERROR_TITLE = "Parsing package definition error";

	String PACKAGE_PARSE_ERROR_PARSECFG_MSG = "Cannot parse xml file";

	String PACKAGE_PARSE_ERROR_SAX_MSG = "Cannot open xml file";

	String PACKAGE_PARSE_ERROR_IO_MSG = "Cannot open description file";

	String PACKAGE_PARSE_ERROR_NOMANIFEST_MSG = "Manifest file not found";


	/**
	 * The package write messages reuse the exact wording of the package parse messages.
	 */
	String PACKAGE_WRITE_ERROR_TITLE = "Writing package definition error";

	String PACKAGE_WRITE_ERROR_PARSECFG_MSG = "Cannot parse xml file";

	String PACKAGE_WRITE_ERROR_SAX_MSG = "Cannot open xml file";

	String PACKAGE_WRITE_ERROR_IO_MSG = "Cannot open description file";


	String PLATFORM_PARSE_ERROR_TITLE = "Parsing platform definition error";

	String PLATFORM_PARSE_ERROR_PARSECFG_MSG = "Cannot parse xml file";

	String PLATFORM_PARSE_ERROR_SAX_MSG = "Cannot open xml file";

	String PLATFORM_PARSE_ERROR_IO_MSG = "Cannot open description file";


	/**
	 * Here the configuration message reads "Cannot write" rather than "Cannot parse".
	 */
	String PLATFORM_WRITE_ERROR_TITLE = "Writing platform definition error";

	String PLATFORM_WRITE_ERROR_PARSECFG_MSG = "Cannot write xml file";

	String PLATFORM_WRITE_ERROR_SAX_MSG = "Cannot open xml file";

	String PLATFORM_WRITE_ERROR_IO_MSG = "Cannot open description file";

	/**
	 * Belongs with the package parse group, though it is declared last.
	 */
	String PACKAGE_PARSE_ERROR_PROJECTTYPE_NOT_SUPPORTED_MSG = "Project type not supported";

}
