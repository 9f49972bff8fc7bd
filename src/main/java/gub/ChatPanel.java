/*
 * Implements one chat room as a Swing panel: a find and pause bar, one or more read-only styled
 * transcript panes, a command line with history, and an optional nick list. The room drives it
 * through the RoomListener callbacks (text, objects, user joins and renames, topic), and local
 * code drives it through appendText, appendNickText and processText. Each append is either queued
 * while logging is paused or posted to the Swing thread as a Runnable that writes the log file
 * first, then inserts into a pane under a named Style, while TextListeners get a matching
 * TextEvent. Named ChatTextAttributes in the styles table are stored in user properties by
 * saveStyles and loadStyles and pushed into the shared StyleContext by addStyles and updateStyles.
 * Room user lists arrive asynchronously through Callback objects, which then run a
 * UserListRunnable on the Swing thread to show a selection dialog.
 */
package gub;

import gub.net.GUBNetMessage;
import gub.net.server.Callback;
import gub.net.server.Result;
import gub.net.server.Room;
import gub.net.server.event.RoomListener;
import gub.net.server.result.RoomListResult;
import gub.sound.CaptureAudio;
import gub.sound.PlaybackAudio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.sound.sampled.LineUnavailableException;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import pd.pfranz.ui.JTextPanePlus;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.util.ColorHandler;

/**
 * The room calls in through RoomListener, pane colour changes reach the input fields through
 * PropertyChangeListener, and the quick-text buttons and their key bindings come through
 * ActionListener.
 */
public class ChatPanel extends JPanel implements RoomListener, PropertyChangeListener, ActionListener
{
    public static final String ACTION_REMOVE_PIECE = "ACTION_REMOVE_PIECE";

    public static final String ACTION_TEXT = "ACTION_TEXT_";

    public static final String DEFAULT_STYLE = "Default";

    protected static int INITIAL_BUFFER_SIZE = 1000;

    protected static int OBJ_SPLIT_SIZE = 256;

    protected JPanel jpnlMessages;

    protected JPanel linePanel;

    protected JPanel findPanel;

    protected JPanel logPanel;

    protected JPanel chatPanel;

    /**
     * Parallel to jtaMessages: entry i is the scroll pane wrapping pane i, and both arrays are
     * sized from getNumOfChatPanels.
     */
    protected JScrollPane[] scrollerMessages;

    /**
     * Transcript panes. The array index is the panel number that the append methods and TextEvent
     * carry, and a number past the end falls back to pane 0 when the text is inserted.
     */
    protected JTextPanePlus[] jtaMessages;

    protected JTextField jtfCommandLine;

    protected JCheckBox paused;

    protected JButton btnFind;

    protected JTextField jtfFind;

    protected JList jlNickList;

    protected JScrollPane scrollerNickList;

    /**
     * Room name shown in the title and used to build the log file name, so setChannelName must run
     * before getLogFilename is called.
     */
    protected String channel;

    protected String topic;

    protected Room room;

    protected boolean captureObjects = false;

    protected boolean forcedClose;

    /**
     * True docks the nick list on the East side of jpnlMessages, false on the North side.
     * showNickList reads it when re-adding a hidden list.
     */
    protected boolean horizontalNickList = true;

    /**
     * ObjectListeners told of every GUBNetMessage sent from or received into this room, in the
     * order they were added.
     */
    protected Vector vecObjListeners = new Vector();

    protected Vector vecTextListeners = new Vector();

    /**
     * Lines entered on the command line, oldest first, trimmed to the UI's history limit each time
     * Enter is pressed.
     */
    protected Vector vecTextHistory = new Vector();

    /**
     * One StyleContext shared by every pane's document, so a style defined once applies in all
     * panes. Style names are Default, nicks, and any other names in the styles table.
     */
    protected StyleContext sc = new StyleContext();

    /**
     * Style name to ChatTextAttributes. This is the table that is saved and loaded, and it must
     * hold a DEFAULT_STYLE entry before addStyles or updateStyles run, because both read that
     * entry without a null check.
     */
    protected Hashtable styles = new Hashtable();

    protected JMenu menu;

    protected JMenu inviteMenu;

    protected ChatFrame container;

    protected boolean beepOnInactiveMessages;

    /**
     * Remembered so addMessagePanel re-adds jpnlMessages only when the panel was built to host it
     * itself.
     */
    protected boolean addToFrame;

    /**
     * Frame holding this panel, looked up lazily on the first sameFrame call and cached from then
     * on.
     */
    protected Frame chatFrame;

    /**
     * When true, textRecieved drops incoming room text before it reaches any pane, log or
     * listener.
     */
    protected boolean disableNetworkTraffic;

    protected boolean hideCapture;

    protected boolean showNickList = true;

    protected boolean showChatLog = true;

    /**
     * Cursor into vecTextHistory for the Up and Down keys. It equals the history size when the
     * user is on a fresh line.
     */
    protected int historyPos;

    /**
     * Offset of the last Find match. -1 means the next Find starts from the caret of pane 0.
     */
    protected int startPos = -1;

    /**
     * Pane index that goes with startPos, so Find continues in the pane where it last stopped.
     */
    protected int startPanel = 0;

    /**
     * Opened in append mode by setChannelName and closed by closeRoom. Writers lock on the writer
     * itself so log lines from different Runnables don't interleave.
     */
    protected PrintWriter logFile;

    /**
     * While true, appends are queued in the two backlog lists instead of being shown, so the
     * transcript holds still for reading and Find.
     */
    protected boolean loggingPaused;

    /**
     * Queued display Runnables. This list and backLoggedTextEvents are both guarded by the lock on
     * backLoggedTextEvents, and they are filled and drained together.
     */
    protected ArrayList backLoggedEvents = new ArrayList();

    /**
     * LoggedTextEvents queued in step with backLoggedEvents, so listeners are notified on replay
     * in the original order.
     */
    protected ArrayList backLoggedTextEvents = new ArrayList();

    /**
     * Shared by all panels. Its time zone is reset before every timestamp, so the GMT setting is
     * read per message.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss z");

    /**
     * Non-null only while a recording is in progress. The next Mic action stops it and sends the
     * audio.
     */
    CaptureAudio capture;

    /**
     * Uses the default configuration: add the message area to this panel, show the nick list, no
     * game buttons.
     */
    public ChatPanel(ChatFrame container)
    {
        this(container, new Configuration(true, false, false));
    }

    /**
     * Builds the widgets first, then a Chat menu (style editing, saving, away message, room
     * controls) that callers fetch through getMenu.
     */
    public ChatPanel(ChatFrame container, Configuration conf)
    {
        this.container = container;

        initMessageArea(conf.addToFrame, conf.hideNickList, conf.gameIntfc);

        menu = new JMenu("Chat");
        menu.setMnemonic('C');

        JMenuItem mi = new JMenuItem("Define Styles");
        mi.setMnemonic('D');
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The room's current users are fetched first so the style dialog can offer each
                // nick as a style name.
                requestUserList(createStylesRequest());
            }
        });
        menu.add(mi);

        mi = new JMenuItem("Save Current Styles");
        mi.setMnemonic('S');
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                saveStylesAsDefault();
            }
        });
        menu.add(mi);

        JMenu awayMenu = new JMenu("Away");
        awayMenu.setMnemonic('A');
        menu.add(awayMenu);
        mi = new JMenuItem("Set");
        mi.setMnemonic('A');
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // Cancelling the dialog returns null, which leaves the away state untouched.
                String result = JOptionPane.showInputDialog(ChatPanel.this, "Enter Away Message");
                if (result == null)
                    return;

                GUB.getGUB().setAwayMessage(result);
            }
        });
        awayMenu.add(mi);

        mi = new JMenuItem("Clear");
        mi.setMnemonic('C');
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                GUB.getGUB().clearAwayMessage();
            }
        });
        awayMenu.add(mi);

        addTransferMenuItem(menu);
    }

    /**
     * Keeps a reference to the room-controls submenu so setChannelName can take it off the menu
     * for the default room.
     */
    protected void addTransferMenuItem(JMenu menu)
    {
        inviteMenu = createInviteMenu(true);
        menu.add(inviteMenu);
    }

    /**
     * Each item reads getChannelName when it is clicked, not when the menu is built, so the menu
     * follows a later rename. includeXfer adds the ownership-transfer entry at the top.
     */
    public JMenu createInviteMenu(boolean includeXfer)
    {
        JMenu inviteMenu = new JMenu("Room Controls");
        inviteMenu.setMnemonic('I');

        if (includeXfer)
        {
            JMenuItem mi = new JMenuItem("Transfer Room Ownership");
            mi.setMnemonic('T');
            mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    requestUserList(new ChangeOwnershipRunnable());
                }
            });
            inviteMenu.add(mi);
        }

        JMenuItem mi = new JMenuItem("Make Private");
        mi.setMnemonic('I');
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                GUB.getGUB().makeInviteOnly(getChannelName());
            }
        });
        inviteMenu.add(mi);

        mi = new JMenuItem("Make Public");
        mi.setMnemonic('P');
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                GUB.getGUB().makePublic(getChannelName());
            }
        });
        inviteMenu.add(mi);

        mi = new JMenuItem("Invite User To Private Room...");
        mi.setMnemonic('P');
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The choices come from GUB's list of current users, not from the room's members,
                // because anyone can be invited into a private room.
                String user = (String) JOptionPane.showInputDialog(container.getContainer(),
                        "Select a person to invite:", "Invite User into",
                        JOptionPane.QUESTION_MESSAGE, null, GUB.getGUB().getCurrentUsers(), null);
                if (user == null)
                    return;
                GUB.getGUB().inviteIntoRoom(getChannelName(), user);
            }
        });
        inviteMenu.add(mi);

        mi = new JMenuItem("Kick User Out");
        mi.setMnemonic('K');
        mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                requestUserList(new KickUserRunnable());
            }
        });
        inviteMenu.add(mi);

        return inviteMenu;
    }

    /**
     * Runs on the Swing thread once the room's user list arrives. When the user cancels, the
     * dialog returns null and nobody is kicked.
     */
    class KickUserRunnable extends UserListRunnable
    {
        public void run(List userList)
        {
            String[] users = (String[]) userList.toArray(new String[0]);
            String user = (String) JOptionPane.showInputDialog(container.getContainer(),
                    "Select a person to kick out:", "Kick User Out", JOptionPane.QUESTION_MESSAGE, null,
                    users, null);
            if (user == null)
                return;

            GUB.getGUB().kickUser(getChannelName(), user);
        }
    }

    /**
     * Same flow as KickUserRunnable, but the chosen user is passed to changeRoomOwnership.
     */
    class ChangeOwnershipRunnable extends UserListRunnable
    {
        public void run(List userList)
        {
            String[] users = (String[]) userList.toArray(new String[0]);
            String owner = (String) JOptionPane.showInputDialog(container.getContainer(),
                    "Select a person to tranfser to:", "Transfer Room Ownership to",
                    JOptionPane.QUESTION_MESSAGE, null, users, null);
            if (owner == null)
                return;

            GUB.getGUB().changeRoomOwnership(getChannelName(), owner);
        }
    }

    /**
     * The prefix selects the user-property keys, so "chat" reads chat.numOfStyles and
     * chat.styleName1 and so on. Callers use this when the constructor skipped style loading for
     * the game interface.
     */
    public void loadAndAddStyles(String pre)
    {
        loadStyles(pre);
        addStyles(sc);
    }

    public StyleContext getStyleContext()
    {
        return sc;
    }

    public Frame getFrame()
    {
        return container.getFrame();
    }

    public JMenu getMenu()
    {
        return menu;
    }

    public Room getRoom()
    {
        return room;
    }

    public void showChatLog(boolean show)
    {
        // Same value so do nothing
        if (showChatLog == show)
            return;

        // logPanel is re-added at Center of chatPanel, the same slot initMessageArea gave it, so
        // hiding and showing keeps the layout.
        if (show)
        {
            chatPanel.add("Center", logPanel);
        }
        else
        {
            chatPanel.remove(logPanel);
        }

        showChatLog = show;
    }

    /*
     * Allows you to hide or show the right side panel
     */
    public void showNickList(boolean show)
    {
        // Same value so do nothing
        if (showNickList == show)
            return;

        // Re-adds the list on the side last chosen by setNickListHorizontal, so a hidden list
        // comes back where it was.
        if (show)
        {
            if (horizontalNickList)
                jpnlMessages.add("East", scrollerNickList);
            else
                jpnlMessages.add("North", scrollerNickList);
        }
        else
        {
            jpnlMessages.remove(scrollerNickList);
        }

        showNickList = show;
    }

    /*
     * True makes the panel into the left chat side with the right user list
     * panel On false it make it a top/bottom split
     */
    public void setNickListHorizontal(boolean horizontal)
    {
        // Ignored while the list is hidden or was never built. horizontalNickList then keeps its
        // old value, and showNickList later uses that old side.
        if (horizontalNickList == horizontal || jlNickList == null || !showNickList)
            return;

        if (horizontal)
        {
            jpnlMessages.remove(scrollerNickList);
            jpnlMessages.add("East", scrollerNickList);
        }
        else
        {
            jpnlMessages.remove(scrollerNickList);
            jpnlMessages.add("North", scrollerNickList);
        }
        horizontalNickList = horizontal;
    }

    public boolean isSplitHorizontal()
    {
        return horizontalNickList;
    }

    public void setDisableNetworkTraffic(boolean disable)
    {
        disableNetworkTraffic = disable;
    }

    public boolean isDisableNetworkTraffic()
    {
        return disableNetworkTraffic;
    }

    public void setHideCaptureObjects(boolean hide)
    {
        hideCapture = hide;
    }

    public boolean isHideCaptureObjects()
    {
        return hideCapture;
    }

    public boolean isBeepOnInactiveMessages()
    {
        return beepOnInactiveMessages;
    }

    public void setBeepOnInactiveMessages(boolean beep)
    {
        beepOnInactiveMessages = beep;
    }

    /**
     * Two components count as being in the same frame when Util.getFirstFrame returns the same
     * Frame object for both of them.
     */
    public boolean sameFrame(Component comp)
    {
        if (chatFrame == null) {
            chatFrame = Util.getFirstFrame(this);
        }

        return chatFrame == Util.getFirstFrame(comp);
    }

    /**
     * Deferred with invokeLater so the focus request runs after the events still queued, such as
     * the button click that triggered it.
     */
    public void requestFocusForCommandLine()
    {
        SwingUtilities.invokeLater(new RequestFocus());
    }

    class RequestFocus implements Runnable
    {
        public void run()
        {
            requestFocus();
            linePanel.requestFocus();
        }
    }

    /**
     * Besides storing the room, asks it for its users. ListOfUserCallback then fills the nick list
     * from that reply.
     */
    public void setRoom(Room rm)
    {
        room = rm;

        rm.getListOfUsers(new ListOfUserCallback());
    }

    /**
     * The callback's room name and username are set before the request because call reads both
     * when the reply arrives.
     */
    public void requestUserMode(ModeCallback cb, String username)
    {
        cb.setRoomName(getRoom().getName());
        cb.setUsername(username);
        getRoom().getListOfUsers(cb);
    }

    /**
     * Collects one user's mode bits from a room list reply. The caller reads getMode after call
     * has run.
     */
    public static class ModeCallback implements Callback
    {
        private String username;

        private String roomName;

        /**
         * Left at this initial value when the named user isn't in the reply.
         */
        private int mode = 0xffff;

        public void call(Result result)
        {
            RoomListResult roomList = (RoomListResult) result;
            RoomListResult.RoomUsers room = roomList.getRoom(getRoomName());
            List list = room.getUsers();
            Iterator iter = list.iterator();
            // If the name appears more than once in the reply, the modes of the last match are
            // kept.
            while (iter.hasNext())
            {
                RoomListResult.RoomUser user = (RoomListResult.RoomUser) iter.next();
                if (user.getUserName().equals(getUsername()))
                {
                    setMode(user.getModes());
                }
            }
        }

        /**
         * @return Returns the username.
         */
        public String getUsername()
        {
            return username;
        }

        /**
         * @param username The username to set.
         */
        public void setUsername(String username)
        {
            this.username = username;
        }

        /**
         * @return Returns the roomName.
         */
        public String getRoomName()
        {
            return roomName;
        }

        /**
         * @param roomName The roomName to set.
         */
        public void setRoomName(String roomName)
        {
            this.roomName = roomName;
        }

        /**
         * @return Returns the mode.
         */
        public int getMode()
        {
            return mode;
        }

        /**
         * @param mode The mode to set.
         */
        public void setMode(int mode)
        {
            this.mode = mode;
        }
    }

    /**
     * Adds every returned user with mode 0. addUser skips names already in the list, so a repeated
     * reply adds no duplicates.
     */
    class ListOfUserCallback implements Callback
    {
        public void call(Result result)
        {
            RoomListResult roomList = (RoomListResult) result;
            List list = roomList.getListOfUsers();
            Iterator iter = list.iterator();
            System.out.println("list.size = " + list.size());
            while (iter.hasNext())
            {
                String user = (String) iter.next();
                System.out.println("ListOfUsersCallback: user = " + user);
                addUser(user, 0);
            }
        }
    }

    /**
     * Work to run on the Swing thread once a user list is known. UserListCallback calls
     * setUserList before it posts the runnable, and run() passes that list on.
     */
    public static abstract class UserListRunnable implements Runnable
    {
        private List userList;

        /**
         * This will be executed in the swing thread.
         */
        public void run()
        {
            run(getUserList());
        }

        public abstract void run(List userList);

        /**
         * @return Returns the userList.
         */
        public List getUserList()
        {
            return userList;
        }

        /**
         * @param userList The userList to set.
         */
        public void setUserList(List userList)
        {
            this.userList = userList;
        }
    }

    /**
     * Bridges the Room callback, which may arrive off the Swing thread, to a UserListRunnable. A
     * null result, as used for offline mode, gives an empty list.
     */
    public class UserListCallback implements Callback
    {
        private List userList;

        private UserListRunnable ulr;

        public UserListCallback()
        {
            this(null);
        }

        public UserListCallback(UserListRunnable ulr)
        {
            this.ulr = ulr;
        }

        public void call(Result result)
        {
            // A new list on every call, so a runnable that was handed an earlier list keeps that
            // list unchanged.
            setUserList(new ArrayList());

            if (result != null)
            {
                RoomListResult roomList = (RoomListResult) result;
                List list = roomList.getListOfUsers();
                Iterator iter = list.iterator();
                while (iter.hasNext())
                {
                    String user = (String) iter.next();
                    getUserList().add(user);
                }
            }

            if (ulr != null)
            {
                ulr.setUserList(getUserList());

                // Posted with invokeLater because the runnables open modal dialogs, which must run
                // on the Swing thread.
                SwingUtilities.invokeLater(ulr);
            }
        }

        public List getUserList()
        {
            return userList;
        }

        public void setUserList(List userList)
        {
            this.userList = userList;
        }
    }

    /**
     * With no room, or when working offline, the callback runs at once on the calling thread with
     * a null result instead of waiting for a server reply.
     */
    public void requestUserList(UserListCallback cb)
    {
        if (getRoom() == null || GUB.getGUB().isWorkOffline())
        {
            cb.call(null);
        }
        else
        {
            getRoom().getListOfUsers(cb);
        }
    }

    /**
     * Same routing as the other overload. Offline, the runnable still runs later on the Swing
     * thread, with an empty list, so its dialog shows no choices.
     */
    public void requestUserList(UserListRunnable ulr)
    {
        if (getRoom() == null || GUB.getGUB().isWorkOffline())
        {
            UserListCallback cb = new UserListCallback(ulr);
            cb.call(null);
        }
        else
        {
            getRoom().getListOfUsers(new UserListCallback(ulr));
        }
    }

    /*
     * Sets the room name on the title bar and opens the log file if needed
     */
    public void setChannelName(String channel)
    {
        this.channel = channel;

        // The default room offers no room controls, so its submenu is taken off the Chat menu.
        if (inviteMenu != null && GUB.getDefaultRoom().equals(channel))
        {
            menu.remove(inviteMenu);
        }

        // Create logfile if it doesn't already exist
        if (logFile == null)
        {
            try
            {
                // Opened only when no log is open yet, so a later rename keeps writing to the
                // first file. Append mode keeps lines from earlier sessions, and on failure
                // logFile stays null and all log writes are skipped.
                logFile = new PrintWriter(new FileWriter(getLogFilename(), true));
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }

        updateTitle();
    }

    public String getLogFilename()
    {
        // Slashes of either kind become underscores and one leading # is dropped. For example
        // "#games/main" gives GUB.getLogDir() + "games_main.log".
        String file = channel.replace('/', '_').replace('\\', '_');
        // now get rid of leading pound sign
        if (file.startsWith("#"))
            file = file.substring(1);
        return GUB.getLogDir() + file + ".log";
    }

    public void appendToLogFile(String str)
    {
        // Writes the string as given, adding no newline, and ignores any write error. It does
        // nothing before setChannelName has opened the log.
        if (logFile != null)
        {
            synchronized (logFile)
            {
                try
                {
                    logFile.print(str);
                    logFile.flush();
                }
                catch (Throwable t)
                {
                    // ignore
                }
            }
        }
    }

    /*
     * Return the current room name
     */
    public String getChannelName()
    {
        return channel;
    }

    /*
     * Return the current room topic
     */
    public String getTopic()
    {
        return topic;
    }

    public void updateTitle()
    {
        // With topic "Chess night" and channel "#games" the title is "#games - Chess night". A
        // null or empty topic gives the room name alone.
        String title = channel;
        if (topic == null || "".equals(topic))
        {
            ; // Do Nothing, only need the room name
        }
        else
        {
            title = channel + " - " + topic;
        }

        container.setTitle(title);

        GUB.getGUB().getUI().updateTitle((Container) container);
    }

    public void updateStyles()
    {
        updateStyles(sc);
    }

    public void saveDefaults()
    {
        saveStylesAsDefault();
    }

    public Hashtable getStyles()
    {
        return styles;
    }

    public void copyStyles(Hashtable styles)
    {
        // Each value is cloned with cloneAttribute, so editing this panel's styles later does not
        // change the source table.
        Hashtable hash = new Hashtable();
        String key;

        Enumeration enumSytles = styles.keys();
        while (enumSytles.hasMoreElements())
        {
            key = (String) enumSytles.nextElement();
            // Clone the attributes
            hash.put(key, ((ChatTextAttributes) styles.get(key)).cloneAttribute());
        }

        setStyles(hash);
    }

    public void setStyles(Hashtable styles)
    {
        // Stores the given table itself, not a copy, so later changes to that table reach this
        // panel on the next updateStyles.
        this.styles = styles;
        updateStyles();
    }

    protected UserListRunnable createStylesRequest()
    {
        return new StylesRunnable();
    }

    /**
     * Offers Default plus every room user as a style name, so a nick can get its own colours.
     * AppendNickText looks styles up by nick.
     */
    public class StylesRunnable extends UserListRunnable
    {
        public Vector getAvailableStyles(List userList)
        {
            Vector vec = new Vector();

            vec.addElement(DEFAULT_STYLE);

            if (userList == null)
            {
                return vec;
            }

            Iterator iter = userList.iterator();

            while (iter.hasNext())
            {
                vec.addElement(iter.next());
            }

            return vec;
        }

        public void run(List userList)
        {
            // The dialog is handed the live styles table, not a copy. The updateStyles call that
            // follows pushes that table into sc.
            new ChatColorDlg(getFrame(), "Define Text Styles", getStyles(), getAvailableStyles(userList));
            // Ensure chat panel gets all the new information
            updateStyles();
        }
    }

    protected void saveStylesAsDefault()
    {
        // Uses the "chat" prefix, the same one initMessageArea reads at start-up, so saved styles
        // return on the next launch.
        saveStyles("chat");
    }

    /**
     * Creates Default first if it is missing, then adds every other entry of the styles table.
     * Styles that already exist have all their attributes stripped before they are rebuilt from
     * their ChatTextAttributes.
     */
    protected void addStyles(StyleContext sc)
    {
        Style st;

        Enumeration enumStyles = styles.keys();

        Style defaultStyle = sc.getStyle(DEFAULT_STYLE);
        // Create the default first and base all others on this
        if (defaultStyle == null)
        {
            // "default" is the StyleContext's own base style. Default resolves through it for
            // anything its attributes leave unset.
            st = sc.addStyle(DEFAULT_STYLE, sc.getStyle("default"));
            ((ChatTextAttributes) styles.get(DEFAULT_STYLE)).createAttributeSet(st);
        }
        else
        {
            System.out.println("defaultStyle already there");
        }
        String name;
        while (enumStyles.hasMoreElements())
        {
            name = (String) enumStyles.nextElement();
            if (name.equals(DEFAULT_STYLE))
                continue;

            st = sc.getStyle(name);
            if (st == null)
            {
                st = sc.addStyle(name, defaultStyle);
            }
            else
            {
                // Clear all the current attributes so we can start with a clean
                // slate
                Enumeration namesToRemove = st.getAttributeNames();
                st.removeAttributes(namesToRemove);
            }

            ((ChatTextAttributes) styles.get(name)).createAttributeSet(st);
            st = null;
            name = null;
        }

        // The command line and Find field take Default's colours and font. createFont returns null
        // when Default has no family or a non-positive size.
        ChatTextAttributes attrs = (ChatTextAttributes) styles.get(DEFAULT_STYLE);

        jtfCommandLine.setBackground(attrs.getBackgroundColor());
        jtfCommandLine.setForeground(attrs.getForegroundColor());
        jtfCommandLine.setCaretColor(attrs.getForegroundColor());
        jtfCommandLine.setFont(attrs.createFont());

        jtfFind.setBackground(attrs.getBackgroundColor());
        jtfFind.setForeground(attrs.getForegroundColor());
        jtfFind.setCaretColor(attrs.getForegroundColor());
        jtfFind.setFont(attrs.createFont());
    }

    /**
     * Reapplies the styles table to sc, then takes the attributes off every style in sc that is no
     * longer in the table. The panes are nudged to repaint, and the input fields get Default's
     * look again.
     */
    protected void updateStyles(StyleContext sc)
    {
        Style st;
        Object attrName;

        Enumeration enumSytles = styles.keys();

        Style defaultStyle = sc.getStyle(DEFAULT_STYLE);

        // Create the default first and base all others on this
        if (defaultStyle == null)
        {
            // Default is built before the loop because the loop gives new styles defaultStyle as
            // their resolve parent.
            st = sc.addStyle(DEFAULT_STYLE, sc.getStyle("default"));
            ((ChatTextAttributes) styles.get(DEFAULT_STYLE)).createAttributeSet(st);
        }

        String name;

        while (enumSytles.hasMoreElements())
        {
            name = (String) enumSytles.nextElement();
            st = sc.getStyle(name);
            if (st == null)
            {
                st = sc.addStyle(name, defaultStyle);
            }
            else
            {
                // Clear all the current attributes so we can start with a clean
                // slate, one attribute at a time
                Enumeration namesToRemove = st.getAttributeNames();

                while (namesToRemove.hasMoreElements())
                {
                    attrName = namesToRemove.nextElement();
                    if (st.containsAttribute(attrName, ""))
                    {
                        st.removeAttribute(attrName);
                    }
                }
            }

            ((ChatTextAttributes) styles.get(name)).createAttributeSet(st);
            st = null;
            name = null;
        }

        // Clear the styles that are no longer in the style table
        enumSytles = sc.getStyleNames();
        while (enumSytles.hasMoreElements())
        {
            name = (String) enumSytles.nextElement();
            // The StyleContext's base "default" style and every name still in the table are kept.
            // Any other style, such as one a nick got on the fly, is emptied but stays in sc.
            if (styles.containsKey(name) || name.equals("default"))
                continue;

            st = sc.getStyle(name);
            Enumeration namesToRemove = st.getAttributeNames();
            while (namesToRemove.hasMoreElements())
            {
                attrName = namesToRemove.nextElement();
                if (st.containsAttribute(attrName, ""))
                {
                    st.removeAttribute(attrName);
                }
            }
            // Cleared styles resolve through the default style
            st.setResolveParent(defaultStyle);
        }

        // This updates the chat panels background
        for (int i = 0; i < jtaMessages.length; i++) {
            // Setting the same colour again fires no change, so the background is switched to
            // white and back. The two real changes force a repaint, and through propertyChange
            // they also refresh the input fields' background.
            Color clr = jtaMessages[i].getBackground();
            jtaMessages[i].setBackground(Color.white);
            jtaMessages[i].setBackground(clr);
            jtaMessages[i].invalidate();
            jtaMessages[i].repaint();
        }

        ChatTextAttributes attrs = (ChatTextAttributes) styles.get(DEFAULT_STYLE);

        jtfCommandLine.setBackground(attrs.getBackgroundColor());
        jtfCommandLine.setForeground(attrs.getForegroundColor());
        jtfCommandLine.setCaretColor(attrs.getForegroundColor());
        jtfCommandLine.setFont(attrs.createFont());

        jtfFind.setBackground(attrs.getBackgroundColor());
        jtfFind.setForeground(attrs.getForegroundColor());
        jtfFind.setCaretColor(attrs.getForegroundColor());
        jtfFind.setFont(attrs.createFont());
    }

    protected void loadStyles(String pre)
    {
        String name;
        String value;

        int numOfStyles = 0;

        // The count written by saveStyles, where 0 means nothing was saved. It bounds the 1-based
        // styleName and styleValue keys read below.
        numOfStyles = GUB.getUserInfoPropInt(pre + ".numOfStyles", 0);

        // The built-in Default goes in first, so a saved entry named Default read in the loop
        // below replaces it.
        styles.put(DEFAULT_STYLE, new ChatTextAttributes("Monospaced", 12, "", Color.lightGray, Color.black));

        for (int i = 0; i < jtaMessages.length; i++) {
            // Every pane takes the same saved background and foreground. With nothing saved they
            // fall back to black and light gray.
            jtaMessages[i].setBackground(ColorHandler.getColorFromString(GUB.getUserInfoProp(pre
                    + ".styleBackground", ColorHandler.getStringFromColor(Color.black))));
            jtaMessages[i].setForeground(ColorHandler.getColorFromString(GUB.getUserInfoProp(pre
                    + ".styleForeground", ColorHandler.getStringFromColor(Color.lightGray))));
        }

        for (int i = 0; i < numOfStyles; i++)
        {
            // Keys are 1-based: with numOfStyles 2 the loop reads styleName1 and styleValue1, then
            // styleName2 and styleValue2.
            name = GUB.getUserInfoProp(pre + ".styleName" + (i + 1), "");

            value = GUB.getUserInfoProp(pre + ".styleValue" + (i + 1), "");

            ChatTextAttributes attrib = new ChatTextAttributes();
            // An entry with an empty name or an empty value is skipped, and any earlier entry of
            // that name stays as it was.
            if (name.length() == 0 || value.length() == 0)
                continue;

            attrib.convertFromString(value);
            styles.put(name, attrib);

            attrib = null;
            name = null;
            value = null;
        }
    }

    protected void saveStyles(String pre)
    {
        String name;
        int numOfStyles = 0;

        // Numbering follows the Hashtable's enumeration order, so style numbers can change from
        // one save to the next. loadStyles needs only the count and the name and value pairs.
        Enumeration enumSytles = styles.keys();

        // Only pane 0's colours are saved. loadStyles applies them to every pane.
        GUB.setUserInfoProp(pre + ".styleBackground", ColorHandler.getStringFromColor(jtaMessages[0].getBackground()));
        GUB.setUserInfoProp(pre + ".styleForeground", ColorHandler.getStringFromColor(jtaMessages[0].getForeground()));

        while (enumSytles.hasMoreElements())
        {
            name = (String) enumSytles.nextElement();

            GUB.setUserInfoProp(pre + ".styleName" + (numOfStyles + 1), name);

            GUB.setUserInfoProp(pre + ".styleValue" + (numOfStyles + 1), ((ChatTextAttributes) styles
                    .get(name)).toString());

            numOfStyles++;
            name = null;
        }

        GUB.setUserInfoProp(pre + ".numOfStyles", "" + numOfStyles);
    }

    /**
     * Builds jpnlMessages: chatPanel sits at its centre, with logPanel (find bar above a one-row
     * grid of panes) at Center and the command line at South. The nick list, if any, goes on the
     * East side. The panes and jtfFind are created before the listener and style steps at the end,
     * because loadStyles and addStyles touch both.
     */
    protected void initMessageArea(boolean addToFrame, boolean hideNickList, boolean gameIntfc)
    {
        findPanel = new JPanel(new BorderLayout());
        logPanel = new JPanel(new BorderLayout());
        chatPanel = new JPanel(new BorderLayout());

        this.addToFrame = addToFrame;

        paused = new JCheckBox("Paused");
        paused.setFocusable(false);
        paused.setRequestFocusEnabled(false);
        paused.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                // Flips the stored flag rather than reading the checkbox. The two start out
                // matching, since both begin unpaused.
                setPauseLogging(!isPauseLogging());

                // Find works only while paused. Unpaused, CommandLineFocus would move focus off a
                // found selection back to the command line.
                btnFind.setEnabled(isPauseLogging());
                jtfFind.setEnabled(isPauseLogging());
            }
        });

        btnFind = new JButton("Find");
        btnFind.setMargin(new Insets(0, 0, 0, 0));
        btnFind.setEnabled(false);
        btnFind.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
            	if (jtfFind.getText().length() == 0)
            		return;
            	
                System.out.println("startPos = " + startPos + " startPanel = " + startPanel + " find = " + jtfFind.getText() + " doc.length = " + jtaMessages[startPanel].getDocument().getLength());

                // Gives up when the search text is at least as long as the document of the pane
                // where the search starts.
                if (jtfFind.getText().length() >= jtaMessages[startPanel].getDocument().getLength())
                    return;

                String find = jtfFind.getText();

                // The first search starts at pane 0's caret. After that it starts one past the
                // last match, so pressing Find again with "ab" matched at 10 starts the scan at
                // 11.
                if (startPos < 0) {
                	startPos = jtaMessages[0].getCaretPosition();
                } else {
                	startPos++;
                }

                // Bump us to the next panel
                if (startPos + find.length() > jtaMessages[startPanel].getDocument().getLength()) {
                	// If the match could not fit before the end of the pane, for example at offset
                	// 18 of a 20-character pane with a 3-character search, the search moves to
                	// offset 0 of the next pane, wrapping to pane 0.
                	startPos = 0;
                	startPanel++;
                	
                	if (startPanel >= jtaMessages.length)
                		startPanel = 0;
                }

                String str;
                int position = startPos;
                int posPanel = startPanel;

                // Compares the search text at each offset in turn, moving across panes in the same
                // way, until a match is found or the scan is back at its starting offset and pane.
                do
                {
                    try
                    {
                        // A BadLocationException from getText is caught and printed, and the scan
                        // moves on to the next offset.
                        str = jtaMessages[posPanel].getDocument().getText(position, find.length());
                        if (str.equals(find))
                        {
                            jtaMessages[posPanel].setCaretPosition(position);
                            jtaMessages[posPanel].setSelectionStart(position);
                            jtaMessages[posPanel].setSelectionEnd(position + find.length());
                            jtaMessages[posPanel].requestFocus();
                            break;
                        }
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                    }

                    position++;

                    if (position + find.length() > jtaMessages[posPanel].getDocument().getLength()) {
                    	position = 0;
                    	posPanel++;
                    	
                    	if (posPanel >= jtaMessages.length)
                    		posPanel = 0;
                    }

                    // The scan has come full circle without a match, so the user is told and the
                    // loop ends.
                    if ((position == startPos) && (posPanel == startPanel))
                    {
                        JOptionPane.showMessageDialog(jtaMessages[0], "Can not find \"" + find + "\".", "Text Not Found",
                                JOptionPane.PLAIN_MESSAGE);
                        break;
                    }
                }
                while ((position != startPos) || (posPanel != startPanel));

                // Keeps the match position, or the starting point after a failed search, so the
                // next Find continues from there.
                startPos = position;
                startPanel = posPanel;
            }
        });
        // Placeholder text that ClearLineFocus erases when the field first gains focus.
        jtfFind = new JTextField("Find What?");
        jtfFind.setEnabled(false);
        jtfFind.setFont(new Font("Monospaced", Font.PLAIN, 12));
        jtfFind.setCaretColor(Color.white);
        jtfFind.setCaretPosition(jtfFind.getText().length());
        jtfFind.setForeground(Color.white);
        jtfFind.setBackground(Color.black);
        jtfFind.selectAll();
        jtfFind.addFocusListener(new ClearLineFocus("Find What?"));

        findPanel.add("West", paused);
        findPanel.add("Center", jtfFind);
        findPanel.add("East", btnFind);

        // Each pane gets its own DefaultStyledDocument built on the shared sc, so the panes share
        // style definitions but not their text.
        jtaMessages = new JTextPanePlus[getNumOfChatPanels()];
        for (int i = 0; i < jtaMessages.length; i++) {
            DefaultStyledDocument doc = new DefaultStyledDocument(sc);
            jtaMessages[i] = new JTextPanePlus(doc, true);
            jtaMessages[i].setEditable(false);
            jtaMessages[i].setFont(new Font("Monospaced", Font.PLAIN, 12));
            jtaMessages[i].setForeground(Color.lightGray);
            jtaMessages[i].setBackground(Color.black);
        }

        jtfCommandLine = new JTextField("Type Here");
        jtfCommandLine.setFont(new Font("Monospaced", Font.PLAIN, 12));
        jtfCommandLine.setCaretColor(Color.white);
        jtfCommandLine.setCaretPosition(jtfCommandLine.getText().length());
        jtfCommandLine.setForeground(Color.white);
        jtfCommandLine.setBackground(Color.black);
        jtfCommandLine.selectAll();

        linePanel = new JPanel(new BorderLayout());

        // The game interface puts quick-text buttons before the command line and skips style
        // loading further down.
        if (gameIntfc)
        {
            JPanel intfc = new JPanel();
            intfc.setLayout(new BoxLayout(intfc, BoxLayout.X_AXIS));
            String[] quickText = new String[] { "Thinking", "Ready", "Wait" };
            int[] quickKeys = new int[] { KeyEvent.VK_T, KeyEvent.VK_R, KeyEvent.VK_W };

            for (int i = 0; i < quickText.length; i++)
            {
                JButton btn = new JButton(quickText[i]);
                Toolkit tk = Toolkit.getDefaultToolkit();
                // On screens narrower than 1024 pixels the quick buttons use an 8-point font to
                // save space.
                if (tk.getScreenSize().width < 1024)
                {
                    btn.setFont(new Font("Monospaced", Font.PLAIN, 8));
                }
                btn.setMargin(new Insets(0, 0, 0, 0));
                // The command carries the text itself: "ACTION_TEXT_Ready" is cut back to "Ready"
                // in actionPerformed and sent to the room.
                btn.setActionCommand(ACTION_TEXT + quickText[i]);
                btn.setFocusable(false);
                btn.addActionListener(this);

                // Each button also gets a Ctrl key binding (Ctrl+T, Ctrl+R, Ctrl+W). It fires on
                // key release and only while the command line has focus.
                if (quickKeys[i] != 0) // Zero is not a valid value
                    addKeyStrokeBinding(this, ACTION_TEXT + quickText[i], KeyStroke
                            .getKeyStroke(quickKeys[i], InputEvent.CTRL_MASK, true));
                intfc.add(btn);
            }
            
            addKeyStrokeBinding(this, ACTION_REMOVE_PIECE, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, GUBUI.getHotKeyMask(),
                    true));

            JLabel label = new JLabel(": ");
            label.setDisplayedMnemonic('c');
            label.setLabelFor(jtfCommandLine);
            intfc.add(label);
            linePanel.add("West", intfc);
        }
        else
        {
            JLabel label = new JLabel(" ");
            label.setDisplayedMnemonic('c');
            label.setLabelFor(jtfCommandLine);
            linePanel.add("West", label);
        }

        linePanel.add("Center", jtfCommandLine);
        chatPanel.add("South", linePanel);

        // Send commands after Enter keypressed
        jtfCommandLine.addKeyListener(new KeyPressed());

        // Clear Type Here when gaining focus
        jtfCommandLine.addFocusListener(new ClearLineFocus("Type Here"));

        scrollerMessages = new JScrollPane[jtaMessages.length];

        JPanel scrollPanel = new JPanel();
        // A single row with one column per pane, so several panes would sit side by side.
        scrollPanel.setLayout(new GridLayout(1, getNumOfChatPanels()));
        for (int i = 0; i < jtaMessages.length; i++) {
            scrollerMessages[i] = new JScrollPane(jtaMessages[i]);
            scrollerMessages[i].getViewport().setBackingStoreEnabled(true);
            scrollPanel.add(scrollerMessages[i]);
        }
        logPanel.add("North", findPanel);
        logPanel.add("Center", scrollPanel);
        
        // The log panel can be hidden with showChatLog
        chatPanel.add("Center", logPanel);

        JPanel pnlOuter = new JPanel(new BorderLayout());
        pnlOuter.add("Center", chatPanel);
        jpnlMessages = pnlOuter;

        // Without this block jlNickList stays null, and addUser, removeUser, isNickInList and
        // setNickListHorizontal then do nothing.
        if (!hideNickList)
        {
            // List of active users logged in
            jlNickList = new JList(new DefaultListModel());
            scrollerNickList = new JScrollPane(jlNickList);
            pnlOuter.add("East", scrollerNickList);
            MouseListener mouseListener = new MouseAdapter() {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2)
                    {
                        // locationToIndex returns -1 when the list is empty, which the check below
                        // skips.
                        int index = jlNickList.locationToIndex(e.getPoint());
                        if (index >= 0)
                        {
                            ListUser nick = (ListUser) jlNickList.getModel().getElementAt(index);
                            // The displayed name is canonicalized before the private room is
                            // opened, so the room name does not depend on how the nick was
                            // written.
                            String strNick = GUB.getGUB().canonicalizeUserName(nick.getUser());
                            GUB.getGUB().openPrivateRoom(strNick);
                        }
                    }
                }
            };
            jlNickList.addMouseListener(mouseListener);
        }

        setLayout(new BorderLayout());

        // This is useful if you would like to do your own frame layout
        if (addToFrame)
            add(jpnlMessages, "Center");

        // Keep the input fields' colors in step with the chat panes
        for (int i = 0; i < jtaMessages.length; i++) {
            jtaMessages[i].addPropertyChangeListener(this);
        }
        
        // Set all the styles
        if (!gameIntfc) {
            // Loads the "chat" styles from user properties before pushing them into sc. addStyles
            // reads the Default entry that loadStyles always puts in the table.
            loadStyles("chat");
            addStyles(sc);
        }

        // Focus landing on a pane is passed on to the command line unless paused (see
        // CommandLineFocus).
        for (int i = 0; i < jtaMessages.length; i++)
            jtaMessages[i].addFocusListener(new CommandLineFocus());
    }

    /**
     * One pane. The pane array, the scroll array and the grid columns are all sized from this
     * value.
     */
    public int getNumOfChatPanels()
    {
        return 1;
    }

    public void addKeyStrokeBinding(ActionListener l, String command, KeyStroke ks)
    {
        // WHEN_FOCUSED limits the binding to the time the command line itself has focus.
        jtfCommandLine.registerKeyboardAction(l, command, ks, JComponent.WHEN_FOCUSED);
    }

    /**
     * This was designed to be used in tandem with removeMessagePanel. Using these two functions, you can take the message panel and insert or remove it wherever you please.
     */
    public void addMessagePanel()
    {
        // Only panels built with addToFrame put jpnlMessages back into themselves. Other hosts
        // place it through their own layout.
        if (addToFrame)
            add(jpnlMessages, "Center");
    }

    /**
     * This was designed to be used in tandem with addMessagePanel. Using these two functions, you can take the message panel and insert or remove it wherever you please.
     */
    public void removeMessagePanel()
    {
        // Detaches jpnlMessages from whatever container holds it, this panel or another one.
        Container parent = jpnlMessages.getParent();
        if (parent != null)
        {
            parent.remove(jpnlMessages);
        }
    }

    /**
     * Registers the listener on every pane, so it hears colour and other property changes from
     * each of them.
     */
    public void addMessageProperyListener(PropertyChangeListener l)
    {
        for (int i = 0; i < jtaMessages.length; i++) {
            jtaMessages[i].addPropertyChangeListener(l);
        }
    }

    /**
     * Copies a pane's foreground (also used as the caret colour) and background onto the command
     * line and Find field, so typed text matches the transcript.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
            if (evt.getPropertyName().equals("foreground"))
            {
                jtfCommandLine.setCaretColor((Color) evt.getNewValue());
                jtfCommandLine.setForeground((Color) evt.getNewValue());
                jtfFind.setCaretColor((Color) evt.getNewValue());
                jtfFind.setForeground((Color) evt.getNewValue());
            }
            else if (evt.getPropertyName().equals("background"))
            {
                jtfCommandLine.setBackground((Color) evt.getNewValue());
                jtfFind.setBackground((Color) evt.getNewValue());
            }
    }

    public void setChatForeground(Color color)
    {
        for (int i = 0; i < jtaMessages.length; i++) {
            jtaMessages[i].setForeground(color);
        }
    }

    public void setChatBackground(Color color)
    {
        for (int i = 0; i < jtaMessages.length; i++) {
            jtaMessages[i].setBackground(color);
        }
    }

    public String getMode(String nick)
    {
        // Returns an empty string for every nick.
        return "";
    }

    /**
     * This method allows you to know if a nick is in the nick list withough having to get the complete list
     */
    public boolean isNickInList(String nick)
    {
        // A throwaway ListUser serves as the lookup key, since ListUser equality compares names
        // only. The test is exact and case-sensitive.
        if (nick == null)
            return false;

        if (jlNickList != null)
        {
            DefaultListModel model = (DefaultListModel) jlNickList.getModel();
            ListUser lu = new ListUser(nick);
            if (model.contains(lu))
            {
                return true;
            }
        }

        return false;
    }

    public void setPauseLogging(boolean pause)
    {
        // Work is done only on a paused-to-unpaused change. For example, three messages that
        // arrive while paused are posted to the Swing thread in arrival order, and their three
        // text events are fired after them.
        if (loggingPaused && !pause)
        {
            synchronized (backLoggedTextEvents)
            {
                for (int i = 0; i < backLoggedEvents.size(); i++)
                {
                    // Posted with invokeLater, not run here, because this may be called off the
                    // Swing thread and the Runnables change documents.
                    SwingUtilities.invokeLater((Runnable) backLoggedEvents.get(i));
                }
                backLoggedEvents.clear();

                for (int i = 0; i < backLoggedTextEvents.size(); i++)
                {
                    LoggedTextEvent loggedEvent = (LoggedTextEvent) backLoggedTextEvents.get(i);
                    fireTextEvent(loggedEvent.event, loggedEvent.networkEvent);
                }
                backLoggedTextEvents.clear();
            }
        }

        loggingPaused = pause;
    }

    public boolean isPauseLogging()
    {
        return loggingPaused;
    }

    /**
     * Pairs a queued TextEvent with its network flag, so the replay calls the same listener method
     * the live path would have called.
     */
    static class LoggedTextEvent
    {
        public boolean networkEvent;

        public TextEvent event;

        public LoggedTextEvent(TextEvent e, boolean event)
        {
            this.networkEvent = event;
            this.event = e;
        }
    }

    public void appendNickText(String nick, String str)
    {
        appendNickText(nick, str, false);
    }

    public void appendNickText(String nick, String str, boolean networkEvent)
    {
        appendNickText(0, nick, str, networkEvent);
    }

    /**
     * Paused: the display Runnable and its TextEvent are queued together under one lock. Otherwise
     * both are posted to the Swing thread straight away. Unlike appendText, no newline is added.
     */
    public void appendNickText(int chatPanel, String nick, String str, boolean networkEvent) {
        if (isPauseLogging()) {
            synchronized (backLoggedTextEvents) {
                backLoggedEvents.add(new AppendNickText(chatPanel, nick, str));
                backLoggedTextEvents.add(new LoggedTextEvent(new TextEvent(chatPanel, str, nick), networkEvent));
            }
        } else {
            SwingUtilities.invokeLater(new AppendNickText(chatPanel, nick, str));
            fireTextEvent(new TextEvent(chatPanel, str, nick), networkEvent);
        }
    }

    /**
     * Writes "<nick> : text" to the log, then shows the line in a pane under the nick's style,
     * with an optional timestamp.
     */
    class AppendNickText implements Runnable
    {
        String nick;

        String str;
        
        int chatPanel;

        public AppendNickText(int chatPanel, String nick, String str)
        {
            this.str = str;
            this.nick = nick;
            this.chatPanel = chatPanel;
        }

        public void run()
        {
            // Ensure logfile is written before anything else
            // log the message
            if (logFile != null)
            {
                synchronized (logFile)
                {
                    try
                    {
                        logFile.print('<');
                        logFile.print(nick);
                        logFile.print("> : ");
                        logFile.print(str);
                        logFile.flush();
                    }
                    catch (Throwable t)
                    {
                        // ignore don't care
                    }
                }
            }

            // A panel number past the end, such as 2 when only one pane exists, falls back to pane
            // 0.
            if (chatPanel >= jtaMessages.length)
            	chatPanel = 0;
            
            JTextPanePlus pane = jtaMessages[chatPanel];
            StyledDocument doc = (StyledDocument) pane.getDocument();
            // A nick with no style yet gets one based on Default. Colours defined later for that
            // nick through the style dialog then land on this same Style.
            Style st = sc.getStyle(nick);
            if (st == null && nick != null)
            {
                st = sc.getStyle(DEFAULT_STYLE);
                st = sc.addStyle(nick, st);
            }
            if (st == null)
            {
                System.out.println("Style is null");
            }
            // Sets the logical style of the last paragraph. insertString below passes null
            // attributes, so the new text takes its look from this style.
            doc.setLogicalStyle(doc.getLength(), st);

            try
            {
                boolean scroll = false;
                // With timestamps on the line reads "<nick> (time): text", using the "HH:mm:ss z"
                // format; otherwise "<nick> : text".
                if (GUB.getGUB().getUI().isTimestampShown())
                {
                    Date dt = new Date();
                    if (GUB.getGUB().getUI().isTimestampGMT())
                    {
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    }
                    else
                    {
                        dateFormat.setTimeZone(TimeZone.getDefault());
                    }

                    doc.insertString(doc.getLength(), "<" + nick + "> (" + dateFormat.format(dt) + "): " + str, null);
                    dt = null;
                }
                else
                {
                    doc.insertString(doc.getLength(), "<" + nick + "> : " + str, null);
                }
                // Moving the caret near the end of the document scrolls the pane to the newest
                // text.
                pane.setCaretPosition(doc.getLength() - 1);
                // Beeps only when this room's window is not active and both the panel setting and
                // the GUB-wide setting allow it.
                if (isBeepOnInactiveMessages() && !container.isActiveWindow())
                {
                    if (GUB.beepWhenInactive())
                        Toolkit.getDefaultToolkit().beep();
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }

            doc = null;
            st = null;
        }
    }

    public void appendText(String str)
    {
        appendText(str, false);
    }

    public void appendText(String str, boolean networkEvent)
    {
        appendText(0, str, DEFAULT_STYLE, networkEvent);
    }
    
    public void appendText(int chatPanel, String str, boolean networkEvent)
    {
        appendText(chatPanel, str, DEFAULT_STYLE, networkEvent);
    }
    
    public void appendText(String str, String style)
    {
        appendText(str, style, false);
    }

    public void appendText(String str, String style, boolean networkEvent)
    {
        appendText(0, str, style, networkEvent);
    }
    
    /**
     * Local text (networkEvent false) gets a newline added in the pane and the log. Network text
     * is inserted exactly as received.
     */
    public void appendText(int chatPanel, String str, String style, boolean networkEvent)
    {
        if (isPauseLogging())
        {
            synchronized (backLoggedTextEvents)
            {
                backLoggedEvents.add(new AppendText(chatPanel, str, style, !networkEvent));
                backLoggedTextEvents.add(new LoggedTextEvent(new TextEvent(chatPanel, str, null, style), networkEvent));
            }
        }
        else
        {
            SwingUtilities.invokeLater(new AppendText(chatPanel, str, style, !networkEvent));
            fireTextEvent(new TextEvent(chatPanel, str, null, style), networkEvent);
        }
    }

    /**
     * Writes the text to the log, then to a pane under the named style, adding a newline when
     * appendEOL is set.
     */
    class AppendText implements Runnable
    {
        String str;

        String style;
        
        int chatPanel;
        
        boolean appendEOL;

        public AppendText(int chatPanel, String str, String style, boolean addEOL)
        {
            this.str = str;
            this.style = style;
            this.appendEOL = addEOL;
            this.chatPanel = chatPanel;
        }

        public void run()
        {
            // Ensure logfile is written before anything else
            // log the message
            if (logFile != null)
            {
                synchronized (logFile)
                {
                    try
                    {
                        logFile.print(str);
                        if (appendEOL)
                            logFile.print('\n');
                        logFile.flush();
                    }
                    catch (Throwable t)
                    {
                        // ignore don't care
                    }
                }
            }
            
            if (chatPanel >= jtaMessages.length)
            	chatPanel = 0;

            StyledDocument doc = (StyledDocument) jtaMessages[chatPanel].getDocument();
            Style st = sc.getStyle(style);

            // An unknown style name gets a new Style based on Default, so text with a fresh name
            // still shows in Default's look.
            if (st == null && style != null)
            {
                st = sc.getStyle(DEFAULT_STYLE);
                st = sc.addStyle(style, st);
            }
            if (st == null)
            {
                System.out.println("Style is null");
            }

            doc.setLogicalStyle(doc.getLength(), st);

            try
            {
                boolean scroll = false;
                doc.insertString(doc.getLength(), str, null);

                if (appendEOL)
                    doc.insertString(doc.getLength(), "\n", null);
                // The caret goes to the very end so the pane scrolls to the newest text.
                jtaMessages[chatPanel].setCaretPosition(doc.getLength());
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }

            str = null;
            style = null;
            st = null;
        }
    }

    public void sendNetMessage(GUBNetMessage msg)
    {
        // Except in GUB mode 1 nothing goes to the room, and local listeners are still told, so
        // the sending side sees its own message in every mode.
        if (GUB.getMode() != 1)
        {
            notifyObjectListeners(msg, true);
            return;
        }
        
        getRoom().sendObjectMessage(msg);
        notifyObjectListeners(msg, true);
    }

    public void notifyObjectListeners(GUBNetMessage msg, boolean send)
    {
        // Each listener's exception is caught and printed, so one failing listener does not stop
        // the others from hearing the message.
        for (int i = 0; i < vecObjListeners.size(); i++)
        {
            try
            {
                ObjectListener objListener = (ObjectListener) vecObjListeners.elementAt(i);
                if (send)
                    objListener.sendObject(msg);
                else
                    objListener.recieveObject(msg);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    public void addObjectListener(ObjectListener listener)
    {
        if (listener == null)
            return;

        vecObjListeners.addElement(listener);
    }

    public void removeObjectListener(ObjectListener listener)
    {
        if (listener == null)
            return;

        vecObjListeners.removeElement(listener);
    }

    public void addTextListener(TextListener listener)
    {
        if (listener == null)
            return;

        vecTextListeners.addElement(listener);
    }

    public void removeTextListener(TextListener listener)
    {
        if (listener == null)
            return;

        vecTextListeners.removeElement(listener);
    }

    public void fireTextEvent(TextEvent e, boolean networkEvent)
    {
        // Deferred to the Swing thread. The listener list is read when FireEvent runs, not when
        // the event is created.
        SwingUtilities.invokeLater(new FireEvent(e, networkEvent));
    }

    class FireEvent implements Runnable
    {
        TextEvent e;

        boolean netEvent;

        public FireEvent(TextEvent e, boolean netEvent)
        {
            this.e = e;
            this.netEvent = netEvent;
        }

        public void run()
        {
            // Network events go to appendNetworkText and local ones to appendLocalText, following
            // the flag stored with the event.
            for (int i = 0; i < vecTextListeners.size(); i++)
            {
                try
                {
                    TextListener l = (TextListener) vecTextListeners.elementAt(i);
                    if (netEvent)
                        l.appendNetworkText(e);
                    else
                        l.appendLocalText(e);
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }
    }

    public void output(String nick, String text)
    {
        // The text is handled as a network event: no newline is added, and listeners get it
        // through appendNetworkText.
        appendText(text, true);
    }

    public void processText(String text)
    {
        // With no room set the line is dropped. Nothing here echoes it into the pane.
        if (this.room != null)
        {
            room.sendTextMessage(text);
        }
    }

    public void actionPerformed(ActionEvent ae)
    {
        // Commands without the ACTION_TEXT prefix are ignored here.
        if (ae.getActionCommand().startsWith(ACTION_TEXT))
        {
            String str = ae.getActionCommand().substring(ACTION_TEXT.length());
            // "Mic" toggles recording. The first press starts capture and relabels the button
            // "Rec". The next press stops it, relabels it "Mic" and sends the audio as a SOUND
            // message.
            if (str.equals("Mic"))
            {
                if (capture == null)
                {
                    capture = new CaptureAudio();
                    try
                    {
                        capture.startCapturing();
                        if (ae.getSource() instanceof JButton)
                        {
                            ((JButton) ae.getSource()).setText("Rec");
                        }
                    }
                    catch (LineUnavailableException ex)
                    {
                        // When the audio line is unavailable, capture is cleared so the next press
                        // tries to start again.
                        capture = null;
                        ex.printStackTrace();
                    }
                }
                else
                {
                    if (ae.getSource() instanceof JButton)
                        ((JButton) ae.getSource()).setText("Mic");
                    byte[] audio = capture.stopCapturing(false);
                    capture = null;

                    GUBNetMessage msg = new GUBNetMessage("SOUND", audio);
                    msg.setAuthor(GUB.getGUB().getUserName());
                    sendNetMessage(msg);
                }
            }
            else
            {
                // Any other quick text goes to the room as if typed, and focus returns to the
                // command line.
                processText(str);
                requestFocusForCommandLine();
            }
        }
    }

    /**
     * One named text style: font family, size, a string of attribute letters, and two colours.
     * Null or non-positive fields mean "not set", so the Style falls back to its resolve parent
     * for them.
     */
    public static class ChatTextAttributes implements Serializable
    {
        static final long serialVersionUID = -4147683791620360894L;

        /**
         * Attribute letters are found by substring search, so "BU" means bold and underline and
         * order does not matter.
         */
        public static final String BOLD = "B";

        public static final String ITALIC = "I";

        public static final String UNDERLINE = "U";

        // Not currently used
        public static final String STRIKE_THROUGH = "S";

        public static final String SUPERSCRIPT = "+";

        public static final String SUBSCRIPT = "-";

        String fontFamily;

        int fontSize;

        String fontAttributes;

        Color fgColor;

        Color bgColor;

        public ChatTextAttributes()
        {
        }

        public ChatTextAttributes(String font, int size, String attribs, Color fgColor, Color bgColor)
        {
            this.fontFamily = font;
            this.fontSize = size;
            this.fontAttributes = attribs;
            this.fgColor = fgColor;
            this.bgColor = bgColor;
        }

        /**
         * The strings are copied. The Color objects are shared, which is fine because
         * java.awt.Color is immutable.
         */
        public ChatTextAttributes cloneAttribute()
        {
            ChatTextAttributes attrib = new ChatTextAttributes();
            if (this.fontFamily != null)
                attrib.fontFamily = new String(this.fontFamily);
            if (this.fontAttributes != null)
                attrib.fontAttributes = new String(this.fontAttributes);

            attrib.fontSize = this.fontSize;

            attrib.fgColor = this.fgColor;
            attrib.bgColor = this.bgColor;

            return attrib;
        }

        /**
         * Fields are positional in the form family,size,letters,foreground,background. An empty
         * field becomes null, and a size that does not parse becomes 0. For example "Serif,,B,,"
         * gives family Serif, size 0 and bold, with both colours null.
         */
        public void convertFromString(String str)
        {
            String value;
            Vector vec;

            if (str == null)
                return;

            vec = StringSplitter.splitString(str, ",");

            // Expected format is font,<size>,attributes,fgColor,bgColor
            for (int i = 0; i < vec.size(); i++)
            {
                value = (String) vec.elementAt(i);
                if ("".equals(value))
                {
                    value = null;
                }

                switch (i)
                {
                case 0:
                    this.fontFamily = value;
                    break;
                case 1:
                    if (value == null)
                    {
                        this.fontSize = 0;
                        break;
                    }
                    try
                    {
                        this.fontSize = Integer.valueOf(value).intValue();
                    }
                    catch (Throwable t)
                    {
                        this.fontSize = 0;
                    }
                    break;
                case 2:
                    this.fontAttributes = value;
                    break;
                case 3:
                    if (value == null)
                    {
                        this.fgColor = null;
                        break;
                    }
                    this.fgColor = ColorHandler.getColorFromString(value);
                    break;
                case 4:
                    if (value == null)
                    {
                        this.bgColor = null;
                        break;
                    }
                    this.bgColor = ColorHandler.getColorFromString(value);
                    break;
                }
            }
        }

        /**
         * The inverse of convertFromString: null fields become empty slots, so every result has
         * four commas. For example family Serif, size 0 and letters "B" with no colours give
         * "Serif,0,B,,".
         */
        public String toString()
        {
            String str = "";
            if (this.fontFamily != null)
                str = this.fontFamily;
            str += "," + this.fontSize + ",";
            if (this.fontAttributes != null)
                str += this.fontAttributes;
            str += ",";
            if (this.fgColor != null)
                str += ColorHandler.getStringFromColor(this.fgColor);
            str += ",";
            if (this.bgColor != null)
                str += ColorHandler.getStringFromColor(this.bgColor);

            return str;
        }

        public void setFontFamily(String font)
        {
            this.fontFamily = font;
        }

        public String getFontFamily()
        {
            return this.fontFamily;
        }

        public void setFontSize(int size)
        {
            this.fontSize = size;
        }

        public int getFontSize()
        {
            return this.fontSize;
        }

        public void setFontAttributes(String attribs)
        {
            this.fontAttributes = attribs;
        }

        public String getFontAttributes()
        {
            return fontAttributes;
        }

        /**
         * A letter already present is not added again, so adding "B" to "BI" leaves "BI".
         */
        public void addFontAttribute(String attrib)
        {
            if (this.fontAttributes == null)
            {
                this.fontAttributes = attrib;
                return;
            }
            else if (this.fontAttributes.indexOf(attrib) >= 0)
            {
                return;
            }

            this.fontAttributes += attrib;
        }

        public void removeFontAttribute(String attrib)
        {
            if (this.fontAttributes == null)
            {
                return;
            }

            // Removes the letter through Util.replaceString with an empty replacement.
            this.fontAttributes = Util.replaceString(this.fontAttributes, attrib, "");
        }

        public boolean isFontAttributeSet(String attrib)
        {
            if (attrib == null)
                return false;

            if (this.fontAttributes != null)
            {
                return this.fontAttributes.indexOf(attrib) >= 0;
            }

            return false;
        }

        public void setForegroundColor(Color color)
        {
            this.fgColor = color;
        }

        public Color getForegroundColor()
        {
            return fgColor;
        }

        public void setBackgroundColor(Color color)
        {
            this.bgColor = color;
        }

        public Color getBackgroundColor()
        {
            return bgColor;
        }

        /**
         * Returns null unless a family and a positive size are set. Font.BOLD and Font.ITALIC add
         * up to the bold-italic style when both letters are present.
         */
        public Font createFont()
        {
            int attrib = 0;

            if (this.fontFamily == null || this.fontSize <= 0)
                return null;

            if (this.fontAttributes != null)
            {
                if (this.fontAttributes.indexOf(BOLD) >= 0)
                    attrib += Font.BOLD;
                if (this.fontAttributes.indexOf(ITALIC) >= 0)
                    attrib += Font.ITALIC;
            }

            return new Font(this.fontFamily, attrib, this.fontSize);
        }

        /**
         * Writes only the fields that are set into the given set, or into a new SimpleAttributeSet
         * when none is given.
         */
        public AttributeSet createAttributeSet(MutableAttributeSet attr)
        {
            if (attr == null)
                attr = new SimpleAttributeSet();

            if (this.fgColor != null)
                StyleConstants.setForeground(attr, this.fgColor);
            if (this.bgColor != null)
                StyleConstants.setBackground(attr, this.bgColor);

            if (this.fontSize > 0)
                StyleConstants.setFontSize(attr, this.fontSize);
            if (this.fontFamily != null)
                StyleConstants.setFontFamily(attr, this.fontFamily);

            // Once a letter string exists, each of the five flags is written explicitly as true or
            // false. With no string the flags are left alone and resolve through the parent style.
            if (this.fontAttributes != null)
            {
                if (this.fontAttributes.indexOf(BOLD) >= 0)
                {
                    StyleConstants.setBold(attr, true);
                }
                else
                {
                    StyleConstants.setBold(attr, false);
                }

                if (this.fontAttributes.indexOf(ITALIC) >= 0)
                {
                    StyleConstants.setItalic(attr, true);
                }
                else
                {
                    StyleConstants.setItalic(attr, false);
                }

                if (this.fontAttributes.indexOf(UNDERLINE) >= 0)
                {
                    StyleConstants.setUnderline(attr, true);
                }
                else
                {
                    StyleConstants.setUnderline(attr, false);
                }

                if (this.fontAttributes.indexOf(SUPERSCRIPT) >= 0)
                {
                    StyleConstants.setSuperscript(attr, true);
                }
                else
                {
                    StyleConstants.setSuperscript(attr, false);
                }

                if (this.fontAttributes.indexOf(SUBSCRIPT) >= 0)
                {
                    StyleConstants.setSubscript(attr, true);
                }
                else
                {
                    StyleConstants.setSubscript(attr, false);
                }
            }

            return attr;
        }
    }

    /*
     * Sends the line on the enter key and walks the line history with the up and down keys
     */
    class KeyPressed extends KeyAdapter
    {
        public KeyPressed()
        {
            super();
        }

        /**
         * Enter sends the line and records it in the history. Up and Down step through the
         * history.
         */
        public void keyPressed(KeyEvent e)
        {
            if (e.getKeyChar() == '\n')
            {
                String line = jtfCommandLine.getText();

                int limit = GUB.getGUB().getUI().getChatLineHistoryLimit();
                vecTextHistory.addElement(line);

                // With a limit of 3 and history [a, b, c], sending d gives [b, c, d] and
                // historyPos 3, one past the newest entry.
                while (vecTextHistory.size() > limit)
                {
                    vecTextHistory.removeElementAt(0);
                }

                historyPos = vecTextHistory.size();

                processText(line);

                jtfCommandLine.setText("");
                getRootPane().setDefaultButton(null);
            }
            else if (e.getKeyCode() == KeyEvent.VK_UP)
            {
                // From historyPos 3, Up shows d (index 2). At index 0 a further Up resets the
                // position to 0 and leaves the text alone.
                historyPos--;
                if (historyPos >= 0)
                {
                    jtfCommandLine.setText((String) vecTextHistory.elementAt(historyPos));
                }
                else
                {
                    historyPos = 0;
                }
            }
            else if (e.getKeyCode() == KeyEvent.VK_DOWN)
            {
                // Stepping down to exactly the history size clears the line, back to a fresh
                // entry. Past that, the position is clamped to the size.
                historyPos++;
                if (historyPos < vecTextHistory.size())
                {
                    jtfCommandLine.setText((String) vecTextHistory.elementAt(historyPos));
                }
                else
                {
                    if (historyPos == vecTextHistory.size())
                    {
                        jtfCommandLine.setText("");
                    }
                    else
                    {
                        historyPos = vecTextHistory.size();
                    }
                }
            }
        }
    }

    /**
     * Sends focus from a transcript pane to the command line when the UI's auto-focus option is
     * on. While paused, focus stays on the pane so text can be selected and searched.
     */
    class CommandLineFocus extends FocusAdapter
    {
        public void focusGained(FocusEvent e)
        {
            if (GUB.getGUB().getUI().getAutoFocusChatArea() && !isPauseLogging())
            {
                jtfCommandLine.requestFocus();
            }
        }
    }

    /**
     * Erases the field's placeholder the first time it gains focus, and only while the text still
     * equals the placeholder exactly.
     */
    static class ClearLineFocus extends FocusAdapter
    {
        String str;

        public ClearLineFocus(String str)
        {
            this.str = str;
        }

        public void focusGained(FocusEvent e)
        {
            JTextField field = (JTextField) e.getSource();
            if (field.getText().equals(str))
            {
                field.setText("");
            }
        }
    }

    /**
     * What TextListeners receive for each append: the text, the nick (null for plain text), the
     * style name and the panel number.
     */
    public static class TextEvent implements Serializable
    {
        static final long serialVersionUID = 8968902451941001911L;

        String msg;

        String nick;

        String style;
        
        int panelNo;

        public TextEvent(int panelNo, String msg, String nick, String style)
        {
            this.msg = msg;
            this.nick = nick;
            this.style = style;
            this.panelNo = panelNo;
        }

        /**
         * Used for nick text, so the style stays null.
         */
        public TextEvent(int panelNo, String msg, String nick)
        {
            this.msg = msg;
            this.nick = nick;
            this.panelNo = panelNo;
        }

        public String getMessage()
        {
            return msg;
        }

        public String getNick()
        {
            return nick;
        }

        public String getStyle()
        {
            return style;
        }
        
        public int getPanelNo() 
        {
            return panelNo;
        }
    }

    /**
     * Constructor options for initMessageArea: whether the panel hosts the message area itself,
     * whether to leave out the nick list, and whether to add the game quick-text buttons.
     */
    public static class Configuration
    {
        public boolean addToFrame;

        public boolean hideNickList;

        public boolean gameIntfc;

        public Configuration(boolean addToFrame, boolean hideNickList, boolean gameIntfc)
        {
            this.addToFrame = addToFrame;
            this.hideNickList = hideNickList;
            this.gameIntfc = gameIntfc;
        }
    }

    /**
     * Called on the Swing thread once per appended piece of text, including pieces replayed after
     * a pause.
     */
    public interface TextListener
    {
        public void appendNetworkText(TextEvent event);

        public void appendLocalText(TextEvent event);
    }

    /**
     * sendObject hears messages this panel sent. recieveObject hears messages from other users.
     */
    public interface ObjectListener
    {
        public void sendObject(GUBNetMessage msg);

        public void recieveObject(GUBNetMessage msg);
    }

    public void textRecieved(String username, String text, int type)
    {
        if (disableNetworkTraffic)
            return;
        String currentNick;
        // A null or empty username marks plain room text, shown in Default style. Anything else is
        // shown as a line from that nick.
        if ("".equals(username) || (username == null))
            currentNick = null;
        else
            currentNick = username;
        
        if (currentNick != null)
        {
            appendNickText(currentNick, text, true);
            currentNick = null;
        }
        else
            appendText(text, true);
    }

    public void objectRecieved(GUBNetMessage msg)
    {
        // Messages this user authored are skipped, since sendNetMessage already told the listeners
        // when they were sent.
        if (!msg.getAuthor().equals(GUB.getGUB().getUserName()))
        {
            notifyObjectListeners(msg, false);
            if (msg.getType().equals("SOUND"))
            {
                try
                {
                    // The SOUND payload is the raw audio bytes recorded by the Mic action.
                    PlaybackAudio.playAudio((byte[]) msg.getObject());
                }
                catch (LineUnavailableException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void addUser(String username, int mode)
    {
        if (username == null)
        {
            return;
        }

        if (jlNickList != null)
        {
            DefaultListModel model = (DefaultListModel) jlNickList.getModel();

            ListUser lu = new ListUser(username);

            try
            {
                // Any failure leaves the rank at 0, which getRank shows as Ensign.
                int ranking = GUB.getNetKillRanking(username);
                lu.setNetKillRank(ranking);
            }
            catch (Throwable t)
            {
                // Ignore, no ranking
            }

            // Duplicate check through ListUser.equals, an exact case-sensitive name match.
            if (model.contains(lu))
            {
                return;
            }

            // Try to insert it in the right place alphabetically
            for (int i = 0; i < model.size(); i++)
            {
                ListUser user = (ListUser) model.get(i);
                // Placed before the first entry that sorts after it, ignoring case. With [alice,
                // Carol], "bob" is inserted at index 1 because "bob" sorts before "carol".
                if ((username.toLowerCase().compareTo(user.getUser().toLowerCase())) < 0)
                {
                    model.insertElementAt(lu, i);
                    return;
                }
            }

            // We couldn't find it in the list so add it to the end
            model.addElement(lu);
        }
    }

    public void removeUser(String username)
    {
        if (username == null)
        {
            return;
        }

        if (jlNickList != null)
        {
            DefaultListModel model = (DefaultListModel) jlNickList.getModel();

            // Removes the entry whose name matches exactly, using ListUser.equals.
            model.removeElement(new ListUser(username));
        }
    }

    public void changeUsername(String fromUser, String toUser)
    {
        // When the room carries the old user's name, it is renamed to match. The log file opened
        // under the old name stays in use.
        if (fromUser != null && fromUser.equals(getChannelName()))
            setChannelName(toUser);

        boolean exists = isNickInList(fromUser);
        removeUser(fromUser);
        // If the user wasn't in the chat room then don't
        // add them
        if (exists)
            addUser(toUser, 0);
    }

    public void closeRoom()
    {
        // Flushes and closes the log before the container disposes of the panel, so buffered lines
        // reach the file.
        if (logFile != null)
        {
            try
            {
                logFile.flush();
                logFile.close();
            }
            catch (Throwable t)
            {
                // ignore
            }
        }

        container.close(this);
    }

    public void changeMode(String nick, char mode, boolean addState)
    {
    }

    public void changeTopic(String topic)
    {
        // Underscores become spaces, so "Game_night" shows as "Game night" in the title.
        this.topic = topic.replace('_', ' ');

        updateTitle();
    }

    /**
     * Maps a rank number to a title by upper bound: -1 gives Cadet, 0 to 1699 Ensign, 1800
     * Lieutenant, 2500 Captain, and 2800 or more Fleet Admiral.
     */
    public static String getRank(int rank) {
        if (rank < 0) {
            return "Cadet";
        } else if (rank <= 1699) {
            return "Ensign";
        } else if (rank <= 1999) {
            return "Lieutenant";
        } else if (rank <= 2299) {
            return "Commander";
        } else if (rank <= 2599) {
            return "Captain";
        } else if (rank <= 2799) {
            return "Admiral";
        } else {
            return "Fleet Admiral";
        }
    }

    /**
     * A nick list entry. Display shows the rank title, but ordering and equality use only the
     * name, so a lookup key built from the name alone finds the entry.
     */
    static class ListUser implements Comparable
    {
        private String user;

        private int netKillRank;

        public ListUser(String u)
        {
            super();
            user = u;
        }

        public ListUser(String u, int r)
        {
            super();
            user = u;
            netKillRank = r;
        }

        public String toString()
        {
            // For user "bob" with rank 2100 this gives "bob (Commander)".
            return "" + user + " (" + ChatPanel.getRank(getNetKillRank()) + ")";
        }

        /**
         * A plain case-sensitive name comparison. Null names sort after all non-null ones, and two
         * null names compare equal.
         */
        public int compareTo(Object t)
        {
            if (!(t instanceof ListUser))
                return -1;
            if (t == null)
                return -1;

            ListUser lu = (ListUser) t;

            if (getUser() == null)
            {
                if (lu.getUser() == null)
                    return 0;
                else
                    return 1;
            }
            else if (lu.getUser() == null)
            {
                return -1;
            }

            return getUser().compareTo(lu.getUser());
        }

        public boolean equals(Object t)
        {
            return compareTo(t) == 0;
        }

        /**
         * @return Returns the user.
         */
        public String getUser()
        {
            return user;
        }

        /**
         * @param user The user to set.
         */
        public void setUser(String user)
        {
            this.user = user;
        }

        /**
         * @return Returns the netKillRank.
         */
        public int getNetKillRank()
        {
            return netKillRank;
        }

        /**
         * @param netKillRank The netKillRank to set.
         */
        public void setNetKillRank(int netKillRank)
        {
            this.netKillRank = netKillRank;
        }
    }
}
