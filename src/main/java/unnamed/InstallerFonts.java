package unnamed;

import java.awt.Font;

/**
 * Fonts of the installer's widgets.
 */
public class InstallerFonts
{
	/**
	 * One shared instance, applied to text inputs on Unix-like systems other than OS X.
	 */
	public static final Font textFieldFont = new Font("Dialog", Font.PLAIN, 12);
}
