/*
 * Shows an impulse chart in which one impulse is marked by selecting its row, where impulse n is
 * row n-1, and painting that row red. setImpulse moves the mark, and clearSpeeds selects the
 * stored impulse's row again after the inherited clearSpeeds runs. Each cell renderer wraps the
 * inherited one, hands it column selection in place of cell selection, and then overrides the
 * background.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class ImpulseChartTable extends SpeedChartTable {
	public ImpulseChartTable(TableModel dm) {
		super(dm);
		setRowSelectionAllowed(true);
	}
	
	/**
	 * Impulse marked by the last accepted setImpulse call; 0 means no row is marked.
	 */
	int currentImpulse = 0;
	
	public void clearSpeeds() {
		super.clearSpeeds();
		if (currentImpulse > 0)
			setImpulse(currentImpulse);
	}
	
	public void clearImpulse() {
		if (currentImpulse > 0)
			removeRowSelectionInterval(currentImpulse - 1, currentImpulse - 1);
	}
	
	/**
	 * The old row is deselected first, so setImpulse(-1) removes the mark but leaves
	 * currentImpulse unchanged. setImpulse(3) selects row 2.
	 */
	public void setImpulse(int impulse) {
		clearImpulse();
		if (impulse < 0)
			return;
		if (impulse > 0)
			addRowSelectionInterval(impulse - 1, impulse - 1);
		currentImpulse = impulse;
	}
	
	public TableCellRenderer getCellRenderer(int row, int column) {
		// A new wrapper is built on every call.
		return new ImpulseChartCellRenderer(super.getCellRenderer(row, column));
	}
	
	public class ImpulseChartCellRenderer implements TableCellRenderer {
		TableCellRenderer wrappedRenderer;
		public ImpulseChartCellRenderer(TableCellRenderer wrappedRenderer) {
			this.wrappedRenderer = wrappedRenderer;
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The wrapped renderer sees a cell as selected only when its column is selected. A
			// marked row always turns red; cells in selected columns keep the wrapped colors;
			// other cells turn light gray when they show "-".
			Component comp = wrappedRenderer.getTableCellRendererComponent(table, value, table.isColumnSelected(column), hasFocus, row, column);
			if (table.isRowSelected(row))
				comp.setBackground(Color.red);
			else {
				if (!table.isColumnSelected(column)) {
					if ("-".equals(value))
						comp.setBackground(Color.lightGray);
					else
						comp.setBackground(table.getBackground());
				}
			}
			return comp;
		}
	}
}
