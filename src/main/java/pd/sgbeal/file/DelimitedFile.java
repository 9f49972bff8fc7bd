package pd.sgbeal.file;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pd.pfranz.util.ReaderUtil;
import pd.sgbeal.util.DelimitedLine;

/**
 * A text file of lines split on a delimiter, read from disk or from the class path. Blank lines
 * are skipped. In header mode the first line names the columns and is not counted as a row.
 */
public class DelimitedFile
{
	String path;
	String delim;
	boolean header;
	boolean asResource;
	/**
	 * Stays null unless readFile found a first line in header mode.
	 */
	DelimitedLine columns;
	List<DelimitedLine> lines = new ArrayList<DelimitedLine>();

	public DelimitedFile(String path, String delim, boolean header, boolean asResource)
	{
		this.path = path;
		this.delim = delim;
		this.header = header;
		this.asResource = asResource;
	}

	/**
	 * Reads the whole file, replacing what an earlier call read. Read errors other than a missing
	 * file are thrown unchecked.
	 */
	public void readFile() throws FileNotFoundException
	{
		// Both are reset before reading, so rows from an earlier call never mix with new ones.
		lines = new ArrayList<DelimitedLine>();
		columns = null;
		try (BufferedReader reader = new BufferedReader(ReaderUtil.getReader(path, asResource))) {
			String text;
			while ((text = reader.readLine()) != null)
			{
				// Whitespace-only lines are skipped and never become the header.
				if (text.trim().length() == 0)
					continue;
				DelimitedLine line = new DelimitedLine(text, delim);
				if (header && columns == null)
					columns = line;
				else
					lines.add(line);
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is an IOException, so this catch must come first, or the one
			// below would wrap it.
			throw e;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getRowCount()
	{
		return lines.size();
	}

	public DelimitedLine getRow(int row)
	{
		return lines.get(row);
	}

	/**
	 * Returns the live list, not a copy; readFile later swaps in a new list.
	 */
	public List<DelimitedLine> getLines()
	{
		return lines;
	}

	public int getColumnCount()
	{
		return columns == null ? 0 : columns.size();
	}

	public String getColumnName(int col)
	{
		// With no header columns is null, and this throws NullPointerException.
		return columns.elementAt(col);
	}

	/**
	 * A cell past the end of a short row is null.
	 */
	public Object getValueAt(int row, int col)
	{
		DelimitedLine line = lines.get(row);
		return col < line.size() ? line.elementAt(col) : null;
	}

	/**
	 * Reads the file as "number delim text" lines into a map in file order. The text is the rest
	 * of the line after the first delimiter; lines without a numeric key are skipped.
	 */
	public Map<Integer, String> loadResourceIntoMap() throws FileNotFoundException
	{
		readFile();
		// LinkedHashMap keeps file order; a repeated key keeps its first position but takes the
		// later text.
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		for (DelimitedLine line : lines)
		{
			// A line with fewer than two fields has no text after the key.
			if (line.size() < 2)
				continue;
			try {
				// A key that is not a number throws, and the line is skipped.
				Integer key = Integer.valueOf(line.elementAt(0).trim());
				// Cutting at the first field's length plus the delimiter keeps later delimiters in
				// the text: "3,a,b" gives 3 with "a,b".
				map.put(key, line.getLine().substring(line.elementAt(0).length() + delim.length()));
			} catch (NumberFormatException e) {
			}
		}
		return map;
	}
}
