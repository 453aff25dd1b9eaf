/*
 * Shows one variable's name and value in a title-area dialog. The name is always read-only, and
 * the value is editable unless the dialog was built as view-only. createContents copies the
 * initial texts into the fields after the base class has built the dialog area. OK in edit mode
 * stores the trimmed value, while OK in view mode closes as a cancel. getValue then pairs the
 * original name with whatever value was stored.
 */
package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.ui.PlatformUIMessages;

import java.util.AbstractMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditVarDialog extends TitleAreaDialog {

	private Text nameText;
	private Text valueText;
	/**
	 * The name is never changed by the dialog and is always the key of the entry getValue returns.
	 */
	private String oldVar;
	private String oldVal;
	/**
	 * Stays null unless OK is pressed in edit mode, so after a cancel or a view-only close
	 * getValue returns the name with a null value.
	 */
	private String valueValue;
	private boolean editable;

	/**
	 * Create a new dialog that let the user edit an existing variable
	 * 
	 * @param parentShell
	 * @param var
	 * @param val
	 */
	public EditVarDialog(Shell parentShell, String var, String val) {
		super(parentShell);
		this.oldVar = var;
		this.oldVal = val;
		// The three-argument constructor always allows editing; the four-argument one overwrites
		// this flag after delegating here.
		editable = true;
		
		setHelpAvailable(false);
		setDialogHelpAvailable(false);
	}

	/**
	 * Create a new dialog that let the user edit 
	 * or just view an existing variable
	 * 
	 * @param parentShell
	 * @param var
	 * @param val
	 * @param editable
	 */
	public EditVarDialog(Shell parentShell, String var, String val, boolean editable) {
		this(parentShell, var, val);
		this.editable = editable;
	}
	
	@Override
	public void create() {
		super.create();
		getShell().setText(PlatformUIMessages.VariablePage_EditVariable_title);
		setTitle(PlatformUIMessages.VariablePage_EditVariable_info_title);
		setMessage(PlatformUIMessages.VariablePage_EditVariable_info_message, IMessageProvider.INFORMATION);
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(dialogArea, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		composite.setLayoutData(gd);

		Label l1 = new Label(composite, SWT.NONE);
		l1.setText("Name:");
		nameText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		// The read-only name field gets the same system colour that the value field gets below
		// when it is view-only.
		nameText.setBackground(getShell().getDisplay().getSystemColor(34));

		Label l2 = new Label(composite, SWT.NONE);
		l2.setText("Value:");
		
		int valueTextStyle = SWT.BORDER;
		
		// SWT style bits are fixed when the widget is created, so READ_ONLY must be decided before
		// the Text is constructed.
		if (!this.editable) {
			valueTextStyle |= SWT.READ_ONLY;
		}
		valueText = new Text(composite, valueTextStyle);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		if (!this.editable) {
			valueText.setBackground(getShell().getDisplay().getSystemColor(34));
		}

		return dialogArea;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		// The fields exist only after super.createContents has called createDialogArea, so the
		// initial texts are set here rather than in the constructor.
		nameText.setText(oldVar);
		valueText.setText(oldVal);
		return c;
	}
	
	@Override
	protected void okPressed() {
		if (!this.editable) {
			// In view-only mode OK behaves as Cancel, so the return code is CANCEL and valueValue
			// stays null.
			super.cancelPressed();
			return;
		}
		// Surrounding spaces are dropped; for example, "  42 " is stored as "42". The value is
		// read before super.okPressed closes the dialog.
		valueValue = valueText.getText().trim();
		super.okPressed();
	}
	
	public Map.Entry<String, String> getValue() {
		return new AbstractMap.SimpleEntry<String, String>(oldVar, valueValue);
	}
}
