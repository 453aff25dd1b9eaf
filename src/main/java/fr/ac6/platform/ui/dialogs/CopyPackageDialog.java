/*
 * Asks for a new name, version and revision for a copy of an existing platform package, and on OK
 * has the platform manager build that copy. The three fields start with the parent package's
 * values. Each edit runs updateNameMessage, which checks for an existing package with the same
 * name, version and revision and for underscores in the name, and enables or disables OK.
 * okPressed checks again through canSave, creates the copy and keeps it for getNewPackage.
 * Otherwise it shows the missing-name message, and getNewPackage stays null.
 */
package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.PlatformUIMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CopyPackageDialog extends TitleAreaDialog {

	protected Text nameText;
	protected Text versionText;
	protected Text revisionText;

	protected String name;
	protected String version;
	protected String revision;
	/**
	 * Source of the copy; it must be non-null because createDialogArea reads its name, version and
	 * revision.
	 */
	protected IPlatformPackage parentPackage;
	/**
	 * Null until OK succeeds, so callers read it after the dialog closes to learn whether a copy
	 * was made.
	 */
	protected IPlatformPackage newPkg;

	public CopyPackageDialog(Shell parentShell, IPlatformPackage parentPackage) {
		super(parentShell);
		this.parentPackage = parentPackage;
		setNewPackage(null);
		
		setHelpAvailable(false);
		setDialogHelpAvailable(false);
	}

	public IPlatformPackage getNewPackage() {
		return newPkg;
	}

	public void setNewPackage(IPlatformPackage newPkg) {
		this.newPkg = newPkg;
	}
	
	@Override
	public void create() {
		super.create();
		getShell().setText(PlatformUIMessages.PlatformEditor_CopyPackage_window);
		setTitle(PlatformUIMessages.PlatformEditor_CopyPackage_title);
		setMessage(PlatformUIMessages.PlatformEditor_CopyPackage_warning_message_not_fully_implemented, IMessageProvider.WARNING);
		// The button bar exists only after super.create(), so this must follow it. OK starts
		// disabled, and only updateNameMessage, run by an edit in one of the three fields, can
		// enable it.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}
	

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout layout = new GridLayout(3, false);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(layout);
		
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("Name:");
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// The text is set before the listener is attached, so no modify event reaches
		// updateNameMessage while the OK button does not yet exist.
		nameText.setText(parentPackage.getName());
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
			}
		});

		Label versionLabel = new Label(composite, SWT.NONE);
		versionLabel.setText("Version:");
		versionText = new Text(composite, SWT.BORDER);
		versionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		versionText.setText(parentPackage.getVersion());
		versionText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Version and revision edits also rerun the check because package existence
				// depends on all three values.
				updateNameMessage();
			}
		});

		Label revisionLabel = new Label(composite, SWT.NONE);
		revisionLabel.setText("Revision:");
		revisionText = new Text(composite, SWT.BORDER);
		revisionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		revisionText.setText(parentPackage.getRevision());
		revisionText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
			}
		});
		return composite;
	}

	@Override
	protected void okPressed() {
		// canSave checks only that the name is non-empty and has no underscore; the existence
		// check runs only in updateNameMessage.
		if(canSave()) {
			name = nameText.getText();
			version = versionText.getText();
			revision = revisionText.getText();
			// The copy is made before super.okPressed closes the dialog, so newPkg is set while
			// the text widgets can still be read.
			addNewPackage(name, version, revision);
			super.okPressed();
		} else {
			updateMessage();
		}
	}

	/**
	 * Create the new package definition
	 * 
	 * @param name
	 * @param version
	 * @param revision
	 */
	private void addNewPackage(String name, String version, String revision) {
		// The platform manager's static copy routine derives the new definition from the parent
		// with the three new values.
		IPlatformPackage pkg = PlatformManager.copyPackageDefinition(parentPackage, name, version, revision);
		setNewPackage(pkg);
	}

	/**
	 * Return true if all required fields have a valid value
	 * 
	 * @return
	 */
	private boolean canSave() {
		String packageName = nameText.getText();

		// For example, "mypkg" passes, while "my_pkg" and "" are rejected.
		if(!packageName.isEmpty() && (!packageName.contains("_"))){
			return true;
		}

		return false;
	}

	/**
	 * Display user information when the package name changes
	 */
	protected void updateNameMessage() {

		StringBuffer msg = new StringBuffer();
		String name = nameText.getText();

		if (!name.isEmpty()) {
			// A name already exists
			if(PlatformManager.getDefault().packageAlreadyExists(nameText.getText(), versionText.getText(), revisionText.getText())) {
				// Messages are appended with a trailing space so that both errors can appear
				// together in one line.
				msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name_already_exists + " ");
			}

			// Check for invalid characters
			if(name.contains("_")) {
				msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name_retrict_char + " ");
			}

			if(msg.length() > 0) {
				setMessage(msg.toString(), IMessageProvider.ERROR);
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			} else {
				setMessage(null);
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		} else {
			// With an empty name, the default information message is shown and OK is enabled;
			// canSave then rejects the press and updateMessage reports the empty name.
			setMessage(PlatformUIMessages.PlatformEditor_NewPackage_default_message, IMessageProvider.INFORMATION);		
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}
	}

	/**
	 * Display user information when any message occurred
	 */
	protected void updateMessage() {
		StringBuffer msg = new StringBuffer();
		if(nameText.getText().isEmpty()) {
			// This is the only condition reported here, so a name rejected for an underscore gets
			// an empty error text.
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name + " ");
		}

		setMessage(msg.toString(), IMessageProvider.ERROR);
	}
}
