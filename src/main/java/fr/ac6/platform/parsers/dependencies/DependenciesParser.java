/*
 * Converts between a DOM node's child elements and a set of package dependencies plus a set of
 * disabled package names. parse accepts an old form, whose text is an underscore-joined name, and
 * a newer form, which carries the version constraint in one of four comparator attributes.
 * parseDisabled reads the disabled elements, and write emits both lists in sorted order. Old-form
 * entries are parsed with comparator none and a shortened name, so writing them back produces the
 * newer form. isOldDependencies tells callers whether a node still uses the old form.
 */
package fr.ac6.platform.parsers.dependencies;

import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DependenciesParser {

	public static final String PACKAGE_DEPENDENCY_ELEMENT = "dependency"; //$NON-NLS-1$

	public static final String PACKAGE_DEPENDENCY_TYPE_ATTR = "type";

	public static final String PACKAGE_DEPENDENCY_SRC_ATTR = "src";

	public static final String PACKAGE_DEPENDENCY_ATLEAST_ATTR = "atleast"; //$NON-NLS-1$

	public static final String PACKAGE_DEPENDENCY_EQUALS_ATTR = "equals"; //$NON-NLS-1$

	public static final String PACKAGE_DEPENDENCY_ATMOST_ATTR = "atmost"; //$NON-NLS-1$

	public static final String PACKAGE_DEPENDENCY_DIFFERENT_ATTR = "different"; //$NON-NLS-1$

	public static final String PACKAGE_DISABLED_ELEMENT = "disabled"; //$NON-NLS-1$

	/**
	 * Builds one dependency per child element named dependency and ignores every other node. The
	 * HashSet drops entries that are equal under IPackageDependency equality, and Assert.isNotNull
	 * fails on a null node.
	 */
	public static Set<IPackageDependency> parse(
			Node dependenciesNode) {
		Assert.isNotNull(dependenciesNode);
		Set<IPackageDependency> listDependencies = new HashSet<IPackageDependency>();
		if (dependenciesNode != null) {
			NodeList listNodeDependencies = dependenciesNode.getChildNodes();
			for (int i = 0; i < listNodeDependencies.getLength(); i++) {
				Node nodeDpcy = listNodeDependencies.item(i);
				if (nodeDpcy != null) {
					if (nodeDpcy.getNodeType() == Node.ELEMENT_NODE) {
						Element eDpcy = (Element) nodeDpcy;
						if (eDpcy.getNodeName().equals(PACKAGE_DEPENDENCY_ELEMENT)) {
							String srcName = null;
							String type = null;
							String src = null;
							String version = null;
							String comparator = null;
							//keeping this code if old dependencies are still used
							srcName = eDpcy.getTextContent();
							// Old form: the name is the text before the first underscore, so text
							// foo_1.2 gives foo. The version in the text is dropped, leaving
							// comparator none and a null version.
							if (srcName.contains("_")) {
								srcName = srcName.substring(0, srcName.indexOf("_"));
								type = eDpcy.getAttribute(PACKAGE_DEPENDENCY_TYPE_ATTR);
								if (eDpcy.hasAttribute(PACKAGE_DEPENDENCY_SRC_ATTR)) {
									src = eDpcy.getAttribute(PACKAGE_DEPENDENCY_SRC_ATTR);
								}
								comparator = "none";
								version = null;
							} else {
								type = eDpcy.getAttribute(PACKAGE_DEPENDENCY_TYPE_ATTR);
								if (eDpcy.hasAttribute(PACKAGE_DEPENDENCY_SRC_ATTR)) {
									src = eDpcy.getAttribute(PACKAGE_DEPENDENCY_SRC_ATTR);
								}
								// New form: the whole text is the name, and the comparator and
								// version come from the first matching attribute.
								String[] verEntry = getVersion(eDpcy);
								comparator = verEntry[0];
								version = verEntry[1];
							}
							IPackageDependency dep = new PackageDependency(type,srcName);
							dep.setVersionComparator(comparator);
							dep.setVersion(version);
							dep.setSource(src);
							listDependencies.add(dep);
						}
					}
				}
			}
		}
		return listDependencies;
	}

	/**
	 * Collects the text of each child element named disabled; empty texts are skipped and
	 * duplicates collapse in the set.
	 */
	public static Set<String> parseDisabled(
			Node dependenciesNode) {
		Assert.isNotNull(dependenciesNode);
		Set<String> listDisabled = new HashSet<String>();
		if (dependenciesNode != null) {
			NodeList listNodeDependencies = dependenciesNode.getChildNodes();
			for (int i = 0; i < listNodeDependencies.getLength(); i++) {
				Node nodeDisabled = listNodeDependencies.item(i);
				if (nodeDisabled != null) {
					if (nodeDisabled.getNodeType() == Node.ELEMENT_NODE) {
						Element eDpcy = (Element) nodeDisabled;
						if (eDpcy.getNodeName().equals(PACKAGE_DISABLED_ELEMENT)) {
							String srcName = null;
							srcName = eDpcy.getTextContent();
							if (!srcName.isEmpty()) {
								listDisabled.add(srcName);
							}
						}
					}
				}
			}
		}
		return listDisabled;
	}

	/**
	 * Returns a comparator-and-version pair, checking atleast, equals, atmost and then different,
	 * so only the first attribute present counts. With none of them it returns none and a null
	 * version.
	 */
	private static String[] getVersion(Element eDpcy) {
		Assert.isNotNull(eDpcy);
		if (eDpcy.hasAttribute(PACKAGE_DEPENDENCY_ATLEAST_ATTR)) {
			return new String[]{PACKAGE_DEPENDENCY_ATLEAST_ATTR,eDpcy.getAttribute(PACKAGE_DEPENDENCY_ATLEAST_ATTR)};
		} else if (eDpcy.hasAttribute(PACKAGE_DEPENDENCY_EQUALS_ATTR)) {
			return new String[]{PACKAGE_DEPENDENCY_EQUALS_ATTR,eDpcy.getAttribute(PACKAGE_DEPENDENCY_EQUALS_ATTR)};
		} else if (eDpcy.hasAttribute(PACKAGE_DEPENDENCY_ATMOST_ATTR)) {
			return new String[]{PACKAGE_DEPENDENCY_ATMOST_ATTR,eDpcy.getAttribute(PACKAGE_DEPENDENCY_ATMOST_ATTR)};
		} else if (eDpcy.hasAttribute(PACKAGE_DEPENDENCY_DIFFERENT_ATTR)) {
			return new String[]{PACKAGE_DEPENDENCY_DIFFERENT_ATTR,eDpcy.getAttribute(PACKAGE_DEPENDENCY_DIFFERENT_ATTR)};
		} else {
			return new String[]{"none",null};
		}
	}

	/**
	 * Appends one dependency element per entry in the dependencies' natural order, then one
	 * disabled element per name in string order, so the output is stable. A null disabled set
	 * writes no disabled elements. The src attribute is omitted when the source is null, empty or
	 * package, and a version attribute is written only when the comparator is set and not none.
	 */
	public static void write(Document document, Node parentNode,
			Set<IPackageDependency> dependencies, Set<String> disabled) {
		List<IPackageDependency> listDependencies = new ArrayList<IPackageDependency>(dependencies);
		Collections.sort(listDependencies);
		Node nodeDependency;
		Element eDpcy;
		for (IPackageDependency dep : listDependencies) {
			nodeDependency = document.createElement(PACKAGE_DEPENDENCY_ELEMENT);
			eDpcy = (Element) nodeDependency;
			eDpcy.setAttribute(PACKAGE_DEPENDENCY_TYPE_ATTR, dep.getType());
			if (dep.getSource()!=null) {
				if (!dep.getSource().isEmpty()) {
					if (!dep.getSource().equals("package")) {
						eDpcy.setAttribute(PACKAGE_DEPENDENCY_SRC_ATTR, dep.getSource());
					}
				}
			}
			if (dep.getVersionComparator()!=null) {
				if (!dep.getVersionComparator().equals("none")) {
					setVersion(eDpcy,dep);
				}
			}
			nodeDependency.setTextContent(dep.getName());
			parentNode.appendChild(nodeDependency);
		}
		if (disabled != null) {
			List<String> listDisabled = new ArrayList<String>(disabled);
			Collections.sort(listDisabled);
			if (listDisabled != null) {
				Node nodeDisabled;
				for (String depName : listDisabled) {
					nodeDisabled = document.createElement(PACKAGE_DISABLED_ELEMENT);
					nodeDisabled.setTextContent(depName);
					parentNode.appendChild(nodeDisabled);
				}
			}
		}
	}

	/**
	 * Writes the version under the attribute named like the comparator, and an unknown comparator
	 * adds no attribute. The caller's null check matters, because a switch on a null string throws
	 * NullPointerException.
	 */
	private static void setVersion(Element eDpcy, IPackageDependency dep) {
		switch (dep.getVersionComparator()) {
		case PACKAGE_DEPENDENCY_ATLEAST_ATTR :
			eDpcy.setAttribute(PACKAGE_DEPENDENCY_ATLEAST_ATTR, dep.getVersion());
			break;
		case PACKAGE_DEPENDENCY_EQUALS_ATTR :
			eDpcy.setAttribute(PACKAGE_DEPENDENCY_EQUALS_ATTR, dep.getVersion());
			break;
		case PACKAGE_DEPENDENCY_ATMOST_ATTR :
			eDpcy.setAttribute(PACKAGE_DEPENDENCY_ATMOST_ATTR, dep.getVersion());
			break;
		case PACKAGE_DEPENDENCY_DIFFERENT_ATTR :
			eDpcy.setAttribute(PACKAGE_DEPENDENCY_DIFFERENT_ATTR, dep.getVersion());
			break;
		}
	}

	/**
	 * Returns true at the first child element whose text contains an underscore, whatever the
	 * element's name, so a disabled element with an underscore also counts; otherwise it returns
	 * false.
	 */
	public static boolean isOldDependencies(Node dependenciesNode) {
		Assert.isNotNull(dependenciesNode);
		if (dependenciesNode != null) {
			NodeList listNodeDependencies = dependenciesNode.getChildNodes();
			for (int i = 0; i < listNodeDependencies.getLength(); i++) {
				Node nodeDpcy = listNodeDependencies.item(i);
				if (nodeDpcy != null) {
					if (nodeDpcy.getNodeType() == Node.ELEMENT_NODE) {
						Element eDpcy = (Element) nodeDpcy;
						String srcName = null;
						srcName = eDpcy.getTextContent();
						if (srcName.contains("_")) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

}
