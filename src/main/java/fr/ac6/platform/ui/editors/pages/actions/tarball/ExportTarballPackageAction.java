/*
 * Exports a package's metadata folder as a compressed tar archive in a chosen output folder and
 * reports the outcome as an IStatus. The archive is named after the metadata folder plus the
 * TarUtils extension constant, and compression errors are logged and turned into an error status
 * instead of being thrown.
 */
package fr.ac6.platform.ui.editors.pages.actions.tarball;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.editors.pages.actions.AbstractExportPackageAction;
import fr.ac6.utils.ArchiveUtils;
import fr.ac6.utils.TarUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Action exporting a package metadata folder as a tarball
 *
 *
 */
public class ExportTarballPackageAction extends AbstractExportPackageAction
{
	@Override
	protected IStatus exportPackage(IPlatformPackage pkg, IFolder metadataFolder, File outputParentFolder, IProgressMonitor monitor)
	{
		// All three arguments must be non-null, or Assert throws an AssertionFailedException.
		Assert.isNotNull(pkg);
		Assert.isNotNull(metadataFolder);
		Assert.isNotNull(outputParentFolder);
		
		final File outputFile = new File(outputParentFolder, metadataFolder.getName() + TarUtils.ARCHIVE_TAR_BZ2_EXTENSION);
		
		try
		{
			// The folder's location URI is turned into a java.io.File, so it must be a file-system
			// URI.
			ArchiveUtils.compress(new File(metadataFolder.getLocationURI()), outputFile, monitor);
		}
		catch (IOException e)
		{
			PlatformPlugin.logException(e, "Export failed", "Compressing package failure");
			e.printStackTrace();
			
			return new Status(IStatus.ERROR, "fr.ac6.platform", "Compressing package failure");
		}
		
		// On success, the message gives the package name and the archive's absolute path.
		return new Status(IStatus.OK, "fr.ac6.platform", pkg.getName() + " exported into " + outputFile.getAbsolutePath());
	}
}
