/*
 * Tests that MenuUtil.createMenuBar turns an XML menu description into Swing menus. The result
 * holds top-level menus with mnemonics, items with accelerators and tooltips, separators, checkbox
 * items and nested submenus. All of these are wired to one listener, which receives each item's
 * action attribute as its action command.
 */
package pd.pfranz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.junit.Test;

public class MenuUtilTest {
	/**
	 * File has four children: an item, a separator, a checkbox item and a nested menu. That is why
	 * the count below is 4 and the submenu sits at index 3.
	 */
	static final String MENUS = "<menubar>"
		+ "<menu name='File' mnemonic='F'>"
		+ "<menuitem name='Open' action='open' accelerator='Ctrl+O' tooltip='Open a game'/>"
		+ "<separator/>"
		+ "<checkboxmenuitem name='Sound' action='sound'/>"
		+ "<menu name='Recent'><menuitem name='Last' action='last'/></menu>"
		+ "</menu>"
		+ "</menubar>";

	@Test
	public void buildsMenuBarFromXml() {
		final List actions = new ArrayList();
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actions.add(e.getActionCommand());
			}
		};
		JMenuBar bar = MenuUtil.createMenuBar(new ByteArrayInputStream(MENUS.getBytes()), listener);

		assertEquals(1, bar.getMenuCount());
		JMenu file = bar.getMenu(0);
		assertEquals("File", file.getText());
		assertEquals(KeyEvent.VK_F, file.getMnemonic());
		assertEquals(4, file.getMenuComponentCount());
		JMenuItem open = (JMenuItem) file.getMenuComponent(0);
		assertEquals("Open", open.getText());
		assertEquals("Open a game", open.getToolTipText());
		// 'Ctrl+O' must become O with the control mask, bound on key release as the third argument
		// true requests.
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK, true), open.getAccelerator());
		assertTrue(file.getMenuComponent(1) instanceof JSeparator);
		assertTrue(MenuUtil.findActionItem(file, "sound") instanceof JCheckBoxMenuItem);

		JMenuItem last = (JMenuItem) ((JMenu) file.getMenuComponent(3)).getMenuComponent(0);
		assertEquals("Last", last.getText());
		open.doClick(0);
		last.doClick(0);
		assertEquals("[open, last]", actions.toString());
	}
}
