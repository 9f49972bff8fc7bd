/*
 * Tests string splitting and joining, CSV line parsing, stable bubble sorting with nulls last, and
 * lenient number parsing.
 */
package pd.pfranz.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class StringAndSortTest {

	@Test
	public void splitKeepsEmptyFieldsAndUsesWholeDelimiter() {
		// A trailing delimiter yields a final empty field and adjacent delimiters an empty field
		// between them; empty input gives an empty list and null input gives null.
		assertEquals(Arrays.asList("a", "", "b", ""), StringSplitter.splitString("a,,b,", ","));
		// The delimiter is matched as a whole string, so a lone newline stays inside a field.
		assertEquals(Arrays.asList("x\ny", "z"), StringSplitter.splitString("x\ny\r\nz", "\r\n"));
		assertEquals(0, StringSplitter.splitString("", "|").size());
		assertNull(StringSplitter.splitString(null, ","));
		List<String> ids = StringSplitter.splitString("3|1|2", "|");
		ids.remove("1");
		assertEquals("3|2", StringSplitter.join(ids, "|"));
	}

	@Test
	public void csvLineHonoursQuotes() {
		// A quoted field may hold commas, and a doubled quote inside it stands for one quote
		// character.
		assertEquals(Arrays.asList("Fed", "CA, refit", "say \"hi\"", ""),
			StringSplitter.processCSVLine("Fed,\"CA, refit\",\"say \"\"hi\"\"\","));
		assertNull(StringSplitter.processCSVLine(null));
	}

	@Test
	public void bubbleSortIsStableAndPutsNullsLast() {
		Vector list = new Vector(Arrays.asList("b2", null, "a1", "b1", "a2"));
		// compare on the first letter only: equal keys must keep their order
		SortUtil.bubbleSort(list, new SortUtil.Compare() {
			public int compare(Object first, Object second) {
				if (first == null || second == null)
					return SortUtil.stringCompare.compare(first, second);
				return ((String)first).charAt(0) - ((String)second).charAt(0);
			}
		});
		// a1 and a2 keep their input order, as do b2 and b1, and null goes after all the strings.
		assertEquals(Arrays.asList("a1", "a2", "b2", "b1", null), list);

		Object[] numbers = { 10, 2, null, 7 };
		SortUtil.bubbleSort(numbers, SortUtil.comparableCompare);
		assertArrayEquals(new Object[] { 2, 7, 10, null }, numbers);
		Object[] strings = { "A 2", "A 10" };
		SortUtil.bubbleSort(strings, SortUtil.stringCompare);
		// stringCompare orders by characters, not by number: '1' precedes '2', so 'A 10' comes
		// first.
		assertArrayEquals(new Object[] { "A 10", "A 2" }, strings);
	}

	@Test
	public void valuesParseLeniently() {
		assertEquals(12, ValueUtil.getIntValue(" 12 "));
		assertEquals(0, ValueUtil.getIntValue("x"));
		assertEquals(0, ValueUtil.getIntValue(null));
		assertEquals(2.5, ValueUtil.getDoubleValue("2.5"), 0);
		// Trailing text after a number is ignored; an empty field in an int list becomes -1, and
		// an empty string gives null.
		assertEquals(5.5, ValueUtil.getDoubleValue("5.5i"), 0);
		assertArrayEquals(new int[] { 10, -1, 30 }, ValueUtil.getIntArrayValue("10,,30"));
		assertNull(ValueUtil.getIntArrayValue(""));
	}
}
