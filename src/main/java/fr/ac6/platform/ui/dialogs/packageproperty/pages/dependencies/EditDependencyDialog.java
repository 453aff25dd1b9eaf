/*
 * Edits one package dependency in a dialog: its type, its version comparator and its version. The
 * constructor keeps the dependency and titles the dialog with its name. create builds the widgets
 * through createDialogArea and then calls init to copy the dependency's current values into them.
 * Each combo item's display text is mapped through setData to a lowercase key, which okPressed
 * looks up from the selected text and writes back into the same object. openDialog returns that
 * object in a one-element set on OK, otherwise null.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies;

import fr.ac6.platform.core.dependencies.IPackageDependency;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

public class EditDependencyDialog extends SelectionDialog implements IDependencyDialog {

	/**
	 * Edited in place: okPressed writes straight into this object, so callers see the changes
	 * through their own reference.
	 */
	private IPackageDependency dependency;
	private Combo typeDepCombo;
	private Combo comparatorCombo;
	private Text versionText;

	/**
	 * @wbp.parser.constructor
	 */
	public EditDependencyDialog(Shell parentShell, IPackageDependency dependency) {
		super(parentShell);
		this.dependency = dependency;
		// The dependency must be non-null here, since its name is read to build the title.
		setTitle(new StringBuilder("Dependency to ").append(dependency.getName()).toString());
		setHelpAvailable(false);
	}
	
	@Override
	public Set<IPackageDependency> openDialog() {
		// A cancelled or closed dialog yields null rather than an empty set, so callers must check
		// for null.
		return open() == Window.OK ? Collections.singleton(dependency) : null;
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		
		// Sub-composite
		Composite content = new Composite(dialogArea, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		content.setLayoutData(gd);		
		GridLayout layout = new GridLayout();
		// The type label and combo span both columns, while the condition and version labels sit
		// side by side above the comparator combo and the version field.
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		content.setLayout(layout);
		
		// Label type
		Label label = new Label(content, SWT.NONE);
		label.setText(LABEL_DEPENDENCY_TYPE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		
		// Dependency Type combo
		typeDepCombo = new Combo(content, SWT.READ_ONLY);
		typeDepCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		typeDepCombo.add(IDependencyDialog.COMBO_DEPENDENCY_TYPE_RUNTIME);
		// The internal key is stored under the display text, so okPressed can turn the selected
		// label back into "runtime".
		typeDepCombo.setData(IDependencyDialog.COMBO_DEPENDENCY_TYPE_RUNTIME,"runtime");
		typeDepCombo.add(IDependencyDialog.COMBO_DEPENDENCY_TYPE_BUILDTIME);
		typeDepCombo.setData(IDependencyDialog.COMBO_DEPENDENCY_TYPE_BUILDTIME,"buildtime");
		typeDepCombo.add(IDependencyDialog.COMBO_DEPENDENCY_TYPE_CONFLICT);
		typeDepCombo.setData(IDependencyDialog.COMBO_DEPENDENCY_TYPE_CONFLICT,"conflict");
		
		// Condition label
		label = new Label(content, SWT.NONE);
		label.setText(IDependencyDialog.LABEL_CONDITION);
		
		// Version label
		label = new Label(content, SWT.NONE);
		label.setText(IDependencyDialog.LABEL_VERSION);
		
		// Condition
		comparatorCombo = new Combo(content, SWT.READ_ONLY);
		comparatorCombo.add(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_NONE);
		comparatorCombo.setData(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_NONE, "none");
		comparatorCombo.add(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_ATLEAST);
		comparatorCombo.setData(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_ATLEAST, "atleast");
		comparatorCombo.add(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_EQUALS);
		comparatorCombo.setData(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_EQUALS, "equals");
		comparatorCombo.add(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_ATMOST);
		comparatorCombo.setData(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_ATMOST, "atmost");
		comparatorCombo.add(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_DIFFERENT);
		comparatorCombo.setData(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_DIFFERENT, "different");
		
		// Version text
		versionText = new Text(content, SWT.BORDER);
		versionText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		
		return dialogArea;
	}
	
	@Override
	public void create() {
		super.create();
	
		// Must run after super.create, which builds the dialog area; before that the combos and
		// the text field are still null.
		init();
	}
	
	protected void init() {
		if (dependency != null) {
			// Set combo values
			String type = dependency.getType();
			
			// An unrecognised type leaves the combo with no selection, and okPressed then keeps
			// the old type.
			if (type.equals("buildtime")) {
				typeDepCombo.setText(IDependencyDialog.COMBO_DEPENDENCY_TYPE_BUILDTIME);
			} else if (type.equals("runtime")) {
				typeDepCombo.setText(IDependencyDialog.COMBO_DEPENDENCY_TYPE_RUNTIME);
			} else if (type.equals("conflict")) {
				typeDepCombo.setText(IDependencyDialog.COMBO_DEPENDENCY_TYPE_CONFLICT);
			}
			
            String comparator = dependency.getVersionComparator();	
            // A null or unrecognised comparator likewise leaves the comparator combo unselected.
            if (comparator != null) {
				switch (comparator) {
					case "none":
						comparatorCombo.setText(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_NONE);
						break;
					case "atleast":
						comparatorCombo.setText(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_ATLEAST);
						break;
					case "equals":
						comparatorCombo.setText(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_EQUALS);
						break;
					case "atmost":
						comparatorCombo.setText(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_ATMOST);
						break;
					case "different":
						comparatorCombo.setText(IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_DIFFERENT);
						break;
				}
			}
		
			if (dependency.getVersion() != null){
				versionText.setText(dependency.getVersion());
			}
			
		}
	}
	
	@Override
	protected void okPressed() {
		// If the combo's text matches no stored key, the lookup returns null and the dependency's
		// type is left unchanged.
		String type = (String) typeDepCombo.getData(typeDepCombo.getText());
		if (type != null) {
			dependency.setType(type);
		}
		// Unlike the type, this is written without a null check, so an unselected comparator is
		// stored as null.
		dependency.setVersionComparator((String) comparatorCombo.getData(comparatorCombo.getText()));
		
		// The field's text is stored as typed, with no trimming or format check.
		dependency.setVersion( versionText.getText());
		

		// The superclass sets the OK return code and closes the dialog, which is what openDialog
		// tests.
		super.okPressed();
	}
}
