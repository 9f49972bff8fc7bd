package pd.pfranz.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Run-length encoded ints, kept as (count, value) pairs.
 */
public class RunLengthEncode implements Serializable {
	static final long serialVersionUID = 1L;

	int[] runs;

	public RunLengthEncode(int[] values) {
		int[] tmp = new int[values.length * 2];
		int n = 0;
		for (int i = 0; i < values.length; n += 2) {
			int start = i;
			while (i < values.length && values[i] == values[start])
				i++;
			tmp[n] = i - start;
			tmp[n + 1] = values[start];
		}
		runs = Arrays.copyOf(tmp, n);
	}

	/** @return the decoded values */
	public int[] getBytes() {
		int size = 0;
		for (int i = 0; i < runs.length; i += 2)
			size += runs[i];
		int[] values = new int[size];
		int pos = 0;
		for (int i = 0; i < runs.length; i += 2) {
			Arrays.fill(values, pos, pos + runs[i], runs[i + 1]);
			pos += runs[i];
		}
		return values;
	}

	public boolean equals(Object obj) {
		return obj instanceof RunLengthEncode && Arrays.equals(runs, ((RunLengthEncode)obj).runs);
	}

	public int hashCode() {
		return Arrays.hashCode(runs);
	}
}
