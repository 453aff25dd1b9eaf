/*
 * Reads the platform manifest XML into a PlatformProject and writes a project model back into that
 * same file. parse(IProject) finds the manifest and the metadata folder under the project and
 * hands the manifest to parse(File). It then attaches the project and either a parsed build-steps
 * graph or default tasks. write(IPlatformProject) finds the same two locations, updates the
 * existing manifest in place, passes it through an XSLT stylesheet and then writes the build
 * steps. The element and attribute constants define the file format that both directions share,
 * and both write methods are synchronized on the class.
 */
package fr.ac6.platform.parsers;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.IPlatformConstants;
import fr.ac6.platform.core.PlatformConfiguration;
import fr.ac6.platform.core.PlatformFactory;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformConfiguration;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.platform.parsers.buildsteps.BuildStepsParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parse and write XML Platform definition
 */
public class PlatformDefinitionParser {

	/** Constant PLATFORM_MANIFEST_FILE */
	public static final String PLATFORM_MANIFEST_FILE = "ac6_platform_manifest.xml";

	/** Constant PLATFORM_ELEMENT */
	public static final String PLATFORM_ELEMENT = "platform";

	/** Constant PLATFORM_NAME_ELEMENT */
	public static final String PLATFORM_NAME_ELEMENT = "name";

	/** Constant PLATFORM_VERSION_ELEMENT */
	public static final String PLATFORM_VERSION_ELEMENT = "version";

	/** Constant PLATFORM_REVISION_ELEMENT */
	public static final String PLATFORM_REVISION_ELEMENT = "revision";

	/** Constant PLATFORM_DESC_ELEMENT */
	public static final String PLATFORM_DESC_ELEMENT = "description";

	/** Constant PLATFORM_DOWNLOAD_LOC_ELEMENT */
	public static final String PLATFORM_DOWNLOAD_LOC_ELEMENT = "download_loc";

	/** Constant PLATFORM_TARGET_TRIPLET_ELEMENT*/
	public static final String PLATFORM_TARGET_TRIPLET_ELEMENT = "target_triplet";

	/** Constant PLATFORM_PACKAGES_ELEMENT */
	public static final String PLATFORM_PACKAGES_ELEMENT = "packages";

	/** Constant PLATFORM_PACKAGE_ELEMENT */
	public static final String PLATFORM_PACKAGE_ELEMENT = "package";

	/** Constant PLATFORM_FEATURES_ELEMENT */
	public static final String PLATFORM_FEATURES_ELEMENT = "features";

	/** Constant PLATFORM_FEATURE_ELEMENT */
	public static final String PLATFORM_FEATURE_ELEMENT = "feature";

	/** Constant PLATFORM_FEATURE_CONTAINS_ELEMENT */
	public static final String PLATFORM_FEATURE_CONTAINS_ELEMENT = "contains";

	/** Constant PLATFORM_CONFIGS_ELEMENT */
	public static final String PLATFORM_CONFIGS_ELEMENT = "configs";

	/** Constant PLATFORM_CONFIG_ELEMENT */
	public static final String PLATFORM_CONFIG_ELEMENT = "config";

	/** Constant PLATFORM_CONFIG_LANDID_ATTR */
	public static final String PLATFORM_CONFIG_LANDID_ATTR = "langId";

	/** Constant PLATFORM_CONFIG_PROPERTIES_ELEMENT */
	public static final String PLATFORM_CONFIG_PROPERTIES_ELEMENT = "properties";

	/** Constant PLATFORM_CONFIG_PROPERTY_ELEMENT */
	public static final String PLATFORM_CONFIG_PROPERTY_ELEMENT = "property";

	/** Constant PLATFORM_CONFIG_PROPERTY_NAME_ATTR */
	public static final String PLATFORM_CONFIG_PROPERTY_NAME_ATTR = "name";

	/** Constant PLATFORM_CONFIG_PROPERTY_TYPE_ATTR */
	public static final String PLATFORM_CONFIG_PROPERTY_TYPE_ATTR = "type";

	/** Constant PLATFORM_VARIABLES_ELEMENT */
	public static final String PLATFORM_VARIABLES_ELEMENT = "user_variables";

	/** Constant PLATFORM_VARIABLE_ELEMENT */
	public static final String PLATFORM_VARIABLE_ELEMENT = "variable";

	/** Constant PLATFORM_VARIABLE_NAME_ATTR */
	public static final String PLATFORM_VARIABLE_NAME_ATTR = "name";

	/**
	 * Parse XML Platform definition from project
	 *
	 * @param project :
	 *                the workspace project
	 * @return
	 */
	public static PlatformProject parse(final IProject project) {
		// Parse platform manifest
		final File manifest = new File(project.getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE).getLocation().toOSString());
		// Parse platform buildphases
		final File buildStepDir = new File(
				project.getFolder(IPlatformConstants.PLATFORM_METADATA_LOCATION).getLocation().toOSString());

		// Without a manifest the method returns null; the build-step folder is only read once the
		// manifest exists.
		if (manifest.exists()) {
			try {
				final PlatformProject platform = PlatformDefinitionParser.parse(manifest);

				// parse(File) returns null when the document contains no platform element.
				if (platform != null) {
					// Set project reference to patform project
					platform.setIProject(project);
				}

				// Now parse local buildphases
				final IBuildStepsGraph graph = BuildStepsParser.parseBuildSteps(buildStepDir, platform);

				// When BuildStepsParser returns no graph, PlatformFactory adds its default tasks
				// in place of a parsed one.
				if (graph != null) {
					platform.setBuildStepsGraph(graph);
				} else {
					PlatformFactory.addDefaultTasks(platform);
				}

				return platform;

			} catch (final ParserConfigurationException e) {
				// Each failure shows an error dialog with the message for its exception kind,
				// prints the trace and returns null, so callers get the same null as for a missing
				// manifest.
				PlatformPlugin.errorDialog(IParserConstant.PLATFORM_PARSE_ERROR_TITLE,
						IParserConstant.PLATFORM_PARSE_ERROR_PARSECFG_MSG, null, e);
				e.printStackTrace();
				return null;
			} catch (final SAXException e) {
				PlatformPlugin.errorDialog(IParserConstant.PLATFORM_PARSE_ERROR_TITLE,
						IParserConstant.PLATFORM_PARSE_ERROR_SAX_MSG, null, e);
				e.printStackTrace();
				return null;
			} catch (final IOException e) {
				PlatformPlugin.errorDialog(IParserConstant.PLATFORM_PARSE_ERROR_TITLE,
						IParserConstant.PLATFORM_PARSE_ERROR_IO_MSG, "File access busy", e);
				e.printStackTrace();
				return null;
			}
		}

		// Reached only when the manifest file does not exist.
		return null;
	}

	/**
	 * Parse the given manifest file
	 *
	 * @param manifestFile
	 *                             : manifest file
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public static PlatformProject parse(final File manifestFile)
			throws ParserConfigurationException, SAXException, IOException {

		// Instanciate the Factory
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// Do not resolve external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Switching off external entities and DTD loading keeps parsing limited to the manifest's
		// own content; setFeature throws ParserConfigurationException if the parser does not
		// recognise a feature.
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		// parse XML file
		final DocumentBuilder db = dbf.newDocumentBuilder();

		// Failures from the file itself, such as malformed XML or an unreadable file, propagate as
		// SAXException or IOException to the caller.
		final Document document = db.parse(manifestFile);

		// Merge adjacent text nodes
		document.getDocumentElement().normalize();

		// getElementsByTagName searches the whole document in document order, so this takes the
		// first platform element at any depth, not necessarily the root.
		final Node nodePlatform = document.getElementsByTagName(PlatformDefinitionParser.PLATFORM_ELEMENT).item(0);

		if ((nodePlatform != null) && (nodePlatform.getNodeType() == Node.ELEMENT_NODE)) {
			final Element ePlatform = (Element) nodePlatform;

			PlatformProject platform = new PlatformProject();

			// Each scalar field takes the full text of the first matching element at any depth
			// below platform, untrimmed; when the element is absent the setter is not called and
			// the PlatformProject keeps its own default.
			final Node nodeName = ePlatform.getElementsByTagName(PlatformDefinitionParser.PLATFORM_NAME_ELEMENT).item(0);
			if (nodeName != null) {
				platform.setName(((Element) nodeName).getTextContent());
			}

			final Node nodeVersion = ePlatform.getElementsByTagName(PlatformDefinitionParser.PLATFORM_VERSION_ELEMENT)
					.item(0);
			if (nodeVersion != null) {
				platform.setVersion(((Element) nodeVersion).getTextContent());
			}

			final Node nodeRevision = ePlatform.getElementsByTagName(PlatformDefinitionParser.PLATFORM_REVISION_ELEMENT)
					.item(0);
			if (nodeRevision != null) {
				platform.setRevision(((Element) nodeRevision).getTextContent());
			}

			final Node nodeDesc = ePlatform.getElementsByTagName(PlatformDefinitionParser.PLATFORM_DESC_ELEMENT).item(0);
			if (nodeDesc != null) {
				platform.setDescription(((Element) nodeDesc).getTextContent());
			}

			final Node nodeDownLoc = ePlatform.getElementsByTagName(PlatformDefinitionParser.PLATFORM_DOWNLOAD_LOC_ELEMENT)
					.item(0);
			if (nodeDownLoc != null) {
				platform.setDownloadLocation(((Element) nodeDownLoc).getTextContent());
			}

			final Node nodeTriplet = ePlatform
					.getElementsByTagName(PlatformDefinitionParser.PLATFORM_TARGET_TRIPLET_ELEMENT)
					.item(0);
			if (nodeTriplet != null) {
				platform.setTargetTriplet(((Element) nodeTriplet).getTextContent());
			}

			final Node nodePkgs = ePlatform.getElementsByTagName(PlatformDefinitionParser.PLATFORM_PACKAGES_ELEMENT)
					.item(0);
			final Element ePackages = (Element) nodePkgs;
			// A null ePackages comes only from a missing packages element, and then no package
			// list is set on the platform.
			final NodeList nodeListPkgs = (ePackages == null) ? null : ePackages
					.getElementsByTagName(PlatformDefinitionParser.PLATFORM_PACKAGE_ELEMENT);
			if (nodeListPkgs != null) {
				// The TreeSet sorts ids and drops duplicates, so package texts "b", "a", "b"
				// become the set {a, b}; elements with empty text are skipped.
				final Set<String> listPackages = new TreeSet<>();
				Element ePkg = null;
				for (int i = 0; i < nodeListPkgs.getLength(); i++) {
					ePkg = (Element) nodeListPkgs.item(i);
					if (!ePkg.getTextContent().isEmpty()) {
						listPackages.add(ePkg.getTextContent());
					}
				}

				// A packages element with no non-empty package still sets an empty set rather than
				// leaving the list unset.
				platform.setListPackages(listPackages);
			}

			final Node nodeCfgs = ePlatform.getElementsByTagName(PlatformDefinitionParser.PLATFORM_CONFIGS_ELEMENT).item(0);
			if (nodeCfgs != null) {
				final Element eCfgs = (Element) nodeCfgs;
				final NodeList nodeListCfgs = eCfgs
						.getElementsByTagName(PlatformDefinitionParser.PLATFORM_CONFIG_ELEMENT);
				if (nodeListCfgs != null) {
					final ArrayList<IPlatformConfiguration> listCfgs = new ArrayList<>();
					Element eCfg = null;
					// Configurations keep document order; getAttribute yields an empty string when
					// langId is missing, and that string becomes the configuration's key.
					for (int i = 0; i < nodeListCfgs.getLength(); i++) {
						eCfg = (Element) nodeListCfgs.item(i);
						final PlatformConfiguration config = new PlatformConfiguration(
								eCfg.getAttribute(PlatformDefinitionParser.PLATFORM_CONFIG_LANDID_ATTR));
						// Only the first properties element is used, and its property list also
						// includes property elements nested deeper inside it.
						final Node nodeProperties = eCfg
								.getElementsByTagName(PlatformDefinitionParser.PLATFORM_CONFIG_PROPERTIES_ELEMENT)
								.item(0);
						if (nodeProperties != null) {
							final SettingStore store = new SettingStore();

							final Element eProps = (Element) nodeProperties;
							final NodeList listNodeProperties = eProps
									.getElementsByTagName(PlatformDefinitionParser.PLATFORM_CONFIG_PROPERTY_ELEMENT);

							Element eProp = null;
							ISetting setting = null;
							String key = "";
							for (int j = 0; j < listNodeProperties.getLength(); j++) {
								final Node nodeProp = listNodeProperties.item(j);
								if ((nodeProp != null) && (nodeProp.getNodeType() == Node.ELEMENT_NODE)) {
									eProp = (Element) nodeProp;

									// The name attribute serves both as the Setting's name and as
									// its key in the store; type and text value are copied as they
									// appear.
									key = eProp.getAttribute(PlatformDefinitionParser.PLATFORM_CONFIG_PROPERTY_NAME_ATTR);
									setting = new Setting(key);
									setting.setType(
											eProp.getAttribute(PlatformDefinitionParser.PLATFORM_CONFIG_PROPERTY_TYPE_ATTR));
									setting.setValue(eProp.getTextContent());

									store.addSetting(key, setting);
								}
							}

							config.setSettingStore(store);
						}

						// A config without a properties element is still added, but no setting
						// store is set on it here.
						listCfgs.add(config);
					}

					// An empty configs element yields an empty list, so the platform always gets a
					// list when the element exists.
					platform.setListConfigurations(listCfgs);
				}
			}

			final Node nodeVariables = ePlatform
					.getElementsByTagName(PlatformDefinitionParser.PLATFORM_VARIABLES_ELEMENT)
					.item(0);
			if (nodeVariables != null) {
				final Element eVars = (Element) nodeVariables;
				final NodeList listNodeVariables = eVars
						.getElementsByTagName(PlatformDefinitionParser.PLATFORM_VARIABLE_ELEMENT);

				// The case-insensitive TreeMap merges names that differ only in case: for "PATH"
				// then "Path", put keeps the first key object but stores the second Setting, whose
				// name is "Path".
				final SortedMap<String, ISetting> mapVars = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

				Element eVar = null;
				ISetting setting = null;
				String key = "";
				for (int j = 0; j < listNodeVariables.getLength(); j++) {
					final Node nodeProp = listNodeVariables.item(j);
					if ((nodeProp != null) && (nodeProp.getNodeType() == Node.ELEMENT_NODE)) {
						eVar = (Element) nodeProp;

						key = eVar.getAttribute(PlatformDefinitionParser.PLATFORM_VARIABLE_NAME_ATTR);
						setting = new Setting(key);
						setting.setValue(eVar.getTextContent());
						// Every variable read from this element is marked with owner "user".
						setting.setOwner("user");

						mapVars.put(key, setting);
					}
				}

				// Both branches return the same platform; without a user_variables element
				// setEnvVars is simply not called.
				platform.setEnvVars(mapVars);

				return platform;
			} else {
				return platform;
			}
		}

		// No platform element in the document gives null.
		return null;
	}

	/**
	 * Write XML file
	 *
	 * @param platform
	 *                     the current platform
	 */
	public synchronized static void write(final IPlatformProject platform) {
		// Paths are built exactly as in parse(IProject), so reading and writing target the same
		// manifest and metadata folder.
		final File manifestFile = new File(
				platform.getIProject().getFile(PlatformDefinitionParser.PLATFORM_MANIFEST_FILE).getLocation().toOSString());
		final File buildStepDir = new File(platform.getIProject()
				.getFolder(IPlatformConstants.PLATFORM_METADATA_LOCATION).getLocation().toOSString());

		// Nothing is written when the manifest is missing, because write(File, ...) edits an
		// existing file and cannot create one.
		if (manifestFile.exists()) {
			try {
				PlatformDefinitionParser.write(manifestFile, platform);
				// Build steps are written only after the manifest write succeeds; any exception
				// from the first call skips this one.
				BuildStepsParser.write(buildStepDir, platform);
			} catch (final ParserConfigurationException e) {
				PlatformPlugin.errorDialog(IParserConstant.PLATFORM_WRITE_ERROR_TITLE,
						IParserConstant.PLATFORM_WRITE_ERROR_PARSECFG_MSG, null, e);
				e.printStackTrace();
			} catch (final SAXException e) {
				PlatformPlugin.errorDialog(IParserConstant.PLATFORM_WRITE_ERROR_TITLE,
						IParserConstant.PLATFORM_WRITE_ERROR_SAX_MSG, null, e);
				e.printStackTrace();
			} catch (final IOException e) {
				PlatformPlugin.errorDialog(IParserConstant.PLATFORM_WRITE_ERROR_TITLE,
						IParserConstant.PLATFORM_WRITE_ERROR_IO_MSG, "File access busy", e);
				e.printStackTrace();
			} catch (final TransformerException e) {
				PlatformPlugin.errorDialog(IParserConstant.PLATFORM_WRITE_ERROR_TITLE,
						IParserConstant.PLATFORM_WRITE_ERROR_PARSECFG_MSG, null, e);
				e.printStackTrace();
			} catch (final URISyntaxException e) {
				PlatformPlugin.errorDialog(IParserConstant.PLATFORM_WRITE_ERROR_TITLE,
						IParserConstant.RESOURCE_ERROR_INACCESSIBLE_MSG, null, e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Write the platform into the given manifest file
	 *
	 * @param manifestFile
	 *                             : manifest file
	 * @param platform:
	 *                              the current platform
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 * @throws TransformerException
	 * @throws URISyntaxException
	 */
	public synchronized static void write(final File manifestFile, final IPlatformProject platform)
			throws ParserConfigurationException, SAXException, IOException, TransformerException, URISyntaxException {

		// A null file makes the method a no-op.
		if (manifestFile != null) {
			// Instantiate the Factory
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// parse XML file
			final DocumentBuilder db = dbf.newDocumentBuilder();
			// The existing manifest is loaded and changed in place, so any elements this method
			// does not touch are kept in the output.
			Document document = db.parse(manifestFile);

			// Merge adjacent text nodes
			document.getDocumentElement().normalize();

			// When no platform element is found the model edits are skipped, but the loaded
			// document is still transformed and written back.
			final Node nodePlatform = document.getElementsByTagName(PlatformDefinitionParser.PLATFORM_ELEMENT).item(0);

			if ((nodePlatform != null) && (nodePlatform.getNodeType() == Node.ELEMENT_NODE)) {
				// -- Traverse project model --
				final Element ePlatform = (Element) nodePlatform;

				// These scalar elements are looked up but never created here, unlike packages,
				// configs and user variables; their text is replaced only when the model value is
				// non-null.
				final Node nodeName = ePlatform.getElementsByTagName(PlatformDefinitionParser.PLATFORM_NAME_ELEMENT)
						.item(0);
				if (platform.getName() != null) {
					nodeName.setTextContent(platform.getName());
				}
				final Node nodeVersion = ePlatform
						.getElementsByTagName(PlatformDefinitionParser.PLATFORM_VERSION_ELEMENT).item(0);
				if (platform.getVersion() != null) {
					nodeVersion.setTextContent(platform.getVersion());
				}
				final Node nodeRevision = ePlatform
						.getElementsByTagName(PlatformDefinitionParser.PLATFORM_REVISION_ELEMENT).item(0);
				// Revision is also left unchanged when the model holds an empty string, so an
				// empty revision never erases the stored one.
				if ((platform.getRevision() != null) && !platform.getRevision().isEmpty()) {
					nodeRevision.setTextContent(platform.getRevision());
				}
				final Node nodeDesc = ePlatform.getElementsByTagName(PlatformDefinitionParser.PLATFORM_DESC_ELEMENT).item(0);
				if (platform.getDescription() != null) {
					nodeDesc.setTextContent(platform.getDescription());
				}
				final Node nodeDown = ePlatform
						.getElementsByTagName(PlatformDefinitionParser.PLATFORM_DOWNLOAD_LOC_ELEMENT).item(0);
				if (platform.getDownloadLocation() != null) {
					nodeDown.setTextContent(platform.getDownloadLocation());
				}
				final Node nodeTriplet = ePlatform
						.getElementsByTagName(PlatformDefinitionParser.PLATFORM_TARGET_TRIPLET_ELEMENT)
						.item(0);
				if (platform.getTargetTriplet() != null) {
					nodeTriplet.setTextContent(platform.getTargetTriplet());
				}

				// Missing container elements are created and appended at the end of the platform
				// element.
				Node nodePkgs = ePlatform.getElementsByTagName(PlatformDefinitionParser.PLATFORM_PACKAGES_ELEMENT)
						.item(0);
				if (nodePkgs == null) {
					//Create the packages node
					nodePkgs = document.createElement(PlatformDefinitionParser.PLATFORM_PACKAGES_ELEMENT);
					nodePlatform.appendChild(nodePkgs);
				}
				Node nodeConfigs = ePlatform
						.getElementsByTagName(PlatformDefinitionParser.PLATFORM_CONFIGS_ELEMENT).item(0);
				if (nodeConfigs == null) {
					//Create the configs node
					nodeConfigs = document.createElement(PlatformDefinitionParser.PLATFORM_CONFIGS_ELEMENT);
					nodePlatform.appendChild(nodeConfigs);
				}
				// The user_variables element is only looked up here; it is cleared or created
				// after the configs are rebuilt.
				Node nodeVars = ePlatform.getElementsByTagName(PlatformDefinitionParser.PLATFORM_VARIABLES_ELEMENT).item(0);

				NodeList listPkgs = nodePkgs.getChildNodes();
				// Children are removed from the last index down because the NodeList is live;
				// removing from index 0 upward would shift the remaining nodes and skip every
				// other one. Whitespace text nodes are removed too.
				for (int i = listPkgs.getLength() - 1; i >= 0; i--) {
					nodePkgs.removeChild(listPkgs.item(i));
				}

				Element ePkg = null;
				// One package element is written per id, in the iteration order of
				// getListPackages, replacing all previous contents.
				for (final String pkgid : platform.getListPackages()) {
					//Create a new Node package
					ePkg = document.createElement(PlatformDefinitionParser.PLATFORM_PACKAGE_ELEMENT);
					ePkg.setTextContent(pkgid);
					nodePkgs.appendChild(ePkg);
				}

				NodeList listConfigs = nodeConfigs.getChildNodes();
				// Same backward removal as for packages, dropping every existing config before the
				// model's list is written.
				for (int i = listConfigs.getLength() - 1; i >= 0; i--) {
					nodeConfigs.removeChild(listConfigs.item(i));
				}

				Element eConfig = null;
				for (final IPlatformConfiguration config : platform.getListConfigurations()) {
					//Create a new Node config for configs
					eConfig = document.createElement(PlatformDefinitionParser.PLATFORM_CONFIG_ELEMENT);
					eConfig.setAttribute(PlatformDefinitionParser.PLATFORM_CONFIG_LANDID_ATTR, config.getPackageLangId());
					nodeConfigs.appendChild(eConfig);

					// A properties element is written even for an empty store, so reading the file
					// back gives that config an empty SettingStore rather than none.
					final Node nodeProperties = document
							.createElement(PlatformDefinitionParser.PLATFORM_CONFIG_PROPERTIES_ELEMENT);
					eConfig.appendChild(nodeProperties);

					final Map<String, ISetting> mapSettings = config.getSettingStore().getMapSettings();
					if (mapSettings.size() > 0) {
						Element eProp = null;
						ISetting setting = null;
						for (final String key : mapSettings.keySet()) {
							eProp = document.createElement(PlatformDefinitionParser.PLATFORM_CONFIG_PROPERTY_ELEMENT);
							setting = mapSettings.get(key);
							// The name attribute comes from setting.getName(), not from the map
							// key, and the two can differ in case.
							eProp.setAttribute(PlatformDefinitionParser.PLATFORM_CONFIG_PROPERTY_NAME_ATTR,
									setting.getName());
							eProp.setAttribute(PlatformDefinitionParser.PLATFORM_CONFIG_PROPERTY_TYPE_ATTR,
									setting.getType());
							eProp.setTextContent(setting.getValue());
							nodeProperties.appendChild(eProp);
						}
					}
				}

				// Clear existing user variables
				if (nodeVars != null) {
					// Removing the first child until none remain clears the live child list
					// without any index bookkeeping.
					while (nodeVars.hasChildNodes()) {
						nodeVars.removeChild(nodeVars.getFirstChild());
					}
				} else {
					//Create the user variables node
					nodeVars = document.createElement(PlatformDefinitionParser.PLATFORM_VARIABLES_ELEMENT);
					nodePlatform.appendChild(nodeVars);
				}

				// Variables are written in the map's key order; for a map built by parse this is
				// case-insensitive alphabetical order.
				final Map<String, ISetting> mapVars = platform.getEnvVars();
				if (mapVars.size() > 0) {
					Element eVar = null;
					ISetting setting = null;
					for (final String key : mapVars.keySet()) {
						eVar = document.createElement(PlatformDefinitionParser.PLATFORM_VARIABLE_ELEMENT);
						setting = mapVars.get(key);
						eVar.setAttribute(PlatformDefinitionParser.PLATFORM_VARIABLE_NAME_ATTR, setting.getName());
						eVar.setTextContent(setting.getValue());
						nodeVars.appendChild(eVar);
					}
				}
			}

			// -- XSLT transform --
			final TransformerFactory transformerFactory = TransformerFactory.newInstance();

			// The stylesheet is loaded from the plugin's resource location under
			// templates/ac6_manifest.xslt, so the final layout of the saved file is set by that
			// stylesheet.
			final File xslt = new File(PlatformPlugin.getResourceLocation(),
					"templates" + File.separatorChar + "ac6_manifest.xslt");
			final Transformer transformer = transformerFactory.newTransformer(new StreamSource(xslt));

			final DOMSource source = new DOMSource(document);
			// The StreamResult targets the manifest itself, so the transform overwrites the file
			// the document was just read from.
			final StreamResult result = new StreamResult(manifestFile);

			// The transform runs even when no platform element was found, rewriting the file from
			// the unchanged document.
			transformer.transform(source, result);
		}
	}
}
