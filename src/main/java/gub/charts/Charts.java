package gub.charts;

import gub.GUB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;

/**
 * Game charts (tables such as weapon results by die roll and range), loaded from .chart files and
 * kept by a key such as "SFB:weapons".
 * <p>
 * A .chart file holds one or more charts. Lines are comma separated; blank lines and lines
 * starting with # are skipped:
 * <pre>
 * [Phaser-1]              the chart's name
 * Roll,0,1,2,3,4-8,9-15   the column headings
 * 1,9,8,7,6,5,4           rows: the first cell labels the row
 * </pre>
 * Row labels and column headings may be a number, a range "4-8" or an open range "16+"; lookup
 * uses them to find the cell for a die roll and a range.
 */
public class Charts {
	/**
	 * Shared by all callers and keyed by chart key; loading again under a key replaces its charts.
	 */
	static Hashtable charts = new Hashtable();

	public static class Chart {
		String name;
		String[] columns = new String[0];
		Vector rows = new Vector();

		public Chart(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String[] getColumnNames() {
			return columns;
		}

		/** The rows, each a String[] whose first cell is the row label. */
		public Vector getRows() {
			return rows;
		}

		/**
		 * The cell in the row labelled for rowValue and the column headed for colValue; null when
		 * there is none.
		 */
		public String lookup(int rowValue, int colValue) {
			// The first matching row wins; if no column in it matches, later rows are still tried.
			for (int i = 0; i < rows.size(); i++) {
				String[] row = (String[])rows.elementAt(i);
				if (!matches(row[0], rowValue)) {
					continue;
				}
				// Column 0 heads the row labels, so the search starts at 1 and stops at the end of
				// a short row.
				for (int j = 1; j < columns.length && j < row.length; j++) {
					if (matches(columns[j], colValue)) {
						return row[j];
					}
				}
			}
			return null;
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Loads the charts of a file, a resource when the client loads its files as resources, under
	 * key. A file that cannot be read is reported and leaves no charts under the key.
	 */
	public static void loadCharts(String key, String path) {
		try {
			Reader reader = ReaderUtil.getReader(path, GUB.loadFilesAsResource());
			try {
				charts.put(key, readCharts(reader));
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			System.out.println("Charts: cannot load " + path + ": " + e.getMessage());
			charts.put(key, new Vector());
		}
	}

	/** Parses the .chart text format into a vector of Chart. */
	public static Vector readCharts(Reader reader) throws IOException {
		Vector result = new Vector();
		BufferedReader in = new BufferedReader(reader);
		Chart chart = null;
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				// The brackets and outer spaces are dropped, so "[ Phaser-1 ]" is named
				// "Phaser-1".
				chart = new Chart(line.substring(1, line.length() - 1).trim());
				result.addElement(chart);
				continue;
			}
			if (chart == null) {
				throw new IOException("Chart line before any [name] line: " + line);
			}
			String[] cells = line.split(",", -1);
			for (int i = 0; i < cells.length; i++) {
				cells[i] = cells[i].trim();
			}
			// The first line after a name holds the headings; every later line is a row.
			if (chart.columns.length == 0) {
				chart.columns = cells;
			} else {
				chart.rows.addElement(cells);
			}
		}
		return result;
	}

	/** The charts loaded under key; empty if none. */
	public static Vector getCharts(String key) {
		Vector vec = (Vector)charts.get(key);
		// A fresh empty vector each time, so adding to it stores nothing.
		return vec == null ? new Vector() : vec;
	}

	/** True if a label ("5", "4-8" or "16+") covers value. */
	static boolean matches(String label, int value) {
		try {
			if (label.endsWith("+")) {
				return value >= Integer.parseInt(label.substring(0, label.length() - 1).trim());
			}
			// Searching from index 1 lets a leading minus be a sign: "-2" is the number -2, and
			// "3-5" is the range 3 to 5.
			int dash = label.indexOf('-', 1);
			if (dash > 0) {
				return value >= Integer.parseInt(label.substring(0, dash).trim())
						&& value <= Integer.parseInt(label.substring(dash + 1).trim());
			}
			return value == Integer.parseInt(label);
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
