package unnamed;

/**
 * Gives the text an object is sorted by.
 */
public interface ZeroGKeyProvider
{
	/**
	 * Must not give null, since the sorters lower-case every key.
	 */
	String getKey(Object o);
}
