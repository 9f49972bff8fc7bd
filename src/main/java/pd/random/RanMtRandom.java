package pd.random;

/**
 * Matsumoto and Nishimura's Mersenne Twister (MT19937), period 2^19937-1.
 */
public class RanMtRandom extends Random {
	static final int N = 624;
	static final int M = 397;
	int[] mt = new int[N];
	int mti;

	public RanMtRandom(int min, int max) {
		// The seed is the low 32 bits of nanoTime.
		this(min, max, (int)System.nanoTime());
	}

	RanMtRandom(int min, int max, int seed) {
		super(min, max);
		mt[0] = seed;
		for (mti = 1; mti < N; mti++)
			mt[mti] = 1812433253 * (mt[mti - 1] ^ (mt[mti - 1] >>> 30)) + mti;
	}

	/** @return the next 32 random bits */
	int nextInt32() {
		// All 624 words are regenerated at once when used up. The constructor leaves mti at N, so
		// the first call regenerates.
		if (mti >= N) {
			for (int k = 0; k < N; k++) {
				int y = (mt[k] & 0x80000000) | (mt[(k + 1) % N] & 0x7fffffff);
				mt[k] = mt[(k + M) % N] ^ (y >>> 1) ^ ((y & 1) != 0 ? 0x9908b0df : 0);
			}
			mti = 0;
		}
		int y = mt[mti++];
		y ^= y >>> 11;
		y ^= (y << 7) & 0x9d2c5680;
		y ^= (y << 15) & 0xefc60000;
		y ^= y >>> 18;
		return y;
	}

	public int next() {
		return scale(nextUniform());
	}

	/** @return a uniform random number, at least 0 and less than 1 */
	double nextUniform() {
		// Masking to long reads the int as unsigned, 0..2^32-1, so dividing by 2^32 stays below 1.
		return (nextInt32() & 0xffffffffL) / 4294967296.0;
	}
}
