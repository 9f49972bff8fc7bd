package pd.pfranz.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Splits strings on a delimiter string and joins them back.
 */
public class StringSplitter {

	/**
	 * Splits str at every occurrence of the whole delimiter string. Empty fields
	 * are kept, so "a,,b" gives {"a","","b"}; an empty string gives no fields.
	 * @return the fields, or null when str is null
	 */
	public static Vector<String> splitString(String str, String delim) {
		if (str == null)
			return null;
		Vector<String> parts = new Vector<String>();
		if (str.length() == 0)
			return parts;
		int start = 0;
		int index;
		// Searching resumes just past the delimiter, so overlapping matches are not found: "aaa"
		// split on "aa" gives {"", "a"}.
		while ((index = str.indexOf(delim, start)) >= 0) {
			parts.addElement(str.substring(start, index));
			start = index + delim.length();
		}
		// The text after the last delimiter is always a field, so a trailing delimiter gives a
		// trailing empty field: "a," gives {"a",""}.
		parts.addElement(str.substring(start));
		return parts;
	}

	/**
	 * A null buffer gives null, the same as a null string in splitString.
	 */
	public static Vector<String> splitStringBuffer(StringBuffer buf, String delim) {
		if (buf == null)
			return null;
		return splitString(buf.toString(), delim);
	}

	/**
	 * Splits one CSV line on commas. A field may be wrapped in double quotes, and
	 * then holds commas; a doubled quote inside it stands for one quote.
	 * @return the fields, or null when line is null
	 */
	public static Vector<String> processCSVLine(String line) {
		if (line == null)
			return null;
		Vector<String> parts = new Vector<String>();
		StringBuffer field = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				// Inside quotes, a quote followed by another adds one quote and skips the second;
				// a lone quote ends the quoting.
				if (c != '"')
					field.append(c);
				else if (i + 1 < line.length() && line.charAt(i + 1) == '"')
					field.append(line.charAt(++i));
				else
					quoted = false;
			} else if (c == '"') {
				// A quote opens quoting even in the middle of a field, and the quote itself is not
				// kept.
				quoted = true;
			} else if (c == ',') {
				parts.addElement(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		// The last field is always added, so an empty line gives one empty field; an unclosed
		// quote keeps the rest of the line in it.
		parts.addElement(field.toString());
		return parts;
	}

	/**
	 * Joins the elements' string forms, putting delim between them.
	 */
	public static String join(Collection list, String delim) {
		StringBuffer buf = new StringBuffer();
		for (Iterator it = list.iterator(); it.hasNext();) {
			buf.append(it.next());
			// The delimiter goes only between elements, never after the last.
			if (it.hasNext())
				buf.append(delim);
		}
		return buf.toString();
	}
}
