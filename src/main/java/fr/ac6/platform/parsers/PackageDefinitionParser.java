/*
 * Reads and writes package manifest files (ac6_package_manifest.xml), one per subdirectory under
 * the project's package, kernel and root filesystem metadata folders. On read, the batch methods
 * list subdirectories and hand each one to parsePackageDefinition. That method parses the manifest
 * with DOM, creates the package through the factory of its registered type in PlatformCore, then
 * fills settings, dependencies and build steps using SettingsParser, DependenciesParser and
 * BuildStepsParser. On write, writePackageDefinition updates an existing manifest in place or
 * builds a new one, serializes it through the ac6_manifest.xslt stylesheet, and then writes the
 * build steps. The erase methods delete a package's directory.
 */
package fr.ac6.platform.parsers;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.IPlatformConstants;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.IPlatformPackageFactory;
import fr.ac6.platform.parsers.buildsteps.BuildStepsParser;
import fr.ac6.platform.parsers.dependencies.DependenciesParser;
import fr.ac6.platform.parsers.settings.SettingsParser;
import fr.ac6.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stateless helper: every member is static, and the only data shared between methods is the set of
 * element and attribute name constants, which fix the on-disk manifest format for both reading and
 * writing.
 */
public class PackageDefinitionParser {

	// Package definition terms
	public static final String PACKAGE_MANIFEST_FILE = "ac6_package_manifest.xml"; //$NON-NLS-1$
	
	/**
	 * Root element, its id attribute and its mandatory children. Readers and writers use the same
	 * constants, so renaming one changes the file format and existing manifests would no longer be
	 * read.
	 */
	public static final String PACKAGE_ELEMENT = "package"; //$NON-NLS-1$
	public static final String PACKAGE_ID_ATTR = "id"; //$NON-NLS-1$
	public static final String PACKAGE_NAME_ELEMENT = "name"; //$NON-NLS-1$
	public static final String PACKAGE_VERSION_ELEMENT = "version"; //$NON-NLS-1$
	public static final String PACKAGE_REVISION_ELEMENT = "revision"; //$NON-NLS-1$
	public static final String PACKAGE_TYPEID_ELEMENT = "typeId"; //$NON-NLS-1$
	
	/**
	 * Optional children; when one is absent on read, the matching setter on the package is simply
	 * not called.
	 */
	public static final String PACKAGE_SRCTYPE_ELEMENT = "srctype"; //$NON-NLS-1$
	public static final String PACKAGE_SRCLOC_ELEMENT = "srcloc"; //$NON-NLS-1$
	public static final String PACKAGE_ALIAS_ELEMENT = "alias"; //$NON-NLS-1$
	
	/**
	 * Attributes of the properties element; create and write set usePlatform and isNative from the
	 * package's flags each time they serialize.
	 */
	public static final String PACKAGE_PROPERTIES_ELEMENT = "properties"; //$NON-NLS-1$
	public static final String PACKAGE_PROPERTIES_USEPLATFORM_ATTR = "usePlatform"; //$NON-NLS-1$
	public static final String PACKAGE_PROPERTIES_ISNATIVE_ATTR = "isNative"; //$NON-NLS-1$
	public static final String PACKAGE_PROPERTIES_ARCH_ATTR = "arch"; //$NON-NLS-1$
	
	/**
	 * Attributes of each property child, emitted by create for every entry of the package's
	 * setting store.
	 */
	public static final String PACKAGE_PROPERTY_ELEMENT = "property"; //$NON-NLS-1$
	public static final String PACKAGE_PROPERTY_TYPE_ATTR = "type"; //$NON-NLS-1$
	public static final String PACKAGE_PROPERTY_OWNER_ATTR = "owner"; //$NON-NLS-1$
	public static final String PACKAGE_PROPERTY_NAME_ATTR = "name"; //$NON-NLS-1$
	
	/**
	 * Container for dependency entries; its content is read and written by DependenciesParser, not
	 * here.
	 */
	public static final String PACKAGE_DEPENDENCIES_ELEMENT = "dependencies"; //$NON-NLS-1$
	public static final String PACKAGE_DEPENDENCY_ELEMENT = "dependency"; //$NON-NLS-1$
	public static final String PACKAGE_DEPENDENCY_TYPE_ATTR = "type"; //$NON-NLS-1$
	public static final String PACKAGE_DEPENDENCY_SRC_ATTR = "src"; //$NON-NLS-1$
	
	public static final String BOOLEAN_TRUE = "true"; //$NON-NLS-1$
	public static final String BOOLEAN_FALSE = "false"; //$NON-NLS-1$
	
	/**
	 * Returns true as soon as any package subdirectory's manifest has dependencies that
	 * DependenciesParser judges old, and false otherwise. A subdirectory whose manifest is missing
	 * or fails to parse counts as not old, because its exceptions are swallowed.
	 */
	public static boolean isOldPlatform(IProject project){
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION);
		File pkgsDir = new File(pkgsFolder.getLocationURI());
		boolean isOld = false;
		// listFiles yields null when the metadata folder does not exist or is not a directory, and
		// this method then reports false.
		File[] pkgDirs = pkgsDir.listFiles();
		if (pkgDirs == null)
			return false;
		for(File pkgDir : pkgDirs){
			if (pkgDir.isDirectory()){
				try {
					// Every exception from this call is caught and dropped, so one broken manifest
					// does not stop the scan of the remaining directories.
					isOld = isOldPackageDefinition(pkgDir);
					if(isOld == true)
						return true;
				} catch (ParserConfigurationException | SAXException | IOException | ManifestNotFoundException e) {}	
			}			
		}
		return false;
	}
	
	/**
	 * Examines only the first package element and, under it, the first dependencies element. It
	 * returns false when there is no package element and throws ManifestNotFoundException when the
	 * manifest file is absent. The dependencies node passed on may be null when the manifest has
	 * none.
	 */
	private static boolean  isOldPackageDefinition(File pkgDir)
			throws ParserConfigurationException, SAXException, IOException,
			ManifestNotFoundException {
		boolean isOld = false;
		File xmlFile = new File(pkgDir, PACKAGE_MANIFEST_FILE);
		if (xmlFile != null) {
			if (!xmlFile.exists()) {
				throw new ManifestNotFoundException((xmlFile));
			}
	
			// Parse the XML package manifest
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These two standard SAX features stop the parser from loading external general and
			// parameter entities while reading the manifest.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(xmlFile);
	
			document.getDocumentElement().normalize();
			// Initialize the package with manifest data
			Node nodePkg = document.getElementsByTagName(PACKAGE_ELEMENT).item(0);
			if (nodePkg != null && nodePkg.getNodeType() == Node.ELEMENT_NODE) {
				Element ePkg = (Element) nodePkg;
				Node nodeDependencies = ePkg.getElementsByTagName(PACKAGE_DEPENDENCIES_ELEMENT).item(0);
				// The decision is delegated entirely to DependenciesParser, which receives null
				// when no dependencies element exists.
				isOld = DependenciesParser.isOldDependencies(nodeDependencies);
			}
		}
		return isOld;
	}
	
	/**
	 * parsePackages, parseKernels and parseRootfs differ only in the metadata folder constant they
	 * resolve; all three then delegate to parsePackage(File).
	 */
	public static ArrayList<IPlatformPackage> parsePackages(IProject project) {
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION);
		File pkgsDir = new File(pkgsFolder.getLocationURI());
		return parsePackage(pkgsDir);
	}
	
	public static ArrayList<IPlatformPackage> parseKernels(IProject project) {
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.KERNELS_METADATA_LOCATION);
		File pkgsDir = new File(pkgsFolder.getLocationURI());
		return parsePackage(pkgsDir);
	}
	
	public static ArrayList<IPlatformPackage> parseRootfs(IProject project) {
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.ROOTFS_METADATA_LOCATION);
		File pkgsDir = new File(pkgsFolder.getLocationURI());
		return parsePackage(pkgsDir);
	}
	
	/**
	 * Parses every subdirectory of srcFolder and ignores plain files. Packages that come back null
	 * are skipped. Each failure opens an error dialog, prints its stack trace and moves on to the
	 * next directory, so the list holds only the packages that parsed. A missing folder gives an
	 * empty list.
	 */
	public static ArrayList<IPlatformPackage> parsePackage(File srcFolder){
		ArrayList<IPlatformPackage> listPackages = new ArrayList<>();
		File[] pkgDirs = srcFolder.listFiles();
		if (pkgDirs == null)
			return listPackages;
		for(File pkgDir :pkgDirs){
			if(pkgDir.isDirectory()){	
				try{
					IPlatformPackage cPkg = parsePackageDefinition(pkgDir);
					if (cPkg != null) {
						listPackages.add(cPkg);
					}
				}catch (ParserConfigurationException e) {
					PlatformPlugin.errorDialog("Parsing package definition error", "Cannot parse xml file", null, e);
					e.printStackTrace();
				} catch (SAXException e1) {
					PlatformPlugin.errorDialog("Parsing package definition error", "Cannot open xml file", null, e1);
					e1.printStackTrace();
				} catch (IOException e) {
					PlatformPlugin.errorDialog("Parsing package definition error", "Cannot open description file", "File access busy", e);
					e.printStackTrace();
				}catch(ManifestNotFoundException e){
					PlatformPlugin.errorDialog("Parsing package definition error", "Manifest file not found", null, e);
					e.printStackTrace();
				}catch(ProjectTypeNotSupportedException e){
					PlatformPlugin.errorDialog("Parsing package definition error", "Project type not supported", null, e);
					e.printStackTrace();
				}
			}			
		}
		return listPackages;
	}

	
	/**
	 * Same loop and error handling as parsePackage(File), but over a caller-supplied array of
	 * directories instead of a listing; a null array gives an empty list.
	 */
	public static ArrayList<IPlatformPackage> parsePackageDefinitions(File[] srcFolders) {

		ArrayList<IPlatformPackage> listPackages = new ArrayList<IPlatformPackage>();

		if (srcFolders != null) {
			
			// For each package folder found, initialize a package
			for (File pkgDir : srcFolders) {
				if (pkgDir.isDirectory()) { 
					try{
					IPlatformPackage rawPkg = parsePackageDefinition(pkgDir);
					if (rawPkg != null) {
						listPackages.add(rawPkg);
					}
					}catch (ParserConfigurationException e) {
						PlatformPlugin.errorDialog("Parsing package definition error", "Cannot parse xml file", null, e);
						e.printStackTrace();
					} catch (SAXException e1) {
						PlatformPlugin.errorDialog("Parsing package definition error", "Cannot open xml file", null, e1);
						e1.printStackTrace();
					} catch (IOException e) {
						PlatformPlugin.errorDialog("Parsing package definition error", "Cannot open description file", "File access busy", e);
						e.printStackTrace();
					}catch(ManifestNotFoundException e){
						PlatformPlugin.errorDialog("Parsing package definition error", "Manifest file not found", null, e);
						e.printStackTrace();
					}catch(ProjectTypeNotSupportedException e){
						PlatformPlugin.errorDialog("Parsing package definition error", "Project type not supported", null, e);
						e.printStackTrace();
					}
				}
			}
		}
		return listPackages;
	}
	
	/**
	 * Same loop as parsePackageDefinitions, but each package is parsed without build steps or
	 * disabled dependencies. A directory without a manifest is skipped silently here, with no
	 * dialog, unlike the other batch loops.
	 */
	public static ArrayList<IPlatformPackage> parsePackageDefinitionsWithoutBuildSteps(File[] srcFolders) {

		ArrayList<IPlatformPackage> listPackages = new ArrayList<IPlatformPackage>();

		if (srcFolders != null) {
			
			// For each package folder found, initialize a package
			for (File pkgDir : srcFolders) {
				if (pkgDir.isDirectory()) { 
					try{
					IPlatformPackage rawPkg = parsePackageDefinitionWithoutBuildSteps(pkgDir);
					if (rawPkg != null) {
						listPackages.add(rawPkg);
					}
					}catch (ParserConfigurationException e) {
						PlatformPlugin.errorDialog("Parsing package definition error", "Cannot parse xml file", null, e);
						e.printStackTrace();
					} catch (SAXException e1) {
						PlatformPlugin.errorDialog("Parsing package definition error", "Cannot open xml file", null, e1);
						e1.printStackTrace();
					} catch (IOException e) {
						PlatformPlugin.errorDialog("Parsing package definition error", "Cannot open description file", "File access busy", e);
						e.printStackTrace();
					}catch(ManifestNotFoundException e){
					}catch(ProjectTypeNotSupportedException e){
						PlatformPlugin.errorDialog("Parsing package definition error", "Project type not supported", null, e);
						e.printStackTrace();
					}
				}
			}
		}
		return listPackages;
	}
	
	
	/**
	 * Resolves the package directory by id under the package metadata folder and returns null when
	 * it does not exist. Unlike the batch methods, every parsing exception propagates to the
	 * caller. A directory that exists but holds no manifest raises ManifestNotFoundException
	 * rather than returning null.
	 */
	public static IPlatformPackage parsePackage(IProject project, String pkgId) 
			throws ParserConfigurationException, SAXException, IOException, ManifestNotFoundException, ProjectTypeNotSupportedException {
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION);
		File pkgsParentDir = new File(pkgsFolder.getLocationURI());
		File pkgDir = new File(pkgsParentDir, pkgId);
		if (pkgDir.exists()) {
			return parsePackageDefinition(pkgDir);
		}
		return null;
	}
	
	
	/**
	 * Same as parsePackage(IProject, String), but under the kernel metadata folder.
	 */
	public static IPlatformPackage parseKernel(IProject project, String kernelId) 
			throws ParserConfigurationException, SAXException, IOException, ManifestNotFoundException, ProjectTypeNotSupportedException {
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.KERNELS_METADATA_LOCATION);
		File pkgsParentDir = new File(pkgsFolder.getLocationURI());
		File pkgDir = new File(pkgsParentDir, kernelId);
		if (pkgDir.exists()) {
			return parsePackageDefinition(pkgDir);
		}
		return null;
	}
	
	
	/**
	 * Same as parsePackage(IProject, String), but under the root filesystem metadata folder.
	 */
	public static IPlatformPackage parseRootfs(IProject project, String rootfsId) 
			throws ParserConfigurationException, SAXException, IOException, ManifestNotFoundException, ProjectTypeNotSupportedException {
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.ROOTFS_METADATA_LOCATION);
		File pkgsParentDir = new File(pkgsFolder.getLocationURI());
		File pkgDir = new File(pkgsParentDir, rootfsId);
		if (pkgDir.exists()) {
			return parsePackageDefinition(pkgDir);
		}
		return null;
	}
	
	
	/**
	 * Looks up the package type registered in PlatformCore under typeId and asks its factory for a
	 * new instance. If either the type or its factory is missing, it throws
	 * ProjectTypeNotSupportedException carrying all four manifest values, so batch callers can
	 * report which package failed.
	 */
	public static IPlatformPackage createNewPackage(String typeId, String name, String version, String rev) throws ProjectTypeNotSupportedException{
		IPlatformPackageType pkgType = PlatformCore.getDefault().getPlatformPackageType(typeId);
		if(pkgType == null){
			throw new ProjectTypeNotSupportedException(typeId, name, version, rev);
		}
		IPlatformPackageFactory pkgFactory = pkgType.getFactory();
		if(pkgFactory==null){
			throw new ProjectTypeNotSupportedException(typeId, name, version, rev);
		}
		IPlatformPackage pkg = pkgFactory.createNewPackage(name, version, rev);
		// The type id stored on the package comes from the registered type's getId, not from the
		// raw string read from the manifest.
		pkg.setTypeId(pkgType.getId());
		return pkg;
	}
	

	/**
	 * Builds a fully populated package from pkgDir's manifest and build step files. It returns
	 * null when the document has no package element or when the factory yields null. It throws
	 * when the manifest is missing or malformed, or when its type is unknown.
	 */
	public static IPlatformPackage parsePackageDefinition(File pkgDir)
			throws ParserConfigurationException, SAXException, IOException,
			ManifestNotFoundException, ProjectTypeNotSupportedException {

		// Values whose element is absent stay null and are passed as null into createNewPackage.
		String id = null, name = null, version = null, rev = null, typeId=null;
		File xmlFile = new File(pkgDir, PACKAGE_MANIFEST_FILE);
		if (xmlFile != null) {
			if (!xmlFile.exists()) {
				// A missing manifest is signalled by an exception rather than a null result, so
				// batch callers can show a specific message.
				throw new ManifestNotFoundException((xmlFile));
			}

			// Parse the XML package manifest
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(xmlFile);

			// Merges adjacent text nodes, so getTextContent below sees each value as one piece.
			document.getDocumentElement().normalize();

			// Initialize the package with manifest data
			Node nodePkg = document.getElementsByTagName(PACKAGE_ELEMENT).item(0);
			if (nodePkg != null && nodePkg.getNodeType() == Node.ELEMENT_NODE) {
				Element ePkg = (Element) nodePkg;

				Node nodeName = ePkg.getElementsByTagName(PACKAGE_NAME_ELEMENT).item(0);
				Node nodeVersion = ePkg.getElementsByTagName(PACKAGE_VERSION_ELEMENT).item(0);
				Node nodeRevision = ePkg.getElementsByTagName(PACKAGE_REVISION_ELEMENT).item(0);
				Node nodeTypeId = ePkg.getElementsByTagName(PACKAGE_TYPEID_ELEMENT).item(0);
				Node nodeSrctype = ePkg.getElementsByTagName(PACKAGE_SRCTYPE_ELEMENT).item(0);
				Node nodeSrcloc =  ePkg.getElementsByTagName(PACKAGE_SRCLOC_ELEMENT).item(0);
				Node nodeAlias = ePkg.getElementsByTagName(PACKAGE_ALIAS_ELEMENT).item(0);
				Node nodeProperties = ePkg.getElementsByTagName(PACKAGE_PROPERTIES_ELEMENT).item(0);
				Node nodeDependencies = ePkg.getElementsByTagName(PACKAGE_DEPENDENCIES_ELEMENT).item(0);
				
				// DOM getAttribute returns an empty string, not null, when the id attribute is
				// missing.
				id = ePkg.getAttribute(PACKAGE_ID_ATTR);
				if(nodeName!=null){
					name = ((Element) nodeName).getTextContent();
				}
				if(nodeVersion!=null){
					version = ((Element) nodeVersion).getTextContent();
				}
				if(nodeRevision!=null){
					rev = ((Element) nodeRevision).getTextContent();
				}
				if(nodeTypeId!=null){
					typeId = ((Element) nodeTypeId).getTextContent();
				}
				
				// The package must exist before the optional fields, settings and dependencies can
				// be applied, so creation comes first; an unknown type throws here and stops the
				// whole parse.
				IPlatformPackage cPkg = createNewPackage(typeId, name, version, rev);
				if(cPkg==null){
					return null;
				}
				cPkg.setId(id);
				if(nodeSrctype!=null){
					cPkg.setSourceLocationType(((Element) nodeSrctype).getTextContent());
				}
				if(nodeSrcloc!=null){
					cPkg.setSourceLocation(((Element)nodeSrcloc).getTextContent());
				}
				if(nodeAlias!=null){
					cPkg.setAlias(((Element)nodeAlias).getTextContent());
				}
				// SettingsParser receives the new package as well as the properties node, which
				// may be null when the manifest has no properties element.
				SettingStore store = SettingsParser.parse(nodeProperties, cPkg);
				cPkg.setSettingStore(store);
				cPkg.setDependencies(DependenciesParser.parse(nodeDependencies));
				// Enabled and disabled dependencies are both read from the same dependencies node.
				cPkg.setDisabledDependencies(DependenciesParser.parseDisabled(nodeDependencies));
				
				// Build steps live in separate files in pkgDir, read by BuildStepsParser. A null
				// graph leaves the package's own build steps graph unchanged.
				IBuildStepsGraph graph = BuildStepsParser.parseBuildSteps(pkgDir, cPkg);
				if (graph != null) {
					cPkg.setBuildStepsGraph(graph);
				}
				return cPkg;
			}
		}
		return null;
	}

	/**
	 * Same parse as parsePackageDefinition, except that it neither reads build steps nor sets
	 * disabled dependencies; only the enabled dependency list is filled.
	 */
	public static IPlatformPackage parsePackageDefinitionWithoutBuildSteps(File pkgDir)
			throws ParserConfigurationException, SAXException, IOException,
			ManifestNotFoundException, ProjectTypeNotSupportedException {

		String id = null, name = null, version = null, rev = null, typeId=null;
		File xmlFile = new File(pkgDir, PACKAGE_MANIFEST_FILE);
		if (xmlFile != null) {
			if (!xmlFile.exists()) {
				throw new ManifestNotFoundException((xmlFile));
			}

			// Parse the XML package manifest
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(xmlFile);

			document.getDocumentElement().normalize();

			// Initialize the package with manifest data
			Node nodePkg = document.getElementsByTagName(PACKAGE_ELEMENT).item(0);
			if (nodePkg != null && nodePkg.getNodeType() == Node.ELEMENT_NODE) {
				Element ePkg = (Element) nodePkg;

				Node nodeName = ePkg.getElementsByTagName(PACKAGE_NAME_ELEMENT).item(0);
				Node nodeVersion = ePkg.getElementsByTagName(PACKAGE_VERSION_ELEMENT).item(0);
				Node nodeRevision = ePkg.getElementsByTagName(PACKAGE_REVISION_ELEMENT).item(0);
				Node nodeTypeId = ePkg.getElementsByTagName(PACKAGE_TYPEID_ELEMENT).item(0);
				Node nodeSrctype = ePkg.getElementsByTagName(PACKAGE_SRCTYPE_ELEMENT).item(0);
				Node nodeSrcloc =  ePkg.getElementsByTagName(PACKAGE_SRCLOC_ELEMENT).item(0);
				Node nodeAlias = ePkg.getElementsByTagName(PACKAGE_ALIAS_ELEMENT).item(0);
				Node nodeProperties = ePkg.getElementsByTagName(PACKAGE_PROPERTIES_ELEMENT).item(0);
				Node nodeDependencies = ePkg.getElementsByTagName(PACKAGE_DEPENDENCIES_ELEMENT).item(0);
				
				id = ePkg.getAttribute(PACKAGE_ID_ATTR);
				if(nodeName!=null){
					name = ((Element) nodeName).getTextContent();
				}
				if(nodeVersion!=null){
					version = ((Element) nodeVersion).getTextContent();
				}
				if(nodeRevision!=null){
					rev = ((Element) nodeRevision).getTextContent();
				}
				if(nodeTypeId!=null){
					typeId = ((Element) nodeTypeId).getTextContent();
				}
				
				IPlatformPackage cPkg = createNewPackage(typeId, name, version, rev);
				if(cPkg==null){
					return null;
				}
				cPkg.setId(id);
				if(nodeSrctype!=null){
					cPkg.setSourceLocationType(((Element) nodeSrctype).getTextContent());
				}
				if(nodeSrcloc!=null){
					cPkg.setSourceLocation(((Element)nodeSrcloc).getTextContent());
				}
				if(nodeAlias!=null){
					cPkg.setAlias(((Element)nodeAlias).getTextContent());
				}
				SettingStore store = SettingsParser.parse(nodeProperties, cPkg);
				cPkg.setSettingStore(store);
				cPkg.setDependencies(DependenciesParser.parse(nodeDependencies));
				
				return cPkg;
			}
		}
		return null;
	}

	/**
	 * writePackage, writeKernel and writeRootfs create their metadata folder when needed, then
	 * write the package under it.
	 */
	public static void writePackage(IProject project, IPlatformPackage pkg) {
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION);
		File pkgsDir = new File(pkgsFolder.getLocationURI());
		if (!pkgsDir.exists()) {
			pkgsDir.mkdirs();
		}
		writePackageDefinition(pkgsDir, pkg);
	}
	
	
	public static void writeKernel(IProject project, IPlatformPackage pkg) {
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.KERNELS_METADATA_LOCATION);
		File pkgsDir = new File(pkgsFolder.getLocationURI());
		if (!pkgsDir.exists()) {
			pkgsDir.mkdirs();
		}
		writePackageDefinition(pkgsDir, pkg);
	}
	
	public static void writeRootfs(IProject project, IPlatformPackage pkg) {
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.ROOTFS_METADATA_LOCATION);
		File pkgsDir = new File(pkgsFolder.getLocationURI());
		if (!pkgsDir.exists()) {
			pkgsDir.mkdirs();
		}
		writePackageDefinition(pkgsDir, pkg);
	}

	/**
	 * The package id names the directory. If that directory exists, the manifest is updated in
	 * place; otherwise a new directory and manifest are created. Build step files are handled
	 * after the manifest in both branches. Failures are shown in an error dialog and never reach
	 * the caller.
	 */
	public static void writePackageDefinition(File defDir, IPlatformPackage pkg) {
		try {
			File pkgDir = new File(defDir, pkg.getId());
			if (pkgDir.exists()) {
				// Package definition directory already exists, just update
				// the definition files
				write(pkgDir, pkg);
				// The build steps update runs only after write has returned normally; if the
				// manifest update throws, the build step files are left untouched.
				BuildStepsParser.write(pkgDir, pkg);
			} else {
				// Package definition directory doesn't exist : create a new one
				// and associated definition files
				create(pkgDir, pkg);
				BuildStepsParser.create(pkgDir, pkg);
			}
		} catch (ParserConfigurationException e) {
			PlatformPlugin.errorDialog("Writing package definition error", "Cannot parse xml file", null, e);
			e.printStackTrace();
		} catch (SAXException e1) {
			PlatformPlugin.errorDialog("Writing package definition error", "Cannot open xml file", null, e1);
			e1.printStackTrace();
		} catch (IOException e) {
			PlatformPlugin.errorDialog("Writing package definition error", "Cannot open description file", "File access busy", e);
			e.printStackTrace();
		} catch (TransformerException e1) {
			PlatformPlugin.errorDialog("Writing package definition error", "Cannot parse xml file", null, e1);
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			PlatformPlugin.errorDialog("Writing package definition error", "Cannot access to internal resource folder", null, e1);
			e1.printStackTrace();
		}
	}

	/**
	 * Updates an existing manifest in place by re-parsing it, overwriting each field from the
	 * package and rewriting the file. It relies on the version, revision, typeId, srctype and
	 * srcloc elements that create always emits. Name and alias are added when missing. Properties
	 * and dependencies are emptied and rebuilt. If the document has no package element, the file
	 * is still rewritten through the stylesheet with its content unchanged.
	 */
	private static void write(File pkgDir, IPlatformPackage pkg)
			throws ParserConfigurationException, SAXException, IOException,
			TransformerException, URISyntaxException {

		// Update the current XML manifest file
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		DocumentBuilder builder = domFactory.newDocumentBuilder();

		File xmlFile = new File(pkgDir, PACKAGE_MANIFEST_FILE);
		if (xmlFile != null) {
			Document document = builder.parse(xmlFile);
			document.getDocumentElement().normalize();

			// Initialize the package with manifest data
			Node nodePkg = document.getElementsByTagName(PACKAGE_ELEMENT).item(0);
			if (nodePkg != null && nodePkg.getNodeType() == Node.ELEMENT_NODE) {
				Element ePkg = (Element) nodePkg;

				// Name
				Node nodeName = ePkg.getElementsByTagName(PACKAGE_NAME_ELEMENT).item(0);
				if(nodeName == null){
					// A name element created here is appended after the existing children, so its
					// position can differ from the order create produces.
					nodeName = document.createElement(PACKAGE_NAME_ELEMENT);
					nodePkg.appendChild(nodeName);
				}
				nodeName.setTextContent(pkg.getName());
				
				// version
				Node nodeVersion = ePkg.getElementsByTagName(PACKAGE_VERSION_ELEMENT).item(0);
				nodeVersion.setTextContent(pkg.getVersion());
				
				// revision
				Node nodeRevision = ePkg.getElementsByTagName(PACKAGE_REVISION_ELEMENT).item(0);
				nodeRevision.setTextContent(pkg.getRevision());
				
				//typeId
				Node nodeType = ePkg.getElementsByTagName(PACKAGE_TYPEID_ELEMENT).item(0);
				nodeType.setTextContent(pkg.getTypeId());
				
				//srctype
				Node nodeSrctype = ePkg.getElementsByTagName(PACKAGE_SRCTYPE_ELEMENT).item(0);
				nodeSrctype.setTextContent(pkg.getSourceLocationType());
				
				//srcloc
				Node nodeSrcloc =  ePkg.getElementsByTagName(PACKAGE_SRCLOC_ELEMENT).item(0);
				nodeSrcloc.setTextContent(pkg.getSourceLocation());
				
				//alias
				Node nodeAlias = ePkg.getElementsByTagName(PACKAGE_ALIAS_ELEMENT).item(0);
				if(nodeAlias == null){
					nodeAlias = document.createElement(PACKAGE_ALIAS_ELEMENT);
					nodePkg.appendChild(nodeAlias);
				}
				nodeAlias.setTextContent(pkg.getAlias());
				
				//properties
				Node nodeProperties = ePkg.getElementsByTagName(PACKAGE_PROPERTIES_ELEMENT).item(0);
				if (nodeProperties != null) {
					// Every old property child is removed first so that settings deleted from the
					// store do not survive. The element itself is reused, so its other attributes
					// are kept.
					while (nodeProperties.hasChildNodes()) {
						nodeProperties.removeChild(nodeProperties.getFirstChild());
					}
				} else {
					nodeProperties = document.createElement(PACKAGE_PROPERTIES_ELEMENT);
					nodePkg.appendChild(nodeProperties);
				}
				Element eProperties=(Element) nodeProperties;
				// These two attributes are overwritten on every save, whatever the file held
				// before.
				eProperties.setAttribute(PACKAGE_PROPERTIES_USEPLATFORM_ATTR, Boolean.toString(pkg.usePlatformSetting()));
				eProperties.setAttribute(PACKAGE_PROPERTIES_ISNATIVE_ATTR, Boolean.toString(pkg.isNative()));
				// SettingsParser refills the now empty properties element from the package's
				// setting store.
				SettingsParser.write(document, nodeProperties, pkg.getSettingStore());
				
				//dependencies
				Node nodeDependencies = ePkg.getElementsByTagName(PACKAGE_DEPENDENCIES_ELEMENT).item(0);
				if (nodeDependencies != null) {
					// Old dependency entries are removed before rewriting, in the same way as the
					// properties.
					while (nodeDependencies.hasChildNodes()) {
						nodeDependencies.removeChild(nodeDependencies.getFirstChild());
					}
				} else {
					nodeDependencies = document.createElement(PACKAGE_DEPENDENCIES_ELEMENT);
					nodePkg.appendChild(nodeDependencies);
				}
				// Writes the enabled and the disabled dependencies together into the emptied
				// container.
				DependenciesParser.write(document, nodeDependencies, pkg.getDependencies(),pkg.getDisabledDependencies());
			}

			// Transform the XML tree into the file
			document.normalize();
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			// The stylesheet is loaded from the plugin's resource location under templates; the
			// same file is used by create and print.
			File xsltFile = new File(PlatformPlugin.getResourceLocation(), "templates" + File.separatorChar + "ac6_manifest.xslt"); //$NON-NLS-1$ //$NON-NLS-2$
			Transformer transformer = transformerFactory.newTransformer(new StreamSource(xsltFile));
			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(xmlFile);
			// Transforming through the stylesheet overwrites the manifest it was read from.
			transformer.transform(source, result);
		}

	}

	/**
	 * eraseKernel and eraseRootfs differ only in the metadata folder. Each deletes the directory
	 * named by the package id through FileUtils and does nothing when it does not exist.
	 */
	public static void erasePackage(IProject project, IPlatformPackage pkg) throws IOException {
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION);
		File pkgsDir = new File(pkgsFolder.getLocationURI());
		File pkgDir = new File(pkgsDir, pkg.getId());
		if ( pkgDir.exists() ){
			FileUtils.delete(pkgDir);
		}
	}
	
	
	public static void eraseKernel(IProject project, IPlatformPackage pkg) throws IOException {
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.KERNELS_METADATA_LOCATION);
		File pkgsDir = new File(pkgsFolder.getLocationURI());
		File pkgDir = new File(pkgsDir, pkg.getId());
		if ( pkgDir.exists() ){
			FileUtils.delete(pkgDir);
		}
	}
	
	
	public static void eraseRootfs(IProject project, IPlatformPackage pkg) throws IOException {
		IFolder pkgsFolder = project.getFolder(IPlatformConstants.ROOTFS_METADATA_LOCATION);
		File pkgsDir = new File(pkgsFolder.getLocationURI());
		File pkgDir = new File(pkgsDir, pkg.getId());
		if ( pkgDir.exists() ){
			FileUtils.delete(pkgDir);
		}
	}
	

	/**
	 * Builds a new manifest from scratch. Every child element is emitted even when its value is
	 * null, which leaves an empty element; write later depends on these elements existing. The
	 * dependencies element is always created empty, so dependencies are not serialized on
	 * creation.
	 */
	private static void create(File pkgDir, IPlatformPackage pkg)
			throws ParserConfigurationException, TransformerException,
			URISyntaxException, IOException {
		// write the content into xml file
				// Create the package directory if not existing in filesystem
				if (!pkgDir.exists()) {
					pkgDir.mkdirs();
				}
				// This builder only creates an empty document and parses no input.
				DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
				Document newDoc = domBuilder.newDocument();

		Element ePkg = newDoc.createElement(PACKAGE_ELEMENT);
		ePkg.setAttribute(PACKAGE_ID_ATTR, pkg.getId());

		Element eName = newDoc.createElement(PACKAGE_NAME_ELEMENT);
		if (pkg.getName() != null) {
			eName.setTextContent(pkg.getName());
		}
		ePkg.appendChild(eName);

		Element eVersion = newDoc.createElement(PACKAGE_VERSION_ELEMENT);
		if (pkg.getVersion() != null) {
			eVersion.setTextContent(pkg.getVersion());
		}
		ePkg.appendChild(eVersion);

		Element eRevision = newDoc.createElement(PACKAGE_REVISION_ELEMENT);
		if (pkg.getRevision() != null) {
			eRevision.setTextContent(pkg.getRevision());
		}
		ePkg.appendChild(eRevision);

		Element eTypeId = newDoc.createElement(PACKAGE_TYPEID_ELEMENT);
		if (pkg.getTypeId() != null) {
			eTypeId.setTextContent(pkg.getTypeId());
		}
		ePkg.appendChild(eTypeId);
		
		Element eSrctype = newDoc.createElement(PACKAGE_SRCTYPE_ELEMENT);
		if (pkg.getSourceLocationType() != null) {
			eSrctype.setTextContent(pkg.getSourceLocationType());
		}
		ePkg.appendChild(eSrctype);

		Element eSrcloc = newDoc.createElement(PACKAGE_SRCLOC_ELEMENT);
		if (pkg.getSourceLocation() != null) {
			eSrcloc.setTextContent(pkg.getSourceLocation());
		}
		ePkg.appendChild(eSrcloc);

		Element eAlias = newDoc.createElement(PACKAGE_ALIAS_ELEMENT);
		if (pkg.getAlias()!=null){
			eAlias.setTextContent(pkg.getAlias());
		}
		ePkg.appendChild(eAlias);
		
		Element eProps = newDoc.createElement(PACKAGE_PROPERTIES_ELEMENT);
		Map<String, ISetting> mapSettings = pkg.getSettingStore()
		.getMapSettings();
		// Properties follow the iteration order of the map's key set. An empty store leaves the
		// properties element with no children but still with its two attributes.
		if (mapSettings.size() > 0) {
			Iterator<String> iter = mapSettings.keySet().iterator();
			for (String key; iter.hasNext();) {
				key = iter.next();
				Element eProp = newDoc.createElement(PACKAGE_PROPERTY_ELEMENT);
				ISetting setting = mapSettings.get(key);
				eProp.setAttribute(PACKAGE_PROPERTY_NAME_ATTR,
						setting.getName());
				eProp.setAttribute(PACKAGE_PROPERTY_TYPE_ATTR,
						setting.getType());
				eProp.setAttribute(PACKAGE_PROPERTY_OWNER_ATTR,
						setting.getOwner());
				// The condition attribute is written only for settings that carry a condition; its
				// name comes from SettingsParser's own constant.
				if (setting.getCondition() != null) {
					eProp.setAttribute(SettingsParser.PROPERTY_CONDITION_ATTR, setting.getCondition().getValue());
				}
				eProp.setTextContent(setting.getValue());
				eProps.appendChild(eProp);
			}
		}

		eProps.setAttribute(PACKAGE_PROPERTIES_USEPLATFORM_ATTR,
				Boolean.toString(pkg.usePlatformSetting()));
		eProps.setAttribute(PACKAGE_PROPERTIES_ISNATIVE_ATTR,
				Boolean.toString(pkg.isNative()));
		ePkg.appendChild(eProps);

		Element eDeps = newDoc.createElement(PACKAGE_DEPENDENCIES_ELEMENT);
		ePkg.appendChild(eDeps);
		// The package element is attached as the document root only after it is fully built.
		newDoc.appendChild(ePkg);

		newDoc.normalize();
		TransformerFactory transformerFactory = TransformerFactory
		.newInstance();
		File xsltFile = new File(PlatformPlugin.getResourceLocation(),
				"templates" + File.separatorChar + "ac6_manifest.xslt"); //$NON-NLS-1$ //$NON-NLS-2$
		Transformer tf = transformerFactory
		.newTransformer(new StreamSource(xsltFile));
		Source src = new DOMSource(newDoc);
		// The transformed output is written to the manifest file inside pkgDir, which was created
		// above if it was absent.
		Result dest = new StreamResult(new File(pkgDir,
		PACKAGE_MANIFEST_FILE));
		tf.transform(src, dest);
	}

	/**
	 * Remove all the child nodes with the given type and name
	 * 
	 * @param node
	 *            The parent node
	 * @param nodeType
	 *            The type of the child nodes to remove
	 * @param name
	 *            The name of the child nodes to remove (null if whatever name)
	 */
	public static void removeAll(Node node, short nodeType, String name) {
		// Works recursively. A node that matches both the type and the name, where a null name
		// matches any name, is detached from its parent together with its subtree, and its
		// children are not visited. Any other node has the same test applied to each of its
		// children. For example, with nodeType Node.COMMENT_NODE and a null name, each comment
		// reached under an element is removed.
		if (node == null)
			return;
		// The match test is applied to the starting node too, so a matching start node is removed
		// from its own parent.
		if (node.getNodeType() == nodeType
				&& (name == null || node.getNodeName().equals(name))) {
			node.getParentNode().removeChild(node);
		} else {
			// there is something to do on the child nodes
			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				removeAll(list.item(i), nodeType, name);
			}
		}
	}
	
	/**
	 * Print an XML document
	 */
	public static final void print(Document doc) throws Exception {
		// Runs the document through the manifest stylesheet into a string and prints it to
		// standard output.
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		File xsltFile = new File(PlatformPlugin.getResourceLocation(), "templates" + File.separatorChar + "ac6_manifest.xslt");
		Transformer tf = transformerFactory.newTransformer(new StreamSource(xsltFile));
		Writer out = new StringWriter();
		tf.transform(new DOMSource(doc), new StreamResult(out));
		System.out.println(out.toString());
	}
	
}
