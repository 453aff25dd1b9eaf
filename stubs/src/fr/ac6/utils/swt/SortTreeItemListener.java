/*
 * Stand-in for fr.ac6.utils.swt.SortTreeItemListener of the Ac6 utility library (not available
 * here): a listener of the columns of a JFace tree or table viewer (TreeViewerColumn,
 * TableViewerColumn) that sorts the viewer by the column's labels, each click flipping the
 * order. A plain table column (no viewer) is sorted as SortTableItemListener does.
 */
package fr.ac6.utils.swt;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Sorts a viewer by the labels of the selected column.
 */
public class SortTreeItemListener implements SelectionListener {

	/** The key under which JFace keeps the ViewerColumn of a column widget. */
	private static final String COLUMN_VIEWER_KEY = "org.eclipse.jface.columnViewer"; //$NON-NLS-1$

	@Override
	public void widgetSelected(SelectionEvent e) {
		Item column = (Item) e.widget;
		Object viewerColumn = column.getData(COLUMN_VIEWER_KEY);
		if (viewerColumn instanceof ViewerColumn) {
			sortViewer(((ViewerColumn) viewerColumn).getViewer(), column);
		} else if (column instanceof TableColumn) {
			SortTableItemListener.sortTable((TableColumn) column);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Sorts a viewer by the labels of one of its columns: up on the first click on the column,
	 * then the other way at each click. The categories of the viewer's own comparator still
	 * come first.
	 *
	 * @param viewer
	 *            the viewer
	 * @param column
	 *            the column (a TreeColumn or a TableColumn)
	 */
	private static void sortViewer(ColumnViewer viewer, Item column) {
		int index;
		int direction;
		if (column instanceof TreeColumn) {
			Tree tree = ((TreeColumn) column).getParent();
			index = tree.indexOf((TreeColumn) column);
			direction = tree.getSortColumn() == column && tree.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
			tree.setSortColumn((TreeColumn) column);
			tree.setSortDirection(direction);
		} else {
			Table table = ((TableColumn) column).getParent();
			index = table.indexOf((TableColumn) column);
			direction = table.getSortColumn() == column && table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
			table.setSortColumn((TableColumn) column);
			table.setSortDirection(direction);
		}
		ViewerComparator current = viewer.getComparator();
		ViewerComparator base = current instanceof ColumnComparator ? ((ColumnComparator) current).base : current;
		viewer.setComparator(new ColumnComparator(viewer, index, direction, base));
	}

	/**
	 * Compares the elements of a viewer by their labels in a column.
	 */
	private static class ColumnComparator extends ViewerComparator {

		/** The viewer. */
		private final ColumnViewer viewer;

		/** The index of the column. */
		private final int index;

		/** SWT.UP or SWT.DOWN. */
		private final int direction;

		/** The viewer's comparator before sorting by column, whose categories are kept; may be null. */
		private final ViewerComparator base;

		ColumnComparator(ColumnViewer viewer, int index, int direction, ViewerComparator base) {
			this.viewer = viewer;
			this.index = index;
			this.direction = direction;
			this.base = base;
		}

		@Override
		public int category(Object element) {
			return base != null ? base.category(element) : 0;
		}

		@Override
		@SuppressWarnings("unchecked")
		public int compare(Viewer v, Object e1, Object e2) {
			int cat1 = category(e1);
			int cat2 = category(e2);
			if (cat1 != cat2) {
				return cat1 - cat2;
			}
			int result = getComparator().compare(getLabel(e1), getLabel(e2));
			return direction == SWT.UP ? result : -result;
		}

		/**
		 * @param element
		 *            an element of the viewer
		 * @return its label in the column
		 */
		private String getLabel(Object element) {
			CellLabelProvider provider = viewer.getLabelProvider(index);
			String label = null;
			if (provider instanceof DelegatingStyledCellLabelProvider) {
				StyledString styled = ((DelegatingStyledCellLabelProvider) provider).getStyledStringProvider()
						.getStyledText(element);
				label = styled != null ? styled.getString() : null;
			} else if (provider instanceof ILabelProvider) {
				label = ((ILabelProvider) provider).getText(element);
			}
			return label != null ? label : ""; //$NON-NLS-1$
		}
	}
}
