package pd.pfranz.util;

import java.util.List;

/**
 * Stable in-place sorting with a pluggable comparison.
 */
public class SortUtil {

	public interface Compare {
		/** @return less than, equal to or greater than 0 as first sorts before, with or after second */
		int compare(Object first, Object second);
	}

	/** Orders by toString(); nulls sort last. */
	public static final Compare stringCompare = new Compare() {
		public int compare(Object first, Object second) {
			if (first == null || second == null)
				return nullCompare(first, second);
			return first.toString().compareTo(second.toString());
		}
	};

	/** Orders Comparable objects by compareTo; nulls sort last. */
	public static final Compare comparableCompare = new Compare() {
		public int compare(Object first, Object second) {
			if (first == null || second == null)
				return nullCompare(first, second);
			return ((Comparable)first).compareTo(second);
		}
	};

	static int nullCompare(Object first, Object second) {
		if (first == second)
			return 0;
		return first == null ? 1 : -1;
	}

	/** Sorts the list ascending; equal elements keep their order. */
	public static void bubbleSort(List list, Compare compare) {
		for (int end = list.size() - 1; end > 0; end--) {
			boolean swapped = false;
			for (int i = 0; i < end; i++) {
				Object a = list.get(i);
				Object b = list.get(i + 1);
				if (compare.compare(a, b) > 0) {
					list.set(i, b);
					list.set(i + 1, a);
					swapped = true;
				}
			}
			if (!swapped)
				return;
		}
	}

	/** Sorts the array ascending; equal elements keep their order. */
	public static void bubbleSort(Object[] array, Compare compare) {
		bubbleSort(java.util.Arrays.asList(array), compare);
	}
}
