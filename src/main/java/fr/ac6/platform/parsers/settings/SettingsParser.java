package fr.ac6.platform.parsers.settings;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.ISettingCondition;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingCondition;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.parsers.PackageDefinitionParser;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse and write the properties of a package definition:<br>
 * &lt;properties usePlatform="..." isNative="..."&gt;<br>
 * &lt;property name="..." type="..." owner="..." [condition="..."]&gt;value&lt;/property&gt;<br>
 * &lt;/properties&gt;
 */
public class SettingsParser {

	/** Condition attribute of a property: the packages enabling it */
	public static final String PROPERTY_CONDITION_ATTR = "condition"; //$NON-NLS-1$

	/**
	 * Parse the properties of a package: its settings, and whether it uses the
	 * platform settings and is native
	 * 
	 * @param props
	 *            the properties node, may be null
	 * @param pkg
	 *            the package
	 * @return the store of the package settings
	 */
	public static SettingStore parse(Node props, IPlatformPackage pkg) {
		SettingStore store = new SettingStore();
		if (props == null) {
			return store;
		}

		Element eProps = (Element) props;
		if (eProps.hasAttribute(PackageDefinitionParser.PACKAGE_PROPERTIES_USEPLATFORM_ATTR)) {
			pkg.setUsePlatformSetting(Boolean.parseBoolean(
					eProps.getAttribute(PackageDefinitionParser.PACKAGE_PROPERTIES_USEPLATFORM_ATTR)));
		}
		if (eProps.hasAttribute(PackageDefinitionParser.PACKAGE_PROPERTIES_ISNATIVE_ATTR)) {
			pkg.setNative(Boolean.parseBoolean(
					eProps.getAttribute(PackageDefinitionParser.PACKAGE_PROPERTIES_ISNATIVE_ATTR)));
		}

		NodeList listProps = eProps.getElementsByTagName(PackageDefinitionParser.PACKAGE_PROPERTY_ELEMENT);
		for (int i = 0; i < listProps.getLength(); i++) {
			Node nodeProp = listProps.item(i);
			if (nodeProp != null && nodeProp.getNodeType() == Node.ELEMENT_NODE) {
				Element eProp = (Element) nodeProp;
				String name = eProp.getAttribute(PackageDefinitionParser.PACKAGE_PROPERTY_NAME_ATTR);
				ISetting setting = new Setting(name, eProp.getTextContent());
				setting.setType(eProp.getAttribute(PackageDefinitionParser.PACKAGE_PROPERTY_TYPE_ATTR));
				if (eProp.hasAttribute(PackageDefinitionParser.PACKAGE_PROPERTY_OWNER_ATTR)) {
					setting.setOwner(eProp.getAttribute(PackageDefinitionParser.PACKAGE_PROPERTY_OWNER_ATTR));
				}
				if (eProp.hasAttribute(PROPERTY_CONDITION_ATTR)) {
					setting.setCondition(new SettingCondition(eProp.getAttribute(PROPERTY_CONDITION_ATTR)));
				}
				store.addSetting(name, setting);
			}
		}
		return store;
	}

	/**
	 * Write the settings of a store as property elements of the properties
	 * node
	 * 
	 * @param document
	 *            the document
	 * @param props
	 *            the properties node
	 * @param store
	 *            the settings
	 */
	public static void write(Document document, Node props, SettingStore store) {
		for (Map.Entry<String, ISetting> entry : store.getMapSettings().entrySet()) {
			ISetting setting = entry.getValue();
			Element eProp = document.createElement(PackageDefinitionParser.PACKAGE_PROPERTY_ELEMENT);
			eProp.setAttribute(PackageDefinitionParser.PACKAGE_PROPERTY_NAME_ATTR, setting.getName());
			eProp.setAttribute(PackageDefinitionParser.PACKAGE_PROPERTY_TYPE_ATTR, setting.getType());
			eProp.setAttribute(PackageDefinitionParser.PACKAGE_PROPERTY_OWNER_ATTR, setting.getOwner());
			ISettingCondition condition = setting.getCondition();
			if (condition != null && condition.getValue() != null && !condition.getValue().isEmpty()) {
				eProp.setAttribute(PROPERTY_CONDITION_ATTR, condition.getValue());
			}
			eProp.setTextContent(setting.getValue());
			props.appendChild(eProp);
		}
	}
}
