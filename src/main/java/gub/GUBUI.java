/*
 * Main window of the client and the hub that its menus and launcher buttons report to. The
 * constructor builds the desktop and menu bar, shows the window, adds the launcher internal frame,
 * registers for server login and logout events and queues the login dialog. Plain menu items and
 * launcher buttons send an action command to actionPerformed, which runs the matching job or, for
 * the game menus, gameAction on the active game window. Room and game windows are tracked in
 * frames and gameFrames, currentFrame holds the active one, and updateMenus enables items from the
 * mode GUB.getMode reports.
 */
package gub;

import gub.board.GameBoard;
import gub.debug.DebugConsole;
import gub.exceptions.ExceptionDlg;
import gub.net.GUBNetMessage;
import gub.net.ServerConfiguration;
import gub.net.server.Callback;
import gub.net.server.Result;
import gub.net.server.Room;
import gub.net.server.event.RoomListener;
import gub.net.server.result.RoomListResult;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.LoginDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import com.cedarsoftware.util.io.JsonWriter;

import pd.pfranz.util.StreamUtil;

/**
 * The main window: a desktop holding the launcher (login state, current users of the default
 * room, network log) and the rooms and games that are not floating, and the menus that start
 * every job of the client. The mode the user picks (online, authenticated, offline) is set here.
 */
public class GUBUI extends JFrame implements ActionListener, GUB.GUBIrcChainListener
{
	/**
	 * Action commands dispatched by actionPerformed; ACTION_WINDOW is only a prefix, followed by
	 * the window's index in frames.
	 */
	public static final String ACTION_LOGIN = "ACTION_LOGIN";
	public static final String ACTION_OFFLINE = "ACTION_OFFLINE";
	public static final String ACTION_LOGOUT = "ACTION_LOGOUT";
	public static final String ACTION_EXIT = "ACTION_EXIT";
	public static final String ACTION_JOIN_ROOM = "ACTION_JOIN_ROOM";
	public static final String ACTION_ROOM_LIST = "ACTION_ROOM_LIST";
	public static final String ACTION_START_GAME = "ACTION_START_GAME";
	public static final String ACTION_LIBRARY = "ACTION_LIBRARY";
	public static final String ACTION_PREFERENCES = "ACTION_PREFERENCES";
	public static final String ACTION_CHAT_COLORS = "ACTION_CHAT_COLORS";
	public static final String ACTION_UPDATE = "ACTION_UPDATE";
	public static final String ACTION_FEEDBACK = "ACTION_FEEDBACK";
	public static final String ACTION_FIX_GAME = "ACTION_FIX_GAME";
	public static final String ACTION_ABOUT = "ACTION_ABOUT";
	public static final String ACTION_DEBUG_CONSOLE = "ACTION_DEBUG_CONSOLE";
	public static final String ACTION_SAVE_GAME = "ACTION_SAVE_GAME";
	public static final String ACTION_LOAD_GAME = "ACTION_LOAD_GAME";
	public static final String ACTION_RESTORE_GAME = "ACTION_RESTORE_GAME";
	public static final String ACTION_START_RECORDING = "ACTION_START_RECORDING";
	public static final String ACTION_STOP_RECORDING = "ACTION_STOP_RECORDING";
	public static final String ACTION_SAVE_RECORDING = "ACTION_SAVE_RECORDING";
	public static final String ACTION_JSON = "Json";
	public static final String ACTION_CLOSE_GAME = "ACTION_CLOSE_GAME";
	public static final String ACTION_WINDOW = "ACTION_WINDOW_";

	JDesktopPane desktop;
	Launcher launcher;
	JMenuBar uiMenuBar;
	GUBMenuBar gubMenuBar = new GUBMenuBar();
	JMenu windowMenu;
	/**
	 * Items and launcher buttons usable only while logged out; onlineItems are usable only in
	 * online mode. Both are filled while the menus and the launcher are built.
	 */
	Vector loginItems = new Vector();
	Vector onlineItems = new Vector();
	JMenuItem logoutItem;
	/**
	 * The active room or game window, set from outside through setCurrentFrame; chatColors and
	 * gameAction act on it, and removeFromDesktop clears it.
	 */
	Component currentFrame;
	/** The room windows (internal and floating) in the order they were opened. */
	Vector frames = new Vector();
	/** GamePlugin to the GameFrame hosting it. */
	Hashtable gameFrames = new Hashtable();
	/**
	 * The plug-in picked last, preselected the next time startGame opens its selection dialog.
	 */
	GamePluginDefinition lastGame;

	public GUBUI()
	{
		super("GUB");
		Util.setUICenter(this);
		if (GUB.chatImage != null)
			setIconImage(GUB.chatImage);
		desktop = new JDesktopPane();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(desktop, BorderLayout.CENTER);
		// The menu bar must exist before updateMenus runs, since it creates logoutItem and fills
		// the enable lists.
		uiMenuBar = createUIMenuBar();
		setJMenuBar(uiMenuBar);

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Default size is 90% of the screen from the top-left corner, e.g. 1728 by 972 on a 1920
		// by 1080 screen; saved bounds, if any, replace it.
		setBounds(0, 0, screen.width * 9 / 10, screen.height * 9 / 10);
		Util.restoreWindowBounds(this, "GUBUIBounds");
		// Closing does nothing by itself so that every close goes through exitApp's confirmation;
		// answering No keeps the window open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				exitApp();
			}
		});
		// Shown before the launcher is added so that the desktop has been laid out and
		// desktop.getWidth() gives the launcher's default width.
		setVisible(true);

		launcher = new Launcher();
		launcher.setBounds(GUB.getUserInfoPropRectangle("rect:launcher",
			new Rectangle(0, 0, desktop.getWidth(), 180)));
		desktop.add(launcher);
		launcher.setVisible(true);

		GUB.setupProxy();
		// Registers for the server's login(boolean) and logout() callbacks below.
		GUB.getGUB().addIrcChainListener(this);
		// Runs after the launcher exists because updateMenus also refreshes its status line.
		updateMenus();
		// Queued so the login dialog opens after the constructor has returned and the main window
		// is up.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				login();
			}
		});
	}

	/** The modifier of menu shortcuts (Ctrl, or Command on a Mac). */
	public static int getHotKeyMask()
	{
		// A headless toolkit cannot be asked for the shortcut mask, so Ctrl is used there.
		if (GraphicsEnvironment.isHeadless())
			return InputEvent.CTRL_MASK;
		return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	}

	/**
	 * True when the main window's menu bar is shared by all windows: floating rooms and games then
	 * swap their menus into it while they are active instead of having their own.
	 */
	public static boolean globalMenu()
	{
		// Read on each call, so a changed setting affects windows activated afterwards.
		return GUB.getUserInfoPropBoolean("globalMenu", false);
	}

	//----- settings read by the chat panels and boards

	public boolean isTimestampShown()
	{
		return GUB.getUserInfoPropBoolean("chat.timestamp", false);
	}

	public boolean isTimestampGMT()
	{
		return GUB.getUserInfoPropBoolean("chat.timestampGMT", false);
	}

	/** How many typed lines a chat line keeps for Up/Down. */
	public int getChatLineHistoryLimit()
	{
		return GUB.getUserInfoPropInt("chat.historyLimit", 50);
	}

	public boolean getAutoFocusChatArea()
	{
		return GUB.getUserInfoPropBoolean("chat.autoFocus", true);
	}

	public boolean getBoardAsImage()
	{
		return GUB.getUserInfoPropBoolean("board.asImage", true);
	}

	public boolean getDoubleBuffer()
	{
		return GUB.getUserInfoPropBoolean("board.doubleBuffer", true);
	}

	public boolean getDoubleBufferImages()
	{
		return GUB.getUserInfoPropBoolean("board.doubleBufferImages", true);
	}

	//----- windows

	public Launcher getLauncher()
	{
		return launcher;
	}

	public JDesktopPane getDesktop()
	{
		return desktop;
	}

	public JMenuBar getUIMenuBar()
	{
		return uiMenuBar;
	}

	public GUBMenuBar getGUBMenuBar()
	{
		return gubMenuBar;
	}

	public void setJMenuBar(JMenuBar menuBar)
	{
		// Revalidating makes menus added to or removed from the shared bar by other windows show
		// at once.
		super.setJMenuBar(menuBar);
		if (menuBar != null)
			menuBar.revalidate();
	}

	public boolean isActiveWindow()
	{
		return isActive();
	}

	public Component getCurrentFrame()
	{
		return currentFrame;
	}

	public void setCurrentFrame(Component frame)
	{
		currentFrame = frame;
	}

	public void setCurrentUserName(String name)
	{
		setTitle(name == null || name.length() == 0 ? "GUB" : "GUB - " + name);
		launcher.updateStatus();
	}

	/**
	 * Puts a room window on the desktop (internal frames) or into the window list (floating ones).
	 * The default room's users are shown in the launcher.
	 */
	public void addToDesktop(ChatFrame chat)
	{
		// Each ChatFrame passed here must also be a Component, or the cast fails.
		Component comp = (Component)chat;
		// Only internal frames go onto the desktop, and only once; top-level windows are just
		// listed.
		if (comp instanceof JInternalFrame && comp.getParent() != desktop)
			desktop.add(comp);
		// No duplicates, so adding a window again keeps its place in the Window menu.
		if (!frames.contains(comp))
			frames.addElement(comp);
		ChatPanel panel = chat.getChatPanel();
		// The launcher shows the users of the default room only; listenTo ignores the room it
		// already follows.
		if (panel != null && panel.getRoom() != null && panel.getChannelName() != null
			&& panel.getChannelName().equals(GUB.getDefaultRoom()))
			launcher.listenTo(panel.getRoom());
		updateWindowMenu();
	}

	public void removeFromDesktop(Component comp)
	{
		// Only internal frames are children of the desktop; the repaint clears the area the frame
		// covered.
		if (comp.getParent() == desktop) {
			desktop.remove(comp);
			desktop.repaint();
		}
		frames.removeElement(comp);
		// Removing through the iterator drops every game mapped to this window without disturbing
		// the loop.
		for (Iterator iter = gameFrames.keySet().iterator(); iter.hasNext();)
			if (gameFrames.get(iter.next()) == comp)
				iter.remove();
		// Cleared so chatColors and gameAction never act on a closed window.
		if (currentFrame == comp)
			currentFrame = null;
		// The Window menu is rebuilt because its items carry list indexes, which shift after a
		// removal.
		updateWindowMenu();
	}

	/**
	 * Opens the game window of a plug-in for a room, shows it and lays out its board. Offline there
	 * is no server room, so the room name is set here; online the caller sets the room.
	 */
	public ChatFrame startGame(GamePlugin gp, String room, boolean offline)
	{
		GameFrame frame = gp.getGameFrame();
		// Registered and titled before addToDesktop so the new window's Window menu entry already
		// has the room name.
		gameFrames.put(gp, frame);
		frame.setTitle(room);
		addToDesktop(frame);
		((Component)frame).setVisible(true);
		// The board is set up only after the window has been made visible and brought into the
		// desktop.
		frame.getGamePanel().initFrame();
		bringToFront((Container)frame);
		// Offline games have no server room, so the panel learns its room name here.
		if (offline)
			frame.getGamePanel().setChannelName(room);
		return frame;
	}

	public GameFrame getGameFrame(GamePlugin gp)
	{
		return (GameFrame)gameFrames.get(gp);
	}

	/** The open window of a room, or null. */
	public Container getContainer(String room)
	{
		// Searches the windows in opening order and returns the first one showing the room,
		// looking inside each tab of a tabbed room window; room must not be null.
		for (int i = 0; i < frames.size(); i++) {
			Component comp = (Component)frames.elementAt(i);
			if (comp instanceof MultiChatFrame) {
				Component[] tabs = ((MultiChatFrame)comp).getTabbedPane(false).getComponents();
				for (int j = 0; j < tabs.length; j++)
					if (tabs[j] instanceof ChatPanel && room.equals(((ChatPanel)tabs[j]).getChannelName()))
						return (Container)comp;
			} else if (comp instanceof ChatFrame && room.equals(((ChatFrame)comp).getChatPanel().getChannelName()))
				return (Container)comp;
		}
		return null;
	}

	public void bringToFront(Container frame)
	{
		if (frame instanceof JInternalFrame) {
			((JInternalFrame)frame).moveToFront();
			// A vetoed selection is ignored; the frame still moved to the front.
			try {
				((JInternalFrame)frame).setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
			}
		} else if (frame instanceof Window)
			((Window)frame).toFront();
	}

	/** A room changed its name or topic: the window list and tab names follow. */
	public void updateTitle(Container frame)
	{
		// Each tab of a tabbed room window is renamed after its panel's current channel name; tabs
		// without a name keep theirs.
		if (frame instanceof MultiChatFrame) {
			MultiChatFrame multi = (MultiChatFrame)frame;
			Component[] tabs = multi.getTabbedPane(false).getComponents();
			for (int i = 0; i < tabs.length; i++)
				if (tabs[i] instanceof ChatPanel && ((ChatPanel)tabs[i]).getChannelName() != null)
					multi.updateChatPanelName((ChatPanel)tabs[i], ((ChatPanel)tabs[i]).getChannelName());
		}
		updateWindowMenu();
	}

	void updateWindowMenu()
	{
		windowMenu.removeAll();
		for (int i = 0; i < frames.size(); i++) {
			Component comp = (Component)frames.elementAt(i);
			// Each entry in frames is either a java.awt.Frame or a JInternalFrame, as this cast
			// depends on.
			String title = comp instanceof Window ? ((java.awt.Frame)comp).getTitle() : ((JInternalFrame)comp).getTitle();
			JMenuItem mi = new JMenuItem(title == null || title.length() == 0 ? "Untitled" : title);
			// The item carries its list index, e.g. the third window gets "ACTION_WINDOW_2", which
			// actionPerformed parses back; it stays valid only until the list changes, hence the
			// rebuild on every change.
			mi.setActionCommand(ACTION_WINDOW + i);
			mi.addActionListener(this);
			windowMenu.add(mi);
		}
	}

	public void addToNetLog(final String style, final String text)
	{
		// May be called from network threads, so the text area is touched only on the event
		// thread; e.g. style "ERR" and text "x" append "ERR: x".
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				launcher.log.append((style == null || style.length() == 0 ? "" : style + ": ") + text + "\n");
				// Moving the caret to the end keeps the newest line scrolled into view.
				launcher.log.setCaretPosition(launcher.log.getDocument().getLength());
			}
		});
	}

	//----- menus

	JMenuItem addItem(JMenu menu, String label, char mnemonic, String action)
	{
		JMenuItem mi = new JMenuItem(label);
		mi.setMnemonic(mnemonic);
		mi.setActionCommand(action);
		mi.addActionListener(this);
		menu.add(mi);
		return mi;
	}

	protected JMenuBar createUIMenuBar()
	{
		JMenuBar bar = new JMenuBar();
		// The main window's File menu: log in, offline, log out and exit; it fills loginItems and
		// logoutItem.
		bar.add(gubMenuBar.createGameMenu(false));

		JMenu menu = new JMenu("Rooms");
		menu.setMnemonic('R');
		// Joining and listing rooms need a server, so these two go into onlineItems; Start Game
		// and Library stay enabled in every mode.
		onlineItems.addElement(addItem(menu, "Join or Create Chat Room...", 'J', ACTION_JOIN_ROOM));
		onlineItems.addElement(addItem(menu, "Room List...", 'L', ACTION_ROOM_LIST));
		addItem(menu, "Start Game...", 'G', ACTION_START_GAME);
		menu.addSeparator();
		addItem(menu, "Library...", 'B', ACTION_LIBRARY);
		bar.add(menu);

		menu = new JMenu("Options");
		menu.setMnemonic('O');
		addItem(menu, "Preferences...", 'P', ACTION_PREFERENCES);
		addItem(menu, "Chat Colours...", 'C', ACTION_CHAT_COLORS);
		menu.add(gubMenuBar.createBoardOptions(true));
		bar.add(menu);

		menu = new JMenu("Tools");
		menu.setMnemonic('T');
		addItem(menu, "Fix Game File...", 'F', ACTION_FIX_GAME);
		addItem(menu, "Debug Console", 'D', ACTION_DEBUG_CONSOLE);
		bar.add(menu);

		windowMenu = new JMenu("Window");
		windowMenu.setMnemonic('W');
		bar.add(windowMenu);

		menu = new JMenu("Help");
		menu.setMnemonic('H');
		addItem(menu, "Check for Updates...", 'U', ACTION_UPDATE);
		addItem(menu, "Feedback...", 'F', ACTION_FEEDBACK);
		addItem(menu, "About", 'A', ACTION_ABOUT);
		bar.add(menu);
		return bar;
	}

	/** Enables the items that fit the current mode. */
	void updateMenus()
	{
		// Any mode other than not logged in counts as logged in; e.g. offline: login items off,
		// online items off, Log Out on.
		boolean loggedIn = GUB.getMode() != GUB.MODE_NOT_LOGGED;
		for (int i = 0; i < loginItems.size(); i++)
			((Component)loginItems.elementAt(i)).setEnabled(!loggedIn);
		for (int i = 0; i < onlineItems.size(); i++)
			((Component)onlineItems.elementAt(i)).setEnabled(GUB.getMode() == GUB.MODE_ONLINE);
		logoutItem.setEnabled(loggedIn);
		launcher.updateStatus();
	}

	/**
	 * Menu factory shared by the main window and the game windows.
	 */
	public class GUBMenuBar implements ActionListener, MenuListener
	{
		/**
		 * @param gameFrame true for a game window's File menu (save, load, record, close the
		 * game), false for the main window's (log in, offline, log out, exit)
		 */
		public JMenu createGameMenu(boolean gameFrame)
		{
			JMenu menu = new JMenu("File");
			menu.setMnemonic('F');
			if (gameFrame) {
				add(menu, "Save Game...", 'S', ACTION_SAVE_GAME);
				add(menu, "Load Game...", 'L', ACTION_LOAD_GAME);
				add(menu, "Restore Game...", 'R', ACTION_RESTORE_GAME);
				menu.addSeparator();
				add(menu, "Start Recording", 'T', ACTION_START_RECORDING);
				add(menu, "Stop Recording", 'P', ACTION_STOP_RECORDING);
				add(menu, "Save Recording...", 'V', ACTION_SAVE_RECORDING);
				menu.addSeparator();
				add(menu, "Export Game as JSON...", 'J', ACTION_JSON);
				menu.addSeparator();
				add(menu, "Close Game", 'C', ACTION_CLOSE_GAME);
			} else {
				loginItems.addElement(add(menu, "Log In...", 'L', ACTION_LOGIN));
				loginItems.addElement(add(menu, "Work Offline", 'O', ACTION_OFFLINE));
				logoutItem = add(menu, "Log Out", 'G', ACTION_LOGOUT);
				menu.addSeparator();
				// Exit also answers Ctrl+Q, or Command+Q on a Mac.
				add(menu, "Exit", 'X', ACTION_EXIT).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, getHotKeyMask()));
			}
			return menu;
		}

		/** Copy, paste and delete of the active game's selected pieces. */
		public JMenu createEditMenu()
		{
			JMenu menu = new JMenu("Edit");
			menu.setMnemonic('E');
			// These commands fall through to gameAction, which hands them to the active game's
			// board.
			add(menu, "Copy", 'C', GameBoard.ACTION_COPY);
			add(menu, "Paste", 'P', GameBoard.ACTION_PASTE);
			add(menu, "Delete", 'D', GameBoard.ACTION_DELETE);
			return menu;
		}

		/**
		 * The display settings of the boards, and with chatOptions those of the chat panels.
		 */
		public JMenu createBoardOptions(boolean chatOptions)
		{
			JMenu menu = new JMenu("Display Options");
			menu.setMnemonic('D');
			check(menu, "Draw Board as Image", "board.asImage");
			check(menu, "Double Buffer Board", "board.doubleBuffer");
			check(menu, "Double Buffer Board Images", "board.doubleBufferImages");
			if (chatOptions) {
				menu.addSeparator();
				check(menu, "Show Chat Timestamps", "chat.timestamp");
				check(menu, "Chat Timestamps in GMT", "chat.timestampGMT");
				check(menu, "Keep Focus on Chat Line", "chat.autoFocus");
			}
			// The listener resets the check boxes from the stored settings each time the menu
			// opens, so changes made elsewhere are shown.
			menu.addMenuListener(this);
			return menu;
		}

		JMenuItem add(JMenu menu, String label, char mnemonic, String action)
		{
			JMenuItem mi = new JMenuItem(label);
			mi.setMnemonic(mnemonic);
			mi.setActionCommand(action);
			mi.addActionListener(this);
			menu.add(mi);
			return mi;
		}

		/** A check box item whose action command is the userinfo key it switches. */
		void check(JMenu menu, String label, String key)
		{
			JCheckBoxMenuItem mi = new JCheckBoxMenuItem(label);
			// The userinfo key doubles as the action command, so actionPerformed and menuSelected
			// need no table to find the setting.
			mi.setActionCommand(key);
			mi.addActionListener(this);
			menu.add(mi);
		}

		/** The check boxes show the settings as they are now. */
		public void menuSelected(MenuEvent e)
		{
			Component[] comps = ((JMenu)e.getSource()).getMenuComponents();
			for (int i = 0; i < comps.length; i++)
				if (comps[i] instanceof JCheckBoxMenuItem) {
					JCheckBoxMenuItem mi = (JCheckBoxMenuItem)comps[i];
					// The stored value wins; getSetting gives the default used when none is
					// stored, e.g. "board.asImage" unset shows checked.
					mi.setSelected(GUB.getUserInfoPropBoolean(mi.getActionCommand(), getSetting(mi.getActionCommand())));
				}
		}

		boolean getSetting(String key)
		{
			if (key.equals("board.asImage"))
				return getBoardAsImage();
			if (key.equals("board.doubleBuffer"))
				return getDoubleBuffer();
			if (key.equals("board.doubleBufferImages"))
				return getDoubleBufferImages();
			if (key.equals("chat.timestamp"))
				return isTimestampShown();
			if (key.equals("chat.timestampGMT"))
				return isTimestampGMT();
			// Any key other than the five above falls to the chat.autoFocus setting.
			return getAutoFocusChatArea();
		}

		public void menuDeselected(MenuEvent e)
		{
		}

		public void menuCanceled(MenuEvent e)
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() instanceof JCheckBoxMenuItem) {
				// Check boxes only store the setting; readers such as getDoubleBuffer fetch it
				// each time they are called.
				GUB.setUserInfoProp(e.getActionCommand(), ((JCheckBoxMenuItem)e.getSource()).isSelected());
				return;
			}
			// Every other item is handled by the main window's dispatcher.
			GUBUI.this.actionPerformed(e);
		}
	}

	//----- actions

	public void actionPerformed(ActionEvent e)
	{
		// Unknown commands, which are the Edit and game File commands, go to gameAction; a Window
		// item's index is read from after the prefix.
		String cmd = e.getActionCommand();
		try {
			if (cmd.equals(ACTION_LOGIN))
				login();
			else if (cmd.equals(ACTION_OFFLINE))
				workOffline();
			else if (cmd.equals(ACTION_LOGOUT))
				logoutUser();
			else if (cmd.equals(ACTION_EXIT))
				exitApp();
			else if (cmd.equals(ACTION_JOIN_ROOM))
				joinRoom();
			else if (cmd.equals(ACTION_ROOM_LIST))
				showRoomList();
			else if (cmd.equals(ACTION_START_GAME))
				startGame();
			else if (cmd.equals(ACTION_LIBRARY))
				new LibraryDlg("Library");
			else if (cmd.equals(ACTION_PREFERENCES))
				preferencesApp();
			else if (cmd.equals(ACTION_CHAT_COLORS))
				chatColors();
			else if (cmd.equals(ACTION_UPDATE))
				GUB.checkForUpdate();
			else if (cmd.equals(ACTION_FEEDBACK))
				GUB.createBugReport();
			else if (cmd.equals(ACTION_FIX_GAME))
				fixGameFile();
			else if (cmd.equals(ACTION_ABOUT))
				aboutApp();
			else if (cmd.equals(ACTION_DEBUG_CONSOLE))
				DebugConsole.startTool();
			else if (cmd.startsWith(ACTION_WINDOW))
				bringToFront((Container)frames.elementAt(Integer.parseInt(cmd.substring(ACTION_WINDOW.length()))));
			else
				gameAction(e);
		} catch (Throwable t) {
			// Any error or exception from an action is shown in a dialog instead of leaving the
			// event handler.
			new ExceptionDlg(this, "Error", "The action could not be completed.", t, true);
		}
	}

	/**
	 * Shows the login dialog and logs in the way the user chose: online on a server, in
	 * authenticated (play by e-mail) mode, or offline.
	 */
	public void login()
	{
		LoginDialog dlg = new LoginDialog(this);
		// Login and Cancel dispose the dialog; closing its window only hides it.
		if (dlg.wasCancelled() || dlg.isDisplayable()) {
			dlg.dispose();
			return;
		}
		// Offline needs no credentials, so the rest of the dialog's answers are not used.
		if (dlg.offlineMode()) {
			workOffline();
			return;
		}
		if (dlg.pbemMode()) {
			boolean ok = false;
			try {
				// An IllegalStateException carries a message for the user; a false result means
				// the credentials were refused. The mode changes only after success.
				ok = GUB.getGUB().pbemLogin(dlg.getUserName(), dlg.getPassword(), dlg.getRealName(), dlg.demoMode());
			} catch (IllegalStateException e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "Login Failed", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (!ok) {
				JOptionPane.showMessageDialog(this, "Wrong username or password.", "Login Failed", JOptionPane.ERROR_MESSAGE);
				return;
			}
			GUB.setMode(GUB.MODE_PBEM);
			updateMenus();
			return;
		}
		ServerConfiguration conf = dlg.getServerConfiguration();
		// Online mode is set before the connection attempt and put back to not logged in if it
		// fails; the server's answer arrives later through login(boolean).
		GUB.setMode(GUB.MODE_ONLINE);
		if (!GUB.getGUB().login(conf, dlg.getUserName(), dlg.getPassword(), dlg.getRealName(), dlg.demoMode())) {
			GUB.setMode(GUB.MODE_NOT_LOGGED);
			JOptionPane.showMessageDialog(this, "Could not connect to " + conf.getName() + ".", "Login Failed",
				JOptionPane.ERROR_MESSAGE);
		}
		updateMenus();
	}

	public void workOffline()
	{
		GUB.setMode(GUB.MODE_OFFLINE);
		setCurrentUserName(GUB.getGUB().getUserName());
		updateMenus();
	}

	public void logoutUser()
	{
		// Only an online session with a server is logged out through the server, whose end calls
		// logout(); offline or authenticated mode is reset directly.
		if (GUB.getMode() == GUB.MODE_ONLINE && GUB.getGUB().getServer() != null)
			GUB.getGUB().logout();
		else
			logout();
	}

	/** Server answer to a login (GUB.GUBIrcChainListener): on success the default room is joined. */
	public void login(final boolean success)
	{
		// Called from the network side, so the work is queued for the event thread; with an empty
		// default room no room is joined.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				if (!success) {
					GUB.setMode(GUB.MODE_NOT_LOGGED);
					JOptionPane.showMessageDialog(GUBUI.this, "The server refused the login.", "Login Failed",
						JOptionPane.ERROR_MESSAGE);
				} else if (GUB.getDefaultRoom().length() > 0)
					GUB.getGUB().createChatRoom(stripRoomName(GUB.getDefaultRoom()));
				updateMenus();
			}
		});
	}

	/** The connection ended (GUB.GUBIrcChainListener), or the user left offline mode. */
	public void logout()
	{
		// Queued for the event thread because the server calls this when the connection ends.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				GUB.setMode(GUB.MODE_NOT_LOGGED);
				setCurrentUserName("");
				updateMenus();
			}
		});
	}

	static String stripRoomName(String room)
	{
		// Only one leading '#' is removed, e.g. "#lobby" becomes "lobby" and "##a" becomes "#a".
		return room.startsWith("#") ? room.substring(1) : room;
	}

	/**
	 * Joins a room by name; a game room ("#<prefix>_<name>" of an installed plug-in) opens as a
	 * game.
	 */
	public void joinRoom(String room)
	{
		// E.g. "#Chess Club" becomes "Chess_Club"; its prefix is looked up from "#Chess_Club", and
		// a match with a plug-in queues a game instead of a chat room.
		String name = stripRoomName(room).replace(' ', '_');
		String prefix = GUB.getGameExtensionFromRoom("#" + name);
		GamePluginDefinition[] defs = GUB.getGamePluginDefinitionArray();
		for (int i = 0; prefix != null && i < defs.length; i++)
			if (prefix.equals(defs[i].getRoomPrefix())) {
				GamePlugin gp = defs[i].createPlugin();
				if (gp != null)
					GUB.getGUB().queueGame(gp, name);
				// A matching plug-in ends the search even if it could not be created, so no chat
				// room is joined then.
				return;
			}
		GUB.getGUB().createChatRoom(name);
	}

	void joinRoom()
	{
		String room = JOptionPane.showInputDialog(this, "Room to join or create:");
		if (room != null && room.trim().length() > 0)
			joinRoom(room.trim());
	}

	void showRoomList()
	{
		// The room list arrives asynchronously; the selection dialog is shown from the event
		// thread once it does.
		GUB.getGUB().listChatRooms(new Callback() {
			public void call(final Result result)
			{
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						List rooms = ((RoomListResult)result).getRooms();
						if (rooms.isEmpty()) {
							JOptionPane.showMessageDialog(GUBUI.this, "There are no rooms.");
							return;
						}
						// The first room is preselected; cancelling returns null and joins
						// nothing.
						Object room = JOptionPane.showInputDialog(GUBUI.this, "Select a room to join:", "Room List",
							JOptionPane.QUESTION_MESSAGE, null, rooms.toArray(), rooms.get(0));
						if (room != null)
							joinRoom(((RoomListResult.RoomUsers)room).getName());
					}
				});
			}
		});
	}

	/**
	 * Picks a game plug-in and a game name, then opens the game room: through the server when
	 * online, directly otherwise (a user who is not logged in works offline).
	 */
	void startGame()
	{
		GamePluginDefinition[] defs = GUB.getGamePluginDefinitionArray();
		if (defs.length == 0) {
			JOptionPane.showMessageDialog(this, "No game plug-ins are installed.");
			return;
		}
		RoomSelectDlg dlg = new RoomSelectDlg(this, "Select a Game", defs, lastGame);
		dlg.setVisible(true);
		GamePluginDefinition def = dlg.getSelection();
		if (def == null)
			return;
		lastGame = def;
		String name = JOptionPane.showInputDialog(this, "Name of the " + def.getName() + " game:",
			GUB.getGUB().getUserName());
		if (name == null || name.trim().length() == 0)
			return;
		// E.g. prefix "chess" and name "my game" give room "chess_my_game".
		String room = def.getRoomPrefix() + "_" + name.trim().replace(' ', '_');
		GamePlugin gp = def.createPlugin();
		if (gp == null) {
			JOptionPane.showMessageDialog(this, "The plug-in " + def.getName() + " could not be loaded.");
			return;
		}
		if (GUB.getMode() == GUB.MODE_ONLINE) {
			// Online, the server opens the room; the name goes without '#'.
			GUB.getGUB().queueGame(gp, room);
			return;
		}
		// A user who is not logged in is switched to offline mode before the game opens with the
		// '#' name.
		if (GUB.getMode() == GUB.MODE_NOT_LOGGED)
			workOffline();
		startGame(gp, "#" + room, true);
	}

	void chatColors()
	{
		// Needs an active room or game window; the style request is sent through the panel's user
		// list request.
		if (!(currentFrame instanceof ChatFrame)) {
			JOptionPane.showMessageDialog(this, "Select a chat room first.");
			return;
		}
		ChatPanel panel = ((ChatFrame)currentFrame).getChatPanel();
		panel.requestUserList(panel.createStylesRequest());
	}

	void fixGameFile() throws Exception
	{
		JFileChooser choose = new JFileChooser(GUB.getRestoreDir());
		choose.setDialogTitle("Game File to Fix");
		if (choose.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = choose.getSelectedFile();
		choose.setDialogTitle("Save Fixed Game As");
		// The suggested output is the input path plus ".fixed", e.g. "x.gub" becomes
		// "x.gub.fixed".
		choose.setSelectedFile(new File(file.getPath() + ".fixed"));
		if (choose.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		GUB.fixGameFile(GUB.getGUB().getUserName(), file.getPath(), choose.getSelectedFile().getPath());
		JOptionPane.showMessageDialog(this, "The fixed game is in " + choose.getSelectedFile().getPath());
	}

	GameFrame getCurrentGameFrame()
	{
		if (currentFrame instanceof GameFrame)
			return (GameFrame)currentFrame;
		// Shows the warning itself, so callers just return on null.
		JOptionPane.showMessageDialog(this, "Select a game first.");
		return null;
	}

	/** The game menus act on the active game window. */
	void gameAction(ActionEvent e) throws Exception
	{
		String cmd = e.getActionCommand();
		GameFrame frame = getCurrentGameFrame();
		if (frame == null)
			return;
		GameController gc = frame.getGamePanel().getGameController();
		Component parent = frame.getContainer();
		// One chooser per action, opening in the restore directory.
		JFileChooser choose = new JFileChooser(GUB.getRestoreDir());
		// Edit commands are passed on with the board as their source, as if the board's own menu
		// had sent them.
		if (cmd.equals(GameBoard.ACTION_COPY) || cmd.equals(GameBoard.ACTION_PASTE) || cmd.equals(GameBoard.ACTION_DELETE))
			gc.getGameBoard().actionPerformed(new ActionEvent(gc.getGameBoard(), ActionEvent.ACTION_PERFORMED, cmd));
		else if (cmd.equals(ACTION_SAVE_GAME)) {
			String game = gc.saveGame();
			// Nothing is asked or written when saveGame returns null; the text is written and read
			// back with the platform default charset.
			if (game != null && choose.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
				Files.write(choose.getSelectedFile().toPath(), game.getBytes());
		} else if (cmd.equals(ACTION_LOAD_GAME)) {
			if (choose.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
				gc.loadGame(new String(Files.readAllBytes(choose.getSelectedFile().toPath())), true);
		} else if (cmd.equals(ACTION_RESTORE_GAME)) {
			if (!frame.getGamePanel().restoreGame())
				JOptionPane.showMessageDialog(parent, "No game was restored.");
		} else if (cmd.equals(ACTION_START_RECORDING))
			gc.startRecording();
		else if (cmd.equals(ACTION_STOP_RECORDING))
			gc.stopRecording();
		else if (cmd.equals(ACTION_SAVE_RECORDING)) {
			if (choose.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION)
				gc.saveRecording(choose.getSelectedFile().getPath());
		} else if (cmd.equals(ACTION_JSON)) {
			// The saved game text is turned back into an object and written as UTF-8 JSON.
			Object game = StreamUtil.streamStringBufferToObject(new StringBuffer(gc.saveGame()), false);
			if (game != null && choose.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
				FileOutputStream out = new FileOutputStream(choose.getSelectedFile());
				out.write(JsonWriter.objectToJson(game).getBytes("UTF-8"));
				out.close();
			}
		} else if (cmd.equals(ACTION_CLOSE_GAME)) {
			// Closing goes through the frame's normal close path so its own close handling runs,
			// as with the close button.
			if (frame instanceof JInternalFrame)
				((JInternalFrame)frame).doDefaultCloseAction();
			else
				((Window)frame).dispatchEvent(new WindowEvent((Window)frame, WindowEvent.WINDOW_CLOSING));
		}
	}

	public void aboutApp()
	{
		new AboutDlg(this);
	}

	public void preferencesApp()
	{
		new OptionsDlg(this);
	}

	/**
	 * Asks, then saves the settings, logs out and ends the program.
	 * @return false when the user chose to stay
	 */
	public boolean exitApp()
	{
		if (JOptionPane.showConfirmDialog(this, "Exit the program?", "Exit", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return false;
		// Window and launcher bounds are stored and the settings saved before logging out and
		// ending the process.
		Util.saveWindowBounds(this, "GUBUIBounds");
		GUB.setUserInfoProp("rect:launcher", launcher.getBounds());
		GUB.saveDefaultUserInfo();
		if (GUB.getMode() == GUB.MODE_ONLINE && GUB.getGUB().getServer() != null)
			GUB.getGUB().logout();
		dispose();
		System.exit(0);
		return true;
	}

	/**
	 * The launcher: login state, buttons for the main actions, the users of the default room and the
	 * network log.
	 */
	public class Launcher extends JInternalFrame implements RoomListener, ActionListener
	{
		JLabel status = new JLabel();
		DefaultListModel users = new DefaultListModel();
		/**
		 * Starts from the stored "syncAtEnterRoom" setting, true when none is stored;
		 * actionPerformed stores each change.
		 */
		JCheckBox sync = new JCheckBox("Sync game at enter room", GUB.getUserInfoPropBoolean("syncAtEnterRoom", true));
		JTextArea log = new JTextArea(4, 40);
		Room room;

		Launcher()
		{
			// Resizable and iconifiable but not closable or maximizable, so the launcher cannot be
			// removed from the desktop.
			super("Launcher", true, false, false, true);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			button(buttons, "Log In", ACTION_LOGIN);
			button(buttons, "Work Offline", ACTION_OFFLINE);
			button(buttons, "Join Room", ACTION_JOIN_ROOM);
			button(buttons, "Room List", ACTION_ROOM_LIST);
			button(buttons, "Start Game", ACTION_START_GAME);
			button(buttons, "Library", ACTION_LIBRARY);
			buttons.add(sync);
			sync.addActionListener(this);

			JPanel top = new JPanel(new BorderLayout());
			top.add(status, BorderLayout.NORTH);
			top.add(buttons, BorderLayout.CENTER);
			log.setEditable(false);
			JScrollPane userScroll = new JScrollPane(new JList(users));
			userScroll.setPreferredSize(new Dimension(160, 80));
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(log), userScroll);
			// Extra width goes to the log; the user list keeps its preferred width.
			split.setResizeWeight(1);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(top, BorderLayout.NORTH);
			getContentPane().add(split, BorderLayout.CENTER);
			if (GUB.chatIcon != null)
				setFrameIcon(GUB.chatIcon);
		}

		void button(JPanel panel, String label, String action)
		{
			JButton btn = new JButton(label);
			btn.setActionCommand(action);
			btn.addActionListener(GUBUI.this);
			panel.add(btn);
			// Buttons join the same enable lists as the menu items, so updateMenus switches both
			// together.
			if (action.equals(ACTION_LOGIN) || action.equals(ACTION_OFFLINE))
				loginItems.addElement(btn);
			else if (action.equals(ACTION_JOIN_ROOM) || action.equals(ACTION_ROOM_LIST))
				onlineItems.addElement(btn);
		}

		void updateStatus()
		{
			String[] modes = { "Not logged in", "Online", "Offline", "Authenticated mode" };
			// The labels are taken by position with the mode as index, so their order must follow
			// the mode values.
			String text = modes[GUB.getMode()];
			if (GUB.getMode() != GUB.MODE_NOT_LOGGED)
				text += " as " + GUB.getGUB().getUserName();
			status.setText(text);
		}

		public Vector getCurrentUsers()
		{
			// A snapshot copy; later list changes do not reach it.
			return new Vector(java.util.Arrays.asList(users.toArray()));
		}

		public boolean syncAtEnterRoom()
		{
			return sync.isSelected();
		}

		public void actionPerformed(ActionEvent e)
		{
			GUB.setUserInfoProp("syncAtEnterRoom", sync.isSelected());
		}

		/** Shows the users of this room (the default room) from now on. */
		void listenTo(Room rm)
		{
			// The same room is ignored so its listener is not added twice; a new room starts from
			// an empty list.
			if (rm == room)
				return;
			room = rm;
			users.clear();
			rm.addListener(this);
			rm.getListOfUsers(new Callback() {
				public void call(Result result)
				{
					final List list = ((RoomListResult)result).getListOfUsers();
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							// The initial users are added through addUser, whose duplicate check
							// also covers users already added by join events.
							for (int i = 0; i < list.size(); i++)
								addUser((String)list.get(i), 0);
						}
					});
				}
			});
		}

		/**
		 * The mode is not shown; the list model is changed only on the event thread.
		 */
		public void addUser(final String user, int mode)
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					if (!users.contains(user))
						users.addElement(user);
				}
			});
		}

		public void removeUser(final String user)
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					users.removeElement(user);
				}
			});
		}

		public void changeUsername(String fromUser, String toUser)
		{
			// Both changes are queued in order, so the old name is gone before the new one is
			// added.
			removeUser(fromUser);
			addUser(toUser, 0);
		}

		public void closeRoom()
		{
			// Forgetting the room lets a later listenTo of the same room register again.
			room = null;
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					users.clear();
				}
			});
		}

		/**
		 * The launcher shows room membership only, so text, objects, modes and topics are ignored.
		 */
		public void textRecieved(String user, String text, int type)
		{
		}

		public void objectRecieved(GUBNetMessage msg)
		{
		}

		public void changeMode(String nick, char mode, boolean addState)
		{
		}

		public void changeTopic(String topic)
		{
		}
	}
}
