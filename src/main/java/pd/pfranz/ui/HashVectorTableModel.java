/*
 * Shows a Vector of Hashtables as a table with one row per hashtable, where column c holds that
 * row's entry under keys[c] and is headed by columnNames[c]. Cells are read and written directly
 * in the shared hashtables, and editing is switched on or off for all cells together.
 */
package pd.pfranz.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class HashVectorTableModel extends AbstractTableModel {
	protected String[] keys;
	protected String[] columnNames;
	protected Vector vec;
	protected boolean isEditable;

	public HashVectorTableModel(Vector hashes, String[] keys, String[] columnNames) {
		super();
		this.keys = keys;
		this.columnNames = columnNames;
		setVector(hashes);
	}
		
	public String[] getKeys() {
		return keys;
	}
	
	public String[] getColumnNames() {
		return columnNames;
	}
	
	public Vector getVector() {
		return vec;
	}
	
	public void setVector(Vector vec) {
		this.vec = vec;
		fireTableStructureChanged();
	}
	
	public void setEditable(boolean editable) {
		this.isEditable = editable;
		fireTableStructureChanged();
	}
	
	public boolean isEditable() {
		return isEditable;
	}

	public boolean isCellEditable(int row, int column) {
		return isEditable();
	}

	public String getColumnName(int column) {
		if (columnNames != null && columnNames.length > column) return columnNames[column];
		return null;
	}

	public int getColumnCount() {
		if (columnNames == null || keys == null) return 0;
		// Extra names or keys are ignored: three names and two keys give two columns.
		return Math.min(columnNames.length, keys.length);
	}

	public int getRowCount() {
		if (vec == null) return 0;
		return vec.size();
	}

	public Object getValueAt(int row, int col) {
		// A row past the end of the vector yields null instead of an exception.
		if (row >= vec.size()) return null;
		Hashtable hash = (Hashtable)vec.elementAt(row);
		return hash.get(keys[col]);
	}

	public void setValueAt(Object obj, int row, int col) {
		if (row >= vec.size()) return;
		Hashtable hash = (Hashtable)vec.elementAt(row);
		hash.put(keys[col], obj);
	}

}
