package pd.sgbeal.util;

import java.util.Vector;

import pd.pfranz.util.StringSplitter;

/**
 * One line of a delimited file, kept both as the raw text and split into its fields. Empty
 * fields are kept, so "a,,b" has three.
 */
public class DelimitedLine
{
	String line;
	Vector<String> elements;

	public DelimitedLine(String line, String delim)
	{
		this.line = line;
		elements = StringSplitter.splitString(line, delim);
	}

	public int size()
	{
		return elements.size();
	}

	public String elementAt(int i)
	{
		return elements.elementAt(i);
	}

	/**
	 * Same as elementAt. Both throw for an index outside 0 to size() - 1.
	 */
	public String getElementAt(int i)
	{
		return elements.elementAt(i);
	}

	/**
	 * Returns the vector itself, not a copy, so changing it changes this line's fields.
	 */
	public Vector<String> getVector()
	{
		return elements;
	}

	public String getLine()
	{
		return line;
	}

	public String toString()
	{
		return line;
	}
}
