package fr.ac6.platform.utils;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.IPlatformConstants;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Utility class to manage Platform Packages resources.
 */
public class ResourcesUtils {

	public static final String PACKAGES_FOLDER = IPlatformConstants.PACKAGES_METADATA_LOCATION;
	public static final String RESOURCES_FOLDER = "resources";
	public static final String PATCHES_FOLDER = "patches";

	public static String RESOURCE_COPY_TITLE = "Resources Copy";
	public static String RESOURCE_COPY_ERROR_TITLE = "Resources Copy Error";
	public static String RESOURCE_DELETE_ERROR_TITLE = "Resources Delete Error";
	
	public static String PATCH_COPY_ERROR_TITLE = "Patch Copy Error";
	public static String PATCH_DELETE_ERROR_TITLE = "Patch Delete Error";

	/**
	 * Get the "resources" folder inside the given parent folder.
	 * <p>
	 * If this folder does not exist, it is created.
	 * 
	 * @param parentFolder
	 * @return the resources folder
	 */
	public static File getResourcesFolder(File parentFolder) {
		if (parentFolder != null && parentFolder.exists()) {
			for (File resourcesFolder : parentFolder.listFiles()) {
				if (resourcesFolder.getName().equals(RESOURCES_FOLDER) && resourcesFolder.isDirectory()) {
					return resourcesFolder;
				}
			}
		}
		// not found => create it
		File resDir = new File(parentFolder, RESOURCES_FOLDER);
		resDir.mkdir();
		return resDir;
	}

	/**
	 * Get the "patches" folder inside the given parent folder.
	 * <p>
	 * If this folder does not exist, it is created.
	 * 
	 * @param parentFolder
	 * @return the patches folder
	 */
	public static File getPatchesFolder(File parentFolder) {
		if (parentFolder != null && parentFolder.exists()) {
			for (File resourcesFolder : parentFolder.listFiles()) {
				if (resourcesFolder.getName().equals(PATCHES_FOLDER) && resourcesFolder.isDirectory()) {
					return resourcesFolder;
				}
			}
		}
		// not found => create it
		File resDir = new File(parentFolder, PATCHES_FOLDER);
		resDir.mkdir();
		return resDir;
	}

	/* ------------ Resources -------------------- */

	/**
	 * Get (if exist) or create the resources folder for a package.
	 * 
	 * @param platform
	 * @param pkg
	 * @return the resources folder
	 */
	public static File getPackageResourcesFolder(PlatformProject platform, IPlatformPackage pkg) {
		File pkgFolder = PlatformManager.getMetadataFolder(platform, pkg);
		if (pkgFolder != null && pkgFolder.exists()) {
			for (File resourcesFolder : pkgFolder.listFiles()) {
				if (resourcesFolder.getName().equals(RESOURCES_FOLDER) && resourcesFolder.isDirectory()) {
					return resourcesFolder;
				}
			}
		}
		// not found => create it
		File resDir = new File(pkgFolder, RESOURCES_FOLDER);
		resDir.mkdir();
		return resDir;
	}

	/**
	 * Copy a file into the package resources folder of the platform.
	 * 
	 * @param platform
	 *            the target platform
	 * @param pkg
	 * @param file
	 * @param monitor
	 */
	public static void copyResourceToPlatform(PlatformProject platform, IPlatformPackage pkg, File file,
			IProgressMonitor monitor) {
		if (platform != null && pkg != null && file != null) {
			if (file.exists()) {
				try {
					FileUtils.copyFileInto(file, getPackageResourcesFolder(platform, pkg), monitor);

				} catch (IOException e) {
					PlatformPlugin.errorDialog(RESOURCE_COPY_ERROR_TITLE,
							"Cannot copy \"" + file.getName() + "\" into platform", "File access busy", e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copy a file into a directory.
	 * 
	 * @param destDir
	 *            : the directory of destination
	 * @param file
	 *            : the file to copy
	 * @param monitor
	 */
	public static void copyFileTo(File destDir, File file, IProgressMonitor monitor) {
		if (file != null && file.exists() && destDir != null && destDir.exists()) {
			try {
				FileUtils.copyFileInto(file, destDir, monitor);

			} catch (IOException e) {
				PlatformPlugin.errorDialog(RESOURCE_COPY_ERROR_TITLE,
						"Cannot copy \"" + file.getName() + "\" into platform", "File access busy", e);
				e.printStackTrace();
			}
		}
	}

	public static void copyResourcesToProject(PlatformProject platform, IPlatformPackage pkg, IProgressMonitor monitor) {
		if (pkg != null && pkg.getIProject().exists()) {
			SubMonitor subMonitor = SubMonitor.convert(monitor, RESOURCE_COPY_TITLE,
					getPackageResourcesFolder(platform, pkg).list().length);
			for (File file : getPackageResourcesFolder(platform, pkg).listFiles()) {

				try {
					File destFile = new File(pkg.getIProject().getLocation().toOSString());
					FileUtils.copyFileInto(file, destFile, subMonitor.split(1));
				} catch (IOException e) {
					PlatformPlugin.errorDialog(RESOURCE_COPY_ERROR_TITLE,
							"Cannot copy \"" + file.getName() + "\" into project " + pkg.getName(), "File access busy",
							e);
					e.printStackTrace();
				}

			}
		}
	}

	/* ------------ Patches -------------------- */

	/**
	 * Get (if exist) or create the Patches folder for a package.
	 * 
	 * @param platform
	 * @param pkg
	 * @return the patches folder
	 */
	public static File getPackagePatchesFolder(PlatformProject platform, IPlatformPackage pkg) {
		File pkgFolder = PlatformManager.getMetadataFolder(platform, pkg);
		if (pkgFolder != null && pkgFolder.exists()) {
			for (File resourcesFolder : pkgFolder.listFiles()) {
				if (resourcesFolder.getName().equals(PATCHES_FOLDER) && resourcesFolder.isDirectory()) {
					return resourcesFolder;
				}
			}
		}
		// not found => create it
		File patchDir = new File(pkgFolder, PATCHES_FOLDER);
		patchDir.mkdir();
		return patchDir;
	}

	/**
	 * Copy a Patch file into the package Patches folder of the platform.
	 * 
	 * @param platform
	 *            the target platform
	 * @param pkg
	 * @param file
	 * @param monitor
	 */
	public static void copyPatchToPlatform(PlatformProject platform, IPlatformPackage pkg, File file,
			IProgressMonitor monitor) {
		if (platform != null && pkg != null && file != null) {
			if (file.exists()) {
				try {
					FileUtils.copyFileInto(file, getPackagePatchesFolder(platform, pkg), monitor);
				} catch (IOException e) {
					PlatformPlugin.errorDialog(PATCH_COPY_ERROR_TITLE,
							"Cannot copy \"" + file.getName() + "\" into platform", "File access busy", e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copy a script file into the build steps scripts folder of the package.
	 * 
	 * @param platform
	 *            the target platform
	 * @param pkg
	 * @param file
	 * @param monitor
	 * @return the script IFile, or null if the file does not exist
	 */
	public static IFile copyScriptToPlatform(PlatformProject platform, IPlatformPackage pkg, File file,
			IProgressMonitor monitor) throws FileNotFoundException, CoreException {
		IFile scriptFile = null;
		if (file != null && file.exists()) {
			IFolder scriptFolder = platform.getBuildStepsScriptsIFolder(pkg);
			if (!scriptFolder.exists()) {
				scriptFolder.getParent().getParent().refreshLocal(IFolder.DEPTH_INFINITE, monitor);
				scriptFolder.create(true, true, monitor);
			}
			scriptFile = scriptFolder.getFile(file.getName());
			if (!scriptFile.exists()) {
				scriptFile.create(new FileInputStream(file), true, monitor);
			}

		}
		return scriptFile;

	}

	/**
	 * Delete a resource file of a package from the platform.
	 * 
	 * @param platform
	 * @param pkg
	 * @param fileToDelete
	 */
	public static void deleteResourcesFromPlatform(PlatformProject platform, IPlatformPackage pkg, File fileToDelete) {
		deleteResourcesFromPlatform(platform, pkg.getId(), fileToDelete);
	}

	/**
	 * Delete a resource file of a package from the platform.
	 * 
	 * @param platform
	 * @param pkgname
	 * @param file
	 */
	public static void deleteResourcesFromPlatform(PlatformProject platform, String pkgname, File file) {
		try {
			FileUtils.delete(file);
		} catch (IOException e) {
			PlatformPlugin.errorDialog(RESOURCE_DELETE_ERROR_TITLE,
					"Cannot delete \"" + file.getName() + "\" from platform for package " + pkgname, "File access busy",
					e);
			e.printStackTrace();
		}
	}

	/**
	 * Delete Patches from platform
	 * 
	 * @param platform
	 * @param pkg
	 * @param fileToDelete
	 */
	public static void deletePatchesFromPlatform(PlatformProject platform, IPlatformPackage pkg, File fileToDelete) {
		deletePatchesFromPlatform(platform, pkg.getId(), fileToDelete);
	}

	/**
	 * Delete Patches from platform
	 * 
	 * @param platform
	 * @param pkgname
	 * @param file
	 */
	public static void deletePatchesFromPlatform(PlatformProject platform, String pkgname, File file) {
		try {
			FileUtils.delete(file);
		} catch (IOException e) {
			PlatformPlugin.errorDialog(PATCH_DELETE_ERROR_TITLE,
					"Cannot delete \"" + file.getName() + "\" from platform for package " + pkgname, "File access busy",
					e);
			e.printStackTrace();
		}
	}

	/**
	 * Return the list of resource files of a package.
	 * 
	 * @param platform
	 * @param pkg
	 */
	public static File[] getListResources(PlatformProject platform, IPlatformPackage pkg) {
		if (pkg != null) {
			File resourcesFolder = getPackageResourcesFolder(platform, pkg);
			return getListResources(resourcesFolder);
		}
		return null;
	}

	public static File[] getListResources(File pkgResourcesFolder) {
		if (pkgResourcesFolder != null) {
			return FileUtils.getRecustiveListFiles(pkgResourcesFolder).toArray(new File[0]);
		}
		return null;
	}

	/**
	 * Does nothing.
	 * 
	 * @param patchFile
	 * @param project
	 * @param monitor
	 */
	public static void patchProject(File patchFile, IProject project, IProgressMonitor monitor) {
	}

	/**
	 * Return the list of patch files of a package.
	 * 
	 * @param platform
	 * @param pkg
	 */
	public static File[] getListPatches(PlatformProject platform, IPlatformPackage pkg) {
		if (pkg != null) {
			File resourcesFolder = getPackagePatchesFolder(platform, pkg);
			return getListPatches(resourcesFolder);
		}
		return null;
	}

	public static File[] getListPatches(File pkgPatchesFolder) {
		if (pkgPatchesFolder != null) {
			return FileUtils.getRecustiveListFiles(pkgPatchesFolder).toArray(new File[0]);
		}
		return null;
	}

	public static IFile[] getListIFilePatches(PlatformProject platform, IPlatformPackage pkg) {

		List<IFile> listPatches = new ArrayList<IFile>();
		IFile[] listIFilePatches = new IFile[0];

		try {
			IFolder patchesFolder = platform.getIProject().getFolder(PACKAGES_FOLDER).getFolder(pkg.getId())
					.getFolder("patches");
			if (!patchesFolder.exists()) {
				return null;
			}
			IResource[] resources = patchesFolder.members();
			if (resources != null) {
				for (IResource resource : resources) {
					if (resource instanceof IFile) {
						listPatches.add((IFile) resource);
					}
				}
			}
			return listPatches.toArray(listIFilePatches);
		} catch (CoreException e) {
			e.printStackTrace();
		}

		return null;

	}

}
