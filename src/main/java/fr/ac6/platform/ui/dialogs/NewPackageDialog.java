/*
 * Collects a new package's name, version, revision, language, type, source location and native
 * flag, then builds the package through the factory of the chosen type. Edits to name, version or
 * revision re-run the duplicate and underscore checks and enable or disable OK. Choosing a
 * language refills the type list, and typing a source URI picks a location type. On OK, canSave
 * decides: if it passes, the fields are copied and addNewPackage stores the result for
 * getNewPackage; otherwise updateMessage lists the blank fields and the dialog stays open.
 */
package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.IPlatformUIConstants;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.utils.ArchiveUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to name the new package
 *
 */
@SuppressWarnings("restriction")
public class NewPackageDialog extends TitleAreaDialog {

	/**
	 * Widgets are created in createDialogArea, so they are null until the dialog is created; the
	 * listeners and okPressed read them.
	 */
	protected Text nameText;
	protected Text versionText;
	protected Text revisionText;
	protected Combo langCombo;
	protected Combo typeCombo;
	protected Combo srcTypeCombo;
	protected Text srcPathText;
	protected Button browsePathButton;
	protected Button isNativeCheck;

	/**
	 * Values copied from the widgets in okPressed once canSave passes; they stay null until then.
	 */
	protected String name;
	protected String version;
	protected String revision;
	protected String type;
	protected String locationType;
	protected String location;
	protected boolean isNative;


	/**
	 * Dialog result, reset to null by the constructor and set only by addNewPackage, so a
	 * cancelled dialog leaves it null.
	 */
	protected IPlatformPackage newPkg;

	/**
	 * Supported languages, read once when the dialog object is built and used to fill the language
	 * combo.
	 */
	protected Set<IPlatformLang> listLang = PlatformCore.getDefault().getListSupportedLang();
	/**
	 * Package types for the currently selected language, replaced on each language change, with
	 * the kernel type removed.
	 */
	protected Set<IPlatformPackageType> listPkgType;


	/**
	 * Constructor
	 */
	public NewPackageDialog(Shell parentShell) {
		super(parentShell);
		setNewPackage(null);
		setHelpAvailable(false);
		setDialogHelpAvailable(false);
	}

	/**
	 * @return the newPkg
	 */
	public IPlatformPackage getNewPackage() {
		return this.newPkg;
	}

	/**
	 * @param newPkg the newPkg to set
	 */
	public void setNewPackage(IPlatformPackage newPkg) {
		this.newPkg = newPkg;
	}

	@Override
	public void create() {
		// super.create builds the shell and title area, so the window text, title and prompt can
		// only be set after it.
		super.create();
		getShell().setText(PlatformUIMessages.PlatformEditor_NewPackage_window);
		setTitle(PlatformUIMessages.PlatformEditor_NewPackage_title);

		// Set the default message
		setMessage(PlatformUIMessages.PlatformEditor_NewPackage_default_message, IMessageProvider.INFORMATION);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {

		// Three-column grid: each row is a label plus a control spanning two columns, except the
		// source URI row, where the text takes one column and Browse the third.
		Composite composite = new Composite(parent, SWT.NONE);
		GridData compositeData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(compositeData);

		GridLayout gridLayout = new GridLayout(3, false);

		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(gridLayout);

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("Name:");

		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Name, version and revision all call updateNameMessage, because the duplicate check uses
		// all three together.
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
		// Defaults shown to the user; canSave never checks version or revision, so blank values
		// are accepted.
		versionText.setText("1.0.0"); //$NON-NLS-1$
		versionText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
			}
		});

		Label revisionLabel = new Label(composite, SWT.NONE);
		revisionLabel.setText("Revision:");

		revisionText = new Text(composite, SWT.BORDER);
		revisionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		revisionText.setText("r0"); //$NON-NLS-1$
		revisionText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
			}
		});

		Label langLabel = new Label(composite, SWT.NONE);
		langLabel.setText("Language:");

		langCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		langCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Each entry's text is also its data key, so the selected text maps back to its language
		// object in updateTypeCombo.
		for (IPlatformLang lang : listLang) {
			String key = lang.getName();
			langCombo.add(key);
			langCombo.setData(key, lang);
		}

		// On a language change the type list is rebuilt, which also clears any earlier type
		// choice.
		langCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				updateTypeCombo();
			}
		});

		Label typeLabel = new Label(composite, SWT.NONE);
		typeLabel.setText("Type:");

		typeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		Label locationTypeLabel = new Label(composite, SWT.NONE);
		locationTypeLabel.setText("Location type:");

		srcTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		srcTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Each row gives a label at index 0 and a stored value at index 1. Entries are inserted at
		// position i so combo indices follow row order. Browse and updateLocationType use those
		// indices: 0 directory, 1 archive file, 2 URL, 3 source control.
		for (int i=0; i < IPlatformUIConstants.LOCATION_TYPE_CHOICES.length; i++){
			srcTypeCombo.add(IPlatformUIConstants.LOCATION_TYPE_CHOICES[i][0], i);
			srcTypeCombo.setData(IPlatformUIConstants.LOCATION_TYPE_CHOICES[i][0], IPlatformUIConstants.LOCATION_TYPE_CHOICES[i][1]);
		}

		srcTypeCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				Combo locationTypeCombo = (Combo) e.widget;
				String selection = locationTypeCombo.getText();
				// The two remote kinds are matched by label text, so these strings must match the
				// labels in LOCATION_TYPE_CHOICES for Browse to be disabled.
				if (selection.equals("Remote Archive") || selection.equals("Source Code Management System")){ //$NON-NLS-1$ //$NON-NLS-2$
					browsePathButton.setEnabled(false);
				} else {
					browsePathButton.setEnabled(true);
				}
			}

		});

		Label locationLabel = new Label(composite, SWT.NONE);
		locationLabel.setText("Source URI:");

		srcPathText = new Text(composite, SWT.BORDER);
		srcPathText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		srcPathText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Each edit re-picks the location type from the text; an empty text leaves the
				// selection as it was.
				String uri = srcPathText.getText();
				updateLocationType(uri, srcTypeCombo);
			}

		});

		browsePathButton = new Button(composite, SWT.PUSH);
		browsePathButton.setText("Browse");
		browsePathButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		browsePathButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only index 1 opens a file chooser and only index 0 a directory chooser; any
				// other index, or no selection (-1), makes Browse do nothing.
				if (srcTypeCombo.getSelectionIndex() == 1) {
					// A cancelled chooser returns null and an empty path is ignored, so the text
					// keeps its value. Setting the text runs updateLocationType on the chosen
					// path.
					String filePath = openFileDialog(composite.getShell(), null, null);
					if(filePath != null) {
						if (!filePath.isEmpty()) {
							srcPathText.setText(filePath);
						}
					}
				}else if (srcTypeCombo.getSelectionIndex() == 0) {
					String dirPath = openDirectoryDialog(composite.getShell(), null, null);
					if(dirPath != null) {
						if (!dirPath.isEmpty()) {
							srcPathText.setText(dirPath);
						}
					}
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Ignore
			}
		});

		Label isNativeLabel = new Label(composite, SWT.NONE);
		isNativeLabel.setText("Is native (build for host):");

		isNativeCheck = new Button(composite, SWT.CHECK);
		isNativeCheck.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		return composite;
	}

	@Override
	protected void okPressed() {

		// super.okPressed closes the dialog only after the package is built.
		if (canSave()){

			name =nameText.getText();
			version = versionText.getText();
			revision = revisionText.getText();
			// The type text is the key set in updateTypeCombo, so it maps back to the type object
			// whose id is kept.
			type = ((IPlatformPackageType) typeCombo.getData(typeCombo.getText())).getId();
			locationType = (String)srcTypeCombo.getData(srcTypeCombo.getText());
			location = srcPathText.getText();
			if (location == null || location.isEmpty()){
				// An empty source is stored as the literal "empty" rather than an empty string.
				location = "empty"; //$NON-NLS-1$
			}
			isNative = isNativeCheck.getSelection();

			addNewPackage(name, version, revision, type, locationType, location, isNative);

			super.okPressed();
    	} else {
    		updateMessage();
    	}
	}

	/**
	 * Create the new package and store it as the dialog result
	 * @param name the package name
	 * @param version the package version
	 * @param revision the package revision
	 * @param type the package type id
	 * @param locationType the source location type
	 * @param location the source location
	 * @param isNative true if the package is built for the host
	 */
	private void addNewPackage(String name, String version, String revision, String type, String locationType, String location, boolean isNative) {
		// Looks up the type by id again and lets its factory create the package from name, version
		// and revision; the remaining attributes are set afterwards.
		IPlatformPackage pkg = PlatformCore.getDefault().getPlatformPackageType(type).getFactory().createNewPackage(name, version, revision);

		pkg.setSourceLocationType(locationType);
		pkg.setSourceLocation(location);
		pkg.setNative(isNative);
		pkg.setTypeId(type);

		setNewPackage(pkg);

	}

	/**
	 * Return <i>true</i> if the add button can be enabled. Means that all values are set.
	 * @return true if the add button can be enabled.
	 */
	private boolean canSave() {
		// Rejects a name containing an underscore as well as a blank name, language, type or
		// location type; version and revision are not checked.
		String packageName = nameText.getText();
		if (packageName.isEmpty() || packageName.contains("_") || langCombo.getText().isEmpty() || typeCombo.getText().isEmpty() //$NON-NLS-1$
				|| srcTypeCombo.getText().isEmpty()){
			return false;
		}
		return true;
	}

	/**
	 * Update project type
	 */
	protected void updateTypeCombo() {
		// Clearing first means a language change never leaves types from the previous language.
		// The selected language text is the key stored when the language combo was filled.
		typeCombo.removeAll();
		listPkgType = PlatformCore.getDefault().getListPackageTypeFromLang((IPlatformLang) langCombo.getData(langCombo.getText()));
		// Remove kernel type
		listPkgType.remove(PlatformCore.getDefault().getPlatformPackageType("fr.ac6.platform.c.kernel")); //$NON-NLS-1$
		for (IPlatformPackageType type : listPkgType) {
			String key = type.getName();
			typeCombo.add(key);
			typeCombo.setData(key, type);
		}
	}

	/**
	 * Update the name message for the dialog.
	 */
	protected void updateNameMessage() {
		// Both name errors go into one message. For example, a taken "foo_bar" at 1.0.0 r0 shows
		// both texts, separated by spaces, and disables OK.
		StringBuffer msg = new StringBuffer();
		String name = nameText.getText();
		if (!name.isEmpty()) {
			// Because the lookup uses all three fields, changing only the version to an unused one
			// clears this error.
			if (PlatformManager.getDefault().packageAlreadyExists(nameText.getText(), versionText.getText(), revisionText.getText())){
				msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name_already_exists + " "); //$NON-NLS-1$
			}
			if (name.contains("_")){ //$NON-NLS-1$
				msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name_retrict_char + " "); //$NON-NLS-1$
			}

			if (msg.length() > 0){
				setMessage(msg.toString(), IMessageProvider.ERROR);
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			} else {
				setMessage(null);
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}

		} else {
			// With an empty name the prompt returns and OK is enabled again; canSave then blocks
			// the blank name when OK is pressed.
			setMessage(PlatformUIMessages.PlatformEditor_NewPackage_default_message, IMessageProvider.INFORMATION);
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}

	}

	/**
	 * Update the error message listing the missing values.
	 */
	protected void updateMessage() {
		// Language isn't listed on its own, but a blank language shows up as a blank type, since
		// the type list is filled from the language.
		StringBuffer msg = new StringBuffer();

		if (nameText.getText().isEmpty()){
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name + " "); //$NON-NLS-1$
		}
		if (typeCombo.getText().isEmpty()){
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_type + " "); //$NON-NLS-1$
		}
		if (srcTypeCombo.getText().isEmpty()){
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_location_type + " "); //$NON-NLS-1$
		}
		setMessage(msg.toString(), IMessageProvider.ERROR);

	}

	protected void updateLocationType(String uri, Combo combo) {

		// A null URI fails this assertion; an empty one leaves the combo unchanged.
		Assert.isNotNull(uri);

		if (!uri.isEmpty()) {
			if (uri.startsWith("file:")) { //$NON-NLS-1$
				if (ArchiveUtils.isArchive(new File(uri))) {
					combo.select(1);
				} else {
					combo.select(0);
				}
			} else if (uri.startsWith("git://") || uri.startsWith("git+ssh://") || (uri.startsWith("ssh://") && uri.endsWith(".git"))  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
					|| (uri.startsWith("http://") && uri.endsWith(".git")) || (uri.startsWith("https://") && uri.endsWith(".git")) || uri.startsWith("svn://") || uri.startsWith("svn+ssh://")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				combo.select(3);
			} else {
				try {
					new URL(uri);
					combo.select(2);
				} catch (MalformedURLException e) {
					if (ArchiveUtils.isArchive(new File(uri))) {
						combo.select(1);
					} else {
						combo.select(0);
					}
				}
			}
		}
	}

	public String openFileDialog(Shell shell, String name, String prevFilePath) {
		// Starts in the workspace root, or in prevFilePath when it names an existing path; returns
		// the chosen path, or null if cancelled.
		FileDialog dialog = new FileDialog(shell);
		if (name != null) {
			dialog.setText(name);
		} else {
			dialog.setText("Select a file...");
		}

		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());

		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if (path.exists()) {
				dialog.setFilterPath(path.getAbsolutePath());
			}
		}

		return dialog.open();
	}

	public String openDirectoryDialog(Shell shell, String name, String prevFilePath) {
		// Same start-folder rule and return value as openFileDialog, but picks a directory.
		DirectoryDialog dialog = new DirectoryDialog(shell);
		if (name != null) {
			dialog.setText(name);
		} else {
			dialog.setText("Select a directory...");
		}

		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());

		if (prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if (path.exists()) {
				dialog.setFilterPath(path.getAbsolutePath());
			}
		}

		return dialog.open();
	}

}
