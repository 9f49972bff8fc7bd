package pd.random;

/**
 * L'Ecuyer's combined multiplicative congruential generator (RANECU),
 * period about 2.3e18.
 */
public class RanecuRandom extends Random {
	int s1;
	int s2;

	public RanecuRandom(int min, int max) {
		// Each modulus is one past the largest seed the constructor allows.
		this(min, max, (int)(System.nanoTime() % 2147483562L), (int)(System.currentTimeMillis() % 2147483398L));
	}

	/** Seeds are taken into 1..2147483562 and 1..2147483398. */
	RanecuRandom(int min, int max, int seed1, int seed2) {
		super(min, max);
		// floorMod maps any int, including 0 and negatives, into 1..2147483562; seed 0 becomes
		// 2147483562.
		s1 = (int)(Math.floorMod(seed1 - 1, 2147483562L) + 1);
		s2 = (int)(Math.floorMod(seed2 - 1, 2147483398L) + 1);
	}

	public int next() {
		return scale(nextUniform());
	}

	/** @return a uniform random number, at least 0 and less than 1 */
	double nextUniform() {
		// Schrage's method computes 40014 * s1 mod 2147483563 without int overflow.
		int k = s1 / 53668;
		s1 = 40014 * (s1 - k * 53668) - k * 12211;
		if (s1 < 0)
			s1 += 2147483563;
		k = s2 / 52774;
		s2 = 40692 * (s2 - k * 52774) - k * 3791;
		if (s2 < 0)
			s2 += 2147483399;
		int z = s1 - s2;
		// z is kept in 1..2147483562, so the result is above 0 and below 1.
		if (z < 1)
			z += 2147483562;
		return z / 2147483563.0;
	}
}
