/*
 * Multi-page form editor for a platform project's manifest, whose five pages are enabled or
 * disabled as the license for the platform feature changes. Construction registers the editor as a
 * license listener and builds every page with the current license state. init then resolves the
 * project and platform from a file input, loads custom targets, binds each listed package's build
 * tasks to this platform and offers to switch perspective. addPages adds the pages in tab order
 * and registers each one for page-change events. Save requests are accepted and ignored.
 */
package fr.ac6.platform.ui.editors;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.license.validator.LicenseValidatorPlugin;
import fr.ac6.platform.license.validator.core.ILicenseListener;
import fr.ac6.platform.license.validator.core.License;
import fr.ac6.platform.ui.editors.pages.ConfigurationsEditorPage;
import fr.ac6.platform.ui.editors.pages.KernelRootfsTablesEditorPage;
import fr.ac6.platform.ui.editors.pages.PackagesTreeEditorPage;
import fr.ac6.platform.ui.editors.pages.PlatformPropertiesEditorPage;
import fr.ac6.platform.ui.editors.pages.PlatformVariablesEditorPage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IShowEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PlatformManifestEditor extends FormEditor  implements IShowEditorInput,
																					ILicenseListener {
	
	private PackagesTreeEditorPage packagesTreePage2;
	private KernelRootfsTablesEditorPage kernelRootfsTablesPage;
	private ConfigurationsEditorPage configurationsPage;
	private PlatformPropertiesEditorPage propertiesPage;
	private PlatformVariablesEditorPage variablesPage;

	private PlatformProject fPlatform;
	private IProject project;

	private boolean isEnabled;


	/**
	 * The listener is registered before the license is read and before any page exists, which is
	 * why setEnabled null-checks each page.
	 */
	public PlatformManifestEditor() {
		super();
		LicenseValidatorPlugin.getDefault().addLicenseListener(this);
		isEnabled = LicenseValidatorPlugin.getDefault().isLicenseValid("fr.ac6.feature.platform");
		packagesTreePage2 = new PackagesTreeEditorPage(this, isEnabled);
		kernelRootfsTablesPage = new KernelRootfsTablesEditorPage(this, isEnabled);
		configurationsPage = new ConfigurationsEditorPage(this, isEnabled);
		propertiesPage = new PlatformPropertiesEditorPage(this, isEnabled);
		variablesPage = new PlatformVariablesEditorPage(this, isEnabled);
	}
	
	private void setProject(IProject project) {
		this.project = project;
	}
	
	public IProject getProject() {
		return project;
	}
	
	public PlatformProject getPlatform() {
		return fPlatform;
	}

	public void setPlatform(PlatformProject platform) {
		fPlatform = platform;
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// Only file-backed inputs set the project and platform; for any other input getProject and
		// getPlatform keep returning null.
		IPersistableElement persistable = input.getPersistable();
		if (persistable instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput)persistable).getFile();
			// A missing manifest file stops the editor from opening by throwing PartInitException.
			if (!file.exists()) {
				throw new PartInitException("Platform manifest not found or platform project closed");
			} else {
				setProject(file.getProject());
				setPlatform(PlatformManager.getDefault().getPlatform(file.getProject()));
				// getPlatform() is dereferenced directly, so the manager must already hold a
				// platform for this project.
				setPartName(getPlatform().getName() + " platform");
				
				PlatformCore.getDefault().loadCustomTargets(getProject());
				
				// Each task of every package listed by the manager is bound to its package and to
				// this editor's platform, so the tasks hold the platform of the most recently
				// initialised editor.
				for (IPlatformPackage pkg : PlatformManager.getDefault().getListPackages()) {
					for (ITask task : pkg.getBuildStepsGraph().getListTasks()) {
						task.setPackage(pkg);
						task.setPlatform(getPlatform());
					}
				}
			}
		}
		
		// The perspective offer runs for every input type; a missing window, page or perspective
		// surfaces as NullPointerException and is only printed, so opening still succeeds.
		try {
			IWorkbenchWindow window = PlatformPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
			if (!window.getActivePage().getPerspective().getId().equals("fr.ac6.platform.ui.perspective.platformPerspective")) {
				boolean doSwitch = MessageDialog.openQuestion(window.getShell(), "Switch to Ac6 Platform perspective", "For optimal usage and information display, switch to 'Ac6 Platform' perspective");
				if (doSwitch) {
					PlatformUI.getWorkbench().showPerspective("fr.ac6.platform.ui.perspective.platformPerspective", window);
				}
			}
		} catch (WorkbenchException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// no active window, page or perspective available
			e.printStackTrace();
		}
	}
		
	protected FormToolkit createToolkit(Display display) {
		return new FormToolkit(display);
	}

	@Override
	public void showEditorInput(IEditorInput editorInput) {
	}

	@Override
	protected void addPages() {
		// Page order here is tab order; a PartInitException on any page skips the remaining
		// additions and listener registrations and is only printed.
		try {
			addPage(packagesTreePage2);
			addPage(kernelRootfsTablesPage);
			addPage(configurationsPage);
			addPage(propertiesPage);
			addPage(variablesPage);

			// Each page also listens for page changes, so it is notified when the user switches
			// tabs.
			addPageChangedListener(packagesTreePage2);
			addPageChangedListener(kernelRootfsTablesPage);
			addPageChangedListener(configurationsPage);
			addPageChangedListener(propertiesPage);
			addPageChangedListener(variablesPage);

		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The null checks cover a license callback that arrives between listener registration and page
	 * creation in the constructor.
	 */
	public void setEnabled(boolean enabled) {

		if (packagesTreePage2 != null) {
			packagesTreePage2.setEnabled(enabled);
		}
		if (kernelRootfsTablesPage != null) {
			kernelRootfsTablesPage.setEnabled(enabled);
		}
		if (configurationsPage != null) {
			configurationsPage.setEnabled(enabled);
		}
		if (propertiesPage != null) {
			propertiesPage.setEnabled(enabled);
		}
		if (variablesPage != null) {
			variablesPage.setEnabled(enabled);
		}
	}
	
	/**
	 * Save and Save As do nothing here, and Save As is reported as not allowed.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/**
	 * A null license or an expired platform feature disables every page; this uses the license's
	 * expiry check, while the constructor uses the validator's isLicenseValid.
	 */
	public void licenseChanged(License license) {
		if(license != null && !license.isFeatureLicenseExpired("fr.ac6.feature.platform")) {
			isEnabled  = true;
		} else {
			isEnabled = false;
		}
		setEnabled(isEnabled);
	}
	
	/**
	 * Holds the result of the last license check, from construction or from the latest
	 * licenseChanged.
	 */
	public boolean isEnabled() {
		return isEnabled;
	}
}
