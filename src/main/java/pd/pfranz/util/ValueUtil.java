package pd.pfranz.util;

/**
 * Lenient number parsing for text fields and stored settings.
 */
public class ValueUtil {

	/** @return the trimmed text as an int, or 0 when it is null, blank or not a number */
	public static int getIntValue(String str) {
		// A null text throws NullPointerException from trim, which is caught here so it gives 0
		// like any bad number.
		try {
			return Integer.parseInt(str.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * @return the number the trimmed text starts with, so "5.5i" gives 5.5, or 0 when it
	 * is null or does not start with a number
	 */
	public static double getDoubleValue(String str) {
		try {
			// At least one digit must follow the optional point: ".5" gives 0.5, "5." gives 5, and
			// "-3x" gives -3.
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("^[-+]?\\d*\\.?\\d+").matcher(str.trim());
			return m.find() ? Double.parseDouble(m.group()) : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Parses comma separated ints, e.g. "10,,30" gives {10,-1,30}: a field that
	 * is not a number gives -1.
	 * @return the values, or null when str is null or blank
	 */
	public static int[] getIntArrayValue(String str) {
		if (str == null || str.trim().length() == 0)
			return null;
		java.util.Vector<String> parts = StringSplitter.splitString(str, ",");
		int[] values = new int[parts.size()];
		for (int i = 0; i < values.length; i++) {
			try {
				// A field that is blank after trimming, such as the middle of "10,,30", fails to
				// parse and becomes -1.
				values[i] = Integer.parseInt(parts.get(i).trim());
			} catch (NumberFormatException e) {
				values[i] = -1;
			}
		}
		return values;
	}
}
