package fr.ac6.platform.core.dependencies;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.SelectAliasDialog;
import fr.ac6.utils.VersionUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Shell;

/**
 * This class manage built-in, platform and package dependencies.
 *
 */
public class DependenciesManager {

	/**
	 * Get a package that matches with the dependency
	 * name and version specified into the dependency specification.
	 *
	 * @param dep
	 *            the dependency to search for
	 * @param platform
	 *            the current platform
	 * @return the corresponding package or null if no corresponding
	 *         package has been found
	 */
	private static IPlatformPackage getMatchedPackage(final IPackageDependency dep, final PlatformProject platform) {

		final String pkgName = dep.getName();

		final String comparator = dep.getVersionComparator();
		String pkgVer = dep.getVersion();
		IPlatformPackage pkg = null;
		if ((comparator == null) || comparator.equals(IPackageDependency.VERSION_COMPARATOR_EQUALS)) {
			pkg = PlatformManager.getDefault().getPackageFromNameVersion(pkgName, pkgVer);
			if (pkg != null) {
				return pkg;
			}
			return null;
		} else if (comparator.equals(IPackageDependency.VERSION_COMPARATOR_NONE)) {
			// If the dependency has no version, we first try with the
			// preferred version
			pkgVer = PlatformManager.getPreferredVersionForPackageName(platform, pkgName);

			if ((pkgVer != null) && !pkgVer.isEmpty()) {
				pkg = PlatformManager.getDefault().getPackageFromNameVersion(pkgName, pkgVer);

				if (pkg != null) {
					return pkg;
				}
			}
		}

		// If the preferred version is not defined or is incorrect,
		// we take the higher version that is compatible
		final Set<IPlatformPackage> compatiblePackageList = new TreeSet<>();

		final Set<IPlatformPackage> listPackages = PlatformManager.getDefault().getPackagesFromName(pkgName);

		// search for compatible packages with a foreach loop
		for (IPlatformPackage cPkg : listPackages) {
			if (((PackageDependency) dep).isCompatible(cPkg)) {
				compatiblePackageList.add(cPkg);
			}
		}

		// return the highest compatible version...
		return getHighestVersion(compatiblePackageList);

	}

	/**
	 * Get a package in the dependency list that matches with the dependency
	 * name and version specified into the dependency specification.
	 *
	 * @param dep
	 *            the dependency to search into the list
	 * @param listPackages
	 *            the list of packages to search in
	 * @return the corresponding package in the list or null if no corresponding
	 *         package has been found
	 */
	public static IPlatformPackage getMatchedPackage(IPackageDependency dep, Set<IPlatformPackage> listPackages) {
		Assert.isNotNull(dep);
		Assert.isNotNull(listPackages);

		// Get package name and version
		String pkgName = dep.getName();
		String comparator = (dep.getVersionComparator() != null) ? dep.getVersionComparator() : IPackageDependency.VERSION_COMPARATOR_NONE;
		String pkgVer = dep.getVersion();

		// Check if equal comparator is given
		IPlatformPackage pkg = null;
		if (comparator.equals(IPackageDependency.VERSION_COMPARATOR_EQUALS)) {
			// search for equal package with a foreach loop
			for (IPlatformPackage cPkg : listPackages) {

				if (cPkg.getName().equals(pkgName)) {
					if (cPkg.getVersion().equals(pkgVer)) {
						pkg = cPkg;
					}
				}

			}

			if (pkg != null) {
				return pkg;
			}
		} else {
			// if equal comparator is not used, we need to find the highest
			// package version that matches with the constraint

			Set<IPlatformPackage> compatiblePackageList = new TreeSet<>();

			// search for compatible packages with a foreach loop
			for (IPlatformPackage cPkg : listPackages) {
				if (((PackageDependency) dep).isCompatible(cPkg)) {
					compatiblePackageList.add(cPkg);
				}
			}

			// return the highest compatible version...
			return getHighestVersion(compatiblePackageList);

		}

		return null;

	}

	/**
	 * Get a package that matches with the dependency
	 * name and version specified into the dependency specification.
	 *
	 * @param pkg
	 *            the source package.
	 * @param dep
	 *            the dependency to search for
	 * @param platform
	 *            the current platform.
	 * @return the corresponding package
	 * @throws NoMatchedDependencyException
	 *             if no corresponding package has been found
	 */
	public static IPlatformPackage getMatchedPackage(IPlatformPackage pkg, IPackageDependency dep,
	 PlatformProject platform) throws NoMatchedDependencyException {

		// First we search in the package list
		IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(dep, platform);

		// If no package is found, we check if dep is an alias
		if (depPkg == null) {
			// get package from alias dependency
			depPkg = DependenciesManager.getMatchedPackageFromAlias(dep, platform, PlatformPlugin.getActiveWorkbenchShell());
		}

		if (depPkg == null) {
			throw new NoMatchedDependencyException(pkg, dep);

		}

		return depPkg;
	}

	public static IPlatformPackage getMatchedPackage(IPlatformPackage pkg, IPackageDependency dep, Set<IPlatformPackage> listPackages, Map<String, String> aliasEnv)
			throws NoMatchedDependencyException {
		// First we search in the package list
		IPlatformPackage depPkg = DependenciesManager.getMatchedPackage(dep, listPackages);

		// If no package is found, we check if dep is an alias
		if (depPkg == null) {
			// get package from alias dependency
			depPkg = DependenciesManager.getMatchedPackageFromAlias(dep, listPackages, aliasEnv, PlatformPlugin.getActiveWorkbenchShell());
		}

		if (depPkg == null) {
			throw new NoMatchedDependencyException(pkg, dep);

		}

		return depPkg;
	}

	/**
	 * Get the complete package that match with the dedicated alias dependency.
	 *
	 * @param dep
	 *            The alias dependency
	 * @param platform
	 *            The current platform
	 * @param shell
	 *            The current shell to launch alias selection dialog
	 * @return The corresponding package that match with the alias dependency
	 */
	private static IPlatformPackage getMatchedPackageFromAlias(IPackageDependency dep, PlatformProject platform, Shell shell) {

		final Set<IPlatformPackage> listAllPackages = PlatformManager.getDefault().getAllPackages();
		final String alias = dep.getName();

		// Check if alias is already stored into platform
		IPlatformPackage matchedPackage = getMatchedPackage(alias, platform, listAllPackages);

		if (matchedPackage == null) {
			// Get the set of packages that match with the alias to select
			final Set<IPlatformPackage> setPackages = PlatformManager.getListPackagesWithAlias(platform, alias);
			if (!setPackages.isEmpty()) {
				// Open the dialog to choose the package among list
				final SelectAliasDialog dialog = new SelectAliasDialog(shell, setPackages, alias);
				dialog.open();
				matchedPackage = dialog.getSelectedPackage();

				// Check if a package has been selected
				if (matchedPackage != null) {
					final String aliasPrefVarName = PlatformManager.getAliasPlatformVariableName(alias);

					// Save the preferred alias to the list
					platform.getEnvVars().put(aliasPrefVarName, new Setting(aliasPrefVarName, matchedPackage.getId(), "user"));

					// Save the current platform
					PlatformManager.saveOnlyPlatform(platform);
				}
			}
		} else {
			// Check if the preferred alias is already saved
			final String aliasPrefVarName = PlatformManager.getAliasPlatformVariableName(alias);
			final ISetting aliasSetting = platform.getEnvVars().get(aliasPrefVarName);
			if ((aliasSetting == null) || aliasSetting.getValue().isEmpty()) {
				// Save the preferred alias to the list
				platform.getEnvVars().put(aliasPrefVarName, new Setting(aliasPrefVarName, matchedPackage.getId(), "user"));
				// Save the current platform
				PlatformManager.saveOnlyPlatform(platform);
			}
		}

		return matchedPackage;
	}

	/**
	 * Get the complete package that match with the dedicated alias dependency.
	 *
	 * @param dep
	 *            The alias dependency
	 * @param listAllPackages
	 *            The packages to search in
	 * @param aliasEnv
	 *            The preferred alias values, updated with the selected package
	 * @param shell
	 *            The current shell to launch alias selection dialog
	 * @return The corresponding package that match with the alias dependency
	 */
	private static IPlatformPackage getMatchedPackageFromAlias(IPackageDependency dep, Set<IPlatformPackage> listAllPackages, Map<String, String> aliasEnv, Shell shell) {

		final String alias = dep.getName();

		// Check if alias is already stored into the alias environment
		IPlatformPackage matchedPackage = getMatchedPackage(alias, aliasEnv, listAllPackages);

		if (matchedPackage == null) {
			// Get the set of packages that match with the alias to select
			final Set<IPlatformPackage> setPackages = PlatformManager.getListPackagesWithAlias(listAllPackages, alias);
			if (!setPackages.isEmpty()) {
				// Open the dialog to choose the package among list
				final SelectAliasDialog dialog = new SelectAliasDialog(shell, setPackages, alias);
				dialog.open();
				matchedPackage = dialog.getSelectedPackage();

				// Check if a package has been selected
				if (matchedPackage != null) {
					final String aliasPrefVarName = PlatformManager.getAliasPlatformVariableName(alias);

					// Save the preferred alias to the list
					aliasEnv.put(aliasPrefVarName, matchedPackage.getId());

				}
			}
		}

		return matchedPackage;
	}

	/**
	 * Get the highest compatible package
	 *
	 * @param compatiblePackageList
	 * @return the package with the highest version, or null if the set is empty
	 */
	private static IPlatformPackage getHighestVersion(Set<IPlatformPackage> compatiblePackageList) {
		IPlatformPackage highestPkg = null;
		for(IPlatformPackage cPkg : compatiblePackageList) {
			if (highestPkg == null) {
				highestPkg = cPkg;
			}
			if (VersionUtils.isHigher(cPkg.getVersion(), highestPkg.getVersion())) {
				highestPkg = cPkg;
			}
		}
		return highestPkg;
	}


	/**
	 * Get the preferred package that match with the alias stored in the
	 * platform.
	 *
	 * @param alias
	 *            The dependency alias
	 * @param platform
	 *            the current platform where to search
	 * @param listPackages
	 *            the list of all available packages (used for alternative
	 *            search)
	 * @return the preferred package that match with the alias, the only package
	 *         declaring the alias, or null otherwise.
	 */
	private static IPlatformPackage getMatchedPackage(String alias, PlatformProject platform, Set<IPlatformPackage> listPackages) {

		// if the platform is not null we check if the preferred alias has been
		// saved
		if (platform != null) {
			// Get the preferred alias from platform
			final String preferredAliasValue = PlatformManager.getPreferredPackageForAlias(platform.getPlatformEnvp(), alias);
			if ((preferredAliasValue != null) && !preferredAliasValue.isEmpty()) {
				// We first take the preferred value as package id
				IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId(preferredAliasValue);
				if (pkg == null) {
					// If the pkg does not exist yet, try to search for an
					// alternative
					final IPackageDependency dep = new PackageDependency(null, preferredAliasValue);
					pkg = getMatchedPackage(dep, platform);
				}

				// We return the final package if it is not null
				if (pkg != null) {
					return pkg;
				}
			}
		}

		// A set of compatible packages
		final Set<IPlatformPackage> setCompatiblePkgs = new HashSet<>();

		// Search for alias
		for (IPlatformPackage pkg : listPackages) {
			if (pkg.getAliases() != null) {
				for (String cAlias : pkg.getAliases()) {
					if (cAlias.equals(alias)) {
						setCompatiblePkgs.add(pkg);
					}
				}
			}
		}

		// If several packages match the alias, we do not select anyone
		if (setCompatiblePkgs.size() > 1) {
			return null;
		} else if (setCompatiblePkgs.size() == 1) {
			// If only one package match the alias, we can return it
			return setCompatiblePkgs.iterator().next();
		}

		return null;
	}

	private static IPlatformPackage getMatchedPackage(String alias, Map<String, String> aliasEnv, Set<IPlatformPackage> listPackages) {

		// if the alias environment is not null we check if the preferred alias has been
		// saved
		if (aliasEnv != null) {
			// Get the preferred alias from the alias environment
			final String preferredAliasValue = PlatformManager.getPreferredPackageForAlias(aliasEnv, alias);
			if ((preferredAliasValue != null) && !preferredAliasValue.isEmpty()) {
				// We first take the preferred value as package id
				IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId(preferredAliasValue);
				if (pkg == null) {
					// If the pkg does not exist yet, try to search for an
					// alternative
					final IPackageDependency dep = new PackageDependency(null, preferredAliasValue);
					pkg = getMatchedPackage(dep, listPackages);
				}

				// We return the final package if it is not null
				if (pkg != null) {
					return pkg;
				}
			}
		}

		// A set of compatible packages
		final Set<IPlatformPackage> setCompatiblePkgs = new HashSet<>();

		// Search for alias
		for (IPlatformPackage pkg : listPackages) {
			if (pkg.getAliases() != null) {
				for (String cAlias : pkg.getAliases()) {
					if (cAlias.equals(alias)) {
						setCompatiblePkgs.add(pkg);
					}
				}
			}
		}

		// If several packages match the alias, we do not select anyone
		if (setCompatiblePkgs.size() > 1) {
			return null;
		} else if (setCompatiblePkgs.size() == 1) {
			// If only one package match the alias, we can return it
			return setCompatiblePkgs.iterator().next();
		}

		return null;
	}

	/**
	 * Only selects active built-in Dependencies.
	 *
	 * @param pkg
	 *            The considered package
	 *
	 * @return a set of active built in dependencies
	 */
	public static Set<IPackageDependency> getActiveBuiltInDependencies(IPlatformPackage pkg) {
		Set<IPackageDependency> listDeps = new HashSet<IPackageDependency>();

		Set<IPackageDependency> buildInDeps = pkg.getBuiltInDependencies();

		if ((pkg.getDisabledDependencies() == null) || (pkg.getDisabledDependencies().isEmpty())) {
			// if no disable deps : return all
			return buildInDeps;

		} else {

			for (IPackageDependency dep : buildInDeps) {
				if (!pkg.getDisabledDependencies().contains(dep.getName())) {
					listDeps.add(dep);
				}
			}
		}

		return listDeps;

	}
}
