package pd.sgbeal.util;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A hash table that remembers the order its keys were first put in. Putting an existing key
 * again replaces the value and keeps its place.
 */
public class OrderedHash implements Serializable
{
	Hashtable hash = new Hashtable();
	Vector keys = new Vector();

	public Object put(Object key, Object value)
	{
		// A null key throws in containsKey before keys is touched.
		if (!hash.containsKey(key))
			keys.addElement(key);
		return hash.put(key, value);
	}

	public Object get(Object key)
	{
		return hash.get(key);
	}

	public Object remove(Object key)
	{
		// Each key appears in keys only once, so removing its first match removes it completely.
		// An absent key changes nothing.
		keys.removeElement(key);
		return hash.remove(key);
	}

	public void clear()
	{
		hash.clear();
		keys.removeAllElements();
	}

	/**
	 * A copy, so callers may change it without touching the hash.
	 */
	public Vector getKeys()
	{
		return (Vector)keys.clone();
	}
}
