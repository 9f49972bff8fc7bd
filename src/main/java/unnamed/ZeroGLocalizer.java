package unnamed;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The installer's texts in the user's language, from the bundle unnamed/InstallerStrings.
 */
public class ZeroGLocalizer
{
	/**
	 * The text for key; a key the bundle lacks gives itself.
	 */
	public static String getString(String key)
	{
		try
		{
			// The bundle is fetched on each call; a missing bundle also gives key back.
			return ResourceBundle.getBundle("unnamed.InstallerStrings").getString(key);
		}
		catch(MissingResourceException e)
		{
			return key;
		}
	}
}
