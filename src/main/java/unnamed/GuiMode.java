package unnamed;

/**
 * The toolkit the installer's widgets are built with, as the host chose it: SWING by default.
 */
public class GuiMode
{
	public static final int AWT = 1;
	public static final int SWING = 2;
	private static int mode = SWING;

	public static int getMode()
	{
		return mode;
	}

	/**
	 * Not validated. Any value other than SWING makes ComponentFactory build AWT widgets.
	 */
	public static void setMode(int newMode)
	{
		mode = newMode;
	}
}
