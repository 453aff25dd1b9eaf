/*
 * Runs a two-page wizard that creates a new platform project and records its target settings.
 * addPages builds the naming page and then the target-settings page. performFinish first copies
 * the page values into fields on the UI thread. It then runs a forked, cancelable operation that
 * creates the project, stores machine and CPU settings in the target configuration and writes the
 * platform definition. Failures inside the operation are only printed, and success is judged by
 * whether the created project exists afterwards.
 */
package fr.ac6.platform.ui.wizards;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformFactory;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformConfiguration;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.platform.definitions.target.Cpu;
import fr.ac6.platform.definitions.target.Machine;
import fr.ac6.platform.parsers.PlatformDefinitionParser;
import fr.ac6.platform.ui.wizards.pages.WizardNewPlatformCreationPage;
import fr.ac6.platform.ui.wizards.pages.WizardPlatformSettingsPage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewPlatformWizard extends Wizard implements INewWizard {

	public static final String PAGE_ID = "fr.ac6.platform.ui.wizards.newPlatformWizard";
	private WizardNewPlatformCreationPage _pageCreation;
	private WizardPlatformSettingsPage _pageTarget;

	/**
	 * Assigned inside the background operation and read afterwards by performFinish to decide its
	 * result.
	 */
	private IPlatformProject platform;

	// Page One
	private String name;
	private String version;
	private String revision;
	private String description;

	// page Two
	private Machine machine;
	private Cpu cpu;
	private String targetCompilerPrefix;

	/**
	 * Null means the default location; set only when the creation page reports that defaults are
	 * not used.
	 */
	private URI location;

	public NewPlatformWizard() {
		// performFinish runs its work through getContainer().run, which reports to this progress
		// monitor.
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		// A missing key yields the key wrapped in exclamation marks rather than an exception (see
		// WizardMessages.getString).
		setWindowTitle(WizardMessages.getString("wizard.NewPlatformWizard.title"));
	}

	@Override
	public void addPages() {
		super.addPages();

		_pageCreation = new WizardNewPlatformCreationPage(
				WizardMessages
						.getString("wizard.page.WizardNewPlatformCreationPage.title"));
		_pageCreation
				.setTitle(WizardMessages
						.getString("wizard.page.WizardNewPlatformCreationPage.title"));
		_pageCreation
				.setDescription(WizardMessages
						.getString("wizard.page.WizardNewPlatformCreationPage.desc"));

		_pageTarget = new WizardPlatformSettingsPage(
				WizardMessages
						.getString("wizard.page.WizardPlatformSettingsPage.title"));
		_pageTarget
				.setTitle(WizardMessages
						.getString("wizard.page.WizardPlatformSettingsPage.title"));
		_pageTarget
				.setDescription(WizardMessages
						.getString("wizard.page.WizardPlatformSettingsPage.desc"));

		// The order of addPage calls sets the page order: naming first, then target settings.
		addPage(_pageCreation);
		addPage(_pageTarget);
	}

	@Override
	public boolean performFinish() {

		// Pages elements
		name = _pageCreation.getPlatformName();
		version = _pageCreation.getPlatformVersion();
		revision = _pageCreation.getPlatformRevision();
		description = _pageCreation.getPlatformDesc();
		location = null;
		if (!_pageCreation.useDefaults()) {
			location = _pageCreation.getLocationURI();
			System.err.println("location: " + location.toString());
		}

		machine = _pageTarget.getMachine();
		cpu = _pageTarget.getCpu();
		// The compiler prefix is kept only when a CPU is chosen, matching the cpu block below,
		// which is the only place it is written.
		targetCompilerPrefix = cpu != null ? _pageTarget.getCompilerPrefix() : null;

		// Configure the platform.
		try {

			// fork=true runs the runnable outside the UI thread and cancelable=true lets the user
			// cancel through the monitor; run returns only after the runnable ends.
			getContainer().run(true, true, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {

					try {

						// Creates the platform.
						platform = PlatformFactory.createPlatformProject(name,
								version, revision, location, monitor);
						platform.setDescription(description);

						// Updates the platform configuration
						// Native config.
						platform.getConfiguration("fr.ac6.platform.arch.native.settings");

						// Target config
						IPlatformConfiguration confTarget = platform
								.getConfiguration("fr.ac6.platform.arch.target.settings");
						// Machine and CPU values go into the target configuration's store; a null
						// machine or cpu simply adds no setting for it.
						SettingStore targetConf = confTarget.getSettingStore();

						// Machine
						if (machine != null) {
							targetConf
									.addNewSetting("machine", "machine",
											machine.getName());
						}

						// Cpu
						if (cpu != null) {

							// Gets architecture infos for this cpu.
							Map<String, String> cpuInfo = PlatformCore
									.getDefault().getTargetInfo("cpu",
											cpu.getName());
							// A key absent from cpuInfo makes get return null, which is then
							// passed on as the setting value.
							String arch = cpuInfo.get("arch");
							String karch = cpuInfo.get("kernel_arch");

							targetConf.addNewSetting("arch_name", "arch_name",
									arch);
							targetConf.addNewSetting("karch_name",
									"karch_name", karch);

							// The triplet setting takes the CPU name itself, the same name used
							// above to look up cpuInfo.
							targetConf.addNewSetting("arch_triplet",
									"arch_triplet", cpu.getName());

							targetConf.addNewSetting("arch_options",
									"arch_options", cpu.getOptsString());

							if (targetCompilerPrefix != null) {
								targetConf.addNewSetting("arch_compiler_prefix",
										"arch_compiler_prefix",
										targetCompilerPrefix);
							}
						}

						// Writes the configuration
						PlatformDefinitionParser.write(platform);

					} catch (FileNotFoundException e) {
						// Each exception is printed and swallowed, so run completes normally and
						// the final project-existence check decides the outcome.
						e.printStackTrace();
					} catch (CoreException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (BuildException e) {
						e.printStackTrace();
					}

				}
			});
		} catch (InvocationTargetException e) {
			// Only failures escaping the runnable or an interruption reach here. Both are printed,
			// and the result still rests on whether the project exists.
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Rely on the existence of the platform project.
		return platform != null && platform.getIProject().exists();
	}
}
