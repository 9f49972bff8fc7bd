package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a command line into arguments at blanks. Double or single quotes keep blanks inside an
 * argument and are dropped; backslashes are plain characters, as in Windows paths.
 */
public class ZeroGCommandLexer
{
	public static final int WORD = -10;
	public static final int DOUBLE_QUOTED = -11;
	public static final int SINGLE_QUOTED = -12;

	/** The kind of the last token: WORD, or the quote it used. */
	public int tokenType = 0;
	private final Reader in;

	public ZeroGCommandLexer(Reader in)
	{
		this.in = in;
	}

	/**
	 * The next argument, or null at the end.
	 */
	public String nextToken() throws IOException
	{
		int c = in.read();
		while(c != -1 && Character.isWhitespace((char)c))
			c = in.read();
		// Trailing blanks give null, not an empty token; a quoted pair "" gives an empty token.
		if(c == -1)
			return null;
		StringBuffer token = new StringBuffer();
		tokenType = WORD;
		char quote = 0;
		// A quote may open mid-word: ab"c d"e reads as the single token abc de. An unclosed quote
		// runs to the end of input.
		for(; c != -1 && (quote != 0 || !Character.isWhitespace((char)c)); c = in.read())
			if(quote != 0 && c == quote)
				quote = 0;
			else if(quote == 0 && (c == '"' || c == '\''))
			{
				quote = (char)c;
				// A token with several quoted parts records only the last quote used.
				tokenType = c == '"' ? DOUBLE_QUOTED : SINGLE_QUOTED;
			}
			else
				token.append((char)c);
		return token.toString();
	}
}
