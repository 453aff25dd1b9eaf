/*
 * Plug-in activator and static helpers for the platform code: it keeps the running instance, finds
 * the bundle's resources folder with its templates, scripts and bin subfolders, copies binaries
 * into a platform, hands out one console per name, and reports errors to the plug-in log and to
 * dialogs. The resource and log helpers read the static instance that start sets, so they only
 * work between start and stop. The errorDialog overloads all lead to the IStatus one, which logs
 * first and then opens the dialog on the UI thread.
 */
package fr.ac6.platform;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class PlatformPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "fr.ac6.platform"; //$NON-NLS-1$

	// The shared instance
	private static PlatformPlugin plugin;

	// One console per project
	private static final Map<String, MessageConsole> consoles = new HashMap<String, MessageConsole>();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so the static helpers never see a half-started
		// plug-in.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so log calls made while stopping are dropped instead of going
		// to a closing log.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static PlatformPlugin getDefault() {
		return plugin;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static Shell getActiveWorkbenchShell() {
		if (!PlatformUI.isWorkbenchRunning())
			return null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active workbench window, fall back to the display's active shell, which may
		// itself be null.
		return window != null ? window.getShell() : Display.getDefault().getActiveShell();
	}

	/**
	 * @return the plug-in's resources folder on the file system
	 */
	public static String getResourceLocation() throws URISyntaxException, IOException {
		// Needs a started plug-in, since a null instance throws here; toFileURL turns the bundle
		// entry into a file: URL, so its path works as a file system path.
		URL url = FileLocator.toFileURL(plugin.getBundle().getEntry(IPlatformPluginConstants.RESOURCES_DIRECTORY_NAME));
		return new File(url.getPath()).getPath();
	}

	public static File getTemplatesLocation() throws URISyntaxException, IOException {
		return new File(getResourceLocation(), IPlatformPluginConstants.TEMPLATES_DIRECTORY_NAME);
	}

	public static File getScriptFile(String scriptName) throws URISyntaxException, IOException {
		return new File(new File(getResourceLocation(), IPlatformPluginConstants.SCRIPT_DIRECTORY_NAME), scriptName);
	}

	/**
	 * Copy a binary into the platform's native bin folder: from the template
	 * "template" + type when a type is given, else from the resources' bin folder
	 */
	public static void addBinFromTemplate(PlatformProject platform, String binName, String type) {
		try {
			File src = type != null ? new File(getTemplatesLocation(), "template" + type) //$NON-NLS-1$
					: new File(new File(getResourceLocation(), IPlatformPluginConstants.BIN_DIRECTORY_NAME), binName);
			IFile binFile = platform.getNativeBinIFolder().getFile(binName);
			File dst = binFile.getLocation().toFile();
			// The native bin folder may not exist on disk yet, and the copy needs its parent.
			dst.getParentFile().mkdirs();
			FileUtils.copyFileInto(src, dst);
			// Done after the copy, since the copied binary or template is meant to run.
			dst.setExecutable(true);
			// The file was written through java.io, so the workspace must be refreshed to see it.
			binFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
		} catch (IOException | URISyntaxException | CoreException e) {
			// Failures are only logged; the caller gets no exception and cannot tell the binary is
			// missing.
			logException(e, "Cannot add binary", "Cannot add " + binName + " to platform " + platform.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * @return the console of the given name, created and shown on first use
	 */
	public static IConsole getConsole(String name) {
		// The lookup and the add are one atomic step, so two threads asking for the same name
		// cannot each create and register a console.
		synchronized (consoles) {
			MessageConsole console = consoles.get(name);
			if (console == null) {
				console = new MessageConsole(name, null);
				ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
				consoles.put(name, console);
			}
			return console;
		}
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public static void errorDialog(String title, String message, String reason, Throwable t) {
		errorDialog(getActiveWorkbenchShell(), title, message, reason, t);
	}

	public static void errorDialog(Shell shell, String title, String message, String reason, Throwable t) {
		// A null reason falls back to the message, so the status always has text.
		errorDialog(title, message, new Status(IStatus.ERROR, PLUGIN_ID, reason != null ? reason : message, t));
	}

	/**
	 * Log the status and, when the workbench runs, show it in an error dialog
	 */
	public static void errorDialog(final String title, final String message, final IStatus status) {
		log(status);
		if (PlatformUI.isWorkbenchRunning()) {
			// Runs asynchronously, so it can be called from any thread; the shell is looked up
			// when the dialog opens, not when it is queued.
			Display.getDefault().asyncExec(() -> ErrorDialog.openError(getActiveWorkbenchShell(), title, message, status));
		}
	}

	public static void log(IStatus status) {
		// Between stop and the next start the status is silently dropped.
		if (plugin != null)
			plugin.getLog().log(status);
	}

	public static void log(Throwable t) {
		// Some exceptions have no message, so toString keeps at least the class name in the log.
		log(new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage() != null ? t.getMessage() : t.toString(), t));
	}

	public static void logException(Throwable t, String title, String message) {
		// For example, a title of "Cannot add binary" and a message of "Cannot add foo" log
		// "Cannot add binary: Cannot add foo".
		log(new Status(IStatus.ERROR, PLUGIN_ID, title + ": " + message, t)); //$NON-NLS-1$
	}
}
