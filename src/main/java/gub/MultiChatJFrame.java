package gub;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * All chat rooms as tabs of one floating window (tabbed chat rooms). The chat menu shown is the
 * one of the current room.
 */
public class MultiChatJFrame extends JFrame implements MultiChatFrame, ChangeListener
{
	JTabbedPane tabs;
	ChatPanel current;
	String name;

	public MultiChatJFrame(String name)
	{
		this(name, new JTabbedPane());
	}

	/**
	 * Takes over the tabs (and their rooms) of another tabbed chat window.
	 */
	public MultiChatJFrame(String name, JTabbedPane pane)
	{
		super(name);
		this.name = name;
		tabs = pane;
		for (int i = 0; i < tabs.getTabCount(); i++)
			((ChatPanel)tabs.getComponentAt(i)).container = this;
		tabs.addChangeListener(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		// With a global menu, the room menu goes into the main window's bar. Otherwise this window
		// gets its own bar.
		if (!GUBUI.globalMenu())
			setJMenuBar(new JMenuBar());
		// This runs after the bar is created, so setChatPanel can place the room menu in it.
		if (tabs.getSelectedComponent() != null)
			setChatPanel((ChatPanel)tabs.getSelectedComponent());
		Rectangle ui = GUB.getGUB().getUI().getBounds();
		// The default is 80% of the main window's size at its position (1000x800 gives 800x640).
		// It is used only when no rectangle is saved for this name.
		setBounds(GUB.getUserInfoPropRectangle("rect:" + name, new Rectangle(ui.x, ui.y, ui.width * 8 / 10, ui.height * 8 / 10)));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new Monitor());
	}

	public void addChatRoom(String chatID)
	{
		addChatRoom(chatID, new ChatPanel.Configuration(true, false, false));
	}

	public void addChatRoom(String chatID, ChatPanel.Configuration config)
	{
		addChatRoom(chatID, config, true);
	}

	/**
	 * The new room becomes the current one (getChatPanel); its tab is brought to front only when
	 * allowSwitchTheme is true or it is the first tab, so a private message does not pull the user
	 * away from the room being read.
	 */
	public void addChatRoom(String chatID, ChatPanel.Configuration config, boolean allowSwitchTheme)
	{
		ChatPanel panel = new ChatPanel(this, config);
		tabs.addTab(chatID, panel);
		if (allowSwitchTheme || tabs.getTabCount() == 1)
			tabs.setSelectedComponent(panel);
		setChatPanel(panel);
	}

	/**
	 * With showFlag true, the tabs are detached from this window and stop driving its current
	 * room, so another window's constructor can take them over.
	 */
	public JTabbedPane getTabbedPane(boolean showFlag)
	{
		if (showFlag) {
			getContentPane().remove(tabs);
			tabs.removeChangeListener(this);
		}
		return tabs;
	}

	public ChatPanel getChatPanel()
	{
		return current;
	}

	public void setChatPanel(ChatPanel panel)
	{
		// With a global menu, the main bar is changed only while this window is active. Otherwise
		// windowActivated adds the menu later. With its own bar, the room menu goes first, at
		// index 0.
		JMenuBar menuBar = GUBUI.globalMenu() ? (isActive() ? GUB.getGUB().getUI().getJMenuBar() : null) : getJMenuBar();
		if (menuBar != null) {
			if (current != null)
				menuBar.remove(current.getMenu());
			menuBar.add(panel.getMenu(), GUBUI.globalMenu() ? 2 : 0);
			// The bar may already be on screen, so it is laid out and repainted again after the
			// swap.
			menuBar.revalidate();
			menuBar.repaint();
		}
		current = panel;
	}

	public void updateChatPanelName(ChatPanel panel, String panelName)
	{
		int index = tabs.indexOfComponent(panel);
		if (index >= 0)
			tabs.setTitleAt(index, panelName);
	}

	public void stateChanged(ChangeEvent e)
	{
		if (tabs.getSelectedComponent() != null && tabs.getSelectedComponent() != current)
			setChatPanel((ChatPanel)tabs.getSelectedComponent());
	}

	public Container getContainer()
	{
		return this;
	}

	public Frame getFrame()
	{
		return this;
	}

	public boolean isActiveWindow()
	{
		return isActive();
	}

	public void moveToFront()
	{
		toFront();
	}

	/** Drops the room's tab; the window closes with its last room. */
	public void close(ChatPanel panel)
	{
		tabs.remove(panel);
		if (tabs.getTabCount() == 0)
			close();
		else if (panel == current)
			setChatPanel((ChatPanel)tabs.getSelectedComponent());
	}

	public void close()
	{
		if (GUB.getGUB().chatRoomsFrame == this)
			GUB.getGUB().chatRoomsFrame = null;
		GUB.getGUB().getUI().removeFromDesktop(this);
		dispose();
	}

	class Monitor extends WindowAdapter
	{
		public void windowActivated(WindowEvent e)
		{
			GUB.getGUB().getUI().setCurrentFrame(MultiChatJFrame.this);
			if (GUBUI.globalMenu() && current != null) {
				JMenuBar menuBar = GUB.getGUB().getUI().getUIMenuBar();
				menuBar.add(current.getMenu(), 2);
				GUB.getGUB().getUI().setJMenuBar(menuBar);
			}
		}

		public void windowDeactivated(WindowEvent e)
		{
			if (GUBUI.globalMenu() && current != null) {
				JMenuBar menuBar = GUB.getGUB().getUI().getJMenuBar();
				menuBar.remove(current.getMenu());
				GUB.getGUB().getUI().setJMenuBar(menuBar);
			}
		}

		/** Leaves every room of the window. */
		public void windowClosing(WindowEvent e)
		{
			// Bounds are saved under the same key the constructor reads.
			GUB.setUserInfoProp("rect:" + name, getBounds());
			for (int i = 0; i < tabs.getTabCount(); i++) {
				ChatPanel panel = (ChatPanel)tabs.getComponentAt(i);
				if (panel.getRoom() != null)
					panel.getRoom().close();
			}
			if (GUB.getGUB().chatRoomsFrame == MultiChatJFrame.this)
				GUB.getGUB().chatRoomsFrame = null;
			GUB.getGUB().getUI().setCurrentFrame(null);
			GUB.getGUB().getUI().removeFromDesktop(MultiChatJFrame.this);
		}
	}
}
