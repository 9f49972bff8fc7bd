/*
 * Shows a turn mode as a one-row Swing table with one column per entry of getMode(), headed 1, 2,
 * 3 and so on; a null mode yields no columns.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.TurnModeChart;

import javax.swing.table.AbstractTableModel;

public class TurnModeTableModel extends AbstractTableModel {
	
	TurnModeChart.TurnMode turnMode;
	
	public TurnModeTableModel(TurnModeChart.TurnMode tm) {
		turnMode = tm;
	}
	
	public void setTurnMode(TurnModeChart.TurnMode mode) {
		turnMode = mode;
		// Structure change rather than data change, since the column count follows the new array's
		// length.
		fireTableStructureChanged();
	}
	
	public String getColumnName(int colIndex) {
		return ""+(colIndex+1);
	}
	
	public int getRowCount() {
		return 1;
	}
	
	public int getColumnCount() {
		if (turnMode == null) return 0;
		return turnMode.getMode().length;
	}
	
	public Object getValueAt(int row, int col) {
		return turnMode.getMode()[col];
	}
}
