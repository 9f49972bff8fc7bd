/*
 * Acts as the client's central hub: static startup code builds the working directories, logging,
 * plugin class loader, settings and game plugin table, then creates the single GUB instance that
 * every other class reaches through getGUB(). That instance opens an IRC game server connection
 * (or does a PBEM login over HTTP), relays server events to the UI through Swing runnables, and
 * hands login/logout results to registered chain listeners. Per-user preferences live in a static
 * userinfo properties set layered over presetup defaults, and most preference getters and setters
 * read or write it. The rest covers bug-report upload, game-file repair and client self-update,
 * which compare server checksums with local files and download changed files into the update
 * directory.
 */
package gub;

import gub.board.GameBoard;
import gub.event.GenericMessageEvent;
import gub.exceptions.ExceptionDlg;
import gub.net.ServerConfiguration;
import gub.net.server.Callback;
import gub.net.server.Result;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.event.ServerListener;
import gub.net.server.ircgame.IrcGameServer;
import gub.net.server.result.LoginResult;
import gub.net.server.result.LogoutResult;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.LibraryFileCache;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import pd.pfranz.classloader.JarClassLoader;
import pd.pfranz.http.HttpPost;
import pd.pfranz.ui.DownloadProgressDlg;
import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.RotateUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;
import pd.pfranz.zip.ZipUtil;

/**
 * Keeps both the singleton's instance state (server, user name, queued games, chat frame) and
 * process-wide static state (directories, plugin table, user settings, timers).
 */
public class GUB implements GUBProperties {
    public static final int MODE_NOT_LOGGED = 0;
    public static final int MODE_ONLINE = 1;
    public static final int MODE_OFFLINE = 2;
    public static final int MODE_PBEM = 3;
    /**
     * Shared by all callers through getMode/setMode; isWorkOffline counts both MODE_OFFLINE and
     * MODE_PBEM as offline.
     */
    static int currentMode = MODE_NOT_LOGGED;

    public static int getMode() {
        return currentMode;
    }

    public static void setMode(int mode) {
        currentMode = mode;
    }

    /**
     * Replacement streams installed as System.out and System.err by setupLogging; sendBugReport
     * closes them before zipping the logs and reopens them in append mode.
     */
    public static PrintStream newOut, newErr;
    static ImageIcon chatIcon;
    static Image chatImage;

    /**
     * Maps the numeric style codes 0 to 8 to the style names used in the chat log; any other code
     * yields an empty string, the same as code 0.
     */
    public static String getStyleString(int style) {
        String strStyle = "";
        switch (style) {
            case 0: {
                strStyle = "";
                break;
            }
            case 1: {
                strStyle = "Error";
                break;
            }
            case 2: {
                strStyle = "Info";
                break;
            }
            case 3: {
                strStyle = "Waring";
                break;
            }
            case 4: {
                strStyle = "Nick";
                break;
            }
            case 5: {
                strStyle = "Notice";
                break;
            }
            case 6: {
                strStyle = "MyNick";
                break;
            }
            case 7: {
                strStyle = "Action";
                break;
            }
            case 8: {
                strStyle = "PrivMsg";
                break;
            }
        }
        return strStyle;
    }

    private GUBUI gubui;

    Properties props;
    /**
     * userInfoProps holds the user's saved settings and preSetupProps the bundled defaults;
     * getUserInfoProp consults them in that order, so both must be loaded first.
     */
    private static Properties userInfoProps, preSetupProps;

    /**
     * Asks the download server's score script for the user's rating and parses the trimmed reply
     * as an int. The default 1500 is returned unchanged when the client works offline or when the
     * reply is not a number, while a bad URL or connection failure becomes an
     * IllegalStateException.
     */
    public static int getNetKillRanking(String username) {
        String query = getDownloadServer() + "/cgi-bin/netkill_score.cgi?" + "user=" +
                username;
        int ranking = 1500;
        if (GUB.getGUB().isWorkOffline()) return ranking;

        try {

            byte[] bytes = StreamUtil.downloadUrl(query);
            String str = new String(bytes);
            try {
                ranking = Integer.valueOf(str.trim());
            } catch (Throwable e) {
                // skip if cannot parse
            }
            return ranking;
        } catch (MalformedURLException me) {
            me.printStackTrace();
            throw new IllegalStateException("Bad URL " + query);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new IllegalStateException("Problem connecting to server");
        }
    }

    /**
     * Building the instance also runs setProperties, so the server list and the random-number URL
     * are ready before the UI exists.
     */
    public GUB(Properties p) {
        setProperties(p);
    }

    /**
     * Separate from the constructor so that main can load plugins after the instance exists but
     * before the UI is built.
     */
    public void CreateUI() {
        gubui = new GUBUI();
    }

    public GUBUI getUI() {
        return gubui;
    }

    Server server;

    /**
     * Synchronized because the server reference is set from login on the caller's thread and read
     * from server callbacks on other threads.
     */
    public synchronized Server getServer() {
        return server;
    }

    public synchronized void setServer(Server srv) {
        server = srv;
    }

    /**
     * Invoked by the server when the login attempt completes; the outcome reaches listeners only
     * through this path, not through login's return value.
     */
    class LoginCallback implements Callback {
        public void call(Result result) {
            LoginResult res = (LoginResult) result;
            loginChainListener(res.isSuccessful());
        }
    }

    /**
     * A forced logout means the connection dropped, so an error dialog is queued on the event
     * thread before the listeners are told.
     */
    class LogoutCallback implements Callback {
        public void call(Result result) {
            LogoutResult res = (LogoutResult) result;
            if (res.isForced())
                SwingUtilities.invokeLater(new ShowError("!!Connect lost with the server"));
            logoutChainListener();
        }
    }

    /**
     * A true return only means the login request was sent without throwing; the real result
     * arrives later through LoginCallback. The server and its listener are installed before login
     * so that events raised during login are not lost. With demoMode the name gains a "Demo_"
     * prefix first, so "Demo"/"Demo" with demoMode becomes "Demo_Demo" and skips the unique-name
     * branch below.
     */
    public boolean login(ServerConfiguration serverConf, String userName, String passWord, String realName, boolean demoMode) {
        Server srv = new IrcGameServer(serverConf);
        if (demoMode)
            userName = "Demo_" + userName;

        // If trying to create demo user then create a unique username
        if (userName.equals("Demo") && passWord.equals("Demo"))
            userName = "Demo" + System.currentTimeMillis();

        // Stored before login starts because the callbacks and the room commands below all reach
        // the connection through getServer().
        setServer(srv);
        srv.addListener(new GUBIrcListener());

        try {
            System.out.println("GUB.login");
            srv.login(userName, passWord, realName,
                    new LoginCallback(),
                    new LogoutCallback());

            // Name and password are kept only when srv.login did not throw; isDemoUserLoggedIn
            // then matches both "Demo_x" and the generated "Demo" plus milliseconds names.
            this.userName = userName;
            this.pass = passWord;
            getUI().setCurrentUserName(userName);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Checks the credentials against the server's registered-user script. Success requires the
     * reply to be exactly "1", with no trimming, so "1\n" counts as failure. Only on success are
     * the name, password and UI user updated and the plugin libraries refreshed.
     */
    public boolean pbemLogin(String username, String password, String realName, boolean demoMode) {

        String query = getDownloadServer() + "/cgi-bin/registered_user.cgi?" +
                "user=" + URLEncoder.encode(username, StandardCharsets.UTF_8) +
                "&pass=" + URLEncoder.encode(password, StandardCharsets.UTF_8);

        try {

            byte[] bytes = StreamUtil.downloadUrl(query);
            String str = new String(bytes);
            boolean succeeded = "1".equals(str);
            if (succeeded) {
                this.userName = username;
                this.pass = password;
                getUI().setCurrentUserName(username);
                updateAllLibraries();
            }
            return succeeded;
        } catch (MalformedURLException me) {
            me.printStackTrace();
            throw new IllegalStateException("Bad URL " + query);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new IllegalStateException("Problem connecting to server");
        }
    }

    /**
     * These room commands all dereference getServer() and findRoom directly, so they need an
     * active login and an existing room.
     */
    public void logout() {
        getServer().logout();
    }

    public void setAwayMessage(String msg) {
        getServer().setAway(msg);
    }

    public void clearAwayMessage() {
        getServer().clearAway();
    }

    public void createChatRoom(String channel) {
        getServer().startRoom(channel, false);
    }

    public void setRoomDescription(String channel, String name) {
        // Spaces are replaced with underscores, so "Fleet Battle" is sent as "Fleet_Battle".
        getServer().findRoom(channel).setRoomDescription(name.replace(' ', '_'));
    }

    public void changeRoomOwnership(String channel, String changeTo) {
        getServer().findRoom(channel).changeRoomOwnership(changeTo);
    }

    public void addRoomOperator(String channel, String addOper) {
        getServer().findRoom(channel).addRoomOperator(addOper);
    }

    public void makeInviteOnly(String channel) {
        getServer().findRoom(channel).makePrivate();
    }

    public void makePublic(String channel) {
        getServer().findRoom(channel).makePublic();
    }

    public void inviteIntoRoom(String channel, String inviteUser) {
        getServer().findRoom(channel).inviteUser(inviteUser);
    }

    public void kickUser(String channel, String user) {
        getServer().findRoom(channel).kickUser(user);
    }

    public void listChatRooms(Callback cb) {
        getServer().getListOfRooms(cb);
    }

    public String[] getCurrentUsers() {
        // Reads the user list from the launcher UI rather than from the server connection.
        return Util.convertToStringArray(getUI().getLauncher().getCurrentUsers());
    }

    public String canonicalizeUserName(String name) {
        return name;
    }

    /**
     * Reuses an already open frame for the room when the UI has one; otherwise asks the server to
     * start a private room, and the frame is built later when the server calls openRoom.
     */
    public void openPrivateRoom(String room) {
        Container frame = getUI().getContainer(room);
        if (frame != null)
            getUI().bringToFront(frame);
        else
            getServer().startRoom(room, true);
    }

    public void closeRoom(String room) {
        // With no server (not logged in) closing is a no-op, and validRoom treats every name as
        // valid.
        if (getServer() == null) return;
        getServer().findRoom(room).close();
    }

    public boolean validRoom(String name) {
        if (getServer() == null) return true;
        return getServer().isValidRoom(name);
    }

    /**
     * Takes the text between the first character and the first underscore, so "#sfb_123" gives
     * "sfb"; a name without an underscore gives null.
     */
    public static String getGameExtensionFromRoom(String room) {
        int index = room.indexOf("_");
        if (index < 0) return null;
        return room.substring(1, index);
    }

    public static boolean isSuperUser() {
        // True only when the JVM system property super_user_password equals the fixed string
        // compared here.
        return "SUPER_USER_PASSWORD_PLACEHOLDER".equals(System.getProperty("super_user_password"));
    }

    /**
     * Listeners are kept in registration order and called in that order by loginChainListener and
     * logoutChainListener; null listeners are ignored on add and remove.
     */
    private Vector chainListeners = new Vector();
    MultiChatFrame chatRoomsFrame;

    public void addIrcChainListener(GUBIrcChainListener listener) {
        if (listener == null) return;
        chainListeners.addElement(listener);
    }

    public void removeIrcChainListener(GUBIrcChainListener listener) {
        if (listener == null) return;
        chainListeners.removeElement(listener);
    }

    /**
     * Refreshes all plugin libraries before notifying listeners, whatever the success flag says.
     */
    private void loginChainListener(boolean success) {
        System.out.println("loginChainListener: success = " + success);
        updateAllLibraries();
        for (int i = 0; i < chainListeners.size(); i++) {
            GUBIrcChainListener listener = (GUBIrcChainListener) chainListeners.elementAt(i);
            listener.login(success);
        }
    }

    private void logoutChainListener() {
        for (int i = 0; i < chainListeners.size(); i++) {
            GUBIrcChainListener listener = (GUBIrcChainListener) chainListeners.elementAt(i);
            listener.logout();
        }
    }

    public interface GUBIrcChainListener {
        public void login(boolean success);

        public void logout();
    }

    /**
     * Chooses a separate top-level window or a frame inside the desktop from the rooms.floating
     * setting.
     */
    public GameFrame createGameFrame(String title, GamePlugin plugin) {
        if (isFloatingRooms()) return new GameJFrame(title, plugin);
        return new GameInternalFrame(title, plugin);
    }

    public ChatFrame createChatFrame(String title, ChatPanel.Configuration conf) {
        return createChatFrame(title, conf, isFloatingRooms());
    }

    /**
     * In tabbed mode every room becomes a tab of one shared multi-chat frame created on first use,
     * and isFloating is ignored; only default_room.floating decides that shared frame's kind. In
     * non-tabbed mode each room gets its own frame, and isFloating picks a JFrame or an internal
     * frame.
     */
    public ChatFrame createChatFrame(String title, ChatPanel.Configuration conf, boolean isFloating) {
        if (isTabbedChatRooms()) {
            if (chatRoomsFrame == null) {
                if (isDefaultRoomFloating()) {
                    chatRoomsFrame = new MultiChatJFrame("multi-chat");
                    ((MultiChatJFrame) chatRoomsFrame).setIconImage(chatImage);
                } else {
                    chatRoomsFrame = new MultiChatInternalFrame("multi-chat");
                    ((MultiChatInternalFrame) chatRoomsFrame).setFrameIcon(chatIcon);
                }
                chatRoomsFrame.setTitle("Chat Rooms");
            }
            chatRoomsFrame.addChatRoom(title, conf);
            chatRoomsFrame.show();
            return chatRoomsFrame;
        } else {
            if (isFloating) {
                ChatJFrame win = new ChatJFrame(title, conf);
                win.setIconImage(chatImage);
                return win;
            }
            ChatInternalFrame win = new ChatInternalFrame(title, conf);
            win.setFrameIcon(chatIcon);
            return win;
        }
    }

    /**
     * Follows the same rules as createChatFrame; the only difference is the extra false passed
     * when the room is added as a tab.
     */
    public ChatFrame createPrivateChatFrame(String title, ChatPanel.Configuration conf, boolean isFloating) {
        if (isTabbedChatRooms()) {
            if (chatRoomsFrame == null) {
                if (isDefaultRoomFloating()) {
                    chatRoomsFrame = new MultiChatJFrame("multi-chat");
                    ((MultiChatJFrame) chatRoomsFrame).setIconImage(chatImage);
                } else {
                    chatRoomsFrame = new MultiChatInternalFrame("multi-chat");
                    ((MultiChatInternalFrame) chatRoomsFrame).setFrameIcon(chatIcon);
                }
                chatRoomsFrame.setTitle("Chat Rooms");
            }
            chatRoomsFrame.addChatRoom(title, conf, false);
            chatRoomsFrame.show();
            return chatRoomsFrame;
        } else {
            if (isFloating) {
                ChatJFrame win = new ChatJFrame(title, conf);
                win.setIconImage(chatImage);
                return win;
            }
            ChatInternalFrame win = new ChatInternalFrame(title, conf);
            win.setFrameIcon(chatIcon);
            return win;
        }
    }

    /**
     * Runs on the event thread to build the frame for a public room. When a game was queued for
     * this room name the UI starts that game and supplies the frame; otherwise a chat frame is
     * made, and the default room uses its own floating setting instead of the general one.
     */
    class OpenChannel implements Runnable {
        Room room;
        String name;

        public OpenChannel(String name, Room room) {
            this.room = room;
            this.name = name;
        }

        public void run() {
            GamePlugin gp = getQueuedGame(name);

            ChatFrame chat;
            if (gp == null) {
                boolean floating = isFloatingRooms();
                if (name.equals(getDefaultRoom()))
                    floating = isDefaultRoomFloating();
                chat = createChatFrame(name, new ChatPanel.Configuration(true, false, false), floating);
            } else {
                chat = getUI().startGame(gp, name, false);
            }

            // The panel is attached to the room and registered as its listener in both cases, so
            // messages flow into game and chat frames alike.
            chat.getChatPanel().setRoom(room);
            room.addListener(chat.getChatPanel());
            chat.getChatPanel().setChannelName(name);

            // Only plain chat frames are added and shown here, because the game path handles its
            // own frame.
            if (gp == null) {
                getUI().addToDesktop(chat);
                chat.show();
                chat.moveToFront();
            }
        }
    }

    /**
     * Builds a private chat frame, always requested as floating, shows it, beeps once if
     * beepWhenInactive is set, and turns on beeping for messages that arrive while it is inactive.
     */
    class OpenPrivate implements Runnable {
        Room room;
        String name;

        public OpenPrivate(String name, Room room) {
            this.room = room;
            this.name = name;
        }

        public void run() {
            ChatFrame chat;
            chat = createPrivateChatFrame(name, new ChatPanel.Configuration(true, true, false), true
            );
            chat.getChatPanel().setRoom(room);
            room.addListener(chat.getChatPanel());
            chat.getChatPanel().setChannelName(name);

            getUI().addToDesktop(chat);
            chat.show();
            chat.moveToFront();
            if (beepWhenInactive())
                Toolkit.getDefaultToolkit().beep();
            chat.getChatPanel().setBeepOnInactiveMessages(true);
        }
    }

    /**
     * The three dialog runnables are queued with invokeLater so network threads never touch Swing
     * directly; each is parented to the UI's current frame.
     */
    class ShowError implements Runnable {
        String error;

        public ShowError(String err) {
            this.error = err;
        }

        public void run() {
            JOptionPane.showMessageDialog(GUB.getGUB().getUI().getCurrentFrame(),
                    error,
                    "Network Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    class ShowWarning implements Runnable {
        String error;

        public ShowWarning(String err) {
            this.error = err;
        }

        public void run() {
            JOptionPane.showMessageDialog(GUB.getGUB().getUI().getCurrentFrame(),
                    error,
                    "Network Warning",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    class ShowNotice implements Runnable {
        String error;

        public ShowNotice(String err) {
            this.error = err;
        }

        public void run() {
            JOptionPane.showMessageDialog(GUB.getGUB().getUI().getCurrentFrame(),
                    error,
                    "Network Notice",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Receives events from the IRC game server on its threads and turns them into net-log entries,
     * dialogs and room frames.
     */
    class GUBIrcListener implements ServerListener {
        /**
         * Maps the type code to a log style as getStyleString does, except that code 3 uses
         * "Warning" and code 9 adds "PersonalNotice". Type 1 also prints to stderr and shows an
         * error dialog, and type 9 shows a notice dialog. Every message, of any type, is added to
         * the net log when a UI exists.
         */
        public void statusMsgReceived(String username, String text, int type) {

            String strStyle = "";
            switch (type) {
                case 0: {
                    strStyle = "";
                    break;
                }

                case 1: {
                    strStyle = "Error";
                    System.err.println("Network Error :" + text);
                    SwingUtilities.invokeLater(new ShowError(text));
                    break;
                }

                case 2: {
                    strStyle = "Info";
                    break;
                }

                case 3: {
                    strStyle = "Warning";
                    break;
                }

                case 4: {
                    strStyle = "Nick";
                    break;
                }

                case 5: {
                    strStyle = "Notice";
                    break;
                }

                case 6: {
                    strStyle = "MyNick";
                    break;
                }

                case 7: {
                    strStyle = "Action";
                    break;
                }

                case 8: {
                    strStyle = "PrivMsg";
                    break;
                }

                case 9: {
                    strStyle = "PersonalNotice";
                    SwingUtilities.invokeLater(new ShowNotice(text));
                    break;
                }
            }

            if (getUI() != null)
                getUI().addToNetLog(strStyle, username + text);
        }

        /**
         * Off the event thread a private room is opened with invokeAndWait, so its frame exists
         * before the server continues. On the event thread invokeLater is used, because
         * invokeAndWait cannot be called there. If invokeAndWait throws, the open is queued again
         * with invokeLater. Public rooms are always queued.
         */
        public void openRoom(Room room, boolean privateRoom) {
            if (privateRoom) {
                try {
                    if (javax.swing.SwingUtilities.isEventDispatchThread() == true) {
                        SwingUtilities.invokeLater(new OpenPrivate(room.getName(), room));
                    } else {
                        SwingUtilities.invokeAndWait(new OpenPrivate(room.getName(), room));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    SwingUtilities.invokeLater(new OpenPrivate(room.getName(), room));
                }
            } else {
                SwingUtilities.invokeLater(new OpenChannel(room.getName(), room));
            }
        }
    }

    /**
     * Installs the properties in Util first, because getDownloadServer reads them through Util. It
     * then derives the random-number URL and rebuilds the server list from the new set.
     */
    public void setProperties(Properties p) {
        Util.setProperties(p);
        props = p;
        System.setProperty("pd.random.url", getDownloadServer() + "/cgi-bin/random.cgi");
        loadServerConfigurations();
    }

    public Properties getProperties() {
        return props;
    }

    /**
     * Reads NumOfServers and then keys server1 through serverN, each split on commas into three
     * fields in the same order as the built-in entries. With a count of 0 or a missing key, the
     * two built-in configurations are used. A listed key that is missing or has fewer than three
     * fields makes the split or get fail.
     */
    protected void loadServerConfigurations() {
        Properties props = getProperties();
        int numOfConfs = Integer.valueOf(props.getProperty("NumOfServers", "0"));
        serverConfigurations = new ArrayList();
        if (numOfConfs == 0) {
            serverConfigurations.add(
                    new ServerConfiguration(
                            "irc",
                            "SFB Online",
                            "203.0.113.10:6668"
                    )
            );
            serverConfigurations.add(
                    new ServerConfiguration(
                            "irc",
                            "SFB Online",
                            "203.0.113.10:999"
                    )
            );
        }
        for (int i = 0; i < numOfConfs; i++) {
            Vector parts = StringSplitter.splitString(props.getProperty("server" + (i + 1)), ",");
            serverConfigurations.add(
                    new ServerConfiguration(
                            (String) parts.get(0),
                            (String) parts.get(1),
                            (String) parts.get(2)
                    )
            );
        }
    }

    public List getServerConfigurations() {
        return serverConfigurations;
    }

    ArrayList serverConfigurations;
    /**
     * Starts as "nobody", the same value as OFFLINE_USER, until a login succeeds.
     */
    String userName = "nobody";
    String pass = "";

    public String getUserName() {
        return userName;
    }

    public static final String OFFLINE_USER = "nobody";

    public String getPassword() {
        return pass;
    }

    public boolean isWorkOffline() {
        return getMode() == MODE_OFFLINE || getMode() == MODE_PBEM;
    }

    public boolean syncAtEnterRoom() {
        return getUI().getLauncher().syncAtEnterRoom();
    }

    public boolean isDemoUserLoggedIn() {
        return userName.startsWith("Demo");
    }

    public int getNonSentBytes() {
        return 0;
    }

    /**
     * Maps "#"-prefixed room names to games waiting for their room to open.
     */
    Hashtable queuedGames = new Hashtable();

    /**
     * The game is stored under "#" + roomName before the room is requested, so it is already
     * present when the server opens the room and OpenChannel looks it up by the room's own name.
     */
    public void queueGame(GamePlugin gp, String roomName) {
        queuedGames.put("#" + roomName, gp);
        getServer().startRoom(roomName, false);
    }

    /**
     * remove() hands out each queued game at most once; a second lookup for the same room returns
     * null and a plain chat frame is opened.
     */
    public GamePlugin getQueuedGame(String roomName) {
        if (roomName == null) return null;
        return (GamePlugin) queuedGames.remove(roomName);
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    public void genericMessageEvent(GenericMessageEvent ge) {
    }

    public void quitGame() {
    }

    private void console(String s) {
        Util.debug(s);
    }

    /**
     * Set by initializeClient or main; all static helpers that call getGUB() need it to be set.
     */
    private static GUB gubInstance;

    public static GUB getGUB() {
        return gubInstance;
    }

    private static Hashtable hashGamePlugins = null;
    /**
     * Game controllers keyed by board id; a later controller with the same id replaces the earlier
     * one.
     */
    private static Hashtable hashGameControllers = new Hashtable();
    private static String rootDir = null;
    private static String userDir = null;
    private static String debugDir = null;
    private static String restoreDir = null;
    private static String logDir = null;
    private static String pluginDir = null;
    private static String tempDir = null;
    private static String dieRollDir = null;
    private static String libDir = null;

    public void addGameController(GameController gc) {
        if (gc == null) return;
        hashGameControllers.put(gc.getBoardId(), gc);
    }

    /**
     * This overload also calls cleanUp on the controller, which the String overload does not do.
     */
    public void removeGameController(GameController gc) {
        if (gc == null) return;
        hashGameControllers.remove(gc.getBoardId());
        gc.cleanUp();
    }

    public void removeGameController(String id) {
        hashGameControllers.remove(id);
    }

    public GameBoard getGameBoard(String id) {

        GameController game = (GameController) hashGameControllers.get(id);

        if (game == null) return null;
        return game.getGameBoard();
    }

    public static Hashtable getGamePlugins() {
        return hashGamePlugins;
    }

    public static String getGamePluginId(String className) {
        GamePluginDefinition def = getGamePluginDefinition(className);
        if (def != null)
            return def.getId();

        return null;
    }

    /**
     * Scans the plugin table for a definition with a matching class name and returns the first one
     * found, or null. The table must already be loaded, because the enumeration is taken before
     * the null check on className.
     */
    public static GamePluginDefinition getGamePluginDefinition(String className) {
        Enumeration enumKeys = hashGamePlugins.elements();

        if (className == null) return null;

        while (enumKeys.hasMoreElements()) {
            GamePluginDefinition def = (GamePluginDefinition) enumKeys.nextElement();
            if (className.equals(def.getClassName()))
                return def;
        }

        return null;
    }

    /**
     * Copies the table's values into an array, in the table's iteration order.
     */
    public static GamePluginDefinition[] getGamePluginDefinitionArray() {
        Enumeration enumKeys = hashGamePlugins.elements();
        Vector vec = new Vector();
        while (enumKeys.hasMoreElements())
            vec.addElement(enumKeys.nextElement());
        GamePluginDefinition[] defs = new GamePluginDefinition[vec.size()];
        vec.copyInto(defs);
        return defs;
    }

    public static GamePluginDefinition getGamePluginDefUsingId(String id) {
        return (GamePluginDefinition) hashGamePlugins.get(id);
    }

    public static String getGamePluginDir(String id) {
        if (id == null) return null;

        GamePluginDefinition def = (GamePluginDefinition) hashGamePlugins.get(id);
        if (def == null) return null;
        return def.getDir();
    }

    public static LibraryFileCache getGameLibraryCache(String id) {
        GamePluginDefinition def = getGamePluginDefUsingId(id);
        if (def == null) return null;
        if (def.getPluginLibrary() == null) return null;
        return def.getPluginLibrary().getCache();
    }

    /**
     * Triggers a background library refresh for every plugin, but only after the demo check, so
     * demo users never refresh. Each definition must have a plugin library, since
     * getPluginLibrary() is dereferenced without a null check.
     */
    public static void updateAllLibraries() {
        GamePluginDefinition[] defs = getGamePluginDefinitionArray();

        if (getGUB().isDemoUserLoggedIn()) return;

        for (GamePluginDefinition def : defs) {
            def.getPluginLibrary().updateListInBackground(true);
        }
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static String getProgramDir() {
        return Util.getCurrentDir() + File.separator;
    }

    public static String getUserDir() {
        return userDir;
    }

    public static String getUpdateDir() {
        // Always resolves under the current directory, even when setupClientDirectories moved the
        // root elsewhere.
        return Util.getCurrentDir() + "/update"; // always current dir
    }

    public static String getDownloadServer() {
        return Util.getProperty("downloadServer", "http://www.game-host.example");
    }

    /**
     * Rebuilds the plugin table from the text file named by plugin.file, skipping blank lines and
     * lines starting with '#'. A definition may span several lines: lines are fed to the same
     * definition until decode reports it complete, and it is then stored under its id. A missing
     * file leaves the table empty, and a read error stops parsing but keeps the definitions
     * already stored.
     */
    private static void readGamesFile() {
        Properties props = getGUB().getProperties();
        hashGamePlugins = new Hashtable();

        BufferedReader buffer;
        try {
            buffer = new BufferedReader(ReaderUtil.getReader(props.getProperty("plugin.file"), loadFilesAsResource()));
        } catch (FileNotFoundException e) {
            return;
        }

        GamePluginDefinition def = null;
        String l;
        try {
            while ((l = buffer.readLine()) != null) {
                if (l.length() == 0) continue;
                if (l.charAt(0) == '#') continue;
                if (def == null)
                    def = new GamePluginDefinition();
                if (def.decode(l)) {
                    hashGamePlugins.put(def.getId(), def);
                    def = null;
                }
            }
        } catch (IOException e) {
        }

        try {
            buffer.close();
        } catch (IOException e) {
        }
    }

    private static JarClassLoader pluginClassLoader;

    private static void processPluginJars() {
        // This method processes all plugins in the specified plugin directory
        // then add all plugins to the hash table, hashGamePlugins.

        JarClassLoader loader = getPluginClassLoader();
        // Replaces any earlier table, with one definition per jar manifest; jars whose manifest is
        // rejected are logged and skipped.
        hashGamePlugins = new Hashtable();
        for (int i = 0; i < loader.getJarFileCount(); i++) {
            Manifest manifest = loader.getManifest(i);
            System.out.println("Plugin jar: " + loader.getJarFile(i));
            try {
                GamePluginDefinition def = new GamePluginDefinition(manifest);
                hashGamePlugins.put(def.getId(), def);
                def = null;
            } catch (IllegalArgumentException exc) {
                System.err.println("Bad Plugin: " + loader.getJarFile(i));
                exc.printStackTrace();
            }
        }
    }

    /**
     * Loads the bundled presetup.properties; on failure the set stays empty, so only user values
     * and defaults apply.
     */
    public static void loadSetupProps() {
        preSetupProps = new Properties();
        // added setup values that new programs can set by default for users
        try {
            preSetupProps.load(new BufferedInputStream(ReaderUtil.getResourceStream("presetup.properties")));
        } catch (Throwable exc) {
            exc.printStackTrace();
        }
    }

    private static boolean loadAsResource = true;

    public static boolean loadFilesAsResource() {
        return loadAsResource;
    }

    public static Properties getDefaultUserInfoProps() {
        return userInfoProps;
    }

    /**
     * Loads only once. It reads userinfo.properties from the user directory or, if that file is
     * missing, from Util's alternate root. A failed load still installs an empty set, so later
     * getters do not meet a null.
     */
    public static void loadDefaultUserInfo() {
        if (userInfoProps != null) return;
        String userIni = getUserDir() + "userinfo.properties";
        if (!new File(userIni).exists())
            userIni = Util.getAlternateRootDir() + "userinfo.properties";
        Properties props = new Properties();
        try {
            props.load(new BufferedInputStream(new FileInputStream(userIni)));
            Util.debug("Found INI file " + userIni + ".");
        } catch (Exception x) {
            x.printStackTrace();
        }
        userInfoProps = props;
    }

    /**
     * Always writes to the user directory, even when the settings were read from the alternate
     * root.
     */
    public static void saveDefaultUserInfo() {
        String userIni = getUserDir() + "userinfo.properties";
        try {
            FileOutputStream fos = new FileOutputStream(userIni);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            userInfoProps.save(bos, "User Info Settings");
            bos.flush();
            fos.close();
            bos.close();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public static void setUserInfoProp(String key, String value) {
        userInfoProps.put(key, value);
    }

    /**
     * Booleans are stored as "1" and "0", the form getUserInfoPropBoolean reads back.
     */
    public static void setUserInfoProp(String key, boolean b) {
        String str = b ? "1" : "0";
        userInfoProps.put(key, str);
    }

    public static void setUserInfoProp(String key, int value) {
        userInfoProps.put(key, "" + value);
    }

    public static void setUserInfoProp(String key, double value) {
        userInfoProps.put(key, "" + value);
    }

    /**
     * Stored as "x,y,width,height", for example "10,20,640,480", which getUserInfoPropRectangle
     * parses.
     */
    public static void setUserInfoProp(String key, Rectangle rect) {
        if (rect == null) return;
        String str = "" + rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
        userInfoProps.put(key, str);
    }

    /**
     * A user value wins; if there is none, a presetup value is used; only if both are absent is
     * defaultValue returned.
     */
    public static String getUserInfoProp(String key, String defaultValue) {
        if (userInfoProps.getProperty(key) == null)
            if (preSetupProps.getProperty(key) == null)
                return userInfoProps.getProperty(key, defaultValue);
            else
                return preSetupProps.getProperty(key);
        return userInfoProps.getProperty(key);
    }

    /**
     * A value that does not parse gives 0, not defaultValue; for example "abc" returns 0.
     */
    public static int getUserInfoPropInt(String key, int defaultValue) {
        String value = getUserInfoProp(key, "" + defaultValue);
        try {
            return Integer.valueOf(value);
        } catch (Throwable e) {
        }

        return 0;
    }

    public static double getUserInfoPropDouble(String key, double defaultValue) {
        String value = getUserInfoProp(key, "" + defaultValue);
        try {
            return Double.valueOf(value);
        } catch (Throwable e) {
        }

        return 0;
    }

    /**
     * Only the exact string "1" is true; "true" or "yes" read as false.
     */
    public static boolean getUserInfoPropBoolean(String key, boolean b) {
        String str = getUserInfoProp(key, b ? "1" : "0");
        return str.equals("1");
    }

    public static boolean isDefaultRoomFloating() {
        return getUserInfoPropBoolean("default_room.floating", true);
    }

    /**
     * Moves the shared tabbed pane into a new container of the other kind and disposes the old
     * one. The new container is internal when default_room.floating is set and a JFrame otherwise,
     * which is the opposite of what createChatFrame builds for that setting. Calling this while
     * the flag still holds its old value therefore leaves frame and flag in agreement.
     */
    public void switchTabbedFrame() {
        if (chatRoomsFrame != null) {
            JTabbedPane pane = chatRoomsFrame.getTabbedPane(true);
            if (isDefaultRoomFloating()) {
                MultiChatInternalFrame newFrame = new MultiChatInternalFrame("multi-chat", pane);
                getUI().removeFromDesktop((Component) chatRoomsFrame);
                getUI().addToDesktop((ChatFrame) newFrame);
                newFrame.show();
                chatRoomsFrame.dispose();
                chatRoomsFrame = newFrame;
            } else {
                MultiChatJFrame newFrame = new MultiChatJFrame("multi-chat", pane);
                getUI().removeFromDesktop((Component) chatRoomsFrame);
                getUI().addToDesktop((ChatFrame) newFrame);
                newFrame.show();
                chatRoomsFrame.dispose();
                chatRoomsFrame = newFrame;
            }
        }
    }

    /**
     * Writes only when the value changes, so an unchanged setting is not stored explicitly.
     */
    public static void setDefaultRoomFloating(boolean b) {
        if (b == isDefaultRoomFloating()) return;
        setUserInfoProp("default_room.floating", b);
    }

    public static boolean beepWhenInactive() {
        return getUserInfoPropBoolean("beepWhenInactive", true);
    }

    public static void setBeepWhenInactive(boolean b) {
        setUserInfoProp("beepWhenInactive", b);
    }

    public static boolean useTextOnlyRoomTypes() {
        return getUserInfoPropBoolean("useTextOnlyRoomTypes", false);
    }

    public static void setUseTextOnlyRoomTypes(boolean b) {
        setUserInfoProp("useTextOnlyRoomTypes", b);
    }

    /**
     * A stored dieRoller of 0 or more is used as is. Otherwise the legacy boolean
     * useExternalDieRoller decides: true gives 1 and false gives 0. With neither set the result is
     * 1.
     */
    public static int getDieRoller() {
        int dieRoller = getUserInfoPropInt("dieRoller", -1);
        if (dieRoller >= 0) return dieRoller;
        return getUserInfoPropBoolean("useExternalDieRoller", true) ? 1 : 0;
    }

    public static void setDieRoller(int dieRoller) {
        setUserInfoProp("dieRoller", dieRoller);
    }

    public static boolean logDieRolls() {
        return getUserInfoPropBoolean("logDieRolls", false);
    }

    /**
     * Turning logging on points Util at the die-roll directory; turning it off passes null.
     */
    public static void setLogDieRolls(boolean b) {
        setUserInfoProp("logDieRolls", b);
        Util.setDieRollerDirectory(b ? getDieRollDir() : null);
    }

    public static boolean isFloatingRooms() {
        return getUserInfoPropBoolean("rooms.floating", true);
    }

    public static void setFloatingRooms(boolean b) {
        setUserInfoProp("rooms.floating", b);
    }

    public static boolean isTabbedChatRooms() {
        return getUserInfoPropBoolean("rooms.chat.tabbed", false);
    }

    public static void setTabbedChatRooms(boolean b) {
        setUserInfoProp("rooms.chat.tabbed", b);
    }

    public static boolean isCompressedDownload() {
        return getUserInfoPropBoolean("compressedDownload", false);
    }

    public static void setCompressedDownload(boolean b) {
        setUserInfoProp("compressedDownload", b);
    }

    public static int getProxySetting() {
        return getUserInfoPropInt("proxySetting", 0);
    }

    public static void setProxySetting(int setting) {
        setUserInfoProp("proxySetting", setting);
    }

    public static String getProxyServer() {
        return getUserInfoProp("proxyServer", "");
    }

    public static void setProxyServer(String server) {
        setUserInfoProp("proxyServer", server);
    }

    public static String getProxyPort() {
        return getUserInfoProp("proxyPort", "");
    }

    public static void setProxyPort(String port) {
        setUserInfoProp("proxyPort", port);
    }

    public static String getProxyUsername() {
        return getUserInfoProp("proxyUsername", "");
    }

    public static void setProxyUsername(String username) {
        setUserInfoProp("proxyUsername", username);
    }

    public static String getProxyPassword() {
        return getUserInfoProp("proxyPassword", "");
    }

    public static void setProxyPassword(String passwd) {
        setUserInfoProp("proxyPassword", passwd);
    }

    /**
     * System properties cleared by setupProxy before a new proxy mode is applied.
     */
    static final String[] proxySettings = {
            "socksProxyHost",
            "socksProxyPort",
            "java.net.socks.username",
            "java.net.socks.password",
            "http.proxyHost",
            "http.proxyPort",
            "proxyHost",
            "proxyPort"
    };

    /**
     * Clears the listed proxy properties, then applies the stored mode: 1 sets the SOCKS host and
     * port, plus credentials only when a user name is set; 2 sets the HTTP proxy properties and
     * proxySet=true. Any other mode, including the default 0, leaves the cleared state and
     * proxySet=false.
     */
    public static void setupProxy() {
        for (int i = 0; i < proxySettings.length; i++)
            System.getProperties().remove(proxySettings[i]);
        System.setProperty("proxySet", "false");
        switch (getProxySetting()) {
            // SOCKS proxy
            case 1: {
                System.setProperty("socksProxyHost", getProxyServer());
                System.setProperty("socksProxyPort", getProxyPort());
                if (getProxyUsername().length() > 0) {
                    System.setProperty("java.net.socks.username", getProxyUsername());
                    System.setProperty("java.net.socks.password", getProxyPassword());
                }
                break;
            }

            // HTTP proxy
            case 2: {
                System.setProperty("http.proxyHost", getProxyServer());
                System.setProperty("http.proxyPort", getProxyPort());
                System.setProperty("http.proxyUser", getProxyUsername());
                System.setProperty("http.proxyPassword", getProxyPassword());
                System.setProperty("proxyHost", getProxyServer());
                System.setProperty("proxyPort", getProxyPort());
                System.setProperty("proxySet", "true");
                break;
            }
        }
    }

    /**
     * Parses "x,y,width,height"; an empty value or fewer than four fields returns the supplied
     * rectangle. For example "10,20,640,480" gives a rectangle at (10,20) sized 640 by 480.
     */
    public static Rectangle getUserInfoPropRectangle(String key, Rectangle rect) {
        String str = getUserInfoProp(key, "");
        if (str.length() == 0) return rect;
        Vector vec = StringSplitter.splitString(str, ",");
        if (vec.size() < 4) return rect;
        Rectangle newRect = new Rectangle(
                ValueUtil.getIntValue((String) vec.elementAt(0)),
                ValueUtil.getIntValue((String) vec.elementAt(1)),
                ValueUtil.getIntValue((String) vec.elementAt(2)),
                ValueUtil.getIntValue((String) vec.elementAt(3))
        );
        vec = null;
        return newRect;
    }

    /**
     * Resolution order: the per-plugin setting "<id>.libraryDir", then libraryDir from the program
     * properties, then the plugin id under the library directory. The result always ends with a
     * file separator.
     */
    public static String getLibraryDir(String pluginId) {
        String library = getUserInfoProp(pluginId + ".libraryDir", "");
        if (library.length() == 0) {
            if (getGUB() != null)
                library = getGUB().getProperties().getProperty("libraryDir");
            if (library == null)
                library = Util.getFullPath(getLibDir(), pluginId, false);
        }
        if (!library.endsWith(File.separator)) {
            library = library + File.separator;
        }
        return library;
    }

    public static void setLibraryDir(String pluginId, String path) {
        setUserInfoProp(pluginId + ".libraryDir", path);
    }

    static DownloadProgressDlg downloadDlg;
    static List versionList;

    public static String getKindOfServer() {
        return getUserInfoProp("kindOfServer", "SFB");
    }

    /**
     * Looks up "defaultRoom_" plus the server kind, for example "defaultRoom_SFB" with the default
     * kind. The user setting is tried first, then the program properties, and the result is empty
     * if neither has a value.
     */
    public static String getDefaultRoom() {
        String room = getUserInfoProp("defaultRoom_" + getKindOfServer(), "");
        if (room.length() > 0) return room;
        if (getGUB() != null)
            room = getGUB().getProperties().getProperty("defaultRoom_" + getKindOfServer(), "");
        return room;
    }

    public static void createBugReport() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screen = tk.getScreenSize();
        // Opens the feedback dialog at three quarters of the screen in each dimension; for a
        // 1600x1200 screen that is 1200x900.
        Dimension initSize = new Dimension((screen.width * 3) / 4, (screen.height * 3) / 4);
        new FeedbackDlg(GUB.getGUB().getUI(), "Feedback", initSize);
    }

    /**
     * Writes a text report with heap figures, the description and all system properties, with
     * proxy credentials masked. It adds a settings copy without credentials, zips these with the
     * current and rotated debug logs, and posts the zip to the feedback script. Either failure
     * shows an error dialog and stops. Null summary or description does nothing.
     */
    public static void sendBugReport(String summaryText, String descriptionText) {
        if (summaryText == null) return;
        if (descriptionText == null) return;

        PrintStream out = null;
        try {
            Date reportDate = new Date();
            out = new PrintStream(new FileOutputStream(getDebugFileDir() + "bug_report.txt"));
            out.println("Report Date is " + reportDate);
            out.println("Client Version = " + GameBoardController.getClientVersion());
            String javaVersion = "\r\nJava Version = " + System.getProperty("java.version") + "\n";
            if (Util.getMSVersion() != null)
                javaVersion += "MS JVM Version = " + Util.getMSVersion() + "\n";
            out.println("Heap available = " + Runtime.getRuntime().freeMemory() +
                    " Size = " + Runtime.getRuntime().totalMemory() +
                    " Total Used = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
            out.println(javaVersion);
            out.print("\nSummary: ");
            out.print(summaryText);
            out.print("\n------ Start of Description ------\n");
            out.println(descriptionText);
            out.print("\n------ End of Description ------\n");
            Enumeration names = System.getProperties().propertyNames();
            out.print("\n------ Start of Java System Info ------\n");
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String value = System.getProperty(name);
                if (name.equals("java.net.socks.username") || name.equals("java.net.socks.password") ||
                        name.equals("http.proxyUser") || name.equals("http.proxyPassword"))
                    value = "(hidden)";
                out.print(name + " = " + value + "\n");
            }
            out.print("------ End of Java System Info ------\n");
            out.flush();
            writeReportUserInfo();

        } catch (Throwable t) {
            new ExceptionDlg(GUB.getGUB().getUI(),
                    "Error writing report",
                    "There was a problem saving the report.",
                    t,
                    true);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable t) {
                }
            }
        }
        // The first entry must stay the settings copy, because its zip entry name is replaced just
        // below.
        Vector files = new Vector();
        files.addElement(getDebugFileDir() + "report_userinfo.properties");
        files.addElement(getDebugFileDir() + "bug_report.txt");
        files.addElement(getDebugFileDir() + "debug.err");
        files.addElement(getDebugFileDir() + "debug.out");
        // Picks up rotated logs 1 to 5, matching the five kept by setupLogging; only existing
        // files are included.
        for (int i = 1; i < 6; i++) {
            File errFile = new File(getDebugFileDir() + "debug.err." + i);
            File outFile = new File(getDebugFileDir() + "debug.out." + i);
            if (errFile.exists())
                files.addElement(getDebugFileDir() + "debug.err." + i);
            if (outFile.exists())
                files.addElement(getDebugFileDir() + "debug.out." + i);
        }
        String[] filesArray = new String[files.size()];
        String[] entriesArray = new String[files.size()];
        files.copyInto(filesArray);
        for (int i = 0; i < filesArray.length; i++) {
            File file = new File(filesArray[i]);
            entriesArray[i] = file.getName();
        }
        // Stores the credential-free copy in the zip under the name userinfo.properties.
        entriesArray[0] = "userinfo.properties";
        File file = new File(getDebugFileDir() + "bug_report.zip");

        // The log streams are flushed and closed so that debug.out and debug.err are complete
        // before zipping; the finally block below reopens them.
        try {
            newOut.flush();
            newOut.close();
            newErr.flush();
            newErr.close();
        } catch (Throwable t) {
        }

        try {
            ZipUtil.zipFiles(file.toString(), filesArray, entriesArray);
            uploadFeedback(GUB.getGUB().getUserName(), file.getPath(), summaryText, descriptionText);
        } catch (Throwable t) {
            new ExceptionDlg(GUB.getGUB().getUI(),
                    "Error sending feedback",
                    "There was a problem sending the report.",
                    t,
                    true);
            return;
        } finally {
            try {
                // Reopened in append mode so the session's earlier output is kept, then installed
                // again as System.out and System.err whether or not the upload worked.
                newOut = new PrintStream(new FileOutputStream(getDebugFileDir() + "debug.out", true));
                newErr = new PrintStream(new FileOutputStream(getDebugFileDir() + "debug.err", true));
                System.setOut(newOut);
                System.setErr(newErr);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Copies the settings file from disk, not the in-memory set, and removes proxyUsername,
     * proxyPassword and password before writing the report copy.
     */
    private static void writeReportUserInfo() throws IOException {
        Properties copy = new Properties();
        File userIni = new File(getUserDir() + "userinfo.properties");
        if (userIni.exists()) {
            FileInputStream in = new FileInputStream(userIni);
            try {
                copy.load(new BufferedInputStream(in));
            } finally {
                in.close();
            }
        }
        copy.remove("proxyUsername");
        copy.remove("proxyPassword");
        copy.remove("password");
        FileOutputStream fos = new FileOutputStream(getDebugFileDir() + "report_userinfo.properties");
        try {
            copy.store(fos, "User Info Settings");
        } finally {
            fos.close();
        }
    }

    /**
     * Sends the fields and the zip file to the feedback script through HttpPost.post; any network
     * or file error is passed to the caller.
     */
    public static void uploadFeedback(String username, String filename, String summary, String description)
            throws MalformedURLException, IOException, FileNotFoundException {
        Hashtable hash = new Hashtable();
        hash.put("user", username);
        hash.put("type", "bugreport");
        hash.put("summary", summary);
        hash.put("desc", description);
        hash.put("file", new File(filename));

        HttpPost.post(getDownloadServer() + "/cgi-bin/feedback.cgi", hash);
    }

    /**
     * Posts the game file to the fix script and passes the post's result to
     * StreamUtil.downloadUrl, which writes to fixedFilename; the overload below returns the bytes
     * instead.
     */
    public static void fixGameFile(String username, String filename, String fixedFilename)
            throws MalformedURLException, IOException, FileNotFoundException {
        Hashtable hash = new Hashtable();
        hash.put("user", username);
        hash.put("file", new File(filename));

        StreamUtil.downloadUrl(
                HttpPost.post(getDownloadServer() + "/cgi-bin/fix_game.cgi", hash),
                fixedFilename,
                false,
                null);
    }

    public static byte[] fixGameFile(String username, String filename)
            throws MalformedURLException, IOException, FileNotFoundException {
        Hashtable hash = new Hashtable();
        hash.put("user", username);
        hash.put("file", new File(filename));

        return StreamUtil.downloadUrl(
                HttpPost.post(getDownloadServer() + "/cgi-bin/fix_game.cgi", hash),
                false,
                null);
    }

    /**
     * Under Java Web Start every data folder goes into an extra "sfbol" subfolder; otherwise there
     * is no offset.
     */
    public static String getDirOffset() {
        if (Util.isJavaWebStartRunning()) {
            return "sfbol" + File.separator;
        } else {
            return "";
        }
    }

    public static String getDebugFileDir() {
        return debugDir;
    }

    public static String getRestoreDir() {
        return restoreDir;
    }

    public static String getLogDir() {
        return logDir;
    }

    public static String getPluginDir() {
        return pluginDir;
    }

    public static String getTempDir() {
        return tempDir;
    }

    public static String getDieRollDir() {
        return dieRollDir;
    }

    public static String getLibDir() {
        return libDir;
    }

    /**
     * Builds the plugin class loader from every ".jar" in the plugin directory; a missing
     * directory gives an empty loader. The loader is published as the system property
     * CustomClassLoader, which startup checks right after this call.
     */
    public static void createPluginClassLoader() {
        String[] jars = null;
        // Create a custom class loader using JarClassLoader
        File pluginDir = new File(getPluginDir());
        File[] plugins = pluginDir.listFiles();
        ArrayList list = new ArrayList();
        if (plugins != null) {
            for (int i = 0; i < plugins.length; i++) {
                if (plugins[i].getName().endsWith(".jar")) {
                    System.out.println("Add Plugin " + plugins[i].getPath());
                    list.add(plugins[i].getPath());
                }
            }
        }
        jars = new String[list.size()];
        list.toArray(jars);
        pluginClassLoader = new JarClassLoader(jars);
        System.getProperties().put("CustomClassLoader", pluginClassLoader.getLoader());
    }

    public static JarClassLoader getPluginClassLoader() {
        return pluginClassLoader;
    }

    /**
     * Starts the client without the UI, logging, icons, die-roll setup or timers. The order
     * matters: directories before the class loader (plugin path), the ini before the GUB instance,
     * and the instance before readGamesFile, which reads plugin.file through getGUB().
     */
    public static void initializeClient() {
        setupClientDirectories();
        createPluginClassLoader();
        if (System.getProperties().get("CustomClassLoader") == null) {
            System.out.println("CustomClassLoader is null");
        }
        Properties props = loadGubIni();
        loadSetupProps();
        loadDefaultUserInfo();
        gubInstance = new GUB(props);
        readGamesFile();
    }

    /**
     * Starts with the current directory as root and user directory. With rootPerOs "1" or
     * "sandbox" it uses an OS-specific root, falling back to the current directory if that cannot
     * be created; the plugin path then stays under the current directory. Under Web Start, data
     * goes to the temp directory and settings to the home directory. Each data folder is then
     * created under root plus offset, and any that cannot be created falls back to the root
     * itself.
     */
    private static void setupClientDirectories() {
        rootDir = Util.getCurrentDir() + File.separator;
        userDir = rootDir;
        pluginDir = System.getProperty("pluginDir", rootDir + getDirOffset() + "plugins") + File.separator;
        if ("1".equals(System.getProperty("rootPerOs")) ||
                "sandbox".equals(System.getProperty("rootPerOs"))) {
            rootDir = Util.getOsSpecificRootDir();
            File dirRoot = new File(rootDir);
            // If no new directory can be open or create then go to the normal root
            if (!dirRoot.exists() && !dirRoot.mkdirs()) {
                rootDir = Util.getCurrentDir() + File.separator;
            }
            userDir = rootDir;
            pluginDir = System.getProperty("pluginDir", Util.getCurrentDir() + File.separator + getDirOffset() + "plugins") + File.separator;
        } else if (Util.isJavaWebStartRunning()) {
            rootDir = Util.getTempDir() + File.separator;
            userDir = Util.getHomeDir() + File.separator;
        }
        debugDir = rootDir + getDirOffset() + "debug" + File.separator;
        restoreDir = rootDir + getDirOffset() + "restore" + File.separator;
        logDir = rootDir + getDirOffset() + "log" + File.separator;
        tempDir = rootDir + getDirOffset() + "temp" + File.separator;
        dieRollDir = rootDir + getDirOffset() + "dieRolls" + File.separator;
        libDir = rootDir + getDirOffset() + "library" + File.separator;
        File debugFile = new File(debugDir);
        if (!debugFile.exists() && !debugFile.mkdirs()) debugDir = rootDir;
        File restoreFile = new File(restoreDir);
        if (!restoreFile.exists() && !restoreFile.mkdirs()) restoreDir = rootDir;
        File logFile = new File(logDir);
        if (!logFile.exists() && !logFile.mkdirs()) logDir = rootDir;
        File pluginFile = new File(pluginDir);
        if (!pluginFile.exists() && !pluginFile.mkdirs()) pluginDir = rootDir;
        File tempFile = new File(tempDir);
        if (!tempFile.exists() && !tempFile.mkdirs()) tempDir = rootDir;
        File dieRollFile = new File(dieRollDir);
        if (!dieRollFile.exists() && !dieRollFile.mkdirs()) dieRollDir = rootDir;
        File libFile = new File(libDir);
        if (!libFile.exists() && !libFile.mkdirs()) libDir = rootDir;
    }

    /**
     * Rotates both logs keeping five old copies, then sends all console output to fresh files in
     * the debug directory. Streams that cannot be opened leave the original console in place.
     */
    private static void setupLogging() {
        // Rotate log files
        RotateUtil.rotateLogs(getDebugFileDir() + "debug.out", 5);
        RotateUtil.rotateLogs(getDebugFileDir() + "debug.err", 5);
        try {
            newOut = new PrintStream(new FileOutputStream(getDebugFileDir() + "debug.out"));
            newErr = new PrintStream(new FileOutputStream(getDebugFileDir() + "debug.err"));
            System.setOut(newOut);
            System.setErr(newErr);
        } catch (Throwable t) {
        }
        Date startDate = new Date();
        System.out.println("Start Date is " + startDate);
        System.err.println("Start Date is " + startDate);
        System.out.println("Root Dir is " + rootDir);
        System.out.println("Debug Dir is " + debugDir);
        System.out.println("Restore Dir is " + restoreDir);
        System.out.println("Log Dir is " + logDir);
        System.out.println("Plugin Dir is " + pluginDir);
        System.out.println("Library Dir is " + libDir);
    }

    /**
     * Tries gub.ini in the working directory, then in the user home, and stops at the first that
     * loads. Only when both fail is the classpath resource used; if that fails too, an empty set
     * is returned.
     */
    private static Properties loadGubIni() {
        String ini = "gub.ini";
        String[] inis = {
                new File(".").getAbsolutePath() + System.getProperty("file.separator") + ini,
                System.getProperty("user.home") + System.getProperty("file.separator") + ini
        };

        Properties props = new Properties();
        Exception e = null;
        for (int i = 0; i < inis.length; i++) {
            try {
                props.load(new BufferedInputStream(new FileInputStream(inis[i])));
                Util.debug("Found INI file " + inis[i] + ".");
                e = null;
                break;
            } catch (Exception x) {
                e = x;
                Util.debug("No INI found at " + inis[i] + ". Skipping.");
            }
        }
        if (e != null) {
            try {
                props.load(new BufferedInputStream(
                        StreamUtil.getResourceStream(ini)));
            } catch (Exception x) {
                Util.debug("No " + ini + " found!");
            }
        }
        return props;
    }

    /**
     * Loads die rolls, then re-applies the saved logging flag so the die-roll directory matches
     * it.
     */
    private static void configureDieRollLogs() {
        Util.loadDieRolls();
        setLogDieRolls(logDieRolls());
    }

    /**
     * Both timers are created even with a delay of 0 so the setters can start them later. With the
     * default settings the memory report stays off and a garbage collection runs every 30000 ms.
     */
    private static void setupTimers() {
        int delay = getUserInfoPropInt("memory_timer", 0);
        memoryTimer = new Timer(delay, new MemoryTimer());
        memoryTimer.setRepeats(true);
        if (delay > 0) memoryTimer.start();

        delay = getUserInfoPropInt("gc_timer", 30000);
        gcTimer = new Timer(delay, new GCTimer());
        gcTimer.setRepeats(true);
        if (delay > 0) gcTimer.start();
    }

    /**
     * Full desktop startup in the same order as initializeClient, plus logging, chat icons,
     * die-roll logging and timers. Plugins come from jar manifests unless running under Web Start
     * or started with the "debug" argument, in which case the plugin text file is read. The UI is
     * created last, after the plugin table exists.
     */
    public static void main(String[] args) {
        // Use the screen menu bar on macOS
        System.getProperties().put("com.apple.macos.useScreenMenuBar", "true");
        System.getProperties().put("apple.laf.useScreenMenuBar", "true");

        setupClientDirectories();
        setupLogging();
        createPluginClassLoader();
        if (System.getProperties().get("CustomClassLoader") == null) {
            System.out.println("CustomClassLoader is null");
        }
        Properties props = loadGubIni();
        loadSetupProps();
        loadDefaultUserInfo();
        try {
            // Icon load failures are ignored; the chat frames then get null icons.
            chatIcon = Util.loadImage("icons/smallchaticon.gif", true);
            chatImage = Util.loadImage("icons/chaticon.gif", true).getImage();
        } catch (Throwable e) {
        }
        configureDieRollLogs();
        setupTimers();
        boolean debugStart = false;

        if (args.length > 0 && args[0].equals("debug"))
            debugStart = true;

        gubInstance = new GUB(props);
        if (!Util.isJavaWebStartRunning() && !debugStart) {
            processPluginJars();
        } else {
            readGamesFile();
        }
        gubInstance.CreateUI();
    }

    private static Timer memoryTimer, gcTimer;

    public static class MemoryTimer implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            System.out.println("Heap available = " + Runtime.getRuntime().freeMemory() +
                    " Size = " + Runtime.getRuntime().totalMemory() +
                    " Total Used = " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
        }
    }

    public static class GCTimer implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            System.gc();
        }
    }

    /**
     * The timer delay is kept in milliseconds, so a 60000 ms delay reads as 60.
     */
    public static int getMemoryTimer() {
        return memoryTimer.getDelay() / 1000;
    }

    /**
     * Takes seconds and stores milliseconds. 0 stops the timer; a positive value after 0 sets the
     * delay and starts it; otherwise only the delay changes. For example 60 becomes 60000, which
     * is saved as memory_timer and read back by setupTimers as milliseconds.
     */
    public static void setMemoryTimer(int delay) {
        if (delay == memoryTimer.getDelay()) return;
        if (delay < 0)
            throw new IllegalArgumentException("Illegal delay: " + delay);
        delay *= 1000;

        if (delay == 0) {
            memoryTimer.stop();
            memoryTimer.setDelay(0);
        } else if (memoryTimer.getDelay() == 0 &&
                delay > 0) {
            memoryTimer.setDelay(delay);
            memoryTimer.start();
        } else {
            memoryTimer.setDelay(delay);
        }

        setUserInfoProp("memory_timer", delay);
    }

    public static int getGCTimer() {
        return gcTimer.getDelay() / 1000;
    }

    /**
     * Follows the same seconds-to-milliseconds rules as setMemoryTimer and saves the result as
     * gc_timer.
     */
    public static void setGCTimer(int delay) {
        if (delay == gcTimer.getDelay()) return;
        if (delay < 0)
            throw new IllegalArgumentException("Illegal delay: " + delay);

        delay *= 1000;
        if (delay == 0) {
            gcTimer.stop();
            gcTimer.setDelay(0);
        } else if (gcTimer.getDelay() == 0 &&
                delay > 0) {
            gcTimer.setDelay(delay);
            gcTimer.start();
        } else {
            gcTimer.setDelay(delay);
        }

        setUserInfoProp("gc_timer", delay);
    }

    public static void checkForUpdate() {
        checkForUpdate(true);
    }

    /**
     * Builds the list of files whose local copy differs from the server checksum. Nothing to do
     * shows an up-to-date message; otherwise, when prompt is set, the list is shown for
     * confirmation and cancelling stops there. A null version list ends silently, and other errors
     * show a dialog. The download window is opened only after the check succeeds.
     */
    public static void checkForUpdate(boolean prompt) {
        ArrayList newVersion = new ArrayList();
        try {
            VersionInfo[] info = getLatestVersionInfo();
            if (info == null) return;

            for (int i = 0; i < info.length; i++) {
                // A file is downloaded when its copy in the update dir has a wrong
                // checksum; otherwise the copy in the program dir is compared.
                String updateFile = Util.getFullPath(getUpdateDir(), info[i].getPath(), false);
                File update = new File(updateFile);
                long checksum;
                if (update.exists() && (checksum = StreamUtil.getCheckSum(updateFile)) != info[i].getChecksum()) {
                    newVersion.add(info[i]);
                } else {
                    long checksum1 = StreamUtil.getCheckSum(Util.getFullPath(getProgramDir(), info[i].getPath(), false));
                    if (checksum1 != info[i].getChecksum()) {
                        newVersion.add(info[i]);
                    }
                }
            }

            if (newVersion.size() <= 0) {
                JOptionPane.showMessageDialog(getGUB().getUI(),
                        "You are already up-to-date.");
                return;
            }

            if (prompt) {
                JList list = new JList(newVersion.toArray());
                int result = JOptionPane.showConfirmDialog(getGUB().getUI(),
                        list, "Update Available", JOptionPane.OK_CANCEL_OPTION);

                if (result != JOptionPane.OK_OPTION) return;
            }
        } catch (Exception e) {
            new ExceptionDlg(GUB.getGUB().getUI(),
                    "Error checking update",
                    "Error grabbing infomation on the latest info", e, true);
            return;
        }
        grabLatestVersionFrame(newVersion);
    }

    /**
     * Runs the same checksum comparison as checkForUpdate without any dialogs; a null list or any
     * exception gives false.
     */
    public static boolean updateAvailable() {
        ArrayList newVersion = new ArrayList();
        try {
            VersionInfo[] info = getLatestVersionInfo();
            if (info == null)
                return false;

            for (int i = 0; i < info.length; i++) {
                // A file is downloaded when its copy in the update dir has a wrong
                // checksum; otherwise the copy in the program dir is compared.
                String updateFile = Util.getFullPath(getUpdateDir(), info[i].getPath(), false);
                File update = new File(updateFile);
                long checksum;
                if (update.exists() && (checksum = StreamUtil.getCheckSum(updateFile)) != info[i].getChecksum()) {
                    newVersion.add(info[i]);
                } else {
                    long checksum1 = StreamUtil.getCheckSum(Util.getFullPath(getProgramDir(), info[i].getPath(), false));
                    if (checksum1 != info[i].getChecksum()) {
                        newVersion.add(info[i]);
                    }
                }
            }

            if (newVersion.size() <= 0)
                return false;

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * One line of the server's version list, with five comma-separated fields: path, version,
     * notes, size and checksum. A line such as "lib/a.jar,2,fix,1024,99" gives size 1024 and
     * checksum 99. Fewer fields or a non-numeric size or checksum makes the constructor throw, and
     * a null line leaves every field unset.
     */
    public static class VersionInfo {
        String path;
        String version;
        String notes;
        long size;
        long checksum;

        public VersionInfo(String str) {
            System.out.println("version list = " + str);
            if (str != null) {
                Vector parts = StringSplitter.splitString(str, ",");
                path = (String) parts.elementAt(0);
                version = (String) parts.elementAt(1);
                notes = (String) parts.elementAt(2);
                size = Long.valueOf((String) parts.elementAt(3));
                checksum = Long.valueOf((String) parts.elementAt(4));
            }
        }

        public String getPath() {
            return path;
        }

        public String getVersion() {
            return version;
        }

        public String getNotes() {
            return notes;
        }

        public long getSize() {
            return size;
        }

        public long getChecksum() {
            return checksum;
        }

        /**
         * An unset entry prints as an empty string; otherwise the path, version, size and notes
         * form the text shown in the update list.
         */
        public String toString() {
            if (path == null) return "";
            return path + " (Version: " + version + " Size: " + size + " " + notes + ")";
        }
    }

    /**
     * Downloads the version list through a progress dialog. Dialog status 1 gives null, which
     * callers treat as "nothing to do", and missing bytes become an exception carrying the
     * dialog's message. Lines shorter than four characters are skipped. Any path that would
     * resolve outside the update directory rejects the whole list.
     */
    public static VersionInfo[] getLatestVersionInfo() throws Exception {

        String server = getDownloadServer();

        try {
            DownloadProgressDlg dlg = new DownloadProgressDlg(GUB.getGUB().getUI(),
                    "Checking for Update...",
                    true,
                    server + "/cgi-bin/versioninfo.cgi",
                    null,
                    false,
                    3000L,
                    null);
            if (dlg.getStatus() == 1) {
                return null;
            }

            byte[] bytes = dlg.getBytes();
            if (bytes == null) {
                System.err.println("Problem download version info : " + dlg.getMessage());
                throw new Exception(dlg.getMessage());
            }

            StringTokenizer lineTokenizer = new StringTokenizer(new String(bytes), "\r\n");
            ArrayList list = new ArrayList();
            while (lineTokenizer.hasMoreTokens()) {
                String line = lineTokenizer.nextToken();
                if (line.length() < 4) continue;
                VersionInfo info = new VersionInfo(line);
                if (!isInsideUpdateDir(info.getPath())) {
                    throw new Exception("Invalid file path in version info: " + info.getPath());
                }
                list.add(info);
            }
            return (VersionInfo[]) list.toArray(new VersionInfo[0]);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first. The target must start
     * with the base plus a separator: "lib/a.jar" passes, while "../gub.jar" and the update
     * directory itself fail. An empty or null path fails.
     */
    private static boolean isInsideUpdateDir(String path) throws IOException {
        if (path == null || path.length() == 0) return false;
        File base = new File(getUpdateDir()).getCanonicalFile();
        File target = new File(getUpdateDir() + "/" + path).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }

    /**
     * Has effect only while grabLatestVersion has a download in progress, because the field is
     * cleared when that loop ends.
     */
    public static void cancelUpdate() {
        if (downloadDlg == null) return;
        downloadDlg.cancel();
    }

    public static void grabLatestVersionFrame(List versionDownloadList) {

        String server = getDownloadServer();

        new DownloadLatestVersionFrame("Downloading Client Update ...", server, versionDownloadList, false, null);
    }

    /**
     * A non-null downloadDlg means a download is already running, so a second call returns false.
     * Files are downloaded one by one into the update directory, creating parent folders. If the
     * user cancels (status 1) or a download fails (status 2), every file from the first up to the
     * current one is deleted; the first case returns false and the second throws. The finally
     * block clears the shared fields on every exit.
     */
    public static boolean grabLatestVersion(List versionDownloadList) throws Exception {

        String server = getDownloadServer();

        if (downloadDlg != null) return false;

        versionList = versionDownloadList;
        VersionInfo info;
        try {
            int i = 0;
            for (; i < versionDownloadList.size(); i++) {
                info = (VersionInfo) versionDownloadList.get(i);
                System.out.println("Download file = " + getUpdateDir() + "/" + info.getPath());
                new File(getUpdateDir() + "/" + info.getPath()).getParentFile().mkdirs();
                downloadDlg = new DownloadProgressDlg(GUB.getGUB().getUI(),
                        "Downloading File " + info.getPath() + "...",
                        true,
                        server + "/cgi-bin/latestversion.cgi?file=" + info.getPath(),
                        getUpdateDir() + "/" + info.getPath(),
                        false,
                        info.getSize(),
                        null);

                // Status 1: cancelled by the user
                if (downloadDlg.getStatus() == 1) {
                    for (int j = 0; j <= i; j++) {
                        VersionInfo verInfo = (VersionInfo) versionDownloadList.get(j);
                        File file = new File(getUpdateDir() + "/" + verInfo.getPath());
                        file.delete();
                    }
                    return false;

                // Status 2: download failed
                } else if (downloadDlg.getStatus() == 2) {
                    for (int j = 0; j <= i; j++) {
                        VersionInfo verInfo = (VersionInfo) versionDownloadList.get(j);
                        File file = new File(getUpdateDir() + "/" + verInfo.getPath());
                        file.delete();
                    }
                    throw new Exception(downloadDlg.getMessage());
                }
            }
        } finally {
            downloadDlg = null;
            versionList = null;
        }
        return true;
    }
}
