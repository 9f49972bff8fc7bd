/*
 * Shows a Hashtable as a two-column table, with keys in a read-only first column and values in an
 * editable second column that reads from and writes to the hashtable itself. Rows follow the
 * keyNames vector when one is given, otherwise the hashtable's enumeration order.
 */
package pd.pfranz.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class HashTableModel extends DefaultTableModel {
	String keyName;
	String valueName;
	Hashtable hash;
	Vector keyNames;

	public HashTableModel(Hashtable hash, String keyName, String valueName) {
		super();
		this.keyName = keyName;
		this.valueName = valueName;
		setHashTable(hash);
	}

	/** has ordered keys that it will use for display */
	public HashTableModel(Hashtable hash, Vector names, String keyName, String valueName) {
		super();
		this.keyName = keyName;
		this.valueName = valueName;
		// Must be set before setHashTable, which reads it to choose the rows and their order.
		this.keyNames = names;
		setHashTable(hash);
	}
	
	public String getKeyColumnName() {
		return keyName;
	}

	public String getValueColumnName() {
		return valueName;
	}

	public Hashtable getHashTable() {
		return hash;
	}

	public boolean isCellEditable(int row, int column) {
		if (column == 0) return false;
		return true;
	}

	public void setHashTable(Hashtable hash) {
		Vector data = new Vector();
		Vector columnNames = new Vector();
		// A null table returns here and leaves the previous hashtable and rows untouched; a name
		// in keyNames with no entry gets a null value cell.
		if (hash == null) return;
		this.hash = hash;
		columnNames.addElement(keyName);
		columnNames.addElement(valueName);
		if (keyNames == null) {
			Enumeration enumKeys = hash.keys();
			while (enumKeys.hasMoreElements()) {
				Object key = enumKeys.nextElement();
				Vector row = new Vector();
				row.addElement(key);
				row.addElement(hash.get(key));
				data.addElement(row);
			}
		} else {
			for (int i = 0; i < keyNames.size(); i++) {
				Object key = keyNames.get(i);
				Vector row = new Vector();
				row.addElement(key);
				row.addElement(hash.get(key));
				data.addElement(row);
			}
		}
		setDataVector(data, columnNames);
	}

	public Object getValueAt(int row, int col) {
		if (col == 0 || col > 1) return super.getValueAt(row, col);
		// The value is looked up again under the row's stored key, so changes made directly to the
		// hashtable show without rebuilding the rows.
		return hash.get(((Vector)getDataVector().elementAt(row)).elementAt(0));
	}

	public void setValueAt(Object obj, int row, int col) {
		if (col == 0 || col > 1) return;
		hash.put(((Vector)getDataVector().elementAt(row)).elementAt(0), obj);
	}
}
