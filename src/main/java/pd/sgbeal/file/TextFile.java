package pd.sgbeal.file;

import java.io.IOException;

import pd.pfranz.util.ReaderUtil;

/**
 * The whole text of a file, read at once.
 */
public class TextFile
{
	String path;
	String text;

	public TextFile(String path)
	{
		this.path = path;
	}

	public void readFile() throws IOException
	{
		// A failed read throws before the assignment, so the earlier text stays.
		text = ReaderUtil.readFileIntoBuffer(path).toString();
	}

	/**
	 * Null until readFile has run.
	 */
	public String getText()
	{
		return text;
	}
}
