/*
 * Builds a new platform package definition from an Eclipse project. create() lays out the fields,
 * then initialize() fills them from the project and updateNameMessage() validates the name.
 * Choosing a language refills the type combo through updateTypeCombo, and the location-type combo
 * enables or disables Browse. On OK, canSave requires every field to be filled; addNewPackage then
 * creates the package through the chosen type's factory and keeps it for getNewPackage. Otherwise
 * updateMessage lists the empty fields.
 */
package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.PlatformUIMessages;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IProject;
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

public class ImportEclipsePackageDialog extends TitleAreaDialog {

	private Text nameText;
	private Text versionText;
	private Text revisionText;
	private Combo langCombo;
	private Combo typeCombo;
	private Combo locationTypeCombo;
	private Text locationText;
	private Button browsePathButton;
	private Button isNativeCheck;

	private String name;
	private String version;
	private String revision;
	private String type;
	private String locationType;
	private String location;
	private boolean isNative;
	private IPlatformPackage newPkg;
	/**
	 * Read once when the dialog object is built; it fills the language combo.
	 */
	private Set<IPlatformLang> listLang = PlatformCore.getDefault().getListSupportedLang();
	/**
	 * Replaced each time the language changes, holding the types offered for that language.
	 */
	private Set<IPlatformPackageType> listPkgType;
	/**
	 * Must be non-null, because initialize reads its name and location.
	 */
	private IProject fProject;

	public ImportEclipsePackageDialog(Shell parentShell, IProject project) {
		super(parentShell);
		setNewPackage(null);
		fProject = project;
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
		getShell().setText(PlatformUIMessages.PlatformEditor_NewPackage_window);
		setTitle(PlatformUIMessages.PlatformEditor_NewPackage_title);
		setMessage(PlatformUIMessages.PlatformEditor_NewPackage_default_message, IMessageProvider.INFORMATION);
		// Widgets exist only after super.create(), so initialize runs here. updateNameMessage runs
		// after it so that it checks the project name and can reach the OK button.
		initialize();
		updateNameMessage();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, 0);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout layout = new GridLayout(3, false);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(layout);

		Label nameLabel = new Label(composite, 0);
		nameLabel.setText("Name:");
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
			}
		});

		Label versionLabel = new Label(composite, 0);
		versionLabel.setText("Version:");
		versionText = new Text(composite, SWT.BORDER);
		versionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// New packages default to version 1.0.0 and revision r0.
		versionText.setText("1.0.0");
		versionText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
			}
		});

		Label revisionLabel = new Label(composite, 0);
		revisionLabel.setText("Revision:");
		revisionText = new Text(composite, SWT.BORDER);
		revisionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		revisionText.setText("r0");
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
		for(IPlatformLang lang : listLang) {
			String key = lang.getName();
			langCombo.add(key);
			// Each display name maps to its language object, and updateTypeCombo looks it up
			// through the combo text; two languages with the same name would share one entry.
			langCombo.setData(key, lang);
		}
		langCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The type combo stays empty until this listener has run, so a type can be chosen
				// only after a language.
				updateTypeCombo();
			}
		});

		Label typeLabel = new Label(composite, SWT.NONE);
		typeLabel.setText("Type:");
		typeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		Label locationTypeLabel = new Label(composite, 0);
		locationTypeLabel.setText("Location type:");
		locationTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		locationTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		// The Browse handler relies on these indices: 0 opens a directory dialog, 1 opens a file
		// dialog, and 2 opens nothing.
		locationTypeCombo.add("Local Folder", 0);
		locationTypeCombo.add("Local Archive", 1);
		locationTypeCombo.add("Remote Archive", 2);

		// Maps each label to the identifier that okPressed stores as the location type; for
		// example, "Local Archive" becomes "local_archive".
		locationTypeCombo.setData("Local Folder", "local_folder");
		locationTypeCombo.setData("Local Archive", "local_archive");
		locationTypeCombo.setData("Remote Archive", "remote_archive");

		locationTypeCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Combo locationTypeCombo = (Combo)e.widget;
				// A remote archive has no local path to pick, so Browse is disabled for it.
				if(locationTypeCombo.getText().equals("Remote Archive")) {
					browsePathButton.setEnabled(false);
				} else {
					browsePathButton.setEnabled(true);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label locationLabel = new Label(composite, 0);
		locationLabel.setText("Source URI:");
		locationText = new Text(composite, SWT.BORDER);
		locationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		browsePathButton = new Button(composite, SWT.PUSH);
		browsePathButton.setText("Browse");
		browsePathButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		browsePathButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no selection the index is -1, so neither branch runs.
				if(locationTypeCombo.getSelectionIndex() == 1) {
					String filePath = openFileDialog(composite.getShell(), null, null);
					// The dialogs return null on cancel, in which case the current location text
					// is kept.
					if(filePath != null && !filePath.isEmpty()) {
						locationText.setText(filePath);
					}
				} else if(locationTypeCombo.getSelectionIndex() == 0) {
					String dirPath = openDirectoryDialog(composite.getShell(), null, null);
					if(dirPath != null && !dirPath.isEmpty()) {
						locationText.setText(dirPath);
					}
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label isNativeLabel = new Label(composite, 0);
		isNativeLabel.setText("Is native (build for host):");
		isNativeCheck = new Button(composite, SWT.CHECK);
		isNativeCheck.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		return composite;
	}

	private void initialize() {
		IPlatformLang lang = PlatformCore.getDefault().getPlatformPackageLang(fProject);
		nameText.setText(fProject.getName());
		if(lang != null) {
			langCombo.setText(lang.getName());
			// The package type is looked up by the detected language's id. If none is found, the
			// type combo is left blank and canSave fails until a type is chosen.
			IPlatformPackageType type = PlatformCore.getDefault().getPlatformPackageType(fProject, lang.getId());
			if(type != null) {
				typeCombo.setText(type.getName());
			}
		}
		// select does not fire the selection listener, so Browse keeps its enabled state; this
		// matches the project folder placed in the location field below.
		locationTypeCombo.select(0);
		// Portable form uses forward slashes whatever the host system.
		locationText.setText(fProject.getLocation().toPortableString());
	}

	@Override
	protected void okPressed() {
		if(canSave()) {
			name = nameText.getText();
			version = versionText.getText();
			revision = revisionText.getText();
			// canSave has ensured a non-empty type text, and that text is the key updateTypeCombo
			// stored with the type object.
			type = ((IPlatformPackageType)typeCombo.getData(typeCombo.getText())).getId();
			locationType = (String)locationTypeCombo.getData(locationTypeCombo.getText());
			location = locationText.getText();
			isNative = isNativeCheck.getSelection();
			// The package is created before super.okPressed closes the dialog, while the widgets
			// are still readable.
			addNewPackage(name, version, revision, type, locationType, location, isNative);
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
	 * @param type
	 * @param locationType
	 * @param location
	 * @param isNative
	 */
	private void addNewPackage(String name, String version, String revision, 
			String type, String locationType, String location, boolean isNative) {
		// The type id is resolved back to its package type, whose factory creates the package from
		// name, version and revision; the source location and native flag are set afterwards.
		IPlatformPackage pkg = PlatformCore.getDefault().getPlatformPackageType(type).getFactory().createNewPackage(name, version, revision);
		pkg.setSourceLocationType(locationType);
		pkg.setSourceLocation(location);
		pkg.setNative(isNative);
		setNewPackage(pkg);
	}

	/**
	 * Return true if all required fields have a valid value
	 * 
	 * @return
	 */
	private boolean canSave() {
		String packageName = nameText.getText();

		// All five fields must be non-empty and the name must have no underscore; a single empty
		// field, for example the location, makes this return false.
		if(!packageName.isEmpty() && (!packageName.contains("_"))){
			if(!langCombo.getText().isEmpty()) {
				if(!typeCombo.getText().isEmpty()) {
					if(!locationTypeCombo.getText().isEmpty()) {
						if(!locationText.getText().isEmpty()) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Update type package combo entries 
	 * according to package language selected
	 */
	private void updateTypeCombo() {
		// Clearing first stops types of the previous language from remaining in the list, and it
		// also drops any current type choice.
		typeCombo.removeAll();
		listPkgType = PlatformCore.getDefault().getListPackageTypeFromLang((IPlatformLang)langCombo.getData(langCombo.getText()));
		for(IPlatformPackageType type : listPkgType) {
			String key = type.getName();
			typeCombo.add(key);
			typeCombo.setData(key, type);
		}
	}

	/**
	 * Display user information when the package name changes
	 */
	private void updateNameMessage() {

		StringBuffer msg = new StringBuffer();
		String name = nameText.getText();
		String version = versionText.getText();
		String revision = revisionText.getText();

		if (!name.isEmpty()) {
			// A name already exists
			if(PlatformManager.getDefault().packageAlreadyExists(name, version, revision)) {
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
				getButton(IDialogConstants.OK_ID).setEnabled(true);
				setMessage(null);
			}
		} else {
			setMessage(PlatformUIMessages.PlatformEditor_NewPackage_default_message, IMessageProvider.INFORMATION);		
			// With an empty name, OK stays enabled, and canSave rejects the press so that
			// updateMessage can explain it.
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}
	}

	/**
	 * Display user information when any message occurred
	 */
	private void updateMessage() {

		// Each empty field adds its own sentence, and all of them are shown together as one error
		// message.
		StringBuffer msg = new StringBuffer();
		if(nameText.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_name + " ");
		}
		if(typeCombo.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_type + " ");
		}
		if(locationTypeCombo.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_location_type + " ");
		}
		if(locationText.getText().isEmpty()) {
			msg.append(PlatformUIMessages.PlatformEditor_NewPackage_error_message_location + " ");
		}

		setMessage(msg.toString(), IMessageProvider.ERROR);

	}

	/**
	 * Open a file dialog
	 * @param shell - parent shell
	 * @param name - dialog title, or null for the default one
	 * @param prevFilePath - previous path if exists, otherwise null
	 * @return string - selected file
	 */
	public String openFileDialog(Shell shell, String name, String prevFilePath) {

		FileDialog dialog = new FileDialog(shell);

		if(name != null)
			dialog.setText(name);
		else
			dialog.setText("Select a file...");


		// The Browse handler passes null for prevFilePath, so the dialog opens at the workspace
		// root; an existing previous path would replace that start folder.
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		
		if(prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if(path.exists())
				dialog.setFilterPath(path.getAbsolutePath());
		}

		// Returns the chosen path, or null if the user cancels.
		return dialog.open();
	}

	/**
	 * Open a directory dialog
	 * @param shell - parent shell
	 * @param name - dialog title, or null for the default one
	 * @param prevFilePath - previous path if exists, otherwise null
	 * @return string - selected directory
	 */
	public String openDirectoryDialog(Shell shell, String name, String prevFilePath) {

		DirectoryDialog dialog = new DirectoryDialog(shell);

		if(name != null)
			dialog.setText(name);
		else
			dialog.setText("Select a directory...");


		// This uses the same start-folder rule as openFileDialog: the workspace root, unless a
		// previous path exists on disk.
		dialog.setFilterPath(PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString());
		
		if(prevFilePath != null && !prevFilePath.isEmpty()) {
			File path = new File(prevFilePath);
			if(path.exists())
				dialog.setFilterPath(path.getAbsolutePath());
		}

		return dialog.open();
	}

}
