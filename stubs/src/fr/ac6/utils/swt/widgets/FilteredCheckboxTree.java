/*
 * Stand-in for fr.ac6.utils.swt.widgets.FilteredCheckboxTree of the Ac6 utility library (not
 * available here): Eclipse's own org.eclipse.ui.dialogs.FilteredTree whose viewer is a
 * CheckboxTreeViewer.
 */
package fr.ac6.utils.swt.widgets;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A checkbox tree viewer with a filter text above it.
 */
public class FilteredCheckboxTree extends org.eclipse.ui.dialogs.FilteredTree {

	/**
	 * @param parent
	 *            the parent
	 * @param toolkit
	 *            the form toolkit to adapt the widget to, or null
	 * @param treeStyle
	 *            the style of the tree (CheckboxTreeViewer adds SWT.CHECK)
	 * @param filter
	 *            the filter of the elements by the text typed
	 */
	public FilteredCheckboxTree(Composite parent, FormToolkit toolkit, int treeStyle, PatternFilter filter) {
		super(parent, treeStyle, filter, true, false);
		if (toolkit != null) {
			toolkit.adapt(this);
		}
	}

	@Override
	protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
		return new CheckboxTreeViewer(parent, style);
	}

	@Override
	public CheckboxTreeViewer getViewer() {
		return (CheckboxTreeViewer) super.getViewer();
	}
}
