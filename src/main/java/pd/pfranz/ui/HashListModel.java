package pd.pfranz.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractListModel;

import pd.pfranz.util.SortUtil;

/**
 * This class is a scrollable model for list boxes that keeps the values in 
 * an underlying vector and the string representations in a hash table.  Any
 * two string that have the same representation will have to be identical in the
 * hash table, otherwise an arbitrary one will be used.
 */
public class HashListModel  extends AbstractListModel {
	protected Vector elements;
	protected Hashtable headers;
	protected boolean sortList;
	
	/**
	 * 
	 * @param elements		The elements to display (All elements used for values)
	 * @param headers		Key of hash table is object, value is string for display
	 * @param sort			True if the elements should be sorted by their display names
	 */
	public HashListModel(Vector elements, Hashtable headers, boolean sort) {
		this(elements, headers);
		sortList = sort;
		// Sorting happens once, at construction; later adds keep their insertion position.
		if (sortList) sortByHeaders();
	}
	
	public HashListModel(Vector elements, Hashtable headers) {
		this.elements = elements;
		this.headers = headers;
	}
	
	/**
	 * Wraps each int in an Integer so the values can be looked up as keys in headers.
	 */
	public HashListModel(int[] values, Hashtable headers, boolean sort) {
		elements = new Vector();
		// setElementAt needs an index below the size, so the vector is sized first.
		elements.setSize(values.length);
		for (int i = 0; i < values.length; i++) {
			elements.setElementAt(new Integer(values[i]), i);
		}
		this.headers = headers;
		sortList = sort;
		if (sortList) sortByHeaders();
	}
	
	/**
	 * Sorts by the header values and then reassigns the keys to the list into
	 * into the same order.
	 */
	protected void sortByHeaders() {
		Vector keys = new Vector(elements);
		Vector heads = new Vector(elements.size());
		heads.setSize(elements.size());
		for (int i = 0; i < elements.size(); i++) heads.setElementAt(String.valueOf(getValue(elements.elementAt(i))), i);
		SortUtil.bubbleSort(heads, SortUtil.stringCompare);
		for (int i = 0; i < heads.size(); i++) {
			for (int j = 0; j < keys.size(); j++) {
				if (heads.elementAt(i).equals(String.valueOf(getValue(keys.elementAt(j))))) {
					elements.setElementAt(keys.elementAt(j), i);
					keys.removeElementAt(j);
					break;
				}
			}
		}
	}

	/** @see javax.swing.ListModel#getSize() */
	public int getSize() {
		if (elements == null) return 0;
		return elements.size();
	}
	
	/**
	 * @return The list of keys
	 */
	public Vector getElements() {
		return elements;
	}

	/**
	 * @param index The index
	 * @return The element (key) at the given index
	 */
	public Object getValue(int index) {
		return elements.elementAt(index);
	}
	
	static Object[] EMPTY_LIST = new Object[0];
	
	public Object[] getValues(int[] indices) {
		// The shared empty array is returned for null or empty input.
		if (indices == null || indices.length == 0) return EMPTY_LIST;
		Object[] objs = new Object[indices.length];
		for (int i = 0; i < indices.length; i++) {
			// An index out of range gives a null slot instead of an exception, so the result
			// always has the same length as indices.
			if (indices[i] >= 0 && indices[i] < elements.size()) objs[i] = elements.elementAt(indices[i]);
			else objs[i] = null;
		}
		return objs;
	}

	/** takes the object and gets the string representation. */
	public Object getValue(Object key) {
		if (key == null) return null;
		// A key without a header is its own display value.
		if (headers.get(key) == null) return key;
		return headers.get(key);
	}
	
	/** takes the string representation and gets the object. */
	public Object getKey(String keyValue) {
		if (keyValue == null) return null;
		Enumeration enumKeys = headers.keys();
		while (enumKeys.hasMoreElements()) {
			Object key = enumKeys.nextElement();
			String value = (String)headers.get(key);
			if (value.equals(keyValue)) return key;
		}
		return keyValue;
	}
	
	/** 
	 * The element at the desired display number is retrieved.  If the
	 * header does not have this element the element is simply returned.
	 * @param i the dispplay number
	 * @return The associate string or key object if a string is not found in the headers
	 */
	public Object getElementAt(int i) {
		if (headers == null) return elements.elementAt(i);
		String header = (String)headers.get(elements.elementAt(i));
		if (header == null) return elements.elementAt(i);
		return header;
	}
	
	/**
	 * Add an element to the end of the list.
	 */
	public void addElement(Object obj) {
		if (elements == null) elements = new Vector();
		elements.addElement(obj);
		fireIntervalAdded(this, elements.size()-1, elements.size()-1);
	}
	
	/**
	 * Adds the element anywhere in the list
	 * @param obj The element, must be in the headers string list or it will be displayed by object name
	 * @param i The position where it should be placed (0 for first, size() for last)
	 */
	public void insertElementAt(Object obj, int i) {
		if (elements == null) elements = new Vector();
		// Positions past the end are clamped to an append, and the event reports the clamped
		// index.
		if (i >= elements.size()) {
			i = elements.size();
			elements.addElement(obj);
		} else {
			elements.insertElementAt(obj, i);
		}
		fireIntervalAdded(this, i, i);
	}
	
	/**
	 * Removes the first occurant of the object
	 * @param obj
	 */
	public void removeElement(Object obj) {
		if (elements == null) return;
		// The index is taken before removal, since the object is gone afterwards. No event fires
		// if the object is absent.
		int index = elements.indexOf(obj);
		elements.removeElement(obj);
		if (index >= 0) fireIntervalRemoved(this, index, index);
	}
	
	/**
	 * Removes the bject at the specified location
	 * @param i
	 */
	public void removeElementAt(int i) {
		if (elements == null || i < 0 || i >= elements.size()) return;
		elements.removeElementAt(i);
		fireIntervalRemoved(this, i, i);
	}
	
}
