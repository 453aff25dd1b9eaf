package fr.ac6.platform.parsers.buildsteps;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.TaskNotFoundException;
import fr.ac6.platform.core.buildsteps.tasks.IShellTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.ShellTask;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformBuildable;
import fr.ac6.platform.engine.PlatformTasksExtensionEngine;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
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

import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class will load a xml file and read the build steps graph and 
 * convert it into graph model {@link IBuildStepsGraph}. The graph can be modified
 * then the new content is saved into same xml file.
 * This xml file is housed in package definition (project).
 * @see IBuildStepsGraph
 * @see ITask
 * Example of input xml file: <br/>
 * <explanation>
 * All tasks must have an unique id which is associated with a "name" child to be displayed
 * in UI views.</br>
 * Internal tasks are tasks linked to a task class (created through the tasks extension engine),
 * shell ones may reference a script. If task "type" 
 * is "external" only the shell script name is stored under "script" tag and has no class associated.
 * external task scripts are stored under scripts dir in package folder.
 * </explanation>
 * 
 * SCHEMA
 * 
 *   +-----------+--------------+--------------------------------------------------+
 *   | TAG       | ATTRIBUTES   | CHILD TAGS                                       | 
 *   +-----------+--------------+--------------------------------------------------+
 *   | task	   | id	          | name, description, class, script, properties     |
 *   |           +--------------+--------------------------------------------------+
 *   |           | type         | }                                                |
 *   |           +--------------+--------------------------------------------------+
 *   |           | fakeroot     | } used to denote that task is fakeroot           |
 *   |           +--------------+--------------------------------------------------+
 *   |           | fakerootMode | } fakeroot mode (only for fakeroot tasks)        |
 *   +-----------+--------------+--------------------------------------------------+
 *   | property	 | name         | } valid if "properties" is parent tag            |
 *   |           +--------------+--------------------------------------------------+
 *   |           | type         | }                                                |
 *   +-----------+--------------+--------------------------------------------------+
 *   | edge	   | source       | } ids of source and targets tasks                |
 *   |           +--------------+--------------------------------------------------+
 *   |           | target       | }                                                |
 *   +-----------+--------------+--------------------------------------------------+ 
 * 
 * <example>
 * <pre>
 * 	{@code
 * 
 *	<buildsteps>
 *		<task id="T01" type="internal">
 *			<name>Task45</name>
 *			<description>activate AAMS module in configure</description>
 *			<class>fr.ac6.aams.configuretask</class>
 *		</task>
 *		<task id="T02" type="external">
 *			<name>Compilation</name>
 *			<script>aams_compile.sh</script>
 *			<properties>
 *				<property name="compile.property.test">AAMS</property>
 *			</properties>
 *		</task>
 *		<task id="T03" type="external" fakeroot="true">
 *			<name>externExec</name>
 *			<description>installation of executable</description>
 *			<script>aams_make_exec.sh</script>
 *		</task>
 * 		<edge source="T02" target="T01"></edge>  
 *		<edge source="T03" target="T02"></edge>
 *	</buildsteps>
 *  }
 * </pre>
 * </example>
 */
public class BuildStepsParser {
	public final static String BUILDSTEPS_MANIFEST_FILE = "ac6_package_buildsteps.xml";
	public final static String SCRIPTS_DIR = "scripts";
	public final static String BUILDSTEPS_DIR = "buildsteps";
	
	public final static String BUILDSTEPS_ELEMENT = "buildsteps";
	public final static String TASK_ELEMENT = "task";
	public final static String TASK_ID_ATTR = "id";
	public final static String TASK_TYPE_ATTR = "type";
	public final static String TASK_FAKEROOT_ATTR = "fakeroot";
	public final static String TASK_FAKEROOT_MODE_ATTR = "fakerootMode";
	public final static String TASK_NAME_ELEMENT = "name";
	public final static String TASK_DESCRIPTION_ELEMENT = "description";
	public final static String TASK_CLASS_ELEMENT = "class";
	public final static String TASK_SCRIPT_ELEMENT = "script";
	public final static String TASK_PROPERTIES_ELEMENT = "properties";
	public final static String TASK_PROPERTY_ELEMENT = "property";
	public final static String TASK_PROPERTY_NAME_ATTR = "name";
	public final static String TASK_PROPERTY_TYPE_ATTR = "type";
	public final static String TYPE_INTERNAL = "internal";
	public final static String TYPE_EXTERNAL = "external";
	
	public final static String EDGE_ELEMENT = "edge";
	public final static String EDGE_SOURCE_ATTR = "source";
	public final static String EDGE_TARGET_ATTR = "target";
	
	

	/**
	 * Reads <pkgDir>/buildsteps/ac6_package_buildsteps.xml into a new graph and gives every task
	 * `source` as its source. Returns null, not an empty graph, when the file or the buildsteps
	 * element is missing, so callers must handle null. Malformed XML throws.
	 */
	public static IBuildStepsGraph parseBuildSteps(File pkgDir, IPlatformBuildable source) 
			throws ParserConfigurationException, SAXException, IOException {
		// Read xml file
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
		File xmlFile = new File(pkgDir, BUILDSTEPS_DIR + File.separatorChar + BUILDSTEPS_MANIFEST_FILE);
		if (xmlFile == null || !xmlFile.exists())
			return null;
		Document document = builder.parse(xmlFile);
        document.getDocumentElement().normalize();
		// build steps tags
        Node nodeBuildTasks = document.getElementsByTagName(BUILDSTEPS_ELEMENT).item(0);
        if (nodeBuildTasks == null || nodeBuildTasks.getNodeType() != Node.ELEMENT_NODE)
        	return null;
        
        Element eBuildTasks = (Element) nodeBuildTasks;
        IBuildStepsGraph buildGraph = new BuildStepsGraph();
        // Loop to create tasks
        NodeList nodeTasks = eBuildTasks.getElementsByTagName(TASK_ELEMENT);
        // getElementsByTagName searches all descendants in document order, so task elements at any
        // depth under buildsteps are read. All tasks are added before any edge is built, so an
        // edge can name tasks written after it in the file.
        for (int i = 0; i < nodeTasks.getLength(); i++) {
            Node nodeTask = nodeTasks.item(i);
            if (nodeTask != null &&  nodeTask.getNodeType() == Node.ELEMENT_NODE) {
                Element eTask = (Element) nodeTask;
                String id = eTask.getAttribute(TASK_ID_ATTR);
                // Per DOM, a missing attribute reads as an empty string, never null. A task with a
                // missing or unknown type matches neither branch and is skipped.
                String type = eTask.getAttribute(TASK_TYPE_ATTR);
        		String fakeroot = eTask.getAttribute(TASK_FAKEROOT_ATTR);
        		String fakerootMode = eTask.getAttribute(TASK_FAKEROOT_MODE_ATTR);
                // Every task must have a name child. Without one, item(0) is null and this line
                // throws, which aborts the whole parse.
                String name = eTask.getElementsByTagName(TASK_NAME_ELEMENT).item(0).getTextContent();
                String description = null;
                if (eTask.getElementsByTagName(TASK_DESCRIPTION_ELEMENT).getLength() > 0)
                	description = eTask.getElementsByTagName(TASK_DESCRIPTION_ELEMENT).item(0).getTextContent();
                ITask task = null;
                // Manage internal task!
                if (type.equals(TYPE_INTERNAL)) {
                	// Internal tasks must have a class child, for the same reason.
                	String parentClassId = eTask.getElementsByTagName(TASK_CLASS_ELEMENT).item(0).getTextContent();
                	// Create a task instance
                	task = PlatformTasksExtensionEngine.createTask(parentClassId, id, name);
                	// initialize task properties
                	if (task != null && description != null)
                		task.setDescription(description);
                	// Get script field for shell tasks (can be empty)
                	if (task != null && task instanceof IShellTask) {
                		String scriptName = null;
                		if (eTask.getElementsByTagName(TASK_SCRIPT_ELEMENT).getLength() > 0)
                			scriptName = eTask.getElementsByTagName(TASK_SCRIPT_ELEMENT).item(0).getTextContent();
                		// An empty script element leaves the task's own script name in place.
                		// External tasks instead take the text as it is.
                		if (scriptName != null && !scriptName.isEmpty())
                			((IShellTask) task).setScriptName(scriptName);
                		// Specific shell tasks parameters
                		if (fakeroot != null) {
                			// Only the exact strings "true" and "false" change the flag. Any other
                			// value, including an absent attribute, leaves the task's default.
                			if (fakeroot.equals("false"))
                				((IShellTask) task).setFakeroot(false);
                			else if (fakeroot.equals("true")) {
                				((IShellTask) task).setFakeroot(true);
                				// An absent fakerootMode attribute arrives here as an empty
                				// string.
                				if (fakerootMode != null)
                					((IShellTask) task).setFakerootMode(fakerootMode);
                			}
                		}
                	}
                }
                // Manage external tasks
                else if (type.equals(TYPE_EXTERNAL)) {
                	// External tasks must have a script child, otherwise item(0) is null and this
                	// line throws.
                	String scriptName = eTask.getElementsByTagName(TASK_SCRIPT_ELEMENT).item(0).getTextContent();
                	task = new ShellTask(id, name);
                	if (description != null)
            			task.setDescription(description);
                	if (scriptName != null)
                		((IShellTask) task).setScriptName(scriptName);
            		// Specific shell tasks parameters
            		if (fakeroot != null) {
            			if (fakeroot.equals("false"))
            				((IShellTask) task).setFakeroot(false);
            			else if (fakeroot.equals("true")) {
            				((IShellTask) task).setFakeroot(true);
            				if (fakerootMode != null)
            					((IShellTask) task).setFakerootMode(fakerootMode);
            			}
            		}
                }
                if (task != null) {
                	// Manage properties
                	NodeList nodeProperties = eTask.getElementsByTagName(TASK_PROPERTIES_ELEMENT); 
            		if (nodeProperties != null && nodeProperties.getLength() > 0) {
            			SettingStore store = new SettingStore();
            			// Only the first properties element is used. Property elements at any
            			// depth under it are read.
            			Element eProps = ((Element) nodeProperties.item(0));
            			NodeList listNodeProperties = eProps.getElementsByTagName(TASK_PROPERTY_ELEMENT);
            			// Loop on properties content
            			for (int j = 0; j < listNodeProperties.getLength(); j++) {
            				Node nodeProp = listNodeProperties.item(j);
            			    if (nodeProp != null && nodeProp.getNodeType() == Node.ELEMENT_NODE) {
            			    	Element eProp = (Element) nodeProp;
            			    	String key = eProp.getAttribute(TASK_PROPERTY_NAME_ATTR);
            			    	// Create setting and add it in store
            			    	ISetting setting = new Setting(key);
            			    	// A missing type attribute is stored as an empty string.
            			    	setting.setType(eProp.getAttribute(TASK_PROPERTY_TYPE_ATTR));
        			    		setting.setValue(eProp.getTextContent());
        			    		store.addSetting(key, setting);
            			    }
            			}
        				// The store is replaced only when a properties element exists. Otherwise
        				// the task keeps the store it already had.
        				task.setSettingStore(store);
            		}
                	// Set task source
                	task.setSource(source);
                	// Add task into graph
                	buildGraph.addTask(task);
                }
            }
        }
        // Build edges
        NodeList nodeEdges = eBuildTasks.getElementsByTagName(EDGE_ELEMENT);
        for (int i = 0; i < nodeEdges.getLength(); i++) {
            Node nodeEdge = nodeEdges.item(i);
            if (nodeEdge != null && nodeEdge.getNodeType() == Node.ELEMENT_NODE) {
                Element eEdge = (Element) nodeEdge;
                String srcId = eEdge.getAttribute(EDGE_SOURCE_ATTR);
                String targetId = eEdge.getAttribute(EDGE_TARGET_ATTR);
                // A missing task id or a cycle only shows an error dialog for this one edge.
                // Parsing goes on, and the graph is returned without that edge.
                try {
                	ITask fromTask = buildGraph.getTask(srcId);
    				ITask toTask = buildGraph.getTask(targetId);
    				// When addEdge reports -1, the link is kept as a weak edge by ids instead of
    				// being dropped.
    				int res = buildGraph.addEdge(fromTask, toTask);
    				if (res == -1)
    					buildGraph.addWeakEdge(srcId, targetId);
    			} catch (TaskNotFoundException e) {
    				PlatformPlugin.errorDialog("Task not found while creating graph edge", 
    					e.getMessage() + "\n" + "Edge between " + "[" + srcId + "] and " + 
    					"[" + targetId + "]", "Manifest file error", e);
    			} catch (DirectedAcyclicGraph.CycleFoundException e) {
    				e.printStackTrace();
    				PlatformPlugin.errorDialog("Cycle detected while creating graph edge", 
    					"Cycle detected: \nCannot create hierarchy link between [" + srcId + "] and " + 
    					"[" + targetId + "]", "Build graph content error", e);
    			}
            }
        }
		return buildGraph;
	}
	/**
	 * Saves the buildable's graph to its manifest and does nothing when there is no graph. If the
	 * file does not exist yet, it is created from scratch; if it does exist, it is rewritten in
	 * place.
	 */
	public static void write(File pkgDir, IPlatformBuildable buildable) 
			throws ParserConfigurationException, SAXException, IOException, TransformerException, URISyntaxException {
		IBuildStepsGraph buildStepsGraph = buildable.getBuildStepsGraph();
		if (buildStepsGraph == null)
			return;
		// Read xml file dom
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = domFactory.newDocumentBuilder();
		File xmlFile = new File(pkgDir, BUILDSTEPS_DIR + File.separatorChar + BUILDSTEPS_MANIFEST_FILE);
		if (xmlFile == null || !xmlFile.exists())
			create(pkgDir, buildable);
		else {
			// Read & parse dom
			Document document = builder.parse(xmlFile);
	        document.getDocumentElement().normalize();
	        // build steps node
	        Node nodeBuildSteps = document.getElementsByTagName(BUILDSTEPS_ELEMENT).item(0);
	        // Every existing child of the root is dropped, including whitespace text and comments,
	        // so tasks and edges no longer in the graph disappear from the file. The root element
	        // itself is kept. If there is no buildsteps element, the document is written back
	        // without task content.
	        if (nodeBuildSteps != null && nodeBuildSteps.getNodeType() == Node.ELEMENT_NODE) {
		        Element eBuildSteps = (Element) nodeBuildSteps;
		        // Remove all child tasks (because we will write all tasks and edges!)
		        while (nodeBuildSteps.hasChildNodes())
		        	nodeBuildSteps.removeChild(nodeBuildSteps.getFirstChild());
		        // Write tasks content
		        for (ITask task : buildStepsGraph.getOrderedListTasks()) {
		        	// Tasks are written in getOrderedListTasks order, whereas create uses
		        	// getListTasks. Parsing collects all tasks before edges, so where edges sit
		        	// relative to tasks does not matter on reading back.
		        	Element eTask = createTask(document, task);
		        	if (eTask != null)
		        		eBuildSteps.appendChild(eTask);
		        }
		        // Write edges
		        for (DefaultEdge edge : buildStepsGraph.getListEdges()) {
	        		String sourceId = ((ITask) buildStepsGraph.getGraph().getEdgeSource(edge)).getId();
	        		String targetId = ((ITask) buildStepsGraph.getGraph().getEdgeTarget(edge)).getId();
	        		Element eEdge = createEdge(document, sourceId, targetId);
	        		if (eEdge != null)
	        			eBuildSteps.appendChild(eEdge);
	        	}
	        }
	        // Write xml file
	        TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        // Output goes through the ac6_manifest.xslt stylesheet from the plugin resources. If
	        // that file cannot be loaded, newTransformer throws and nothing is written.
	        File xsltFile = new File(PlatformPlugin.getResourceLocation(), "templates" + File.separatorChar + 
	        		"ac6_manifest.xslt");
	        Transformer transformer = transformerFactory.newTransformer(new StreamSource(xsltFile));
	        DOMSource source = new DOMSource(document);
	        StreamResult result = new StreamResult(xmlFile);
	        transformer.transform(source, result);
		}
	}
	/**
	 * Builds a new document for the whole graph and writes it to
	 * buildsteps/ac6_package_buildsteps.xml, replacing any file at that path.
	 */
	public static void create(File pkgDir, IPlatformBuildable buildable) 
			throws ParserConfigurationException, TransformerException, URISyntaxException, IOException {
		IBuildStepsGraph buildStepsGraph = buildable.getBuildStepsGraph();
		
		File buildStepsDir = new File(pkgDir, BUILDSTEPS_DIR);
		// mkdirs also creates missing parent directories of the buildsteps folder.
		if (!buildStepsDir.exists())
			buildStepsDir.mkdirs();
		
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
        Document newDoc = domBuilder.newDocument();
        
        Element eBuildSteps = newDoc.createElement(BUILDSTEPS_ELEMENT);
        // Write tasks content
        for (ITask task : buildStepsGraph.getListTasks()) {
        	Element eTask = createTask(newDoc, task);
        	if (eTask != null)
        		eBuildSteps.appendChild(eTask);
        }
        // Write edges
        for (DefaultEdge edge : buildStepsGraph.getListEdges()) {
    		String sourceId = ((ITask) buildStepsGraph.getGraph().getEdgeSource(edge)).getId();
    		String targetId = ((ITask) buildStepsGraph.getGraph().getEdgeTarget(edge)).getId();
    		Element eEdge = createEdge(newDoc, sourceId, targetId);
    		if (eEdge != null)
    			eBuildSteps.appendChild(eEdge);
    	}
	    // A Document takes only one element child, so the root is attached once, after it has been
	    // filled.
	    newDoc.appendChild(eBuildSteps);
        // Write xml file
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        File xsltFile = new File(PlatformPlugin.getResourceLocation(), "templates" + File.separatorChar + 
        		"ac6_manifest.xslt");
        Transformer transformer = transformerFactory.newTransformer(new StreamSource(xsltFile));
         
        Source src = new DOMSource(newDoc);
        Result dest = new StreamResult(new File(buildStepsDir, BUILDSTEPS_MANIFEST_FILE));
        transformer.transform(src, dest);
	}

	/**
	 * Create task element in dom doc
	 * @param doc dom document
	 * @param task task to write in content
	 * @return element node
	 */
	private static Element createTask(Document doc, ITask task) {
		// intialize task element
		Element eTask = doc.createElement(TASK_ELEMENT);
		String taskId = task.getId();
		// The kind is decided by the concrete class. Only ShellTask instances are written as
		// external; every other task, including other IShellTask implementations, is written as
		// internal with a class element. Reading an external task back creates a ShellTask, so the
		// kind survives a round trip.
		String taskType = TYPE_INTERNAL;
		if (task instanceof ShellTask)
			taskType = TYPE_EXTERNAL;
		// task attributes
		eTask.setAttribute(TASK_ID_ATTR, taskId);
		eTask.setAttribute(TASK_TYPE_ATTR, taskType);
		// task child name
		Element eName = doc.createElement(TASK_NAME_ELEMENT);
		if (task.getName() != null)
			eName.setTextContent(task.getName());
		eTask.appendChild(eName);
		// task child description
		Element eDescription = doc.createElement(TASK_DESCRIPTION_ELEMENT);
		// The description element is always written, even when the description is null. Reading it
		// back then gives an empty string rather than null.
		if (task.getDescription() != null)
			eDescription.setTextContent(task.getDescription());
		eTask.appendChild(eDescription);
		
		if (taskType.equals(TYPE_INTERNAL)) {
			// task child parent (class)
			Element eParent = doc.createElement(TASK_CLASS_ELEMENT);
			eParent.setTextContent(task.getClassId());
			eTask.appendChild(eParent);
			if (task instanceof IShellTask && ((IShellTask) task).getName() != null) {
				eTask.setAttribute(TASK_FAKEROOT_ATTR, ((IShellTask) task).isFakeroot() ? "true" : "false");
				// A mode of "rw" is never written, and neither is a null mode. Only other modes
				// appear in the fakerootMode attribute.
				if (((IShellTask) task).isFakeroot() && ((IShellTask) task).getFakerootMode() != null && 
						!((IShellTask) task).getFakerootMode().equals("rw"))
					eTask.setAttribute(TASK_FAKEROOT_MODE_ATTR, ((IShellTask) task).getFakerootMode());
				// task child script name
				Element eScript = doc.createElement(TASK_SCRIPT_ELEMENT);
				eScript.setTextContent(((IShellTask) task).getScriptName());
				eTask.appendChild(eScript);
			}
		}
		else if (taskType.equals(TYPE_EXTERNAL)) {
			eTask.setAttribute(TASK_FAKEROOT_ATTR, ((IShellTask) task).isFakeroot() ? "true" : "false");
			if (((IShellTask) task).isFakeroot() && ((IShellTask) task).getFakerootMode() != null && 
					!((IShellTask) task).getFakerootMode().equals("rw"))
				eTask.setAttribute(TASK_FAKEROOT_MODE_ATTR, ((IShellTask) task).getFakerootMode());
			// task child script
			Element eScript = doc.createElement(TASK_SCRIPT_ELEMENT);
			if (((IShellTask) task).getName() != null) {
				// Write only script name 
				eScript.setTextContent(((IShellTask) task).getScriptName());
			}
			eTask.appendChild(eScript);
		}
		// Write task properties
		Map<String, ISetting> mapSettings = task.getSettingStore().getMapSettings();
		// A properties element is written only when at least one setting exists. An empty store
		// leaves no trace in the file.
		if (mapSettings != null && mapSettings.size() > 0) {
			Node nodeProperties = doc.createElement(TASK_PROPERTIES_ELEMENT); 
			eTask.appendChild(nodeProperties);
			// Properties follow the map's iteration order. The name attribute comes from
			// setting.getName(), not from the map key.
			for (String key : mapSettings.keySet()) {
				Element eProp = doc.createElement(TASK_PROPERTY_ELEMENT);
				ISetting setting = mapSettings.get(key);
				eProp.setAttribute(TASK_PROPERTY_NAME_ATTR, setting.getName());
				eProp.setAttribute(TASK_PROPERTY_TYPE_ATTR, setting.getType());
				eProp.setTextContent(setting.getValue());
				nodeProperties.appendChild(eProp);
			}
			return eTask;
		}
		return eTask;
	}
	/**
	 * Create edge element in dom doc
	 * @param doc doc dom document
	 * @param sourceId source task id
	 * @param targetId target task id
	 * @return element node
	 */
	private static Element createEdge(Document doc, String sourceId, String targetId) {
		// intialize edge element
		Element eEdge = doc.createElement(EDGE_ELEMENT);
		eEdge.setAttribute(EDGE_SOURCE_ATTR, sourceId);
		eEdge.setAttribute(EDGE_TARGET_ATTR, targetId);
		return eEdge;
	}
	/**
	 * Remove all child types and names under specified node
	 * @param node node where remove all includes child nodes
	 * @param nodeType nodeType to remove
	 * @param name name of child node (can be null)
	 */
	public static void removeAll(Node node, short nodeType, String name) {
		// Removes every node under and including `node` that has the given type and, unless name
		// is null, the given node name. A matching node is removed with its whole subtree, and its
		// children are not visited. For example, removeAll(root, Node.COMMENT_NODE, null) strips
		// every comment below root.
		if (node == null)
			return;

		if (node.getNodeType() == nodeType && 
				(name == null || node.getNodeName().equals(name))) {
			node.getParentNode().removeChild(node);
		}
		else {
			// check the children recursively (backwards, the list is live)
			NodeList list = node.getChildNodes();
			// Removing item i shifts the later items down, so a forward loop would skip the node
			// just after each one it removed.
			for (int i = list.getLength() - 1; i >= 0; i--) {
				removeAll(list.item(i), nodeType, name);
			}
		}
	}
}
