package fr.ac6.platform.core.packages.sections;

import fr.ac6.platform.core.packages.IPackageSetting;
import fr.ac6.platform.core.settings.SettingHelper;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Groups packages into a tree of sections, from the section path of their
 * SECTION_&lt;package&gt; setting ("a/b" is the section "b" in the section
 * "a"). The root section "all" holds all the packages, the root section
 * "unclassified" the packages without section.
 */
public class SectionManager {

	/** Name of the section of all the packages */
	public static final String SECTION_ALL = "all"; //$NON-NLS-1$

	/** Name of the section of the packages without section */
	public static final String SECTION_UNCLASSIFIED = "unclassified"; //$NON-NLS-1$

	/** Separator of the section path elements */
	public static final String SECTION_SEPARATOR = "/"; //$NON-NLS-1$

	/** The current manager */
	private static SectionManager manager = new SectionManager(new IPlatformPackage[0]);

	/** Root sections by name */
	private Map<String, Section> mapRootSections = new TreeMap<String, Section>();

	private SectionManager(IPlatformPackage[] packages) {
		Section all = getOrCreateRoot(SECTION_ALL);
		for (IPlatformPackage pkg : packages) {
			all.packages.add(pkg);
			String sectionPath = pkg.getSettingStore()
					.getValue(SettingHelper.replacePackageName(IPackageSetting.PACKAGE_SECTION, pkg.getName()));
			Section section = null;
			if (sectionPath != null) {
				for (String name : sectionPath.split(SECTION_SEPARATOR)) {
					name = name.trim();
					if (name.isEmpty()) {
						continue;
					}
					if (section == null) {
						section = getOrCreateRoot(name);
					} else {
						section = section.getOrCreateChild(name);
					}
				}
			}
			if (section == null) {
				section = getOrCreateRoot(SECTION_UNCLASSIFIED);
			}
			section.packages.add(pkg);
		}
	}

	/**
	 * Create the manager of the given packages, which becomes the default one
	 * 
	 * @param packages
	 *            the packages
	 * @return the manager
	 */
	public static SectionManager newManager(IPlatformPackage[] packages) {
		manager = new SectionManager(packages);
		return manager;
	}

	/**
	 * @return the last created manager
	 */
	public static SectionManager getDefault() {
		return manager;
	}

	/**
	 * @return the root sections
	 */
	public Collection<ISection> getRootSections() {
		return new TreeSet<ISection>(mapRootSections.values());
	}

	/**
	 * Get a section from its path
	 * 
	 * @param path
	 *            the section path (e.g. "a/b"), null or empty for the section
	 *            of the packages without section
	 * @return the section, or null if there is none with this path
	 */
	public ISection getSection(String path) {
		Section section = null;
		if (path != null) {
			for (String name : path.split(SECTION_SEPARATOR)) {
				name = name.trim();
				if (name.isEmpty()) {
					continue;
				}
				if (section == null) {
					section = mapRootSections.get(name);
				} else {
					section = section.children.get(name);
				}
				if (section == null) {
					return null;
				}
			}
		}
		if (section == null) {
			return mapRootSections.get(SECTION_UNCLASSIFIED);
		}
		return section;
	}

	private Section getOrCreateRoot(String name) {
		Section section = mapRootSections.get(name);
		if (section == null) {
			section = new Section(name);
			mapRootSections.put(name, section);
		}
		return section;
	}

	/**
	 * A section of packages
	 */
	private static class Section implements ISection {

		private String name;
		private Map<String, Section> children = new TreeMap<String, Section>();
		private Collection<IPlatformPackage> packages = new TreeSet<IPlatformPackage>();

		private Section(String name) {
			this.name = name;
		}

		private Section getOrCreateChild(String childName) {
			Section child = children.get(childName);
			if (child == null) {
				child = new Section(childName);
				children.put(childName, child);
			}
			return child;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Collection<ISection> getChildren() {
			return new TreeSet<ISection>(children.values());
		}

		@Override
		public Collection<IPlatformPackage> getPackages() {
			return packages;
		}

		@Override
		public int compareTo(ISection o) {
			return getName().compareTo(o.getName());
		}
	}
}
