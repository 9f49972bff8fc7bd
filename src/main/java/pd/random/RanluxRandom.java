package pd.random;

/**
 * Luscher's RANLUX: a subtract-with-borrow generator (lags 24 and 10, 24-bit
 * numbers) that throws away 199 of every 223 numbers (luxury level 3) so the
 * ones it returns are free of known correlations.
 */
public class RanluxRandom extends Random {
	static final double TWOM24 = 1.0 / (1 << 24);
	static final double TWOM12 = 1.0 / (1 << 12);
	static final int NSKIP = 199;

	double[] seeds = new double[24];
	int[] next = new int[24];
	int i24 = 23;
	int j24 = 9;
	int in24;
	double carry;

	public RanluxRandom(int min, int max) {
		this(min, max, (int)(System.nanoTime() & 0x7fffffff));
	}

	/** The 24 starting numbers come from a congruential generator started at seed. */
	RanluxRandom(int min, int max, int seed) {
		super(min, max);
		// With seed 0 the congruential step would stay at 0, so a fixed seed is used instead.
		int jseed = seed == 0 ? 314159265 : seed;
		for (int i = 0; i < 24; i++) {
			int k = jseed / 53668;
			jseed = 40014 * (jseed - k * 53668) - k * 12211;
			if (jseed < 0)
				jseed += 2147483563;
			// Only the low 24 bits are kept, giving a multiple of 2^-24 in [0,1).
			seeds[i] = (jseed % (1 << 24)) * TWOM24;
			// Each slot links to the one before it, with 0 wrapping to 23. i24 and j24 therefore
			// walk the 24 slots backwards, 14 apart.
			next[i] = i - 1;
		}
		next[0] = 23;
		if (seeds[23] == 0)
			carry = TWOM24;
	}

	double step() {
		// Subtract with borrow: a negative result wraps by adding 1 and sets the carry for the
		// next step.
		double uni = seeds[j24] - seeds[i24] - carry;
		if (uni < 0) {
			uni += 1;
			carry = TWOM24;
		} else {
			carry = 0;
		}
		seeds[i24] = uni;
		i24 = next[i24];
		j24 = next[j24];
		return uni;
	}

	public int next() {
		return scale(nextUniform());
	}

	/** @return a uniform random number, at least 0 and less than 1 */
	double nextUniform() {
		double uni = step();
		// numbers with fewer than 12 significant bits get more from the next seed
		if (uni < TWOM12)
			uni += TWOM24 * seeds[j24];
		// After every 24 returned numbers, 199 more are made and dropped.
		if (++in24 == 24) {
			in24 = 0;
			for (int i = 0; i < NSKIP; i++)
				step();
		}
		return uni;
	}
}
