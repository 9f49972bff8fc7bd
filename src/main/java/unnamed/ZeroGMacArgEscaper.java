package unnamed;

/**
 * Makes one argument of a Mac OS command line: an argument with a blank or quote is put in double
 * quotes, with inner double quotes escaped by a backslash.
 */
public class ZeroGMacArgEscaper
{
	public static String escape(String arg)
	{
		// Only blanks and double quotes start quoting; backslashes pass through unchanged.
		if(arg.indexOf(' ') == -1 && arg.indexOf('"') == -1)
			return arg;
		return "\"" + arg.replace("\"", "\\\"") + "\"";
	}
}
