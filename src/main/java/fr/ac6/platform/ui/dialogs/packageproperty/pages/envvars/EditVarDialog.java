/*
 * Modal dialog that shows a user variable's name read-only and lets the user change its value,
 * type, export flag and enable condition. The constructors store the starting values,
 * createDialogArea builds the widgets, and createContents then copies those values into them.
 * okPressed reads the widgets back into the same fields, which the getters return after the dialog
 * closes. When the dialog is not editable, the inputs are locked and OK behaves as cancel.
 * Exporting is stored as the type "export", which replaces the combo's choice.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.envvars;

import fr.ac6.platform.core.settings.ISettingCondition;
import fr.ac6.platform.core.settings.SettingCondition;

import java.util.AbstractMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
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

public class EditVarDialog extends TitleAreaDialog implements IVarDialog {

	private static final String DIALOG_TITLE = "Edit variable";
	private static final String MAIN_TITLE = "Edit a user variable";
	private static final String INFO_MSG = "Enter the variable value";

	private Text nameText;
	private Text valueText;
	private Button exportCheckbox;
	private Combo typeCombo;
	private Text conditionText;
	
	private String oldVar;
	private String oldVal;
	private String valueValue;
	private String typeValue;
	private String conditionValue;

	/**
	 * False makes the value, type, export and condition inputs read-only or disabled, and turns OK
	 * into cancel.
	 */
	private boolean editable;
	
	public EditVarDialog(Shell parentShell, String oldVar, String oldVal) {
		super(parentShell);
		this.oldVar = oldVar;
		this.oldVal = oldVal;
		// Editable by default; the four-argument constructor overrides this after chaining here.
		this.editable = true;
		setHelpAvailable(false);
		setDialogHelpAvailable(false);
	}

	public EditVarDialog(Shell parentShell, String oldVar, String oldVal, boolean editable) {
		this(parentShell, oldVar, oldVal);
		this.editable = editable;
	}
	
	public EditVarDialog(Shell parentShell, String oldVar, String oldVal, String type, ISettingCondition condition, boolean editable) {
		this(parentShell, oldVar, oldVal, editable);
		this.typeValue = type;
		// Only the condition's string is kept, so a null condition leaves the condition field
		// empty.
		this.conditionValue = (condition != null) ? condition.getValue() : null;
	}
	
	@Override
	public void create() {
		// The shell only exists after super.create, so the title texts must be set afterwards.
		super.create();
		getShell().setText(DIALOG_TITLE);
		setTitle(MAIN_TITLE);
		setMessage(INFO_MSG, IMessageProvider.INFORMATION);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(dialogArea, SWT.NONE);

		// Three columns: a label, then a field spanning the other two.
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		composite.setLayoutData(gd);

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(VAR_NAME_LABEL);
		// Display a Text here with a greyish light background
		nameText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		nameText.setLayoutData( new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		nameText.setBackground(getShell().getDisplay().getSystemColor( SWT.COLOR_TITLE_INACTIVE_BACKGROUND ));

		Label valueLabel = new Label(composite, SWT.NONE);
		valueLabel.setText(VAR_VALUE_LABEL);

		int valueTextStyle = SWT.BORDER;
		if (!editable) {
			valueTextStyle |= SWT.READ_ONLY;
		}
		valueText = new Text(composite, valueTextStyle);
		valueText.setLayoutData( new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		
		if (!editable) {
			valueText.setBackground(getShell().getDisplay().getSystemColor(
					SWT.COLOR_TITLE_INACTIVE_BACKGROUND));
		
		}

		// The type, export and condition inputs sit in a collapsible twistie section.
		Section advancedSection = new Section(composite, Section.TWISTIE);
		advancedSection.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 3, 1));
		Composite advancedComposite = new Composite(advancedSection, SWT.NONE);
		advancedComposite.setLayout(new GridLayout(3, false));

		Label typeLabel = new Label(advancedComposite, SWT.NONE);
		typeLabel.setText(VAR_TYPE_LABEL);
		typeCombo = new Combo(advancedComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		for (String choice : settingTypeDefaultChoices) {
			typeCombo.add(choice);
		}
		if (!editable) {
			typeCombo.setEnabled(false);
		}

		exportCheckbox = new Button(advancedComposite, SWT.CHECK);
		exportCheckbox.setText(VAR_EXPORT_LABEL);
		exportCheckbox.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		exportCheckbox.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking export disables the type combo, because okPressed then stores "export"
				// instead of the combo text.
				typeCombo.setEnabled(!exportCheckbox.getSelection());
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		if (!editable) {
			exportCheckbox.setEnabled(false);
		}
		
		Label conditionLabel = new Label(advancedComposite, SWT.NONE);
		conditionLabel.setText(VAR_ENABLE_CONDITION_LABEL);
		conditionText = new Text(advancedComposite, SWT.BORDER);
		conditionText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		if (!editable) {
			conditionText.setEnabled(false);
		}
		
		advancedSection.setClient(advancedComposite);
		advancedSection.setText(SECTION_ADVANCED_TITLE);

		return dialogArea;
	}

	@Override
	protected Control createContents(Composite parent) {
		// super.createContents runs createDialogArea, so the widgets exist before they are filled
		// below.
		Control area = super.createContents(parent);

		// SWT's Text.setText rejects null, so oldVar and oldVal must be non-null.
		nameText.setText(this.oldVar);
		valueText.setText(this.oldVal);
		if ((typeValue == null) || typeValue.isEmpty()) {
			// No stored type, for example from the three-argument constructor, selects the first
			// choice.
			typeCombo.select(0);
		} else {
			if (!typeValue.equals("export")) {
				// On a read-only combo, SWT only applies this if the text matches one of the added
				// choices.
				typeCombo.setText(typeValue);
			} else {
				typeCombo.setEnabled(false);
				exportCheckbox.setSelection(true);
			}
		}
		if (conditionValue != null) {
			conditionText.setText(conditionValue);
		}
		
		return area;
	}

	@Override
	protected void okPressed() {
		if (!editable) {
			// Closes with a cancel return code, and valueValue stays null.
			super.cancelPressed();
			return;
		}
		
		// Leading and trailing spaces are trimmed; for example, "  /opt/bin " becomes "/opt/bin".
		valueValue = valueText.getText().trim();
		typeValue = exportCheckbox.getSelection() ? "export" : typeCombo.getText();
		// An empty condition field becomes "", so hasCondition reports false.
		conditionValue = conditionText.getText().trim();
		super.okPressed();
	}

	/**
	 * Returns the combination to display in the variable and value table
	 * @return a name and value tuple
	 */
	@Override
	public Map.Entry<String, String> getValue() {
		// Pairs the unchanged original name with the value read on OK, or null if OK was never
		// accepted.
		return new AbstractMap.SimpleEntry<String, String>(oldVar, valueValue);
	}

	public String getType() {
		// Returns the type read on OK, or the constructor's type if OK was not accepted.
		return typeValue;
	}
	
	public boolean hasCondition() {
		// True only for a non-empty condition; null and "" both give false.
		if ((conditionValue != null) && !conditionValue.isEmpty()) {
			return true;
		}
		return false;
	}
	
	public ISettingCondition getCondition() {
		// Wraps whatever condition string is held, even null or "", so hasCondition tells whether
		// there is a real condition.
		return new SettingCondition(conditionValue);
	}

}
