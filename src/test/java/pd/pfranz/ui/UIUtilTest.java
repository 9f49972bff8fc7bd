/*
 * Tests UIUtil helpers for menus, toolbars and drawing. They search nested menus by action
 * command, enable or disable items from a list of commands and move a popup's items into a menu.
 * They also build a toolbar from definitions, find the border side a toolbar sits on, and draw a
 * thick line without leaving the stroke changed.
 */
package pd.pfranz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.junit.Test;

public class UIUtilTest {
	/**
	 * Builds a menu item whose text and action command are both the given string, so tests can
	 * look it up by command.
	 */
	static JMenuItem item(String cmd) {
		JMenuItem item = new JMenuItem(cmd);
		item.setActionCommand(cmd);
		return item;
	}

	@Test
	public void findsAndDisablesItemsInSubMenus() {
		JMenu menu = new JMenu("Board");
		JMenu sub = new JMenu("More");
		sub.setActionCommand("MORE");
		JMenuItem add = item("ACTION_ADD_PIECE");
		JMenuItem roll = item("ACTION_ROLL");
		menu.add(add);
		menu.add(sub);
		sub.add(roll);

		assertSame(roll, UIUtil.findActionItem(menu.getMenuComponents(), "ACTION_ROLL"));
		// A submenu is matched on its own action command, not only searched through.
		assertSame(sub, UIUtil.findActionItem(menu.getMenuComponents(), "MORE"));
		assertNull(UIUtil.findActionItem(menu.getMenuComponents(), "NONE"));

		Vector playerOnly = new Vector();
		playerOnly.add("ACTION_ROLL");
		UIUtil.disableActionItems(menu.getMenuComponents(), playerOnly);
		assertFalse(roll.isEnabled());
		assertTrue(add.isEnabled());
		// A null list re-enables the item that the previous call disabled.
		UIUtil.disableActionItems(menu.getMenuComponents(), null);
		assertTrue(roll.isEnabled());
	}

	@Test
	public void menuFromPopupTakesOverTheItems() {
		JPopupMenu popup = new JPopupMenu();
		JMenuItem add = item("ACTION_ADD_PIECE");
		popup.add(add);
		popup.addSeparator();
		popup.add(item("ACTION_ROLL"));

		JMenu menu = UIUtil.createMenuFromPopup(popup);
		assertEquals(3, menu.getMenuComponentCount());
		assertSame(add, menu.getMenuComponent(0));
		// The items, the separator included, are moved rather than copied: the same instance
		// appears in the menu, and the popup is left empty.
		assertEquals(0, popup.getComponentCount());
	}

	@Test
	public void toolBarGetsCommandsAndReportsItsSide() {
		Vector defs = new Vector();
		defs.add(new UIUtil.ToolBarDefinition(new JLabel("Filter:")));
		JCheckBox box = new JCheckBox("Weapons", true);
		UIUtil.ToolBarDefinition def = new UIUtil.ToolBarDefinition(box);
		def.setActionCommand("Filter_Weapons");
		defs.add(def);
		final Vector got = new Vector();
		JToolBar bar = UIUtil.createToolBarFromDefinitions(defs, e -> got.add(e.getActionCommand()));
		assertEquals(2, bar.getComponentCount());
		box.doClick(0);
		assertEquals("[Filter_Weapons]", got.toString());

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(bar, BorderLayout.WEST);
		assertEquals(BorderLayout.WEST, UIUtil.getToolBarOrientation(bar));
	}

	@Test
	public void wideLineIsWideAndStrokeIsKept() {
		BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		BasicStroke stroke = new BasicStroke(1);
		g.setStroke(stroke);
		g.setColor(Color.white);
		// With width 7 centred on y = 20, rows 18 and 22 are painted but row 26 is not; the
		// original stroke object must be back in place afterwards.
		UIUtil.drawWideLine(g, 5, 20, 35, 20, 7);
		assertSame(stroke, g.getStroke());
		g.dispose();
		assertEquals(0xffffff, img.getRGB(20, 18) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(20, 22) & 0xffffff);
		assertEquals(0, img.getRGB(20, 26) & 0xffffff);
	}
}
