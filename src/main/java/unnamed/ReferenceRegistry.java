package unnamed;

import java.util.Hashtable;

/**
 * The script objects by reference ID, so that a script can point at an object it made before.
 */
public class ReferenceRegistry
{
	private static final ReferenceRegistry instance = new ReferenceRegistry();
	private final Hashtable objects = new Hashtable();

	public static ReferenceRegistry getInstance()
	{
		return instance;
	}

	public synchronized Object lookup(String id)
	{
		return id == null ? null : objects.get(id);
	}

	/**
	 * Files o under id. If another object holds id, o gets id with "_1", "_2" and so on added.
	 * Returns the ID o was filed under.
	 */
	public synchronized String register(String id, Object o)
	{
		String key = id;
		// The loop stops at a free key or at the key already holding o, so registering the same
		// object again under id returns its existing key. If "a" and "a_1" are held by other
		// objects, the new key is "a_2". A null id or o throws, because Hashtable takes no nulls.
		for(int i = 1; objects.get(key) != null && objects.get(key) != o; i++)
			key = id + "_" + i;
		objects.put(key, o);
		return key;
	}
}
