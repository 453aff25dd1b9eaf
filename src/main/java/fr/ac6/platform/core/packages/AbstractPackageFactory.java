/*
 * Provides the shared download, archive extraction and workspace import steps for package
 * factories, leaving only project creation to subclasses. Download and extraction failures never
 * propagate: each is shown in an error dialog scheduled on the UI thread, printed, and turned into
 * a null or unchanged return value. Import chooses between importing an existing project folder
 * and creating a new one through the abstract newProject, cleaning up if creation fails.
 */
package fr.ac6.platform.core.packages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.IPlatformPackageFactory;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.utils.ProjectUtils;
import fr.ac6.utils.ArchiveUtils;
import fr.ac6.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractPackageFactory implements IPlatformPackageFactory {

	/**
	 * Platform this factory works for; null until setPlatform is called, and not read anywhere
	 * else in this class.
	 */
	protected PlatformProject platform;

	public AbstractPackageFactory() {
	}

	@Override
	public PlatformProject getPlatform() {
		return platform;
	}

	@Override
	public void setPlatform(PlatformProject platform) {
		this.platform = platform;
	}


	@Override
	public File download(String src, String dst, IProgressMonitor monitor) {
		// MalformedURLException and FileNotFoundException are both IOExceptions, so they must be
		// caught before the general IOException handler for their own handlers to run.
		try {
			// A null path is passed on as null, the same value every failure path returns, so
			// callers must treat null as no file whatever the cause.
			String path = FileUtils.download(src, dst, monitor);
			if (path == null)
				return null;
			return new File(path);
		} catch (MalformedURLException e) {
			// asyncExec shows the dialog later on the UI thread, so this method can run in a
			// background job and returns without waiting for the user.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					PlatformPlugin.errorDialog(PlatformPlugin.getActiveWorkbenchShell(), PlatformUIMessages.PlatformEditor_ImportPackage_error_title,
							PlatformUIMessages.PlatformEditor_ImportPackage_error_message_malformed_url + " \"" + src + "\"", null, e);
				}
			});
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					PlatformPlugin.errorDialog(PlatformPlugin.getActiveWorkbenchShell(), PlatformUIMessages.PlatformEditor_ImportPackage_error_title,
							PlatformUIMessages.PlatformEditor_ImportPackage_error_message_malformed_url + " \"" + src + "\"", null, e);
				}
			});
			e.printStackTrace();
		} catch (IOException e) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					PlatformPlugin.errorDialog(PlatformPlugin.getActiveWorkbenchShell(), PlatformUIMessages.PlatformEditor_ImportPackage_error_title,
							PlatformUIMessages.PlatformEditor_ImportPackage_error_message_cannot_download + " \"" + src + "\"", null, e);
				}
			});
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Extracts src into dest, dropping one leading directory level when the archive has exactly
	 * one root entry or when the root name from readRootContent begins with the archive name
	 * without its extension. For example, with a stripped name of foo-1.0 and a root entry
	 * foo-1.0/, files land in dest rather than dest/foo-1.0. The dest File is returned even when
	 * extraction failed.
	 */
	protected File extract(File src, String dest, IProgressMonitor monitor) {
		boolean needStripFirst = false;

		File fDest = new File(dest);

		// These two reads happen before the try, so only failures inside the try get the dialogs
		// below.
		int rootLevelSize = ArchiveUtils.readRootLevelSize(src, fDest, monitor);
		String rootFileName = ArchiveUtils.readRootContent(src, fDest, monitor);
		String archiveStripExtName = ArchiveUtils.stripExtension(src.getName());
		
		try {
			if (rootLevelSize == 1)
				needStripFirst = true;

			// A null root name makes startsWith throw NullPointerException, which the last handler
			// reports as an invalid archive.
			if (rootFileName.startsWith(archiveStripExtName))
				needStripFirst = true;

			if (needStripFirst)
				ArchiveUtils.extract(src, fDest, 1, monitor);
			else
				ArchiveUtils.extract(src, fDest, monitor);

		} catch (FileNotFoundException e) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					PlatformPlugin.errorDialog(PlatformPlugin.getActiveWorkbenchShell(),
							PlatformUIMessages.PlatformEditor_ExtractPackage_error_title, PlatformUIMessages.PlatformEditor_ExtractPackage_error_message_file_not_found,
							null, e);
				}
			});
			e.printStackTrace();
		} catch (IOException e) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					PlatformPlugin.errorDialog(PlatformPlugin.getActiveWorkbenchShell(),
							PlatformUIMessages.PlatformEditor_ExtractPackage_error_title,
							PlatformUIMessages.PlatformEditor_ExtractPackage_error_message_failed + "\n[" + src.getAbsolutePath() + "]", null, e);
				}
			});
			e.printStackTrace();
		} catch (NullPointerException e) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Wraps the NullPointerException with a message asking the user to delete the
					// archive, copying its stack trace so the dialog shows where the failure
					// arose.
					Exception ex = new Exception(src.getAbsolutePath() + " is invalid\nDelete it before build again", e);
					ex.setStackTrace(e.getStackTrace());
					PlatformPlugin.errorDialog(PlatformPlugin.getActiveWorkbenchShell(),
							PlatformUIMessages.PlatformEditor_ExtractPackage_error_title,
							PlatformUIMessages.PlatformEditor_ExtractPackage_error_message_failed + "\n[" + src.getAbsolutePath() + "]", null, ex);
				}
			});
			e.printStackTrace();
		}

		return fDest;
	}

	/**
	 * Same reporting as the other extract, but strips exactly striplevel leading path levels
	 * instead of working the level out from the archive's root entries.
	 */
	protected File extract(File src, String dest, int striplevel, IProgressMonitor monitor) {
		File fDest = new File(dest);
		try {
			ArchiveUtils.extract(src, fDest, striplevel, monitor);

		} catch (FileNotFoundException e) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					PlatformPlugin.errorDialog(PlatformPlugin.getActiveWorkbenchShell(),
							PlatformUIMessages.PlatformEditor_ExtractPackage_error_title, PlatformUIMessages.PlatformEditor_ExtractPackage_error_message_file_not_found,
							null, e);
				}
			});
			e.printStackTrace();
		} catch (IOException e) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					PlatformPlugin.errorDialog(PlatformPlugin.getActiveWorkbenchShell(),
							PlatformUIMessages.PlatformEditor_ExtractPackage_error_title,
							PlatformUIMessages.PlatformEditor_ExtractPackage_error_message_failed + "\n[" + src.getAbsolutePath() + "]", null, e);
				}
			});
			e.printStackTrace();
		} catch (NullPointerException e) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					Exception ex = new Exception(src.getAbsolutePath() + " is invalid\nDelete it before build again", e);
					ex.setStackTrace(e.getStackTrace());
					PlatformPlugin.errorDialog(PlatformPlugin.getActiveWorkbenchShell(),
							PlatformUIMessages.PlatformEditor_ExtractPackage_error_title,
							PlatformUIMessages.PlatformEditor_ExtractPackage_error_message_failed + "\n[" + src.getAbsolutePath() + "]", null, ex);
				}
			});
			e.printStackTrace();
		}

		return fDest;
	}

	/**
	 * A package already in the workspace just returns its project; otherwise a folder named after
	 * the package id directly under the workspace root is imported if it already holds a project,
	 * or a new project is created there. Null comes back when import or creation fails.
	 */
	@Override
	public IProject importAsIProject(IPlatformPackage pkg, IProgressMonitor monitor) {
		if (!pkg.isInWorkspace()) {
			File projectDir = new File(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString(), pkg.getId());
			if (ProjectUtils.isProject(projectDir))
				return importAsExistingProject(pkg, projectDir, monitor);
			else if (projectDir != null)
				return importAsNewProject(pkg, projectDir, monitor);
		}
		return pkg.getIProject();
	}

	protected IProject importAsExistingProject(IPlatformPackage pkg, File projectDir, IProgressMonitor monitor) {
		Assert.isNotNull(pkg);
		Assert.isNotNull(projectDir);

		// Null when ProjectUtils.importProject reports failure, so callers must check the result.
		if (ProjectUtils.importProject(projectDir, pkg, monitor))
			return pkg.getIProject();
		return null;
	}

	protected IProject importAsNewProject(IPlatformPackage pkg, File projectDir, IProgressMonitor monitor) {
		Assert.isNotNull(pkg);
		Assert.isNotNull(projectDir);

		// EGit's auto-share setting is read, forced off while the project is created so the new
		// project is not shared automatically, then put back; it is taken as false when the EGit
		// preference node is absent.
		boolean autoshare = false;
		/* Remember current auto sharing */
		IEclipsePreferences gitPref = InstanceScope.INSTANCE.getNode("org.eclipse.egit.core");
		if (gitPref != null) {
			autoshare = gitPref.getBoolean("core_autoShareProjects", false);
		}

		IProject newProj = null;
		try {
			/* Disable auto sharing */
			if (gitPref != null)
				gitPref.putBoolean("core_autoShareProjects", false);
			newProj = newProject(pkg, projectDir, monitor);
		} catch (Exception e) {
			/* If creation failed remove remaining datas */
			try {
				// Any exception from newProject, including OperationCanceledException, leads here;
				// newProj stays null, so the method returns null after the partial project and
				// folder are removed.
				deleteProject(pkg, projectDir, monitor);
			} catch (CoreException ce) {
				ce.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		/* Restore previous auto sharing */
		if (gitPref != null)
			gitPref.putBoolean("core_autoShareProjects", autoshare);

		return newProj;
	}

	/**
	 * Removes the workspace project first, with force set so resources out of sync with disk do
	 * not stop it, then deletes the folder on disk if it still exists.
	 */
	protected void deleteProject(IPlatformPackage pkg, File projectDir, IProgressMonitor monitor) throws CoreException, IOException {
		IProject project = pkg.getIProject();
		if (project.exists()) {
			project.delete(true, monitor);
		}

		if (projectDir.exists()) {
			FileUtils.delete(projectDir);
		}
	}

	/**
	 * Default answer that no project belongs to this factory; subclasses that recognise their own
	 * projects override it.
	 */
	@Override
	public boolean isType(IProject project) {
		return false;
	}

	/**
	 * Creates the project for pkg in projectDir; any exception it throws makes importAsNewProject
	 * delete the partial project and return null.
	 */
	abstract protected IProject newProject(IPlatformPackage pkg, File projectDir, IProgressMonitor monitor) throws OperationCanceledException;
}
