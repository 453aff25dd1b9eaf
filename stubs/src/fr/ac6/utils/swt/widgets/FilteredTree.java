/*
 * Stand-in for fr.ac6.utils.swt.widgets.FilteredTree of the Ac6 utility library (not available
 * here): Eclipse's own org.eclipse.ui.dialogs.FilteredTree does the work.
 */
package fr.ac6.utils.swt.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * A tree viewer with a filter text above it.
 */
public class FilteredTree extends org.eclipse.ui.dialogs.FilteredTree {

	/**
	 * @param parent
	 *            the parent
	 * @param treeStyle
	 *            the style of the tree
	 * @param filter
	 *            the filter of the elements by the text typed
	 * @param useNewLook
	 *            whether to use the new look of the filter text
	 * @param refreshDelay
	 *            the delay, in milliseconds, before the tree is filtered after a key stroke
	 */
	public FilteredTree(Composite parent, int treeStyle, PatternFilter filter, boolean useNewLook, long refreshDelay) {
		super(parent, treeStyle, filter, useNewLook, false, refreshDelay);
	}
}
