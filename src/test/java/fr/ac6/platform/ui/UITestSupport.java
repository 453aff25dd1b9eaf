package fr.ac6.platform.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.TestPlatforms;
import fr.ac6.platform.core.buildsteps.BuildStepsManager;
import fr.ac6.platform.core.buildsteps.IBuildStepsListener;
import fr.ac6.platform.core.buildsteps.IBuildStepsScheduler;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.ide.IDE;

/**
 * Shared steps of the UI tests: the manifest editor opened on a platform, widgets
 * found by their labels, menus run as the user runs them, and modal dialogs driven
 * from the event loop while the code under test waits on them.
 */
public final class UITestSupport {

	public static final String PERSPECTIVE_ID = "fr.ac6.platform.ui.perspective.platformPerspective";

	/** What went wrong in a dialog driver (the dialog is closed so that the test goes on) */
	private static Throwable driverFailure;

	/** What code run from a click or the event loop threw (the workbench only logs it) */
	private static final List<Throwable> thrown = new ArrayList<>();

	static {
		// The handlers already set are kept and still called, so the workbench goes on logging;
		// the test only records what was thrown. This runs once, when the class is loaded, and
		// needs the workbench up by then.
		Consumer<RuntimeException> runtimeHandler = display().getRuntimeExceptionHandler();
		Consumer<Error> errorHandler = display().getErrorHandler();
		display().setRuntimeExceptionHandler(e -> {
			thrown.add(e);
			runtimeHandler.accept(e);
		});
		display().setErrorHandler(e -> {
			thrown.add(e);
			errorHandler.accept(e);
		});
	}

	private UITestSupport() {
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	public static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static void showPerspective() throws WorkbenchException {
		PlatformUI.getWorkbench().showPerspective(PERSPECTIVE_ID, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	/** Runs the event loop until the condition holds (fails after the timeout). */
	public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
		// Each turn dispatches one event or sleeps 20 ms, so the condition is checked about every
		// 20 ms at most.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			flushAndWait();
		}
	}

	public static void flush() {
		while (display().readAndDispatch()) {
		}
	}

	/** Drives the next dialog of this class once it is open (polled from the event loop). */
	public static <T extends Window> void whenOpen(Class<T> type, Consumer<T> driver) {
		// Polled every 100 ms, 300 times, so the dialog must open within about 30 s; after that
		// polling stops without failing.
		display().timerExec(100, new Runnable() {
			private int tries = 300;

			@Override
			public void run() {
				for (Shell shell : display().getShells()) {
					// Only the first visible matching dialog is driven, then polling stops: one
					// call drives one dialog.
					if (!shell.isDisposed() && shell.isVisible() && type.isInstance(shell.getData())) {
						try {
							driver.accept(type.cast(shell.getData()));
						} catch (Throwable t) {
							// Closing the dialog lets the code blocked on it return; the failure
							// is raised later by cleanUp.
							driverFailure = t;
							if (!shell.isDisposed())
								shell.close();
						}
						return;
					}
				}
				if (--tries > 0)
					display().timerExec(100, this);
			}
		});
	}

	/** Presses the button of this label in the next dialog of this class. */
	public static void pressWhenOpen(Class<? extends Window> type, String label) {
		whenOpen(type, w -> press(w.getShell(), label));
	}

	/**
	 * Depth first, the root before its children.
	 */
	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Composite)
			for (Control child : ((Composite) root).getChildren())
				found.addAll(find(child, type));
		return found;
	}

	/** The control following the label of this text (labels and fields are siblings). */
	public static <T extends Control> T after(Control root, String labelText, Class<T> type) {
		for (Label label : find(root, Label.class)) {
			// Mnemonic '&' is stripped; only visible labels with exactly this text count.
			if (label.isVisible() && labelText.equals(label.getText().replace("&", ""))) {
				Control[] siblings = label.getParent().getChildren();
				// Only the siblings after the label are searched, and the first of the type is
				// returned.
				for (int i = Arrays.asList(siblings).indexOf(label) + 1; i < siblings.length; i++)
					if (type.isInstance(siblings[i]))
						return type.cast(siblings[i]);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " after " + labelText);
	}

	public static Text text(Control root, String labelText) {
		return after(root, labelText, Text.class);
	}

	public static Button button(Control root, String label) {
		// A prefix match: the first visible button in depth-first order whose text starts with the
		// label wins.
		for (Button button : find(root, Button.class))
			if (button.isVisible() && button.getText().replace("&", "").startsWith(label))
				return button;
		throw new AssertionError("no button " + label);
	}

	/** Clicks the button as the user does (check boxes and radios toggle first). */
	public static void press(Control root, String label) {
		click(button(root, label));
	}

	public static void click(Button button) {
		// notifyListeners does not change the selection itself, so check boxes and radios are
		// toggled first, as a real click does.
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static void select(Combo combo, String item) {
		// Both Selection and Modify are sent because the page's listeners may watch either.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
		combo.notifyListeners(SWT.Modify, new Event());
	}

	/**
	 * Adds a native label package without sources (a non-native one would need the platform's
	 * compiler package to build).
	 */
	public static IPlatformPackage addPackage(PlatformProject platform, String name) {
		IPlatformPackage pkg = TestPlatforms.addLabelPackage(platform, name, "1.0", "r0", "empty");
		// Set after creation, so the package is saved a second time with this flag.
		pkg.setNative(true);
		TestPlatforms.saveNewPackage(platform, pkg);
		return pkg;
	}

	/** Opens the manifest as the user does, from the platform perspective (no switch question). */
	public static PlatformManifestEditor openEditor(IProject project) throws Exception {
		// The platform perspective is shown first so that opening the manifest asks no perspective
		// switch question.
		showPerspective();
		// Files written on disk by the helpers are only seen by the editor after this refresh.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		PlatformManifestEditor editor = (PlatformManifestEditor) IDE.openEditor(page(),
				project.getFile("ac6_platform_manifest.xml"));
		flush();
		return editor;
	}

	/**
	 * Answers the next native file chooser (SWT's FileDialog and DirectoryDialog run GTK's own dialog,
	 * out of SWT's reach) with this file or folder, as the user picks it.
	 */
	public static void chooseWhenOpen(File file) {
		display().timerExec(300, new Runnable() {
			private int tries = 100;
			private boolean seen;

			@Override
			public void run() {
				boolean open = false;
				// GTK returns a new list that must be freed with g_list_free once walked.
				long list = GTK.gtk_window_list_toplevels();
				for (long item = list; item != 0; item = OS.g_list_next(item)) {
					long window = OS.g_list_data(item);
					long type = OS.G_OBJECT_TYPE_NAME(window);
					// strlen excludes the terminating NUL, so the copy holds just the type name.
					byte[] name = new byte[OS.strlen(type)];
					OS.memmove(name, type, name.length);
					if (new String(name).equals("GtkFileChooserDialog") && GTK.gtk_widget_get_visible(window)) {
						open = seen = true;
						// The C call takes a NUL-terminated string, hence the appended "\0".
						GTK3.gtk_file_chooser_set_uri(window, ("file://" + file.getAbsolutePath() + "\0").getBytes());
						// Activates the dialog's default button, as the user accepting the choice.
						GTK3.gtk_window_activate_default(window);
					}
				}
				OS.g_list_free(list);
				// Polling goes on while no chooser has appeared yet or one is still open, and
				// stops once a seen chooser has closed; 100 tries every 300 ms bound both phases
				// to 30 s.
				if ((open || !seen) && --tries > 0)
					display().timerExec(300, this);
			}
		});
	}

	/** Runs the menu item at this path of the control's context menu, as the user does. */
	public static void runMenu(Control control, String... path) {
		Menu menu = control.getMenu();
		MenuItem item = null;
		for (String label : path) {
			// Sending Show first lets menus filled when shown build their items before they are
			// looked up.
			menu.notifyListeners(SWT.Show, new Event());
			item = null;
			for (MenuItem candidate : menu.getItems())
				if (candidate.getText().replace("&", "").split("\t")[0].equals(label))
					item = candidate;
			assertNotNull(item, "no menu item " + label);
			// For the last label this is usually null, which is fine since the loop ends there.
			menu = item.getMenu();
		}
		item.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Starts a build and runs the event loop until the scheduler reports its end, answering the
	 * message dialogs it opens.
	 *
	 * @return "finished" or "failed"
	 */
	public static String runBuild(Runnable start) {
		// An array so that the listener can set the result; null until the scheduler ends.
		String[] end = new String[1];
		IBuildStepsListener listener = new IBuildStepsListener() {
			@Override
			public void hasStarted(IBuildStepsScheduler scheduler) {
			}

			@Override
			public void hasChanged(IBuildStepsScheduler scheduler) {
			}

			@Override
			public void hasFinished(IBuildStepsScheduler scheduler) {
				end[0] = "finished";
			}

			@Override
			public void hasFailed(IBuildStepsScheduler scheduler) {
				end[0] = "failed";
			}
		};
		List<String> answered = new ArrayList<>();
		Runnable closer = new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display().getShells())
					if (shell.isVisible() && shell.getData() instanceof IconAndMessageDialog) {
						// Each message dialog's title and texts are kept so a timeout says what
						// was answered.
						answered.add(shell.getText() + ": " + find(shell, Label.class).stream().map(Label::getText).toList());
						shell.close();
					}
				// Reschedules itself every 200 ms until cancelled in the finally block.
				display().timerExec(200, this);
			}
		};
		BuildStepsManager.getDefault().addListener(listener);
		display().timerExec(200, closer);
		try {
			start.run();
			// 60 s for the build to end, then up to 10 s for remaining jobs to go idle; the idle
			// wait does not fail.
			long deadline = System.currentTimeMillis() + 60_000;
			while (end[0] == null) {
				assertTrue(System.currentTimeMillis() < deadline, "the build did not end; dialogs answered: " + answered);
				flushAndWait();
			}
			long idle = System.currentTimeMillis() + 10_000;
			while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < idle)
				flushAndWait();
		} finally {
			// A negative delay cancels the pending closer timer.
			display().timerExec(-1, closer);
			BuildStepsManager.getDefault().removeListener(listener);
		}
		return end[0];
	}

	private static void flushAndWait() {
		// readAndDispatch returns false when no event is waiting; the sleep keeps the loop from
		// spinning.
		if (!display().readAndDispatch()) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Closes the editors and dialogs and deletes the workspace's projects, then fails if a dialog driver or
	 * code run from the UI threw.
	 */
	public static void cleanUp() throws Exception {
		// Only dialogs (windows with a parent shell) are closed, never the workbench window.
		for (Shell shell : display().getShells())
			if (shell.getData() instanceof Window && shell.getParent() != null)
				shell.close();
		// False: unsaved editors are closed without a save prompt.
		page().closeAllEditors(false);
		flush();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
			project.delete(true, true, null);
		// The failure is cleared before throwing so the next test starts clean.
		Throwable failure = driverFailure;
		driverFailure = null;
		if (failure != null)
			throw new AssertionError("a dialog driver failed", failure);
		if (!thrown.isEmpty()) {
			// Only the first throwable is reported; the rest are dropped with it.
			AssertionError error = new AssertionError("code run from the UI threw", thrown.get(0));
			thrown.clear();
			throw error;
		}
	}
}
