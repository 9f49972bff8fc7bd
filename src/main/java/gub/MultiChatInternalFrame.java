/*
 * Shows chat rooms as tabs of one JTabbedPane and tracks the selected room as current. Tab changes
 * reach stateChanged, which calls setChatPanel. While the frame is selected, setChatPanel swaps
 * the room's chat menu at index 2 of the main menu bar; Monitor adds or removes that menu when the
 * frame gains or loses activation. The pane can be detached with getTabbedPane and adopted by
 * another window through the second constructor. Closing leaves every room, stores the bounds
 * under "rect:" + name and clears GUB's chatRoomsFrame if it points here.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import pd.pfranz.ui.frame.GenericInternalFrame;

/**
 * All chat rooms as tabs of one window on the main window's desktop (tabbed chat rooms). While
 * it is active the current room's chat menu is in the main window's menu bar.
 */
public class MultiChatInternalFrame extends GenericInternalFrame implements MultiChatFrame, ChangeListener
{
	/**
	 * Holds one ChatPanel per room; the pane may come from another window.
	 */
	JTabbedPane tabs;
	/**
	 * The room whose menu belongs in the menu bar; it is null until a room is added or a tab
	 * selected.
	 */
	ChatPanel current;
	/**
	 * Used as the title and as the key of the saved bounds.
	 */
	String name;

	public MultiChatInternalFrame(String name)
	{
		this(name, new JTabbedPane());
	}

	/**
	 * Takes over the tabs (and their rooms) of another tabbed chat window.
	 */
	public MultiChatInternalFrame(String name, JTabbedPane pane)
	{
		super();
		this.name = name;
		setTitle(name);
		tabs = pane;
		for (int i = 0; i < tabs.getTabCount(); i++)
			((ChatPanel)tabs.getComponentAt(i)).container = this;
		tabs.addChangeListener(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		if (tabs.getSelectedComponent() != null)
			current = (ChatPanel)tabs.getSelectedComponent();
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setClosable(true);
		Rectangle ui = GUB.getGUB().getUI().getDesktop().getBounds();
		// Uses the saved bounds if there are any, else 80% of the desktop at the top left: a
		// 1000x800 desktop gives 800x640.
		setBounds(GUB.getUserInfoPropRectangle("rect:" + name, new Rectangle(0, 0, ui.width * 8 / 10, ui.height * 8 / 10)));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addInternalFrameListener(new Monitor());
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
	 * allowSwitchTheme is true or it is the first tab.
	 */
	public void addChatRoom(String chatID, ChatPanel.Configuration config, boolean allowSwitchTheme)
	{
		ChatPanel panel = new ChatPanel(this, config);
		tabs.addTab(chatID, panel);
		// With allowSwitchTheme false the new tab stays in the background unless it is the only
		// one. current still moves to it, so its menu shows while another tab is visible.
		if (allowSwitchTheme || tabs.getTabCount() == 1)
			tabs.setSelectedComponent(panel);
		setChatPanel(panel);
	}

	public JTabbedPane getTabbedPane(boolean showFlag)
	{
		if (showFlag) {
			// With showFlag the pane is detached and this frame stops listening, so another window
			// can take it over; otherwise the pane is returned in place.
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
		// The menu bar is changed only while this frame is selected; otherwise Monitor adds
		// current's menu on the next activation.
		if (isSelected()) {
			JMenuBar menuBar = GUB.getGUB().getUI().getJMenuBar();
			if (current != null)
				menuBar.remove(current.getMenu());
			// The previous room's menu is removed first, so only one chat menu sits at index 2.
			menuBar.add(panel.getMenu(), 2);
			GUB.getGUB().getUI().setJMenuBar(menuBar);
		}
		current = panel;
	}

	public void updateChatPanelName(ChatPanel panel, String panelName)
	{
		int index = tabs.indexOfComponent(panel);
		// Panels that are not among this frame's tabs are ignored.
		if (index >= 0)
			tabs.setTitleAt(index, panelName);
	}

	public void stateChanged(ChangeEvent e)
	{
		// Only a change to a different room swaps menus; an empty pane (null selection) is
		// ignored.
		if (tabs.getSelectedComponent() != null && tabs.getSelectedComponent() != current)
			setChatPanel((ChatPanel)tabs.getSelectedComponent());
	}

	/** Drops the room's tab; the window closes with its last room. */
	public void close(ChatPanel panel)
	{
		tabs.remove(panel);
		// Closing the last room closes the window. If the closed room was current, the newly
		// selected tab becomes current and gets the menu.
		if (tabs.getTabCount() == 0)
			close();
		else if (panel == current)
			setChatPanel((ChatPanel)tabs.getSelectedComponent());
	}

	public void close()
	{
		// GUB no longer refers to this frame once it is gone.
		if (GUB.getGUB().chatRoomsFrame == this)
			GUB.getGUB().chatRoomsFrame = null;
		GUB.getGUB().getUI().removeFromDesktop(this);
		super.close();
	}

	class Monitor extends InternalFrameAdapter
	{
		public void internalFrameActivated(InternalFrameEvent e)
		{
			GUB.getGUB().getUI().setCurrentFrame(MultiChatInternalFrame.this);
			if (current != null) {
				JMenuBar menuBar = GUB.getGUB().getUI().getUIMenuBar();
				menuBar.add(current.getMenu(), 2);
				GUB.getGUB().getUI().setJMenuBar(menuBar);
			}
		}

		public void internalFrameDeactivated(InternalFrameEvent e)
		{
			if (current != null) {
				JMenuBar menuBar = GUB.getGUB().getUI().getJMenuBar();
				menuBar.remove(current.getMenu());
				GUB.getGUB().getUI().setJMenuBar(menuBar);
			}
		}

		/** Leaves every room of the window. */
		public void internalFrameClosing(InternalFrameEvent e)
		{
			// The bounds are stored first so the constructor can restore them the next time.
			GUB.setUserInfoProp("rect:" + name, getBounds());
			for (int i = 0; i < tabs.getTabCount(); i++) {
				ChatPanel panel = (ChatPanel)tabs.getComponentAt(i);
				// Tabs without a room are skipped; every other room is closed.
				if (panel.getRoom() != null)
					panel.getRoom().close();
			}
			if (GUB.getGUB().chatRoomsFrame == MultiChatInternalFrame.this)
				GUB.getGUB().chatRoomsFrame = null;
			GUB.getGUB().getUI().setCurrentFrame(null);
			GUB.getGUB().getUI().removeFromDesktop(MultiChatInternalFrame.this);
		}
	}
}
