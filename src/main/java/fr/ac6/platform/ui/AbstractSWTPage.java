package fr.ac6.platform.ui;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Base of the SWT pages: helpers creating their usual widgets
 */
public abstract class AbstractSWTPage {

	/**
	 * Create a label with all essential datas
	 * 
	 * @param parent
	 * @param style
	 * @param name
	 * @param tooltip
	 * @param layoutData
	 * @return a Label object
	 */
	public Label createLabel(Composite parent, int style, String name, String tooltip, GridData layoutData) {
		Label label = new Label(parent, style);
		label.setBackground(parent.getBackground());
		if (name != null)
			label.setText(name);
		if (tooltip != null)
			label.setToolTipText(tooltip);
		if (layoutData != null)
			label.setLayoutData(layoutData);
		return label;
	}

	/**
	 * Create a combo widget
	 * 
	 * @param parent
	 * @param style
	 * @param tooltip
	 * @param layoutData
	 * @return a Combo object
	 */
	public Combo createCombo(Composite parent, int style, String tooltip, GridData layoutData) {
		Combo combo = new Combo(parent, style);
		if (tooltip != null)
			combo.setToolTipText(tooltip);
		if (layoutData != null)
			combo.setLayoutData(layoutData);
		return combo;
	}
}
