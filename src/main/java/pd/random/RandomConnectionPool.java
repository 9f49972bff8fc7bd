package pd.random;

import java.util.Hashtable;

/**
 * Keeps one generator per number of sides.
 */
public class RandomConnectionPool {
	/**
	 * Keyed by number of sides; setRandom replaces any earlier generator for the same count.
	 */
	Hashtable<Integer, Random> randoms = new Hashtable<Integer, Random>();

	/** @return the generator for that many sides, or null when there is none yet */
	public Random getRandom(int sides) {
		return randoms.get(sides);
	}

	public void setRandom(int sides, Random random) {
		randoms.put(sides, random);
	}
}
