package pd.pfranz.ui;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ComboBoxModel;

/**
 * This class is a scrollable model for combo boxes that keeps the values in 
 * an underlying vector and the string representations in a hash table.  Any
 * two string that have the same representation will have to be identical in the
 * hash table, otherwise an arbitrary one will be used.
 */
public class HashComboModel extends HashListModel implements ComboBoxModel {
	/**
	 * Holds whatever the combo box passes in, normally the display string from getElementAt.
	 */
	Object selected;

	public HashComboModel(Vector elements, Hashtable headers, boolean sort) {
		super(elements, headers, sort);
	}
	
	public HashComboModel(Vector elements, Hashtable headers) {
		super(elements, headers);
	}
	
	/** Stores the selected item and tells the combo box. */
	public void setSelectedItem(Object anItem) {
		selected = anItem;
		fireContentsChanged(this, -1, -1);
	}

	/** Return the object */
	public Object getSelectedItem() {
		return selected;
	}
	
	/** Returns the key object belonging to the selected string representation. */
	public Object getSelectedValue() {
		// The selected item must be a String or null, otherwise this cast throws.
		return getKey((String)selected);
	}

}
