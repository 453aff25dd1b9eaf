/*
 * Takes the packages returned by the subclass's importPackages step, saves each into the platform
 * and shows a summary dialog of imported and conflicting packages. It then refreshes the platform
 * metadata folder in a background job and updates the viewer. Subclasses report skipped packages
 * through addConflictedPkgs while importPackages runs, so run can list them afterwards. Nothing in
 * this class clears that set, so entries stay for the life of the action instance.
 */
package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.IPlatformConstants;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.ImportPackageSummaryDialog;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract implementation to include all import package actions.
 */
public abstract class AbstractImportPackageAction extends AbstractEditorAction implements IEditorAction {
	
	private static final char NEWLINE = '\n';
	/**
	 * Filled by subclasses through addConflictedPkgs; being a HashSet, a package added twice
	 * appears once, as judged by its equals and hashCode.
	 */
	protected Set<IPlatformPackage> conflictedPkgs = new HashSet<IPlatformPackage>();

	public AbstractImportPackageAction() {
		
	}
	
	public AbstractImportPackageAction(String text, PlatformProject platform, StructuredViewer viewer) {
		super(text, platform, viewer);
	}

	public AbstractImportPackageAction(String text, PlatformProject platform, StructuredViewer viewer, int style) {
		super(text, platform, viewer, style);
	}

	/**
	 * Return the metadata folder related to a package
	 * 
	 * @param pkg  the platform package
	 * @return  the iFolder
	 */
	protected IFolder getMetadataFolder(IPlatformPackage pkg) {
		// Kernel is tested before rootfs, so a package matching both goes to the kernels folder;
		// one matching neither falls back to the general packages location.
		if (PlatformManager.isKernelPackage(pkg))
			return this.getPlatform().getIProject().getFolder(IPlatformConstants.KERNELS_METADATA_LOCATION);
		else if (PlatformManager.isRootfsPackage(pkg))
			return this.getPlatform().getIProject().getFolder(IPlatformConstants.ROOTFS_METADATA_LOCATION);
		return this.getPlatform().getIProject().getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION);
	}
	
	@Override
	public void run() {
		final IPlatformPackage[] pkgs = importPackages(this.getShell());
		
		// A null result and an empty array are treated alike and both end in the "No package
		// imported" message.
		if (pkgs != null && pkgs.length > 0) {
			String importedPkgs = "";
			String notImportedPkgs = "";
			StringBuilder strBuilder = new StringBuilder();
			for (IPlatformPackage pkg : pkgs) {
				// For a package named foo, version 1.2, revision 3 and id 7, this appends "\n -
				// foo 1.2-3 (7)".
				importedPkgs +=  NEWLINE + " - " + pkg.getName() + " " + pkg.getVersion() + "-" + pkg.getRevision() + " (" + pkg.getId() + ")";
				this.saveNewPackage(this.getPlatform(), pkg);
			}
			strBuilder.append("The following packages are imported : " + importedPkgs + NEWLINE);
			// The "Not imported" section is added only when at least one conflict was recorded.
			if (this.getConflictedPkgs().length > 0) {
				for (IPlatformPackage pkg : this.getConflictedPkgs()) {
					notImportedPkgs +=  NEWLINE + " - " + pkg.getName() + " " + pkg.getVersion() + "-" + pkg.getRevision() + " (" + pkg.getId() + ")";
				}
				strBuilder.append("Not imported packages : " + notImportedPkgs);
			}
			
			String infoMsg = strBuilder.toString();
			System.out.println(infoMsg);
			
			ImportPackageSummaryDialog dialog = new ImportPackageSummaryDialog(this.getShell(), pkgs, this.getConflictedPkgs());
			dialog.open();
			
			Job refreshJob = new Job("Refresh platform") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// Refreshes the whole metadata tree so the workspace sees the files the
						// import wrote; a CoreException becomes an ERROR status instead of
						// escaping the job.
						AbstractImportPackageAction.this.getPlatform().getMetadataIFolder().refreshLocal(IResource.DEPTH_INFINITE, monitor);
					} catch (CoreException e) {
						return new Status(IStatus.ERROR, "fr.ac6.platform", "Refresh failed");
					}
					return new Status(IStatus.OK, "fr.ac6.platform", "Refresh done");
				}
			};
			refreshJob.schedule();
			
			// Runs right after scheduling, without waiting for the refresh job; pkgs[0] exists
			// because the branch requires a non-empty array.
			this.refreshViewer();
			this.select(pkgs[0]);
		}
		else {
			MessageDialog.openInformation(this.getShell(), "Importing packages", "No package imported");
		}
	}
	
	/**
	 * Import packages inside the platform
	 * 
	 * @param shell  the parent shell of the importing action
	 * @return the imported packages
	 */
	protected abstract IPlatformPackage[] importPackages(Shell shell);

	/**
	 * Return the packages that were not imported in the current platform because it is already existing.
	 * 
	 * @return the platform packages that were not imported
	 */
	protected IPlatformPackage[] getConflictedPkgs() {
		// Returns a new array on each call, so callers cannot change the set through it.
		return this.conflictedPkgs.toArray(new IPlatformPackage[this.conflictedPkgs.size()]);
	}

	/**
	 * Add a conflicted package in the list.
	 * 
	 * @param conflictedPkg  the package that was not imported
	 */
	protected void addConflictedPkgs(IPlatformPackage conflictedPkg) {
		this.conflictedPkgs.add(conflictedPkg);
	}
}
