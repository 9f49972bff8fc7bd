/*
 * Tests ColorHandler's text form for colours, and the colour menu it builds from an ordered map of
 * names to colours.
 */
package pd.sgbeal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import javax.swing.JMenuItem;

import org.junit.Test;

import pd.sgbeal.ui.JMenuPlus;

public class ColorHandlerTest {
	@Test
	public void colorTextRoundTripsWithoutCommas() {
		Color c = new Color(18, 52, 86);
		// 18, 52 and 86 are hex 12, 34 and 56, so the colour prints as #123456; a colour name such
		// as Orange is also accepted, and an unknown name gives null.
		assertEquals("#123456", ColorHandler.getStringFromColor(c));
		assertEquals(c, ColorHandler.getColorFromString("#123456"));
		assertEquals(Color.orange, ColorHandler.getColorFromString("Orange"));
		assertNull(ColorHandler.getColorFromString("no such colour"));
	}

	@Test
	public void menuItemsCarryTheirColourAsBackground() {
		OrderedHash colors = new OrderedHash();
		colors.put("Sea", new Color(0, 80, 160));
		colors.put("Sand", new Color(230, 210, 150));
		JMenuPlus menu = new ColorHandler(colors).getJMenu("Colours", null, "PICK");
		assertEquals(2, menu.getItemCount());
		// Items follow insertion order, so index 1 is Sand, and the given command becomes its
		// action command.
		JMenuItem item = menu.getItem(1);
		assertEquals("Sand", item.getText());
		assertEquals(new Color(230, 210, 150), item.getBackground());
		assertEquals("PICK", item.getActionCommand());
	}
}
