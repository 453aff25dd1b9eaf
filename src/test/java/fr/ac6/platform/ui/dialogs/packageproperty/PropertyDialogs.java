package fr.ac6.platform.ui.dialogs.packageproperty;

import static fr.ac6.platform.ui.UITestSupport.display;
import static fr.ac6.platform.ui.UITestSupport.find;
import static fr.ac6.platform.ui.UITestSupport.whenOpen;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.parsers.PackageDefinitionParser;
import fr.ac6.platform.ui.dialogs.PackagePropertyDialog;
import fr.ac6.platform.ui.editors.pages.actions.PropertiesPackageAction;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Opens the properties dialog of a package as the editor does and works in it as the user does.
 */
final class PropertyDialogs {

	private PropertyDialogs() {
	}

	/**
	 * Runs PropertiesPackageAction on the package (selected in a viewer, as in the editor) and lets the
	 * driver work in the dialog; returns once the dialog is closed.
	 */
	static void open(PlatformProject platform, IPlatformPackage pkg, Consumer<PackagePropertyDialog> driver) {
		// Hidden parent for the viewer the action reads; disposed in the finally.
		Shell shell = new Shell(display());
		List<String> leftOpen = new ArrayList<>();
		// The watchdog acts only after 90 s, giving the driver that long.
		long deadline = System.currentTimeMillis() + 90_000;
		// closes the dialogs nobody answers (e.g. an unexpected error) so that the test ends
		Runnable watchdog = new Runnable() {
			@Override
			public void run() {
				if (System.currentTimeMillis() > deadline) {
					for (Shell open : display().getShells())
						if (!open.isDisposed() && open.getParent() != null && open.getData() instanceof Window) {
							// Titles are kept to fail the test with them once the dialog has
							// returned.
							leftOpen.add(open.getText());
							((Window) open.getData()).close();
						}
				}
				// Reschedules itself every second until cancelled in the finally.
				display().timerExec(1000, this);
			}
		};
		display().timerExec(1000, watchdog);
		try {
			// The action takes the package from the viewer's selection, as in the editor.
			ListViewer viewer = new ListViewer(shell);
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			viewer.setInput(new Object[] { pkg });
			viewer.setSelection(new StructuredSelection(pkg));
			// Registered before run, since run returns only once the dialog is closed.
			whenOpen(PackagePropertyDialog.class, driver);
			new PropertiesPackageAction("Properties", platform, viewer).run();
		} finally {
			// A negative delay cancels the pending watchdog run.
			display().timerExec(-1, watchdog);
			shell.dispose();
		}
		// Thrown after cleanup, so no timer or shell outlives the failure.
		if (!leftOpen.isEmpty())
			throw new AssertionError("dialogs left open: " + leftOpen);
	}

	/** Shows the page of this title as a click on its node does; returns the page's control. */
	static Control page(PackagePropertyDialog dialog, String title) {
		// The first Tree of the dialog is the page tree; only its top-level nodes are searched.
		Tree nodes = find(dialog.getShell(), Tree.class).get(0);
		TreeItem item = Arrays.stream(nodes.getItems()).filter(i -> i.getText().equals(title)).findFirst()
				.orElseThrow(() -> new AssertionError("no page " + title));
		select(nodes, item);
		return ((IDialogPage) dialog.getSelectedPage()).getControl();
	}

	/** The package as saved in its metadata folder. */
	static IPlatformPackage saved(PlatformProject platform, IPlatformPackage pkg) throws Exception {
		// Parsed from the metadata folder, so only what was written shows.
		return PackageDefinitionParser.parsePackageDefinition(PlatformManager.getMetadataFolder(platform, pkg));
	}

	/** Selects the row as a click does. */
	static void select(Widget table, Item item) {
		// Programmatic selection fires no event in SWT, so the listeners are notified below.
		if (table instanceof Table) {
			((Table) table).setSelection((TableItem) item);
		} else {
			((Tree) table).setSelection((TreeItem) item);
		}
		Event e = new Event();
		e.item = item;
		table.notifyListeners(SWT.Selection, e);
		// Mouse events too, for listeners that react to clicks rather than selection.
		table.notifyListeners(SWT.MouseDown, new Event());
		table.notifyListeners(SWT.MouseUp, new Event());
	}

	/** Selects the row whose first column shows this text. */
	static void select(Table table, String text) {
		select(table, Arrays.stream(table.getItems()).filter(i -> i.getText(0).equals(text)).findFirst()
				.orElseThrow(() -> new AssertionError("no row " + text)));
	}

	/** Selects the row whose first column shows this text (top rows first, then their children). */
	static void select(Tree tree, String text) {
		List<TreeItem> rows = new ArrayList<>(Arrays.asList(tree.getItems()));
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getText(0).equals(text)) {
				select(tree, rows.get(i));
				return;
			}
			// Children are appended as rows are visited: breadth-first, first match wins.
			rows.addAll(Arrays.asList(rows.get(i).getItems()));
		}
		throw new AssertionError("no row " + text);
	}

	/** Shows the tab of this title. */
	static void tab(Control root, String title) {
		// The first tab with this title in any tab folder is chosen.
		for (TabFolder folder : find(root, TabFolder.class)) {
			for (TabItem item : folder.getItems()) {
				if (item.getText().equals(title)) {
					folder.setSelection(item);
					Event e = new Event();
					e.item = item;
					folder.notifyListeners(SWT.Selection, e);
					return;
				}
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** The first control of this type after the given one among its siblings. */
	static <T extends Control> T next(Control anchor, Class<T> type) {
		Control[] siblings = anchor.getParent().getChildren();
		// Only later siblings in the same parent are looked at.
		for (int i = Arrays.asList(siblings).indexOf(anchor) + 1; i < siblings.length; i++) {
			if (type.isInstance(siblings[i])) {
				return type.cast(siblings[i]);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " after " + anchor);
	}

	/** Drops files from the desktop onto the viewer of the tree, through its drop target. */
	static void drop(Tree tree, File... files) throws Exception {
		// SWT keeps a control's DropTarget under this key.
		DropTarget target = (DropTarget) tree.getData(DND.DROP_TARGET_KEY);
		// DNDEvent is not public in SWT, hence its creation by reflection.
		Class<?> dndEventClass = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> constructor = dndEventClass.getDeclaredConstructor();
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		Field dataType = dndEventClass.getDeclaredField("dataType");
		dataType.setAccessible(true);
		// The file transfer type makes the drop listener take the data as file paths.
		dataType.set(event, FileTransfer.getInstance().getSupportedTypes()[0]);
		event.widget = target;
		event.display = display();
		// Absolute path strings, the form FileTransfer data takes.
		event.data = Arrays.stream(files).map(File::getAbsolutePath).toArray(String[]::new);
		// Only the Drop event is sent; drag enter and over listeners don't run.
		target.notifyListeners(DND.Drop, event);
	}
}
