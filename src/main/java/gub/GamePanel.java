/*
 * Extends the chat panel into a game room view. A split pane puts a tabbed pane holding the board,
 * personal log and notes beside the chat messages, and each of those three can move into a
 * floating frame and back. Construction builds the panes and the controller, and initFrame fills
 * and lays them out. setChannelName rotates backups and starts a repeating timer whose autoSave
 * alternates writes between a primary and a ".bak" file, which restoreGame lists newest first.
 * Hot-key strokes drive the selected pieces, network objects go to the plugin, and one vector
 * tracks floating windows so their positions are saved and they close together.
 */
package gub;

import gub.board.GameBoard;
import gub.board.NamedTabFrame;
import gub.board.RestoreSavePosition;
import gub.board.eventlog.EventLog;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.net.GUBNetMessage;
import gub.net.server.Room;
import gub.plugins.game.GamePlugin;
import gub.record.PlaybackDlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.ui.tabwin.TabDialog;
import pd.pfranz.ui.tabwin.TabFrame;
import pd.pfranz.ui.tabwin.TabWindow;
import pd.pfranz.ui.tabwin.WindowTab;
import pd.pfranz.util.RotateUtil;
import pd.pfranz.util.SortUtil;

/**
 * The top level chat panel to display general gaming information.
 */

public class GamePanel extends ChatPanel {
  /**
   * Holds the tabs for whichever of board, log and notes are docked; init zeroes its minimum size
   * so the divider can collapse it completely.
   */
  protected JTabbedPane tabsMain;

  /**
   * Divides tabsMain from the chat message panel; setSplitHorizontal switches its orientation to
   * follow the board's stored setting.
   */
  protected JSplitPane splitTopBottom;
  protected JPanel outerPanel;
  protected GameController controller;
  protected JPanel tabBoard;
  protected JPanel personalLog;
  protected JPanel personalNotes;

  /**
   * Each of these is either a WindowTab on tabsMain or a floating TabFrame; the convert methods
   * return a new object when the kind changes, so the field must be reassigned from their result.
   */
  protected TabWindow boardContainer;
  protected TabWindow personalLogContainer;
  protected TabWindow personalNotesContainer;
  protected PlaybackDlg recordPanel;

  /**
   * Set true by closeRoom and readable through isForcedClose; only setForcedClose sets it back.
   */
  boolean forcedClose;
  /**
   * Last divider location recorded while activated; zero means nothing recorded, and
   * restoreSplitterLocation then leaves the divider where it is.
   */
  int savedLocation;
  /**
   * Gates SplitterListener: divider moves made while this is false are not remembered in
   * savedLocation.
   */
  boolean activated;

  static final String ACTION_TAKE_BACK = "ACTION_TAKE_BACK";
  static final String ACTION_NEXT_PIECE = "ACTION_NEXT_PIECE";
  static final String ACTION_PREV_PIECE = "ACTION_PREV_PIECE";
  static final String ACTION_SWITCH_PIECE = "ACTION_SWITCH_PIECE";

  /**
   * Limit handed to RotateUtil when backup names are rotated on entering a channel.
   */
  static final int MAX_AUTO_BACKUP_FILES = 10;
  /**
   * Prefix of the move commands; addKeyStrokeBindings appends a direction index from 0 to 8,
   * giving for example "ACTION_MOVE_6".
   */
  public static final String ACTION_MOVE = "ACTION_MOVE_";

  public static final String BACKUP_EXT = ".bak";
  protected static final double DEFAULT_SPLIT_LEFT_RIGHT = .25;
  /**
   * Fraction of the split given to the tabs when no "<pluginId>.gameSplitter" preference is
   * stored.
   */
  protected static final double DEFAULT_SPLIT_TOP_BOTTOM = .75;
  public static final int DEFAULT_DIVIDER_SIZE = 10;

  /**
   * Repeating Swing timer that calls autoSave. It is created in initGamePanel, first started in
   * setChannelName and set to null by stopAutoSaveTimer.
   */
  Timer autoSaveTimer;

  /**
   * Every window registered through addFloatingWindow, without duplicates;
   * saveFloatWindowPositions and closeFloatingWindows walk it.
   */
  Vector floatingWindows = new Vector();

  /**
   * Builds the bare file name without a directory, turning both slash kinds into underscores so a
   * channel path becomes one name. For example, "a/b" gives "gamea_b", and null gives "game".
   */
  public static String getAutoSaveFilename(String channel) {
    String file = "";
    if (channel != null) {
      file = channel.replace('/', '_').replace('\\', '_');
    }
    return "game" + file;
  }

  public static String getAutoSaveBackupFilename(String channel) {
    return getAutoSaveFilename(channel) + BACKUP_EXT;
  }

  /**
   * Reverses the naming above as far as it can: "gamea_b.bak" gives "a_b", cutting at the first
   * ".bak". Underscores that came from slashes stay underscores.
   */
  public static String getRoomFromBackupFilename(String filename) {
    if (filename.startsWith("game")) {
      filename = filename.substring(4);
    }
    int index = filename.indexOf(BACKUP_EXT);
    if (index >= 0) {
      filename = filename.substring(0, index);
    }
    return filename;
  }

  /**
   * Constructs the ChatPanel with a chat container and initialization options
   */
  public GamePanel(ChatFrame container, GamePanel.Configuration conf) {
    // The parent constructor runs first; initGamePanel then builds the game UI and creates the
    // autosave timer without starting it.
    super(container, conf);
    initGamePanel(conf.plugin);
  }

  /**
   * Puts the invite menu into the given menu and also keeps it in inviteMenu.
   */
  protected void addTransferMenuItem(JMenu menu) {
    inviteMenu = createInviteMenu(false);
    menu.add(inviteMenu);
  }

  protected void initGamePanel(GamePlugin plugin) {
    init(plugin);

    // Delay in milliseconds from the user settings, default 30000, which is 30 seconds. A
    // non-numeric setting makes Integer.valueOf throw, and the timer is then never created.
    String strDelay = GUB.getUserInfoProp("autosave_delay", "30000");
    int delay = Integer.valueOf(strDelay).intValue();
    autoSaveTimer = new Timer(delay, new AutoSaveTimer());
    // The timer repeats until stopped, and coalescing folds queued ticks into one so a slow save
    // does not trigger a burst of saves.
    autoSaveTimer.setRepeats(true);
    autoSaveTimer.setCoalesce(true);
  }

  protected void init(GamePlugin plugin) {
    // Builds the Swing tree before the controller exists; the board, log and notes panels stay
    // empty until initFrame fills them.
    tabBoard = new JPanel(new BorderLayout());
    outerPanel = new JPanel(new BorderLayout());

    personalLog = new JPanel(new BorderLayout());
    personalNotes = new JPanel(new BorderLayout());

    // Must run after the three panels exist, since it wraps them in tab containers.
    initTabs();

    splitTopBottom = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitTopBottom.setOneTouchExpandable(true);

    // let the divider shrink the tabs completely
    tabsMain.setMinimumSize(new Dimension(0, 0));
    splitTopBottom.setTopComponent(tabsMain);
    // jpnlMessages is the parent's chat message area; it becomes the bottom side of the split, or
    // the right side once the split is horizontal.
    splitTopBottom.setBottomComponent(jpnlMessages);
    splitTopBottom.setDividerSize(DEFAULT_DIVIDER_SIZE);
    // Lets SplitterListener record divider moves into savedLocation.
    splitTopBottom.addPropertyChangeListener(new SplitterListener());

    JPanel innerPanel = new JPanel(new BorderLayout());
    innerPanel.add(splitTopBottom, BorderLayout.CENTER);
    outerPanel.add(innerPanel, BorderLayout.CENTER);
    add(outerPanel, BorderLayout.CENTER);
    container.setTitle("Untitled Game");

    // Network objects reach NetworkObjListener, which forwards them to the game plugin.
    addObjectListener(new NetworkObjListener());
    // The controller is made here, after the UI, and then registers for network traffic on this
    // panel. The toolbar lookups below depend on it existing.
    initGameBoardController(plugin);
    controller.initNetListener(this);

    // The board's floating toolbar is placed on the edge of outerPanel and in the orientation the
    // board has stored, which are the values saveFloatWindowPositions writes back.
    JToolBar toolbar = controller.getGameBoard().getFloatingToolbar();
    toolbar.setOrientation(controller.getGameBoard()
      .getFloatingToolBarOrientation());
    outerPanel.add(toolbar,
      controller.getGameBoard().getFloatingToolBarPosition());

    loadAndAddStyles(plugin.getPluginId());

    // postInit is an empty hook here; it runs last, after everything above exists.
    addKeyStrokeBindings();
    postInit();
  }

  public void initGameBoardController(GamePlugin plugin) {
    // Subclasses can override this to supply another controller; the first constructor argument is
    // passed as null.
    controller = new GameBoardController(null, GUB.getGUB().getProperties(), plugin);
  }

  /**
   * Second stage of setup, after construction. Components go into their containers before floating
   * ones are converted, and then the board is initialised. The divider is set from the stored
   * per-plugin fraction "<pluginId>.gameSplitter", default 0.75, and that position is recorded as
   * savedLocation.
   */
  public void initFrame() {
    GameBoard board = getGameBoard();
    initFloatingWindows();
    board.initBoard();
    splitTopBottom.setDividerSize(DEFAULT_DIVIDER_SIZE);
    splitTopBottom.setDividerLocation(GUB.getUserInfoPropDouble(
      getGamePlugin().getPluginId() + ".gameSplitter",
      DEFAULT_SPLIT_TOP_BOTTOM));
    setSplitHorizontal(getGameBoard().getSplitHorizontal());
    savedLocation = splitTopBottom.getDividerLocation();
  }

  protected void initFloatingWindows() {
    GameBoard board = getGameBoard();
    // The containers are filled first, so that a later conversion moves a populated component into
    // its frame.
    getTabBoard().add(BorderLayout.CENTER, board.getUserInterface());
    getTabLog().add(BorderLayout.CENTER, getGameController().getPersonalLog());
    getTabNotes().add(BorderLayout.CENTER,
      getGameController().getPersonalNotes());

    // Each container is converted to match the board's stored floating flag; it is returned
    // unchanged if it is already that kind.
    boardContainer = convertTabWindow(boardContainer, board.isBoardFloating());
    personalLogContainer = convertTabWindow(personalLogContainer,
      board.isLogFloating());
    personalNotesContainer = convertTabWindow(personalNotesContainer,
      board.isNoteFloating());

    if (board.isOpenGameControl()) {
      board.showPiecesList();
    }
  }

  /**
   * Re-attaches the chat messages after removeMessagePanel and reapplies the same divider settings
   * as initFrame; it does nothing before init has built the split.
   */
  public void addMessagePanel() {
    if (splitTopBottom != null) {
      splitTopBottom.setBottomComponent(jpnlMessages);
      splitTopBottom.setDividerSize(DEFAULT_DIVIDER_SIZE);
      splitTopBottom.setDividerLocation(GUB.getUserInfoPropDouble(
        getGamePlugin().getPluginId() + ".gameSplitter",
        DEFAULT_SPLIT_TOP_BOTTOM));
      setSplitHorizontal(getGameBoard().getSplitHorizontal());
      savedLocation = splitTopBottom.getDividerLocation();
    }
  }

  public int getNumOfChatPanels() {
    return 1;
  }

  /**
   * Detaches the chat area, leaving only the tabs in the split.
   */
  public void removeMessagePanel() {
    splitTopBottom.setBottomComponent(null);
  }

  public void setActivated(boolean b) {
    activated = b;
  }

  public boolean getActivated() {
    return activated;
  }

  /**
   * Puts the divider back at the last location recorded while activated, unless none was recorded.
   */
  public void restoreSplitterLocation() {
    if (savedLocation != 0) {
      splitTopBottom.setDividerLocation(savedLocation);
    }
  }

  /**
   * Stops the timer, writes one last save, then drops the timer so a later setChannelName cannot
   * restart it.
   */
  public void stopAutoSaveTimer() {
    System.out.println("Stop AutoSave Time");
    if (autoSaveTimer != null) {
      autoSaveTimer.stop();
    }
    // This save runs even when the timer was already null.
    autoSave();
    autoSaveTimer = null;
  }

  /**
   * The playback dialog is created once and registered as a floating window so its position is
   * kept; each later call reuses it.
   */
  public void showRecordPanel() {
    if (recordPanel == null) {
      recordPanel = new PlaybackDlg(container.getFrame(), getGameController());
      addFloatingWindow(recordPanel);
    }
    recordPanel.show();
    recordPanel.toFront();
  }

  protected void setSaveSplitterLocation(int loc) {
    savedLocation = loc;
  }

  /**
   * Property changes reach the parent first and then the board.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    super.propertyChange(evt);
    getGameBoard().propertyChange(evt);
  }

  /**
   * Floating containers get their "<title> - <channel>" title refreshed; docked tabs keep theirs.
   */
  public void updateTitle() {
    super.updateTitle();
    updateTitle(boardContainer);
    updateTitle(personalLogContainer);
    updateTitle(personalNotesContainer);
  }

  public void updateStyles() {
    super.updateStyles();
    if (getGameBoard().getPieceDlg() != null) {
      getGameBoard().getPieceDlg().updateChatStyles();
    }
  }

  /**
   * Floating window bounds and the toolbar layout are pushed into the board before the parent's
   * save runs.
   */
  public void saveDefaults() {
    saveFloatWindowPositions();
    super.saveDefaults();
  }

  /**
   * Hook for slash commands. It returns null here, so every line falls through to the parent's
   * chat handling; subclasses can return a Command for a lower-cased name such as "/roll".
   */
  protected Command getCommand(String type) {
    return null;
  }

  /**
   * Splits "/Roll 2d6" into the type "/roll", lower-cased for lookup, and the params "2d6"; with
   * no space the params are null. Text that does not start with "/", or has no matching Command,
   * goes to the parent untrimmed.
   */
  public void processText(String text) {
    String command = (text != null ? text.trim() : "");
    Command c = null;
    String params = null;
    if (command.startsWith("/")) {
      int index = command.indexOf(" ");
      String type = (index < 0 ? command : command.substring(0, index));
      c = getCommand(type.toLowerCase());
      params = (index < 0 ? null : command.substring(index + 1));
    }
    if (c == null) {
      super.processText(text);
    }
    else {
      c.execute(this, params);
    }
  }

  protected void saveStylesAsDefault() {
    saveStyles(getGamePlugin().getPluginId());
  }

  /**
   * Returns a request that adds the plugin's own text styles to the parent's list.
   */
  public ChatPanel.UserListRunnable createStylesRequest() {
    return new GameStylesRunnable();
  }

  class GameStylesRunnable extends ChatPanel.StylesRunnable {
    GameStylesRunnable() {
      super();
    }

    /**
     * Plugin styles are appended after the parent's; a null plugin list leaves the parent's result
     * as it is.
     */
    public Vector getAvailableStyles(List userList) {
      Vector vec = super.getAvailableStyles(userList);

      Vector styles = getGamePlugin().getTextStyles();
      if (styles == null) {
        return vec;
      }

      for (int i = 0; i < styles.size(); i++) {
        vec.addElement(styles.elementAt(i));
      }
      return vec;
    }
  }

  /**
   * Binds the top-row digits and the keypad digits, both with the hot-key mask and triggered on
   * key release, to direction indices 0 to 8. For example, 7 or keypad 7 gives "ACTION_MOVE_0".
   * Index 4, the centre key, gets no binding.
   */
  protected void addKeyStrokeBindings() {
    for (int i = 0; i < 9; i++) {
      switch (i) {
        case 0: // up left
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_7, GUBUI.getHotKeyMask(), true));
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_NUMPAD7, GUBUI.getHotKeyMask(), true));
          break;
        case 1: // up
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_8, GUBUI.getHotKeyMask(), true));
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_NUMPAD8, GUBUI.getHotKeyMask(), true));
          break;
        case 2: // up right
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_9, GUBUI.getHotKeyMask(), true));
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_NUMPAD9, GUBUI.getHotKeyMask(), true));
          break;
        case 3: // left
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_4, GUBUI.getHotKeyMask(), true));
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_NUMPAD4, GUBUI.getHotKeyMask(), true));
          break;
        case 5: // right
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_6, GUBUI.getHotKeyMask(), true));
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_NUMPAD6, GUBUI.getHotKeyMask(), true));
          break;
        case 6: // down left
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_1, GUBUI.getHotKeyMask(), true));
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_NUMPAD1, GUBUI.getHotKeyMask(), true));
          break;
        case 7: // down
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_2, GUBUI.getHotKeyMask(), true));
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_NUMPAD2, GUBUI.getHotKeyMask(), true));
          break;
        case 8: // down right
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_3, GUBUI.getHotKeyMask(), true));
          addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke.getKeyStroke(
            KeyEvent.VK_NUMPAD3, GUBUI.getHotKeyMask(), true));
          break;
      }
    }

    // Take back, switch stack and next piece use the hot-key mask alone; previous piece also
    // requires Shift.
    addKeyStrokeBinding(this, ACTION_TAKE_BACK, KeyStroke.getKeyStroke(
      KeyEvent.VK_B, GUBUI.getHotKeyMask(), true));

    addKeyStrokeBinding(this, ACTION_SWITCH_PIECE, KeyStroke.getKeyStroke(
      KeyEvent.VK_S, GUBUI.getHotKeyMask(), true));
    addKeyStrokeBinding(this, ACTION_NEXT_PIECE, KeyStroke.getKeyStroke(
      KeyEvent.VK_ADD, GUBUI.getHotKeyMask(), true));
    addKeyStrokeBinding(this, ACTION_PREV_PIECE, KeyStroke.getKeyStroke(
      KeyEvent.VK_SUBTRACT, Event.SHIFT_MASK | GUBUI.getHotKeyMask(), true));
  }

  /**
   * The parent handles the event first, and then the command string selects the piece action. Move
   * commands parse the index after the prefix, so "ACTION_MOVE_7" gives 7.
   */
  public void actionPerformed(ActionEvent ae) {
    super.actionPerformed(ae);
    if (ae.getActionCommand().startsWith(ACTION_MOVE)) {
      int val = Integer.valueOf(ae.getActionCommand().substring(
        ACTION_MOVE.length())).intValue();
      // Only FacingGamePiece entries respond to moves; other selected pieces are skipped.
      List list = getGameBoard().getSelectedGamePieces();
      for (int i = 0; i < list.size(); i++) {
        GamePiece gp = (GamePiece)list.get(i);
        if (gp != null && gp instanceof FacingGamePiece) {
          FacingGamePiece facing = (FacingGamePiece)gp;
          switch (val) {
            case 0:
              facing.turnLeft(1);
              break;
            case 1:
              facing.moveStraight();
              break;
            case 2:
              facing.turnRight(1);
              break;
            case 3:
              facing.slipLeft(1);
              break;
            // Index 4 has no case, so it does nothing.
            case 5:
              facing.slipRight(1);
              break;
            case 6:
              // The backward moves are turns measured from half the facings. With 6 facings, index
              // 6 turns left 2, index 7 turns left 3 (an about-face) and index 8 turns right 2.
              // Integer division rounds down, so 5 facings give 1, 2 and 1.
              facing.turnLeft(facing.getNumberOfFacings() / 2 - 1);
              break;
            case 7:
              facing.turnLeft(facing.getNumberOfFacings() / 2);
              break;
            case 8:
              facing.turnRight(facing.getNumberOfFacings() / 2 - 1);
              break;
          }
        }
        gp = null;
      }
    }
    else if (ae.getActionCommand().equals(ACTION_TAKE_BACK)) {
      // Calls takeBackMove on every selected piece, in list order.
      List list = getGameBoard().getSelectedGamePieces();
      for (int i = 0; i < list.size(); i++) {
        GamePiece gp = (GamePiece)list.get(i);
        gp.takeBackMove();
        gp = null;
      }
    }
    else if (ae.getActionCommand().equals(ACTION_NEXT_PIECE)) {
      getGameBoard().nextGamePiece();
    }
    else if (ae.getActionCommand().equals(ACTION_PREV_PIECE)) {
      getGameBoard().previousGamePiece();
    }
    else if (ae.getActionCommand().equals(ACTION_SWITCH_PIECE)) {
      getGameBoard().rotateStack();
    }
    else if (ae.getActionCommand().equals("ACTION_REMOVE_PIECE")) {
      getGameBoard().deleteSelection();
    }
  }

  /**
   * The board setting, the split orientation and the nick list orientation change together. A
   * horizontal split puts the chat beside the board and sets the nick list to vertical.
   */
  public void setSplitHorizontal(boolean splitHorizontally) {
    getGameBoard().setSplitHorizontal(splitHorizontally);
    splitTopBottom.setOrientation(splitHorizontally
      ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
    setNickListHorizontal(!splitHorizontally);
  }

  public boolean isSplitHorizontal() {
    return (splitTopBottom.getOrientation() == JSplitPane.HORIZONTAL_SPLIT);
  }

  /**
   * Registering a window twice has no effect. Windows implementing RestoreSavePosition get the
   * bounds the board has stored under their name, if there are any.
   */
  public void addFloatingWindow(Window win) {
    if (floatingWindows.contains(win)) {
      return;
    }

    if (win instanceof RestoreSavePosition) {
      Rectangle rect = getGameBoard().getWindowPosition(
        ((RestoreSavePosition)win).getWindowName());
      Toolkit tk = Toolkit.getDefaultToolkit();
      Dimension screen = tk.getScreenSize();
      // have to do a check to see if it falls out of the current bounds of the
      // screen
      if (rect != null) {
        // A window whose top-left corner lies past, or within 5 pixels of, the right or bottom
        // screen edge is moved to the origin and keeps its size. On a 1920x1080 screen, x = 1917
        // gives 1922 > 1920, so it resets.
        if (rect.x + 5 > screen.width || rect.y + 5 > screen.height) {
          rect.x = 0;
          rect.y = 0;
        }
        win.setBounds(rect);
      }
    }
    floatingWindows.addElement(win);
  }

  public void removeFloatingWindow(Window win) {
    floatingWindows.removeElement(win);
  }

  /**
   * Stores the toolbar orientation and docking edge, then the current bounds of every registered
   * named window, keyed by that name for addFloatingWindow to reapply later.
   */
  public void saveFloatWindowPositions() {
    controller.getGameBoard().setFloatingToolBarOrientation(
      controller.getGameBoard().getFloatingToolbar().getOrientation());
    controller.getGameBoard().setFloatingToolBarPosition(
      UIUtil.getToolBarOrientation(controller.getGameBoard()
        .getFloatingToolbar()));
    for (int i = 0; i < floatingWindows.size(); i++) {
      Window win = (Window)floatingWindows.elementAt(i);
      if (win instanceof RestoreSavePosition) {
        Rectangle rect = win.getBounds();
        getGameBoard().setWindowPosition(
          ((RestoreSavePosition)win).getWindowName(), rect);
      }
    }
  }

  /**
   * Disposes every registered window and empties the list, so later position saves see none.
   */
  public void closeFloatingWindows() {
    for (int i = 0; i < floatingWindows.size(); i++) {
      ((Window)floatingWindows.elementAt(i)).dispose();
    }
    floatingWindows.removeAllElements();
  }

  public GameController getGameController() {
    return controller;
  }

  /**
   * Returns null until init has created the controller.
   */
  public GameBoard getGameBoard() {
    if (controller == null) {
      return null;
    }
    return controller.getGameBoard();
  }

  public GamePlugin getGamePlugin() {
    return controller.getGamePlugin();
  }

  public EventLog getEventLog() {
    return getGameBoard().getEventLog();
  }

  /**
   * Wraps the object with the local user name and the type, then sends it through the parent.
   */
  public void sendMessageObject(String type, Object obj) {
    GUBNetMessage netMsg = new GUBNetMessage(GUB.getGUB().getUserName(), type,
      obj);
    sendNetMessage(netMsg);
  }

  /**
   * The order matters. The parent records the channel first, and the timer is stopped while the
   * backup files are rotated and an optional full sync runs, then restarted. The first rotation
   * includes the primary autosave file name in its additional list; the second passes none.
   */
  public void setChannelName(String name) {
    super.setChannelName(name);
    System.out.println("Pause AutoSave Time");
    if (autoSaveTimer != null) {
      autoSaveTimer.stop();
    }
    String[] additional = new String[] { getAutoSaveFilename() };
    RotateUtil.pushRotateLogs(getAutoSaveBackupFilename(),
      MAX_AUTO_BACKUP_FILES, additional);
    RotateUtil.pushRotateLogs(getAutoSaveBackupFilename(),
      MAX_AUTO_BACKUP_FILES, null);
    if (GUB.getGUB().syncAtEnterRoom()) {
      getGameController().syncEverything();
    }
    System.out.println("Restart AutoSave Time");
    if (autoSaveTimer != null) {
      autoSaveTimer.start();
    }
    // When working offline, the initial player mode is set at once and a user with an empty name
    // is added.
    if (GUB.getGUB().isWorkOffline()) {
      getGameBoard().setCurrentMode(getGamePlugin().getInitialPlayerMode());
      addUser("", 0);
    }
    // The runnable given here sets the initial player mode when the returned user list has fewer
    // than two entries.
    requestUserList(new InitialPlayerModeRunnable());
    getGameBoard().updateTitle();
  }

  /**
   * Runs with the room's user list; with zero or one users, the plugin's initial player mode is
   * applied to the board.
   */
  class InitialPlayerModeRunnable extends ChatPanel.UserListRunnable {
    public void run(List userList) {
      if (userList.size() < 2) {
        getGameBoard().setCurrentMode(getGamePlugin().getInitialPlayerMode());
      }
    }
  }

  public boolean isRestoreGameAvailable() {
    return true;
  }

  /**
   * Shared comparator used by restoreGame to sort backups newest first.
   */
  static final BackupFileCompare backupCompare = new BackupFileCompare();
  /**
   * Selects the target of the next autoSave. It flips after each successful write, so saves
   * alternate between the primary file and the ".bak" file.
   */
  boolean useBackupFile;

  /**
   * Negates BackupFile.compareTo so later modification times sort first; a null sorts after any
   * file, and two nulls are equal.
   */
  static class BackupFileCompare implements SortUtil.Compare { // for sorting backup files
    public int compare(Object first, Object second) {
      if (first == null && second == null) {
        return 0;
      } // equals
      if (first == null) {
        return 1;
      } // null objects are greater
      return ((BackupFile)first).compareTo((BackupFile)second) * -1;
    }
  }

  /**
   * Accepts any name that starts with the prefix; the directory argument is not used.
   */
  static class BackupFileFilter implements FilenameFilter { // for getting backup files
    String gameFilter;

    public BackupFileFilter(String filter) {
      gameFilter = filter;
    }

  /**
   * Tests if a specified file should be included in a file list.
   */
    public boolean accept(File dir, String name) {
      if (name.startsWith(gameFilter)) {
        return true;
      }
      return false;
    }
  }

  /**
   * Lists restore-directory files whose names start with "game<room>.bak", or with just "game"
   * when room is null, which then also matches primary autosave files of any room. Returns null,
   * not an empty array, when the directory cannot be listed or nothing matches. With includeRoom
   * set, each entry carries the room recovered from its name.
   */
  public static BackupFile[] getBackupFiles(String room, boolean includeRoom) {
    File restoreDir = new File(GUB.getRestoreDir());
    String searchFor = getAutoSaveBackupFilename(room);
    if (room == null) {
      searchFor = getAutoSaveFilename(room);
    }
    System.out.println("searchFor = " + searchFor);
    File[] files = restoreDir.listFiles(new BackupFileFilter(searchFor));
    if (files == null || files.length == 0) {
      return null;
    }
    BackupFile[] backups = new BackupFile[files.length];
    for (int i = 0; i < files.length; i++) {
      backups[i] = new BackupFile(includeRoom
        ? getRoomFromBackupFilename(files[i].getName())
        : null, files[i]);
    }
    return backups;
  }

  /**
   * Holds a snapshot of a file's modification time and length taken at construction; later changes
   * to the file are not seen.
   */
  static class BackupFile {
    private String room;
    private File file;
    private long lastMod;
    private long size;

    public BackupFile(String room, File file) {
      setRoom(room);
      setFile(file);
      setLastMod(file.lastModified());
      setSize(file.length());
    }

    public File getFile() {
      return file;
    }

    /**
     * Orders by modification time only, so two files stamped in the same millisecond compare
     * equal; any file is greater than null.
     */
    public int compareTo(BackupFile backup) {
      if (backup == null) {
        return 1;
      } // object is greater than null object
      if (getLastMod() > backup.getLastMod()) {
        return 1;
      } // later dates are greater
      if (getLastMod() < backup.getLastMod()) {
        return -1;
      } // earlier dates are lesser
      return 0;
    }

    /**
     * Formats the entry as the restore dialog shows it. The size uses locale grouping, for example
     * 12345 as "12,345" in an English locale, and the room comes first when one is set.
     */
    public String toString() {
      NumberFormat format = NumberFormat.getInstance();
      format.setGroupingUsed(true);
      String str = format.format(getSize());
      if (getRoom() == null) {
        return "Date/Time: " + new Date(getLastMod()) + " (Size = " + str + ")";
      }
      return new String(getRoom() + " - " + "Date/Time: " + new Date(getLastMod())
        + " (Size = " + str + ")");
    }

    public String getRoom() {
      return room;
    }

    public void setRoom(String room) {
      this.room = room;
    }

    public void setFile(File file) {
      this.file = file;
    }

    public long getLastMod() {
      return lastMod;
    }

    public void setLastMod(long lastMod) {
      this.lastMod = lastMod;
    }

    public long getSize() {
      return size;
    }

    public void setSize(long size) {
      this.size = size;
    }
  }

  /**
   * Offers the current channel's backups in a dialog, with the newest preselected because the sort
   * puts it at index 0; cancelling returns false. The chosen file is read whole and handed to the
   * controller as a string. Any failure is printed and reported in a dialog, and the method
   * returns false.
   */
  public boolean restoreGame() {
    File file = null;

    BackupFile[] dates = getBackupFiles(getChannelName(), false);
    if (dates == null) {
      return false;
    }
    SortUtil.bubbleSort(dates, backupCompare);

    BackupFile result = (BackupFile)JOptionPane.showInputDialog(
      container.getFrame(),
      "Select Restore Date",
      "Restore Game",
      JOptionPane.QUESTION_MESSAGE,
      null,
      dates,
      dates[0]);
    if (result == null) {
      return false;
    }

    try {
      file = result.getFile();
      FileInputStream fos = new FileInputStream(file);
      BufferedInputStream bos = new BufferedInputStream(fos);
      byte[] ba = new byte[(int)file.length()];
      bos.read(ba, 0, (int)file.length());
      fos.close();
      bos.close();
      // Bytes are decoded with the platform default charset, the same one autoSave uses through
      // getBytes().
      controller.loadGame(new String(ba), false);
      ba = null;
      JOptionPane.showMessageDialog(container.getFrame(),
        "Game Restored Successfully.");
      return true;
    }
    catch (Throwable ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(container.getFrame(),
        "There was a problem restoring the game.");
      return false;
    }
  }

  /***** METHODS FOR TABS / FRAMES ****/

  protected void initTabs() {
    // All three panels start as WindowTabs on tabsMain, created in the order Board, Log, Notes.
    tabsMain = new JTabbedPane(JTabbedPane.TOP);
    boardContainer = createTabWindow("Board", tabBoard, false);
    personalLogContainer = createTabWindow("Log", personalLog, false);
    personalNotesContainer = createTabWindow("Notes", personalNotes, false);
  }

  protected void postInit() {
  }

  /**
   * Empty here.
   */
  public void bringGameBoardToFront() {
 // fill in if there is an interface for bringing game board to front
  }

  public void convertBoardToFloating(boolean floating) {
    boardContainer = convertTabWindow(boardContainer, floating);
  }

  public void convertLogToFloating(boolean floating) {
    personalLogContainer = convertTabWindow(personalLogContainer, floating);
  }

  public void convertNotesToFloating(boolean floating) {
    personalNotesContainer = convertTabWindow(personalNotesContainer, floating);
  }

  /**
   * Picks the direction of conversion; both helpers return the container unchanged when it is null
   * or already the requested kind.
   */
  protected TabWindow convertTabWindow(TabWindow tabwin, boolean floating) {
    return (floating ? convertTabToWindow(tabwin) : convertWindowToTab(tabwin));
  }

  protected TabWindow convertTabToWindow(TabWindow tabwin) {
    if (tabwin instanceof Window || tabwin == null) {
      return tabwin;
    }
    // The floating title appends the channel, for example "Board - lobby"; convertWindowToTab and
    // updateTitle later cut it at the first " -".
    String title = tabwin.getTitle() + " - " + getChannelName();
    TabFrame frame = new TabFrame(title, tabwin.getComponent());
    // Clicking close has no default effect; the frame stays until it is converted back or disposed
    // by closeFloatingWindows.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    tabwin.remove();
    addFloatingWindow(frame);
    // The location restored by addFloatingWindow is kept, but the size is replaced by the full
    // screen size.
    frame.setSize(Toolkit.getDefaultToolkit().getScreenSize());
    frame.makeVisible();
    return frame;
  }

  /**
   * Cuts the title at the first " -", so "Board - lobby" gives "Board". The frame is removed and
   * unregistered, and a new tab wraps the same component.
   */
  protected TabWindow convertWindowToTab(TabWindow tabwin) {
    if (tabwin instanceof WindowTab || tabwin == null) {
      return tabwin;
    }
 // remove the " - <channel>" from the title
    int index = tabwin.getTitle().indexOf(" -");
    String title = tabwin.getTitle().substring(0, index);
    WindowTab wintab = new WindowTab(getTabsMain(), title, tabwin.getComponent());
    tabwin.remove();
    removeFloatingWindow((Window)tabwin);
    return wintab;
  }

  /**
   * Rebuilds a floating container's title from its base name and the current channel, so "Board -
   * old" becomes "Board - new"; tabs keep their title. The cast expects any non-tab container to
   * be a TabFrame.
   */
  protected void updateTitle(TabWindow tabwin) {
    if (tabwin instanceof WindowTab) {
      return;
    }
    int index = tabwin.getTitle().indexOf(" -");
    String title = tabwin.getTitle().substring(0, index) + " - "
      + getChannelName();
    ((TabFrame)tabwin).setTitle(title);
  }

  /**
   * A floating container gets the channel in its title and is registered; otherwise the component
   * is wrapped as a tab on tabsMain.
   */
  protected TabWindow createTabWindow(String title, JComponent comp, boolean floating) {
    if (floating) {
      TabFrame frame = new TabFrame(title + " - " + getChannelName(), comp);
      addFloatingWindow(frame);
      return frame;
    }
    return new WindowTab(getTabsMain(), title, comp);
  }

  /**
   * The board is told first. The look and feel is then set and the panel's component tree
   * refreshed, with the divider size and the earlier location reapplied afterwards so the user's
   * split survives. A failed switch is ignored silently, leaving the previous look in place.
   */
  public void changeUI(String ui) {
    if (ui == null) {
      return;
    }
    controller.getGameBoard().changeUI(ui);
    if (splitTopBottom != null) {
      int iMain = splitTopBottom.getDividerLocation();
      try {
        UIManager.setLookAndFeel(ui);
        SwingUtilities.updateComponentTreeUI(this);
        splitTopBottom.setDividerSize(DEFAULT_DIVIDER_SIZE);
        splitTopBottom.setDividerLocation(iMain);
      }
      catch (Throwable e) { }
    }
    else {
      try {
        UIManager.setLookAndFeel(ui);
        SwingUtilities.updateComponentTreeUI(this);
      }
      catch (Throwable e) { }
    }
  }

  /**
   * After the parent switches room, the piece dialog, when present, rebuilds its chat buffer.
   */
  public void setRoom(Room room) {
    super.setRoom(room);
    if (getGameBoard().getPieceDlg() != null) {
      getGameBoard().getPieceDlg().initChatBuffer();
    }
  }

  /***** GETTERS FOR SUB PANELS IN TABS *****/
  public JTabbedPane getTabsMain() {
    return tabsMain;
  }

  public JPanel getTabBoard() {
    return tabBoard;
  }

  public JPanel getTabLog() {
    return personalLog;
  }

  public JPanel getTabNotes() {
    return personalNotes;
  }

  /***** METHODS FOR SYSTEM MESSAGES *****/
  public void message(String s) {
    appendText(s);
  }

  public void message(String s, String style) {
    appendText(s, style);
  }

  public void message(int chatPanel, String s, String style) {
    // Forwards to the parent's four-argument appendText with false as the last argument.
    appendText(chatPanel, s, style, false);
  }

  /**
   * Unlike the static version, this one prefixes the restore directory and needs a non-null
   * channel; it gives the full path autoSave writes to.
   */
  public String getAutoSaveFilename() {
    String file = channel.replace('/', '_').replace('\\', '_');
    return GUB.getRestoreDir() + "game" + file;
  }

  public String getAutoSaveBackupFilename() {
    return getAutoSaveFilename() + BACKUP_EXT;
  }

  public void closeRoom() {
    // The flag is set before the parent closes the room, so code that runs during the close
    // already sees it as true.
    forcedClose = true;
    super.closeRoom();
  }

  public void setForcedClose(boolean b) {
    forcedClose = b;
  }

  public boolean isForcedClose() {
    return forcedClose;
  }

  /**
   * Synchronized, so two calls never write at once. When the controller returns no saved game,
   * nothing is written and the target file is not flipped.
   */
  protected synchronized void autoSave() {
    System.out.println("Run AutoSave");
    String game = controller.saveGame();
    if (game == null) {
      System.out.println("autoSave: saveGame is null");
      return;
    }
    try {
      // The first save goes to the primary file, the next to ".bak", then back again, so the file
      // not being written still holds the save before.
      String fileName = (useBackupFile
        ? getAutoSaveBackupFilename()
        : getAutoSaveFilename());
      FileOutputStream fos = new FileOutputStream(fileName);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      bos.write(game.getBytes());
      bos.flush();
      fos.close();
      bos.close();
      // Flipped only after the write completes; if writing throws, the next tick retries the same
      // file.
      useBackupFile = !useBackupFile;
    }
    catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  class NetworkObjListener implements ChatPanel.ObjectListener {
    public void sendObject(GUBNetMessage obj) {
    }

    /**
     * Null messages are dropped; the others go to the plugin when one is set.
     */
    public void recieveObject(GUBNetMessage obj) {
      if (obj == null) {
        return;
      }

      if (getGamePlugin() != null) {
        getGamePlugin().processMessage(obj);
      }
    }
  }


  class SplitterListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      // Only the last-divider-location property is used, and its new value is stored only while
      // the panel is activated.
      if (evt.getPropertyName().equals(JSplitPane.LAST_DIVIDER_LOCATION_PROPERTY)) {
        Integer value = (Integer)evt.getNewValue();
        if (activated) {
          setSaveSplitterLocation(value.intValue());
        }
      }
    }
  }

  class AutoSaveTimer implements ActionListener {
    boolean useBackupFile;

    public void actionPerformed(ActionEvent e) {
      autoSave();
    }
  }

  /**
   * Carries the plugin into the GamePanel constructor, which passes it on to init.
   */
  public static class Configuration extends ChatPanel.Configuration {
    public GamePlugin plugin;

    public Configuration(GamePlugin plugin) {
      super(false, false, true);
      this.plugin = plugin;
    }
  }

  /**
   * For each entry, the old container is unregistered if it was a window, converted, registered if
   * the result is a window, and stored back under the same key. Replacing the value of an existing
   * key is not a structural change to a HashMap, so the key iterator stays valid. The resolver
   * maps each key to the name handed to the conversion.
   */
  public void convertPopup(boolean toPopup, HashMap hash, ConvertPanel convertTitle, WindowNameResolver resolver) {
    Iterator iter = hash.keySet().iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      TabWindow oldPanel = (TabWindow)hash.get(key);
      if (oldPanel instanceof Window) {
        removeFloatingWindow((Window)oldPanel);
      }
      TabWindow panel = convertPopup(toPopup, oldPanel, convertTitle, resolver.getName((String)key));
      if (panel instanceof Window) {
        addFloatingWindow((Window)panel);
      }
      hash.put(key, panel);
      panel = null;
      oldPanel = null;
    }
  }

  public interface WindowNameResolver {
    public String getName(String name);
  }

  /**
   * Returns the old container when it is already a TabFrame for a popup or a WindowTab for a tab.
   * Otherwise the component moves into a new container built by convertTitle, which is made
   * visible before the old one is removed.
   */
  public TabWindow convertPopup(boolean toPopup, TabWindow oldContainer, ConvertPanel convertTitle, String name) {
    if (toPopup) {
      if (oldContainer instanceof TabFrame) {
        return oldContainer;
      }
    } // falling through if statement if already using correct container
    else {
      if (oldContainer instanceof WindowTab) {
        return oldContainer;
      }
    }

    JComponent component = oldContainer.getComponent();

    TabWindow container;
    if (toPopup) {
      container = convertTitle.convertToPopup(oldContainer, name);
      // A popup takes the converter's icon when it is a Frame and an icon is given; the default
      // getIconImage returns null.
      Image img = convertTitle.getIconImage();
      if (img != null && container instanceof Frame) {
        ((Frame)container).setIconImage(img);
      }
      Util.adjustWindow((Window)container);
    }
    else {
      container = convertTitle.convertToTab(oldContainer);
    }
    container.makeVisible();
    oldContainer.remove();
    return container;
  }

  /**
   * Abstract description of a panel kind: its name, a title function, factories for its component
   * and container, and a map of its containers.
   */
  public abstract class PanelAction {
    protected String name;

    public PanelAction(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public abstract String getTitle(String title);

    public abstract JComponent createComponent(GamePlugin plugin, boolean detectEscKey);

    public abstract TabWindow createContainer(String title, JComponent component);

    public abstract HashMap getHash();
  }

  /**
   * Subclasses decide titles through convertTitle; addChannel is true when building a popup and
   * false when building a tab.
   */
  public abstract class ConvertPanel {
    public abstract String convertTitle(String title, boolean addChannel);

  /**
   * Converts from a tab to a popup window
   */
    public TabWindow convertToPopup(TabWindow oldContainer, String name) {
      return new NamedTabFrame(convertTitle(oldContainer.getTitle(), true),  oldContainer.getComponent(), name);
    }

    public Image getIconImage() {
      return null;
    }

  /**
   * Converts from a popup window to a tab
   */
    public TabWindow convertToTab(TabWindow oldContainer) {
      return new WindowTab(GamePanel.this.getTabsMain(), convertTitle(oldContainer.getTitle(), false), oldContainer.getComponent());
    }
  }

  /**
   * Same as ConvertPanel, but it wraps the component in containers that also implement
   * MultiPiecePanel, so the component must implement it too.
   */
  public abstract class ConvertMultiPiecePanel extends ConvertPanel {
    public ConvertMultiPiecePanel() {
      super();
    }

  /**
   * Converts from a tab to a popup window
   */
    public TabWindow convertToPopup(TabWindow oldContainer, String name) {
      return new MultiPiecePanelFrame(convertTitle(oldContainer.getTitle(), true), oldContainer.getComponent(), name);
    }

  /**
   * Converts from a popup window to a tab
   */
    public TabWindow convertToTab(TabWindow oldContainer) {
      return new MultiPieceJPanel(GamePanel.this.getTabsMain(), convertTitle(oldContainer.getTitle(), false), oldContainer.getComponent());
    }
  }

  /**
   * Forwards every MultiPiecePanel call to the wrapped component and exposes its name for saved
   * positions. The cast in the constructor fails for a component that does not implement
   * MultiPiecePanel.
   */
  public class MultiPiecePanelFrame extends TabFrame implements MultiPiecePanel, RestoreSavePosition {
    MultiPiecePanel multiPanel;
    String name;

    public MultiPiecePanelFrame(String title, JComponent component, String name) {
      super(title, component);
      multiPanel = (MultiPiecePanel)component;
      this.name = name;
    }

    public String getWindowName() {
      return name;
    }

    public int getNumOfPieces() {
      return multiPanel.getNumOfPieces();
    }

    public MultiPiecePanel getPanel() {
      return multiPanel;
    }

    public void addPiece(GamePieceAttributes attribs) {
      multiPanel.addPiece(attribs);
      // Packs when the first piece appears, so the frame fits its content; later pieces keep that
      // size.
      if (getNumOfPieces() == 1) {
        pack();
      }
    }

    public void selectPiece(GamePieceAttributes attribs) {
      multiPanel.selectPiece(attribs);
    }

    public boolean updatePiece(GamePieceAttributes attribs) {
      boolean added = multiPanel.updatePiece(attribs);
      if (added && getNumOfPieces() == 1) {
        pack();
      }
      return added;
    }

    public void renamePiece(String fromShipName, String toShipName) {
      multiPanel.renamePiece(fromShipName, toShipName);
    }

    public void removePiece(GamePieceAttributes attribs) {
      multiPanel.removePiece(attribs);
    }
  }

  /**
   * Dialog variant with the same forwarding and first-piece packing, but without a window name.
   */
  public class MultiPiecePanelDialog extends TabDialog implements MultiPiecePanel {
    MultiPiecePanel multiPanel;

    public MultiPiecePanelDialog(Frame frame, String title, JComponent component) {
      super(frame, title, component);
      multiPanel = (MultiPiecePanel)component;
    }

    public int getNumOfPieces() {
      return multiPanel.getNumOfPieces();
    }

    public MultiPiecePanel getPanel() {
      return multiPanel;
    }

    public void addPiece(GamePieceAttributes attribs) {
      multiPanel.addPiece(attribs);
      if (getNumOfPieces() == 1) {
        pack();
      }
    }

    public void selectPiece(GamePieceAttributes attribs) {
      multiPanel.selectPiece(attribs);
    }

    public boolean updatePiece(GamePieceAttributes attribs) {
      boolean added = multiPanel.updatePiece(attribs);
      if (added && getNumOfPieces() == 1) {
        pack();
      }
      return added;
    }

    public void renamePiece(String fromShipName, String toShipName) {
      multiPanel.renamePiece(fromShipName, toShipName);
    }

    public void removePiece(GamePieceAttributes attribs) {
      multiPanel.removePiece(attribs);
    }
  }

  /**
   * Tab variant: it forwards calls without packing, since its size comes from tabsMain.
   */
  public class MultiPieceJPanel extends WindowTab implements MultiPiecePanel {
    MultiPiecePanel multiPanel;

    public MultiPieceJPanel(JTabbedPane pane, String title, JComponent component) {
      super(pane, title, component);
      multiPanel = (MultiPiecePanel)component;
    }

    public int getNumOfPieces() {
      return multiPanel.getNumOfPieces();
    }

    public MultiPiecePanel getPanel() {
      return multiPanel;
    }

    public void addPiece(GamePieceAttributes attribs) {
      multiPanel.addPiece(attribs);
    }

    public void selectPiece(GamePieceAttributes attribs) {
      multiPanel.selectPiece(attribs);
    }

    public boolean updatePiece(GamePieceAttributes attribs) {
      return multiPanel.updatePiece(attribs);
    }

    public void renamePiece(String fromShipName, String toShipName) {
      multiPanel.renamePiece(fromShipName, toShipName);
    }

    public void removePiece(GamePieceAttributes attribs) {
      multiPanel.removePiece(attribs);
    }
  }

// For all GamePanels
  public void addObject(String objId) {
    // The object hooks here only print to standard output.
    System.out.println("addObject = " + objId);
  }

  public void removeObject(String objId) {
    System.out.println("removeObject = " + objId);
  }
  public void changeObject(String objId, String attr, String value) {
    System.out.println("changeObject = " + objId + " attr = " + attr + " value = " + value);
  }
  public void activateObject(String objId) {
    System.out.println("activateObject = " + objId);
  }

  /**
   * Slash command returned by getCommand; execute receives the panel and the text after the first
   * space, or null if there is none.
   */
  public abstract static class Command {
    String command;

    public Command(String c) {
      command = c;
    }

    public String getCommand() {
      return command;
    }

    public abstract void execute(GamePanel panel, String params);
  }
}
