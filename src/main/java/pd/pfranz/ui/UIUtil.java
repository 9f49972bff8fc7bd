package pd.pfranz.ui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Small Swing helpers shared by the dialogs, menus and boards.
 */
public class UIUtil
{
	/** Only serves as the observer of the MediaTracker in waitToBeLoaded. */
	static final Component tracker = new Component() {};

	/**
	 * A stroke of a given width with round ends, as used for the strings drawn between pieces.
	 */
	public static class StringStroke implements Stroke
	{
		BasicStroke stroke = new BasicStroke(1);

		public void setLineWidth(int width)
		{
			stroke = new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}

		public Shape createStrokedShape(Shape shape)
		{
			return stroke.createStrokedShape(shape);
		}
	}

	/**
	 * One component of a tool bar built by createToolBarFromDefinitions. A button with an action
	 * command gets that command and the tool bar's listener.
	 */
	public static class ToolBarDefinition
	{
		JComponent comp;
		String actionCommand;

		public ToolBarDefinition(JComponent comp)
		{
			this.comp = comp;
		}

		public void setActionCommand(String cmd)
		{
			actionCommand = cmd;
		}
	}

	/**
	 * OK and Cancel buttons side by side, with the commands "OK" and "CANCEL". OK becomes the
	 * dialog's default button, so Enter presses it.
	 */
	public static JPanel getOkCancelButtons(RootPaneContainer dlg, ActionListener listener)
	{
		return createOkCancel(dlg, listener, new FlowLayout(FlowLayout.CENTER));
	}

	/** As getOkCancelButtons, with the buttons stacked and of equal width. */
	public static JPanel getVerticalOkCancelButtons(RootPaneContainer dlg, ActionListener listener)
	{
		return createOkCancel(dlg, listener, new GridLayout(2, 1, 0, 5));
	}

	static JPanel createOkCancel(RootPaneContainer dlg, ActionListener listener, LayoutManager layout)
	{
		JPanel panel = new JPanel(layout);
		JButton ok = new JButton("OK");
		ok.setActionCommand("OK");
		ok.addActionListener(listener);
		JButton cancel = new JButton("Cancel");
		cancel.setActionCommand("CANCEL");
		cancel.addActionListener(listener);
		panel.add(ok);
		panel.add(cancel);
		dlg.getRootPane().setDefaultButton(ok);
		return panel;
	}

	/** A label followed by the component, in one row. */
	public static JPanel addField(String text, JComponent comp)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		JLabel label = new JLabel(text);
		label.setLabelFor(comp);
		panel.add(label);
		panel.add(comp);
		return panel;
	}

	/**
	 * The first button or menu item whose action command is cmd, searching into sub menus; null
	 * if there is none.
	 */
	public static Component findActionItem(Component[] comps, String cmd)
	{
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractButton
				&& cmd.equals(((AbstractButton)comps[i]).getActionCommand()))
				return comps[i];
			if (comps[i] instanceof JMenu) {
				Component found = findActionItem(((JMenu)comps[i]).getMenuComponents(), cmd);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Disables the buttons and menu items whose action command is in disabled and enables all
	 * others, searching into sub menus. A null vector enables them all.
	 */
	public static void disableActionItems(Component[] comps, Vector disabled)
	{
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractButton) {
				String cmd = ((AbstractButton)comps[i]).getActionCommand();
				comps[i].setEnabled(disabled == null || !disabled.contains(cmd));
			}
			if (comps[i] instanceof JMenu)
				disableActionItems(((JMenu)comps[i]).getMenuComponents(), disabled);
		}
	}

	/** The frame holding c, following dialogs to their owners; null if there is none. */
	public static Frame getFirstFrame(Component c)
	{
		while (c != null && !(c instanceof Frame))
			c = c.getParent();
		return (Frame)c;
	}

	/** True if a modal dialog owned by the window, directly or through other windows, is showing. */
	public static boolean isModalDialogOpen(Window win)
	{
		if (win == null)
			return false;
		Window[] owned = win.getOwnedWindows();
		for (int i = 0; i < owned.length; i++) {
			if (owned[i] instanceof Dialog && ((Dialog)owned[i]).isModal() && owned[i].isShowing())
				return true;
			if (isModalDialogOpen(owned[i]))
				return true;
		}
		return false;
	}

	/** Blocks until the image is fully loaded, or has failed to load. */
	public static void waitToBeLoaded(Image image)
	{
		MediaTracker mt = new MediaTracker(tracker);
		mt.addImage(image, 0);
		try {
			mt.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mt.removeImage(image);
	}

	/** Draws a line width pixels wide with round ends, leaving the graphics' stroke as it was. */
	public static void drawWideLine(Graphics g, int x1, int y1, int x2, int y2, int width)
	{
		Graphics2D g2 = (Graphics2D)g;
		Stroke old = g2.getStroke();
		StringStroke s = new StringStroke();
		s.setLineWidth(width);
		g2.setStroke(s);
		g2.drawLine(x1, y1, x2, y2);
		g2.setStroke(old);
	}

	/**
	 * Moves the popup's items into a new menu, so the same items (and their listeners) now live
	 * in the menu.
	 */
	public static JMenu createMenuFromPopup(JPopupMenu popup)
	{
		JMenu menu = new JMenu(popup.getLabel());
		Component[] comps = popup.getComponents();
		for (int i = 0; i < comps.length; i++)
			menu.add(comps[i]);
		return menu;
	}

	public static JToolBar createToolBarFromDefinitions(Vector defs, ActionListener listener)
	{
		JToolBar bar = new JToolBar();
		for (int i = 0; i < defs.size(); i++) {
			ToolBarDefinition def = (ToolBarDefinition)defs.elementAt(i);
			if (def.comp instanceof AbstractButton) {
				AbstractButton btn = (AbstractButton)def.comp;
				if (def.actionCommand != null)
					btn.setActionCommand(def.actionCommand);
				btn.addActionListener(listener);
			}
			bar.add(def.comp);
		}
		return bar;
	}

	/**
	 * The BorderLayout side the tool bar is docked on (e.g. BorderLayout.NORTH), which can be
	 * passed back to add() to dock it there again. NORTH when it is not in a BorderLayout.
	 */
	public static String getToolBarOrientation(JToolBar bar)
	{
		Container parent = bar.getParent();
		if (parent != null && parent.getLayout() instanceof BorderLayout) {
			Object where = ((BorderLayout)parent.getLayout()).getConstraints(bar);
			if (where != null)
				return (String)where;
		}
		return BorderLayout.NORTH;
	}

	/** Sets each column's preferred width to fit its header and its widest cell. */
	public static void optimizeTable(JTable table)
	{
		for (int col = 0; col < table.getColumnCount(); col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			TableCellRenderer r = column.getHeaderRenderer();
			if (r == null)
				r = table.getTableHeader().getDefaultRenderer();
			int width = r.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col)
				.getPreferredSize().width;
			for (int row = 0; row < table.getRowCount(); row++) {
				Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				width = Math.max(width, c.getPreferredSize().width);
			}
			column.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
		}
	}
}
