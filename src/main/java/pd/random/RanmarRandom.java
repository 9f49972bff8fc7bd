package pd.random;

/**
 * Marsaglia and Zaman's universal generator (RANMAR): a lagged Fibonacci
 * generator (lags 97 and 33) combined with an arithmetic sequence, period 2^144.
 */
public class RanmarRandom extends Random {
	double[] u = new double[97];
	double c, cd, cm;
	int i97, j97;

	public RanmarRandom(int min, int max) {
		// 31329 and 30082 are one past the largest allowed ij and kl.
		this(min, max, (int)(System.nanoTime() % 31329), (int)(System.currentTimeMillis() % 30082));
	}

	/**
	 * @param ij seed from 0 to 31328
	 * @param kl seed from 0 to 30081
	 */
	RanmarRandom(int min, int max, int ij, int kl) {
		super(min, max);
		// i and j fall in 2..178, k in 1..178 and l in 0..168.
		int i = (ij / 177) % 177 + 2;
		int j = ij % 177 + 2;
		int k = (kl / 169) % 178 + 1;
		int l = kl % 169;
		for (int ii = 0; ii < 97; ii++) {
			double s = 0;
			double t = 0.5;
			for (int jj = 0; jj < 24; jj++) {
				int m = (((i * j) % 179) * k) % 179;
				i = j;
				j = k;
				k = m;
				l = (53 * l + 1) % 169;
				// Each of the 97 starting numbers gets 24 bits, one per inner step, from 2^-1 down
				// to 2^-24.
				if ((l * m) % 64 >= 32)
					s += t;
				t *= 0.5;
			}
			u[ii] = s;
		}
		// All three are multiples of 2^-24 (16777216 is 2^24), so the arithmetic sequence stays
		// exact in double.
		c = 362436.0 / 16777216.0;
		cd = 7654321.0 / 16777216.0;
		cm = 16777213.0 / 16777216.0;
		i97 = 96;
		j97 = 32;
	}

	public int next() {
		return scale(nextUniform());
	}

	/** @return a uniform random number, at least 0 and less than 1 */
	double nextUniform() {
		// i97 and j97 start at 96 and 32 and count down with wrap, keeping the lags at 97 and 33.
		double uni = u[i97] - u[j97];
		if (uni < 0)
			uni += 1;
		u[i97] = uni;
		if (--i97 < 0)
			i97 = 96;
		if (--j97 < 0)
			j97 = 96;
		c -= cd;
		if (c < 0)
			c += cm;
		// Subtracting c mod 1 mixes in the arithmetic sequence.
		uni -= c;
		if (uni < 0)
			uni += 1;
		return uni;
	}
}
