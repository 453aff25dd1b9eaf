package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressManager;

/**
 * The abstract export package action to implement all export package actions.
 */
public abstract class AbstractExportPackageAction extends AbstractEditorAction implements IEditorAction {

	/** Previous file path chosen for export */
	private String prevFilePath;
	
	/**
	 * Select the output location folder
	 * 
	 * @param shell  an active shell
	 * @return the selected output location folder
	 */
	protected String selectOutputLocation(Shell shell) {
		final DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setText("Select export location...");
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		
		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			
			if (path.exists()) {
				dialog.setFilterPath(path.getAbsolutePath());
			}
		}
		
		return dialog.open();
	}

	/**
	 * Return the metadata folder associated to the package to export
	 * 
	 * @param pkg  the package for which you want to retrieve the metadata folder
	 * @return the iFolder corresponding to the metadata folder of the platform package
	 */
	protected IFolder getPkgMetadataFolder(IPlatformPackage pkg) {
		return PlatformManager.getMetadataIFolder(this.getPlatform(), pkg);
	}

	@Override
	public void run() {
		if (this.getSelectedPackage() == null) {
			return;
		}
		
		final IPlatformPackage selectedPackage = this.getSelectedPackage();
		prevFilePath = this.selectOutputLocation(this.getShell());
		
		if (prevFilePath != null) {
			/* Creation of the Job to export the package in background */
			Job job = new Job("Exporting " + selectedPackage.getName() + "...") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					IStatus status = exportPackage(selectedPackage, getPkgMetadataFolder(selectedPackage), new File(prevFilePath), monitor);
					return status;
				}
			};
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					/* Callback when the job is done to display its status in a dialog */
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							IStatus status = event.getResult();
							if (status.isOK()) {
								MessageDialog.openInformation(AbstractExportPackageAction.this.getShell(), "Export done", status.getMessage());
							} else {
								MessageDialog.openError(AbstractExportPackageAction.this.getShell(), "Export failed", status.getMessage());
							}
						}
					});
				}
			});
			ProgressManager.getInstance().showInDialog(this.getShell(), job);
			job.schedule();
		}
	}

	/**
	 * Export the package to the output location.
	 * 
	 * @param pkg  the package to export
	 * @param pkgMetadataFolder  the metadata folder of the package
	 * @param outputLocation  the output location
	 * @param monitor  the progress monitor
	 * @return  the status of the export
	 */
	protected abstract IStatus exportPackage(IPlatformPackage pkg, IFolder pkgMetadataFolder, File outputLocation, IProgressMonitor monitor);
}
