package pd.random;

/**
 * A source of random integers in a fixed range, such as die rolls.
 */
public abstract class Random {
	protected int min;
	protected int max;

	public Random(int min, int max) {
		this.min = min;
		this.max = max;
	}

	/** @return a random int from min to max, both included */
	public abstract int next() throws ServerConnectionException;

	/** @return the int in min..max that a uniform number from [0,1) falls on */
	protected int scale(double uniform) {
		// Requires min <= max. For min 1, max 6 and uniform 0.5 this gives 1 + (int)3.0 = 4; a
		// uniform below 1 keeps the result at most max.
		return min + (int)(uniform * (max - min + 1));
	}
}
