/*
 * Shows a modal dialog that collects a name, a value, a type and an optional enable condition for
 * a new local variable. The name and value fields sit at the top, and the type, export and
 * condition controls sit in a collapsible advanced section. Each edit of the name is checked
 * against the map of existing user variables to set the message severity. When OK is pressed, the
 * widget texts are copied into plain fields, and the getters read those fields after the dialog
 * has closed.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.ISettingCondition;
import fr.ac6.platform.core.settings.SettingCondition;

import java.util.AbstractMap;
import java.util.Map;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public class NewVarDialog extends TitleAreaDialog implements IVarDialog {

	private static final String DIALOG_TITLE = "New variable";
	private static final String MAIN_TITLE = "Define a new local variable";
	private static final String INFO_MSG = "Enter the variable name and value";
	private static final String ERROR_ALREADY_EXISTS_MSG = "Enter the variable name and value";

	private Text nameText;
	private Text valueText;
	private Button exportCheckbox;
	private Combo typeCombo;
	private Text conditionText;

	/**
	 * Existing variables keyed by name, used only for the duplicate-name check. The dialog reads
	 * this map and never modifies it.
	 */
	private Map<String, ISetting> fUserVarsMap;
	/**
	 * The fields from here down stay null until okPressed runs, so the getters return null or
	 * empty results for a cancelled dialog.
	 */
	private String nameValue;
	private String valueValue;
	private String typeValue;
	private String conditionValue;

	public NewVarDialog(Shell parentShell, Map<String, ISetting> userVarsMap) {
		super(parentShell);
		this.fUserVarsMap = userVarsMap;
		setHelpAvailable(false);
		setDialogHelpAvailable(false);
	}

	@Override
	public void create() {
		super.create();
		// The titles and message are set after super.create() because the shell and title area
		// only exist once it returns.
		getShell().setText(DIALOG_TITLE);
		setTitle(MAIN_TITLE);
		setMessage(INFO_MSG, IMessageProvider.INFORMATION);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		final Composite composite = new Composite(dialogArea, SWT.NONE);

		composite.setLayout(new GridLayout(2, false));

		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);

		final Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(VAR_NAME_LABEL);
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Flag a name that is already in use
				updateNameMessage();
			}
		});

		final Label valueLabel = new Label(composite, SWT.NONE);
		valueLabel.setText(VAR_VALUE_LABEL);
		valueText = new Text(composite, SWT.BORDER);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		Section advancedSection = new Section(composite, Section.TWISTIE);
		advancedSection.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 3, 1));
		Composite advancedComposite = new Composite(advancedSection, SWT.NONE);
		advancedComposite.setLayout(new GridLayout(3, false));

		final Label typeLabel = new Label(advancedComposite, SWT.NONE);
		typeLabel.setText(VAR_TYPE_LABEL);
		typeCombo = new Combo(advancedComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		for (String choice : settingTypeDefaultChoices) {
			typeCombo.add(choice);
		}

		exportCheckbox = new Button(advancedComposite, SWT.CHECK);
		exportCheckbox.setText(VAR_EXPORT_LABEL);
		exportCheckbox.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		// Checking export disables the type combo, since okPressed then replaces the type with
		// "export" whatever the combo shows.
		exportCheckbox.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				typeCombo.setEnabled(!exportCheckbox.getSelection());
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		final Label conditionLabel = new Label(advancedComposite, SWT.NONE);
		conditionLabel.setText(VAR_ENABLE_CONDITION_LABEL);
		conditionText = new Text(advancedComposite, SWT.BORDER);
		conditionText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		advancedSection.setClient(advancedComposite);
		advancedSection.setText(SECTION_ADVANCED_TITLE);

		return dialogArea;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control area = super.createContents(parent);
		return area;
	}

	@Override
	protected void okPressed() {
		// Widget texts are copied before super.okPressed(), because that call closes the dialog
		// and disposes the widgets the getters could no longer read.
		nameValue = nameText.getText().trim();
		valueValue = valueText.getText().trim();
		// A read-only combo with nothing selected yields an empty string, so the type falls back
		// to SETTING_TYPE_REPLACE.
		String selectedType = (typeCombo.getText() != null && !typeCombo.getText().isEmpty()) ? typeCombo.getText() : SETTING_TYPE_REPLACE;
		// With export checked, the type is "export" whatever the combo shows. With it unchecked
		// and a combo choice made, that choice is used.
		typeValue = exportCheckbox.getSelection() ? "export" : selectedType;
		conditionValue = conditionText.getText().trim();
		super.okPressed();
	}

	private void updateNameMessage() {
		final String nameValue = nameText.getText().trim();
		// The name is trimmed before the lookup, so typing " FOO " is flagged when "FOO" is
		// already a key. An empty name is never flagged.
		final boolean alreadyExists = !nameValue.isEmpty()
				&& fUserVarsMap.containsKey(nameValue);
		final int messageType =	alreadyExists
				? IMessageProvider.ERROR
				: IMessageProvider.INFORMATION;

		// The message text stays the same and only its type switches between error and
		// information.
		setMessage(INFO_MSG, messageType);
	}

	/**
	 * Returns the combination to display in the variable and value table
	 * @return a name and value tuple
	 */
	@Override
	public Map.Entry<String, String> getValue() {
		// A fresh entry is built on each call from the values stored at OK time.
		return new AbstractMap.SimpleEntry<String, String>(nameValue, valueValue);
	}

	public String getType() {
		return typeValue;
	}
	
	public boolean hasCondition() {
		// This is false when the dialog was cancelled (null) or the condition field was left blank
		// or held only spaces, since the text is trimmed.
		if ((conditionValue != null) && !conditionValue.isEmpty()) {
			return true;
		}
		return false;
	}
	
	public ISettingCondition getCondition() {
		// A new condition is built on every call from the stored text, even when hasCondition()
		// would return false.
		return new SettingCondition(conditionValue);
	}
}
