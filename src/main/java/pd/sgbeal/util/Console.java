package pd.sgbeal.util;

/**
 * Somewhere to show status lines to the user.
 */
public interface Console
{
	/**
	 * Each call passes one status line; how it appears is left to the implementer.
	 */
	public void console(String s);
}
