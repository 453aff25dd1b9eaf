/*
 * Base JFace title-area dialog for entering a subpackage name and a multi-line pattern, where
 * subclasses supply the validation messages shown while either field is edited. The constructor
 * sets defaults (the package name plus a dash, and an empty pattern), which subclasses may
 * overwrite before createDialogArea copies them into the fields. On OK the trimmed texts are
 * copied into private fields, so getValue can still return them after the dialog closes and its
 * widgets are disposed.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.split;

import java.util.AbstractMap;
import java.util.Map;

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

public abstract class AbstractSubpackageDialog  extends TitleAreaDialog {
	
	private static final String VAR_NAME_LABEL = "Name:";
	private static final String VAR_VALUE_LABEL = "Pattern:";
	
	protected static final String MESSAGE_ERROR_ALREADY_EXISTS		= "This subpackage already exists";
	protected static final String	MESSAGE_ERROR_NAME_EMPTY 		= "The subpackage name cannot be empty";
	protected static final String	MESSAGE_INFO_ENTER_VALUE 		= "Enter the subpackage name and value";
	protected static final String	MESSAGE_WARNING_PATTERN = "Pattern is still empty. Are you sure ?";
	
	
	protected Text nameText;
	protected Text valueText;
	/**
	 * Existing subpackage names used for the duplicate check; may be null, in which case no name
	 * counts as a duplicate.
	 */
	private String[] subPackages;
	private String nameValue;
	private String valueValue;

	/**
	 * Initial name and pattern written into the text fields when the dialog area is built; changes
	 * made after that have no effect on the fields.
	 */
	protected String subPkgDefaultName;
	protected String subPkgDefaultPattern;
	
	public AbstractSubpackageDialog(Shell parentShell, String packageName, String[] subPackages) {
		super(parentShell);
		subPkgDefaultName = packageName + "-";
		subPkgDefaultPattern = "";
		this.subPackages	= subPackages;
		setHelpAvailable(false);
		setDialogHelpAvailable(false);
	}
	
	@Override
	public void create() {
		super.create();
		setMessage("Enter the subpackage name and its pattern", IMessageProvider.INFORMATION);
	}

	/**
	 * Also puts the title on the shell's title bar, so it needs the shell and can only be called
	 * after create.
	 */
	@Override
	public void setTitle(String title) {
		getShell().setText(title);
		super.setTitle(title);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(dialogArea, SWT.NONE);
		GridLayout layout1 = new GridLayout(3, false);
		composite.setLayout(layout1);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		composite.setLayoutData(gd);

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(VAR_NAME_LABEL);

		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		nameText.setText(subPkgDefaultName);
		nameText.setFocus();
		// Places the cursor after the default text, e.g. after "mypkg-", so the user can type the
		// suffix straight away.
		nameText.setSelection(nameText.getText().length());
		// The listener is attached after setText, so filling in the default does not trigger a
		// validation message.
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateNameMessage();
				}
		});

		Label valueLabel = new Label(composite, SWT.NONE);
		valueLabel.setText(VAR_VALUE_LABEL);

		valueText = new Text(composite, SWT.MULTI | SWT.RESIZE | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, true, 2, 1);
		gridData.heightHint = 100;
		gridData.widthHint = 300;
		valueText.setLayoutData(gridData);
		valueText.setText(subPkgDefaultPattern);
		// As with the name, attaching after setText keeps the default pattern from firing
		// updateValueMessage.
		valueText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateValueMessage();
				}
		});

		return dialogArea;
	}
	
	@Override
	protected void okPressed() {
		// Trims before storing, so leading and trailing whitespace never reaches getValue; this
		// must run before super.okPressed closes the dialog and disposes the text widgets.
		nameValue = nameText.getText().trim();
		valueValue = valueText.getText().trim();
		super.okPressed();
	}

	protected abstract void updateNameMessage();

	protected abstract void updateValueMessage();
	
	/**
	 * Key and value are both null unless OK was pressed, since they are only set in okPressed.
	 */
	public Map.Entry<String, String> getValue() {
		return new AbstractMap.SimpleEntry<String, String>(nameValue, valueValue);
	}
	
	/**
	 * Exact, case-sensitive match against the known names; NewSubpackageDialog trims the name
	 * before calling this.
	 */
	protected boolean isSubPkgAlreadyExists(String subname) {
		if (subPackages != null) {
			for(String subpkg : subPackages) {
				if (subpkg.equals(subname)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
}
