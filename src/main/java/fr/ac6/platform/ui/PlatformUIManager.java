package fr.ac6.platform.ui;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.packages.IPackageSetting;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.engine.PlatformPackagePropertyPageExtensionEngine;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyNode;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPageAssociation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.swt.graphics.Image;

/**
 * Shared resources of the plug-in's user interface: the package icons and the
 * package property pages contributed by extensions
 */
public class PlatformUIManager {

	/** Icon of a package built in the workspace */
	public static final Image packageGreenIcon = PlatformPlugin.getImageDescriptor("icons/package_green.gif").createImage(); //$NON-NLS-1$

	/** Icon of a package imported in the workspace, not built */
	public static final Image packageEmptyGreenIcon = PlatformPlugin.getImageDescriptor("icons/package_empty_green.gif").createImage(); //$NON-NLS-1$

	/** Icon of a package not imported in the workspace */
	public static final Image packageRedIcon = PlatformPlugin.getImageDescriptor("icons/package_red.gif").createImage(); //$NON-NLS-1$

	private static PlatformUIManager manager;

	private PlatformUIManager() {
	}

	public static synchronized PlatformUIManager getDefault() {
		if (manager == null)
			manager = new PlatformUIManager();
		return manager;
	}

	/**
	 * Return the icon telling the state of the package: built (something was
	 * installed in its install folder), imported in the workspace, or not imported
	 */
	public static Image getPackageIcon(IPlatformPackage pkg, PlatformProject platform) {
		if (pkg == null || !pkg.isInWorkspace())
			return packageRedIcon;

		String[] installed = new File(pkg.getInternalInstallLoc()).list();
		if (installed != null) {
			for (String name : installed) {
				if (!name.equals(IPackageSetting.HIDDEN_BUILD_DIRNAME))
					return packageGreenIcon;
			}
		}
		return packageEmptyGreenIcon;
	}

	/**
	 * Return the property page nodes contributed for the package type, each page
	 * placed after the contributed page its association names ("after"); the
	 * pages naming no contributed page come first, in their contribution order
	 */
	public List<PackagePropertyNode> getOrderedListPropertyPageNodes(IPlatformPackageType type) throws BuildException {
		List<PackagePropertyNode> ordered = new ArrayList<PackagePropertyNode>();

		List<PackagePropertyNode> nodes = PlatformPackagePropertyPageExtensionEngine.loadPropertyPageExtensions();
		List<PackagePropertyPageAssociation> assocs = PlatformPackagePropertyPageExtensionEngine.loadPropertyPageAssociationExtensions();
		if (type == null || nodes == null || assocs == null)
			return ordered;

		Map<String, PackagePropertyNode> nodesById = new HashMap<String, PackagePropertyNode>();
		for (PackagePropertyNode node : nodes)
			nodesById.put(node.getId(), node);

		// Pages associated to the package type
		List<PackagePropertyPageAssociation> pending = new ArrayList<PackagePropertyPageAssociation>();
		Map<String, PackagePropertyPageAssociation> assocsByPageId = new HashMap<String, PackagePropertyPageAssociation>();
		for (PackagePropertyPageAssociation assoc : assocs) {
			if (type.getId().equals(assoc.getPackageTypeId()) && nodesById.containsKey(assoc.getPageId())
					&& !assocsByPageId.containsKey(assoc.getPageId())) {
				pending.add(assoc);
				assocsByPageId.put(assoc.getPageId(), assoc);
			}
		}

		// Place each page after the page it names, until no page can be placed
		boolean placed = true;
		while (!pending.isEmpty() && placed) {
			placed = false;
			for (PackagePropertyPageAssociation assoc : new ArrayList<PackagePropertyPageAssociation>(pending)) {
				String after = assoc.getAfter();
				PackagePropertyNode node = nodesById.get(assoc.getPageId());
				if (after == null || !assocsByPageId.containsKey(after)) {
					ordered.add(node);
				} else if (ordered.contains(nodesById.get(after))) {
					ordered.add(ordered.indexOf(nodesById.get(after)) + 1, node);
				} else {
					continue;
				}
				pending.remove(assoc);
				placed = true;
			}
		}

		// Pages left in a cycle of "after"
		for (PackagePropertyPageAssociation assoc : pending)
			ordered.add(nodesById.get(assoc.getPageId()));

		return ordered;
	}
}
