/*
 * Stand-in for fr.ac6.utils.swt.SortTableItemListener of the Ac6 utility library (not available
 * here): a listener of table columns that sorts the table's items by the column's text, each
 * click flipping the order; and the moving of a table item that the sort (and the plug-in) uses.
 */
package fr.ac6.utils.swt;

import java.text.Collator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Sorts a table by the text of the selected column.
 */
public class SortTableItemListener implements SelectionListener {

	@Override
	public void widgetSelected(SelectionEvent e) {
		sortTable((TableColumn) e.widget);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Sorts the items of a table by the text of a column: up on the first click on the column,
	 * then the other way at each click.
	 *
	 * @param column
	 *            the column
	 */
	static void sortTable(TableColumn column) {
		Table table = column.getParent();
		int index = table.indexOf(column);
		int direction = table.getSortColumn() == column && table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP;
		Collator collator = Collator.getInstance();
		int count = table.getItemCount();
		for (int i = 0; i < count - 1; i++) {
			TableItem[] items = table.getItems();
			int first = i;
			for (int j = i + 1; j < count; j++) {
				int cmp = collator.compare(items[j].getText(index), items[first].getText(index));
				if (direction == SWT.UP ? cmp < 0 : cmp > 0) {
					first = j;
				}
			}
			if (first != i) {
				replaceTableItem(table, items[first], table.getColumnCount(), i);
			}
		}
		table.setSortColumn(column);
		table.setSortDirection(direction);
	}

	/**
	 * Moves an item of a table: a copy of it (texts, images, data, also the data stored under
	 * the text of a column, check state) is made at the new index, and the item is disposed.
	 *
	 * @param table
	 *            the table
	 * @param item
	 *            the item to move
	 * @param columnCount
	 *            the number of columns of the table
	 * @param newIndex
	 *            the index of the copy, counted before the item is removed
	 * @return the copy
	 */
	public static TableItem replaceTableItem(Table table, TableItem item, int columnCount, int newIndex) {
		TableItem newItem = new TableItem(table, item.getStyle(), newIndex);
		newItem.setData(item.getData());
		for (int i = 0; i < Math.max(columnCount, 1); i++) {
			String text = item.getText(i);
			newItem.setText(i, text);
			newItem.setImage(i, item.getImage(i));
			Object data = item.getData(text);
			if (data != null) {
				newItem.setData(text, data);
			}
		}
		newItem.setChecked(item.getChecked());
		newItem.setGrayed(item.getGrayed());
		item.dispose();
		return newItem;
	}
}
