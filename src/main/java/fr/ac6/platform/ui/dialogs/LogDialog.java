package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.tasks.ITask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.ide.IDE;

/**
 * 
 * Shows the execution log contents of a task.
 * 
 * 
 */
public class LogDialog extends SelectionDialog {

	/** Constant string for the dialog page title */
	private static final String PAGE_TITLE = "Execution log";
	/** Message to indicate that no log was found */
	private static final String MSG_NO_LOG = "No log found";

	/** Task whose log contents are displayed */
	private ITask fTask;

	/**
	 * Performs the creation of the dialog inherited.
	 * 
	 * @param parentShell
	 *            (Shell) : parentShell.
	 * @param task
	 *            (ITask) : the task to show the log contents from.
	 */
	public LogDialog(Shell parentShell, ITask task) {
		super(parentShell);
		setTitle(PAGE_TITLE);
		setHelpAvailable(false);
		this.fTask = task;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.SelectionDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(dialogArea, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.minimumHeight = 300;
		gd.minimumWidth = 500;
		gd.heightHint = 400;
		gd.widthHint = 600;
		content.setLayoutData(gd);

		// Set the layout for the content
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		content.setLayout(layout);

		// Task name
		Label label = new Label(content, SWT.NONE);
		label.setText("Task: " + fTask.getName());
		label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));

		// Last Execution
		label = new Label(content, SWT.NONE);
		label.setText("Last Execution: " + fTask.getTag().getDate());
		label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));

		// Open in editor Button
		Button editorBtn = new Button(content, SWT.PUSH);
		editorBtn.setToolTipText("Open in editor");
		editorBtn.setText("Open in editor");
		editorBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		// Button Listener
		editorBtn.addSelectionListener(new EditorButtonSelection(fTask, this));

		// Create StyledText field
		StyledText logText = new StyledText(content,
				SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		logText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		// Obtain and display the contents of the file
		Scanner scanner = null;
		BufferedReader reader = null;
		try {
			StringBuilder logContentsBuild = new StringBuilder();
			reader = new BufferedReader(new FileReader(fTask.getLog().getLinkFile()));
			scanner = new Scanner(reader);

			while (scanner.hasNextLine()) {
				logContentsBuild.append(scanner.nextLine());
				logContentsBuild.append("\r\n");
			}
			logText.setText(logContentsBuild.toString());

		} catch (FileNotFoundException e) {
			// The file doesn't exist, so just show a message
			logText.setText(MSG_NO_LOG);
			editorBtn.setEnabled(false);
		} finally {
			// Close the scanner and the reader
			if (scanner != null)
				scanner.close();
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return dialogArea;
	}

	/**
	 * 
	 * SelectionListener to notify the "Open in editor" button selection
	 * 
	 * 
	 */
	public class EditorButtonSelection implements SelectionListener {

		private File logFile;
		private Dialog parentDialog;

		/**
		 * Constructor of EditorButtonSelection
		 * 
		 * @param task (ITask) : the task whose log file is opened with the editor
		 * @param dialog (Dialog) : parent dialog to close when the button is selected
		 */
		public EditorButtonSelection(ITask task, Dialog dialog) {
			this.logFile = task.getLog().getLinkFile();
			this.parentDialog = dialog;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Get the necessary objects required to open the file on an editor
			IFileStore fileStore = EFS.getLocalFileSystem().getStore(logFile.toURI());
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

			// Attempt to open the editor
			try {
				IDE.openEditorOnFileStore(page, fileStore);
				// Close the dialog
				parentDialog.close();
			} catch (PartInitException ex) {
				PlatformPlugin.errorDialog("Error", "Cannot open the script editor", null, ex);
				ex.printStackTrace();
			}
		}

	}

}
