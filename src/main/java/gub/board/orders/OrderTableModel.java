package gub.board.orders;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Shows the orders still to run from one orders file, the next one at the top. It works on the
 * list it is given.
 */
public class OrderTableModel extends AbstractTableModel {
	static final String[] columnNames = new String[] {"Order", "Unit", "Parameters"};

	List orders;

	public OrderTableModel(List orders) {
		// The list is kept and not copied, so removals here also change the caller's list.
		this.orders = orders;
	}

	public List getOrders() {
		return orders;
	}

	/** Null when no order is left. */
	public Order getTopOrder() {
		return orders.size() == 0 ? null : (Order)orders.get(0);
	}

	public void deleteTopOrder() {
		if (orders.size() > 0) {
			// Row 0 is the order just run, so only that row is reported deleted.
			orders.remove(0);
			fireTableRowsDeleted(0, 0);
		}
	}

	public void clearOrders() {
		orders.clear();
		fireTableDataChanged();
	}

	/** The index of the order "SyncPoint,name,value", or -1. */
	int indexOfSyncPt(String name, String value) {
		for (int i = 0; i < orders.size(); i++) {
			Order order = (Order)orders.get(i);
			if ("SyncPoint".equals(order.getOrderType()) && name.equals(order.getUnitName())
					&& order.getParameters().length > 0 && value.equals(order.getParameters()[0])) {
				return i;
			}
		}
		return -1;
	}

	public boolean syncPtExists(String name, String value) {
		return indexOfSyncPt(name, value) >= 0;
	}

	/**
	 * Removes the orders up to and including the sync point; without that point nothing is removed.
	 */
	public void removeUpToSyncPt(String name, String value) {
		int index = indexOfSyncPt(name, value);
		if (index < 0) return;
		// The sublist view removes from the list itself; a sync point at index 2 drops the first
		// three orders.
		orders.subList(0, index + 1).clear();
		fireTableDataChanged();
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getRowCount() {
		return orders.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public Object getValueAt(int row, int column) {
		Order order = (Order)orders.get(row);
		if (column == 0) return order.getOrderType();
		if (column == 1) return order.getUnitName();
		// Parameters are shown joined by comma and space; an order with no parameters shows an
		// empty cell.
		return String.join(", ", order.getParameters());
	}
}
