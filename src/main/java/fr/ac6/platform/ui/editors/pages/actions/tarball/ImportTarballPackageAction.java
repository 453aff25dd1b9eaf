/*
 * Lets the user pick one or more tarballs, extracts each into its own temporary folder, parses the
 * package definitions found there and copies each package's folder into the platform's metadata,
 * asking before replacing a package the platform already has. Each successfully copied package is
 * returned, or null if the dialog is cancelled. The directory of the last selection is kept in
 * prevFilePath to start the next dialog there, while overwrite and applyAll carry the user's
 * conflict answer from one package to the next within a call.
 */
package fr.ac6.platform.ui.editors.pages.actions.tarball;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.parsers.PackageDefinitionParser;
import fr.ac6.platform.ui.editors.pages.actions.AbstractImportPackageAction;
import fr.ac6.utils.FileUtils;
import fr.ac6.utils.TarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * An action used to import all the selected packages into the 
 * selected platform 
 * 
 * @see AbstractEditorAction
 */
public class ImportTarballPackageAction extends AbstractImportPackageAction
{
	
	/** The prev file path. */
	private String prevFilePath;
	
	/** The overwrite. */
	private boolean overwrite = true;
	
	/** The apply all. */
	private boolean applyAll = false;
	
	@Override
	protected IPlatformPackage[] importPackages(Shell shell)
	{
		Set<IPlatformPackage> listPkgs = new HashSet<IPlatformPackage>();
		// Reset per call so an "apply to all" answer only covers the current import.
		applyAll = false;
		
		FileDialog dialog = new FileDialog(shell, SWT.MULTI);
		dialog.setText("Select package definition tarball...");
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		
		// The workspace root is the default start folder, replaced by the previous folder only if
		// it still exists.
		if(prevFilePath != null && !prevFilePath.isEmpty())
		{
			File path = new File(prevFilePath);
			
			if(path.exists())
			{
				dialog.setFilterPath(path.getAbsolutePath());
			}
		}
		
		String filePath = dialog.open();
		
		// Cancelling returns null, unlike an import that finds nothing, which returns an empty
		// array.
		if(filePath == null || filePath.isEmpty())
		{
			return null;
		}
		
		File selectedfile = new File(filePath);
		
		prevFilePath = selectedfile.getParentFile().getAbsolutePath();
		
		// getFileNames gives bare names, so each is resolved against the parent of the first
		// selected file.
		for(String filename : dialog.getFileNames())
		{
			File pkgArchiveFile = new File(selectedfile.getParentFile(), filename);
			
			if(!pkgArchiveFile.exists())
			{
				continue;
			}
			
			// The timestamp and file name keep each extraction apart from earlier ones.
			File tmpFolder = new File("/tmp", "sw4l-" + new SimpleDateFormat("ddMMyyhhmmss").format(new Date()) + "-" + filename);
			tmpFolder.mkdirs();
			
			try
			{
				TarUtils.untarBash(pkgArchiveFile, tmpFolder, null, new NullProgressMonitor());
				
				for(IPlatformPackage pkg : PackageDefinitionParser.parsePackage(tmpFolder))
				{
					try
					{
						// A package already imported in this call skips the prompt and is copied
						// again.
						if(!listPkgs.contains(pkg) && PlatformManager.packageAlreadyExists(getPlatform(), pkg))
						{
							if(!applyAll)
							{
								OverwritePackageDialog overwriteDialog = OverwritePackageDialog.create(shell, "Package already exists", "The package [" + pkg.getId() + "] is already in the platform.\n" + "Do you want to overwrite it ?");
								
								// Button 0 means overwrite; once applyAll is set, later conflicts
								// reuse this answer without asking.
								overwrite = overwriteDialog.open() == 0;
								applyAll = overwriteDialog.isApplyAll();
							}
							
							if(!overwrite)
							{
								continue;
							}
							
							// Old metadata is deleted first so no stale files survive the copy.
							IFolder pkgMetadataFolder = PlatformManager.getMetadataIFolder(getPlatform(), pkg);
							
							if(pkgMetadataFolder.exists())
							{
								pkgMetadataFolder.delete(true, new NullProgressMonitor());
							}
						}
						
						// The tarball must hold a folder named after the package id.
						File pkgDir = new File(tmpFolder, pkg.getId());
						IFolder pkgFolder = getMetadataFolder(pkg);
						FileUtils.copyFolderInto(pkgDir, new File(pkgFolder.getLocationURI()), new NullProgressMonitor());
						
						// Added only after the copy succeeds; failures are logged and the package
						// is left out.
						listPkgs.add(pkg);
					}
					catch (IOException e1)
					{
						PlatformPlugin.logException(e1, "Error importing tarball", "Copy into platform failed");
						e1.printStackTrace();
					}
					catch (CoreException e1)
					{
						PlatformPlugin.logException(e1, "Error importing tarball", "Cannot remove existing metadata");
						e1.printStackTrace();
					}
				}
			}
			catch(FileNotFoundException e)
			{
				PlatformPlugin.logException(e, "Error importing tarball", "File could not be found");
				e.printStackTrace();
			}
			catch(IOException e)
			{
				PlatformPlugin.logException(e, "Error importing tarball", "Access denied");
				e.printStackTrace();
			}
			finally
			{
				tmpFolder.deleteOnExit();
			}
		}
		
		return listPkgs.toArray(new IPlatformPackage[listPkgs.size()]);
	}
}
