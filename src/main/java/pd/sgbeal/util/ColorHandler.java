package pd.sgbeal.util;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import pd.sgbeal.ui.JMenuPlus;

/**
 * A list of named colours, kept in the order they were added, plus conversion of colours to
 * and from text.
 */
public class ColorHandler
{
	/**
	 * Built on first use by getSharedInstance. getColorFromString looks up names in it.
	 */
	static ColorHandler sharedInstance;

	OrderedHash colors;

	/**
	 * @param colors	colour names mapped to Color objects; used as given, not copied.
	 */
	public ColorHandler(OrderedHash colors)
	{
		this.colors = colors;
	}

	/**
	 * The handler for the standard AWT colours.
	 */
	public static synchronized ColorHandler getSharedInstance()
	{
		// synchronized so that two threads cannot each build a shared instance.
		if (sharedInstance == null)
		{
			OrderedHash hash = new OrderedHash();
			// This insertion order is the order shown in menus and combo boxes.
			hash.put("Black", Color.black);
			hash.put("Blue", Color.blue);
			hash.put("Cyan", Color.cyan);
			hash.put("Dark Gray", Color.darkGray);
			hash.put("Gray", Color.gray);
			hash.put("Green", Color.green);
			hash.put("Light Gray", Color.lightGray);
			hash.put("Magenta", Color.magenta);
			hash.put("Orange", Color.orange);
			hash.put("Pink", Color.pink);
			hash.put("Red", Color.red);
			hash.put("White", Color.white);
			hash.put("Yellow", Color.yellow);
			sharedInstance = new ColorHandler(hash);
		}
		return sharedInstance;
	}

	/**
	 * Gives "#rrggbb"; alpha is dropped. The text holds no comma, so it can sit in a
	 * comma-separated list.
	 */
	public static String getStringFromColor(Color color)
	{
		// The mask drops alpha and %06x pads to six digits, so Color.blue gives "#0000ff".
		return String.format("#%06x", color.getRGB() & 0xffffff);
	}

	/**
	 * Reads "#rrggbb", "0xrrggbb" or a decimal RGB number, or else a colour name of the shared
	 * handler. Unknown text gives null.
	 */
	public static Color getColorFromString(String str)
	{
		try {
			// Color.decode reads the "#", "0x" and decimal forms; any other text throws and is
			// then looked up as a name.
			return Color.decode(str.trim());
		} catch (NumberFormatException e) {
			// Only the names of the shared handler are tried, never those of another handler.
			return getSharedInstance().getColorForName(str.trim());
		}
	}

	public String[] getColorNameList()
	{
		Vector keys = colors.getKeys();
		// The keys must all be Strings, or toArray into String[] throws ArrayStoreException.
		return (String[])keys.toArray(new String[keys.size()]);
	}

	public Color getColorForName(String name)
	{
		return (Color)colors.get(name);
	}

	/**
	 * A colour with no name gives its "#rrggbb" text.
	 */
	public String getNameForColor(Color color)
	{
		Vector keys = colors.getKeys();
		for (int i = 0; i < keys.size(); i++)
		{
			// When two names hold the same colour, the first in list order wins.
			if (color.equals(colors.get(keys.elementAt(i))))
				return (String)keys.elementAt(i);
		}
		return getStringFromColor(color);
	}

	public void addColor(String name, Color color)
	{
		// Menus and boxes built earlier are not updated.
		colors.put(name, color);
	}

	/**
	 * A menu with one item per colour, in list order. Each item shows its colour as its
	 * background, so a listener reads the chosen colour from the item's background.
	 */
	public JMenuPlus getJMenu(String label, ActionListener listener, String actionCommand)
	{
		JMenuPlus menu = new JMenuPlus(label);
		addMenu(menu, listener, actionCommand);
		return menu;
	}

	/**
	 * Appends one item per colour to an existing menu; each item's background is its colour.
	 */
	public void addMenu(JMenu menu, ActionListener listener, String actionCommand)
	{
		String[] names = getColorNameList();
		for (int i = 0; i < names.length; i++)
		{
			Color color = getColorForName(names[i]);
			JMenuItem item = new JMenuItem(names[i]);
			// The item must be opaque for its background colour to be painted.
			item.setOpaque(true);
			item.setBackground(color);
			// Dark colours get white text so the name stays readable.
			item.setForeground(isDark(color) ? Color.white : Color.black);
			// Every item shares one action command, so the listener tells them apart by the source
			// item's text or background.
			item.setActionCommand(actionCommand);
			item.addActionListener(listener);
			menu.add(item);
		}
	}

	static boolean isDark(Color c)
	{
		// Weighted brightness with weights 299, 587 and 114, below half of 255000. Orange
		// (255,200,0) gives 193645 and counts as light. ColorChoiceBox uses a plain sum instead,
		// so green counts as light here and as dark there.
		return c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114 < 128000;
	}
}
