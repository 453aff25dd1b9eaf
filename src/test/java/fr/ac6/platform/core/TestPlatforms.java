package fr.ac6.platform.core;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.platform.label.LabelPlatformPackage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Shared test fixtures: platforms and label packages created through the plug-in's own paths.
 */
public class TestPlatforms {

	/**
	 * Static, so names stay distinct across every test in the same run.
	 */
	private static int count;

	/**
	 * Creates a platform project in the workspace as the new platform wizard does, and loads it
	 * through the PlatformManager as the editor does.
	 *
	 * @param name
	 *            the platform name; a counter is appended so that each call gives a new project
	 * @return the loaded platform (the PlatformManager now holds its packages)
	 */
	public static PlatformProject createPlatform(String name) throws Exception {
		IPlatformProject created = PlatformFactory.createPlatformProject(name + (++count), "1.0", "r0", null,
				new NullProgressMonitor());
		return PlatformManager.getDefault().getPlatform(created.getIProject());
	}

	/**
	 * Creates a label package as the New Package dialog does (the package type's factory) and saves
	 * it into the platform as AddNewPackageAction does.
	 */
	public static IPlatformPackage addLabelPackage(PlatformProject platform, String name, String version,
			String rev, String srcLocation) {
		IPlatformPackage pkg = PlatformCore.getDefault().getPlatformPackageType(LabelPlatformPackage.TYPE_ID)
				.getFactory().createNewPackage(name, version, rev);
		pkg.setSourceLocationType(IPlatformPackage.LOCATION_LOCAL_FOLDER);
		pkg.setSourceLocation(srcLocation);
		pkg.setNative(false);
		pkg.setTypeId(LabelPlatformPackage.TYPE_ID);
		saveNewPackage(platform, pkg);
		return pkg;
	}

	/**
	 * Saves a new or changed package as the editor actions do (AbstractEditorAction.saveNewPackage),
	 * refreshing the package's parent folder and the project.
	 */
	public static void saveNewPackage(PlatformProject platform, IPlatformPackage pkg) {
		// Update the manager's copy, then write the package entry, then the platform file. The
		// refreshes come last so the workspace sees what these calls wrote on disk.
		PlatformManager.getDefault().overwritePackage(platform, pkg);
		PlatformManager.saveEntry(platform, pkg);
		PlatformManager.saveOnlyPlatform(platform);
		try {
			// A depth-one refresh of the metadata folder's parent also picks up a metadata folder
			// that was just created.
			PlatformManager.getMetadataIFolder(platform, pkg).getParent().refreshLocal(IResource.DEPTH_ONE, null);
			platform.getIProject().refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
			// Wraps the checked exception so that callers need not declare it.
			throw new IllegalStateException(e);
		}
	}

	/** @return the platform manifest file */
	public static File manifest(PlatformProject platform) {
		return platform.getIProject().getFile(IPlatformConstants.MANIFEST_FILE).getLocation().toFile();
	}

	/** @return the text of a file */
	public static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}
}
