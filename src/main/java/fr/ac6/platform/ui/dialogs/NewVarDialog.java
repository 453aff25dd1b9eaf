/*
 * Asks for a new user variable's name and value and returns them as one name/value entry. While
 * the name is typed, it is trimmed and looked up in the caller's map, and an error shows when it
 * is taken. okPressed refuses a taken name and leaves the dialog open. Values are captured only in
 * okPressed, so getValue is meaningful only after OK.
 */
package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.ui.PlatformUIMessages;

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

public class NewVarDialog extends TitleAreaDialog {
	
	private Text nameText;
	private Text valueText;
	
	// Map fUserVariables
	private Map<String, ISetting> fUserVarsMap;
	
	// Program exit values
	private String nameValue;
	/**
	 * Both are trimmed copies taken in okPressed; they stay null if the dialog is cancelled.
	 */
	private String valueValue;
	
	/**
	 * Constructor
	 * @param parentShell
	 * @param userVarsMap existing user variables, used to detect duplicate names
	 */
	public NewVarDialog(Shell parentShell, Map<String, ISetting> userVarsMap) {
		super(parentShell);
		// The map is only read, to look up names after trimming.
		fUserVarsMap = userVarsMap;
		setHelpAvailable(false);
		setDialogHelpAvailable(false);

	}
	
	@Override
	public void create() {
		super.create();
		getShell().setText(PlatformUIMessages.VariablePage_NewVariable_title);
		setTitle(PlatformUIMessages.VariablePage_NewVariable_info_title);

		// Set the default message
		setMessage(PlatformUIMessages.VariablePage_NewVariable_info_message, IMessageProvider.INFORMATION);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite dialogArea = (Composite) super.createDialogArea(parent);
		
		// Create composite 
		Composite composite = new Composite(dialogArea, SWT.NONE);

		// Three columns: each row is a label followed by a text spanning two columns.
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		composite.setLayoutData(gd);
		
		// Name input
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("Name:");

		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		nameText.addModifyListener(new ModifyListener() {
		    @Override
		    public void modifyText(ModifyEvent e) {
		    	updateNameMessage();
		    }
		});
		
		Label valueLabel = new Label(composite, SWT.NONE);
		valueLabel.setText("Value:");

		valueText = new Text(composite, SWT.BORDER);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		return dialogArea;
	}
	
	@Override
	protected Control createContents(Composite parent) {

		Control area = super.createContents(parent);
		
		return area;
	}
	
	@Override
    protected void okPressed() {
		// Values are stored before the duplicate check, so a refused OK still updates them. A
		// blank name is accepted unless the map holds an empty key.
		nameValue = nameText.getText().trim();
		valueValue = valueText.getText().trim();
		if (fUserVarsMap.containsKey(nameValue))
			return;
		super.okPressed();
	}
	
	private void updateNameMessage() {

		String nameValue = nameText.getText().trim();
		
		// A blank name shows the default prompt, not an error.
		if (!nameValue.isEmpty() && fUserVarsMap.containsKey(nameValue)){
			setMessage(PlatformUIMessages.VariablePage_NewVariable_error_alreadyExists_message, IMessageProvider.ERROR);
		} else {
			// Set the default message
			setMessage(PlatformUIMessages.VariablePage_NewVariable_info_message, IMessageProvider.INFORMATION);
		}
	}
	
	public Map.Entry<String, String> getValue(){
		
		// A new entry is built on each call from the stored fields; both parts are null if OK
		// never succeeded.
		return new AbstractMap.SimpleEntry<String, String>(nameValue, valueValue);
	}


}
