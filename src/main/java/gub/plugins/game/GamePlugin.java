package gub.plugins.game;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GameInternalFrame;
import gub.GameJFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameControlPanel;
import gub.board.alarm.AlarmDefinition;
import gub.board.orders.ImportOffOrderExecutor;
import gub.board.orders.ImportOnOrderExecutor;
import gub.board.orders.MoveToOrderExecutor;
import gub.board.orders.NoopExecutor;
import gub.board.orders.RenameOrderExecutor;
import gub.board.orders.SyncPoint;
import gub.event.GamePluginEvent;
import gub.gd.GameDefinition;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.filter.Filter;
import gub.gp.filter.NoFilter;
import gub.net.GUBNetMessage;
import gub.net.NetworkMsg;
import gub.net.server.Result;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;
import gub.tp.TerrainPieceDefinition;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.ModelessConfirmDialog;
import pd.pfranz.ui.editor.DoubleCellEditor;
import pd.pfranz.ui.editor.IntegerCellEditor;
import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

public abstract class GamePlugin {

	/**
	 * Style names tag chat messages so the panel can render them by kind; getTextStyles lists all
	 * of them except VERSION_CHECK_STYLE.
	 */
	public static final String ROLL_DICE_STYLE = "Roll Dice";
	public static final String REVEAL_INFO_STYLE = "Reveal Info";
	public static final String EVENT_LOG_STYLE = "Event Log";
	public static final String SWITCH_MODE_STYLE = "Switch Mode";
	public static final String VERSION_CHECK_STYLE = "Version Check";
	public static final String BOARD_SIZE_STYLE = "Board Size";
	public static final String OVERLAY_STYLE = "Map Overlay";

    /**
     * Event type strings carried by GamePluginEvent and network messages; pluginEvent and
     * processMessage dispatch on them with equals.
     */
    public static final String REQUEST_MODE_CHANGE = "REQUEST_MODE_CHANGE";
	public static final String REPLY_MODE_CHANGE = "REPLY_MODE_CHANGE";
	public static final String SEND_MESSAGE = "SEND_MESSAGE";
	public static final String SEND_PRIVATE_MESSAGE = "SEND_PRIVATE_MESSAGE";
	public static final String ADD_PIECE = "ADD_PIECE";
	public static final String ADD_LOG_EVENT = "ADD_LOG_EVENT";

	/**
	 * Mode names stored as the board's current mode; getModes offers both, and isPlayerMode and
	 * isObserverMode compare against them null-safely.
	 */
	public static final String PLUGIN_OBSERVER_MODE = "Observer";
	public static final String PLUGIN_PLAYER_MODE = "Player";
	
	/**
	 * Timeout in milliseconds for a Player-mode request: 300000 ms is five minutes, the figure
	 * quoted to the requester. Each new request builds its timer from the current value.
	 */
	public static int REQUEST_TIMEOUT = 300000;

	/**
	 * Filled on first use by getOrderExecutors from createOrderExecutorMap; maps an order name to
	 * the executor that carries it out.
	 */
	protected HashMap orderExecutors = null;
	protected GameDefinition gameDef = null;
	protected GameFrame gameFrame = null;
	protected SelectorDlg selectorDlg;
	/**
	 * Caches built on first use by getGamePieceTypes, getGamePieceDefs and getTerrainPieceDefs.
	 * Null means not loaded yet, so a load that returns null is tried again on the next call.
	 */
	protected GamePiece[] gamePieceTypes = null;
	protected GamePieceDefinition[] gamePieceDefs = null;
	protected TerrainPieceDefinition[] terrainPieceDefs = null;
	protected String gameInfo = "";
	/**
	 * Non-null only while this client waits for answers to its own Player-mode request;
	 * pluginEvent drops REPLY_MODE_CHANGE events while it is null.
	 */
	protected RequestTimer requestTimer;
	/**
	 * Swing timer that fires requestTimer once after REQUEST_TIMEOUT; each new request replaces
	 * it.
	 */
	protected Timer timer;
	
	private List columns;
	private FilterManager filterManager;
	private ColumnDescriptionList colList;
	private ColumnDescriptionList terrainColList;
	/**
	 * Registration state used by isRegistered: counts lookup attempts upward from 0 and is set to
	 * -1 once a lookup returns, after which the cached registered value is reused.
	 */
	int registrationInitialized;
	boolean registered;
	private ColumnDescriptionList defaultColumnList;

	/**
	 * Collects replies to this client's Player-mode request and listens to the one-shot timer.
	 * response holds the deciding code and starts at EXISTS (0), meaning no decision yet;
	 * numOfResponses counts every reply, acknowledgements included.
	 */
	class RequestTimer implements ActionListener {

		String mode;
		int response;
		int numOfResponses;

		/**
		 * Reply codes carried in ReplyChangeMode. EXISTS is what a client sends when it does not
		 * confirm or deny, so it counts toward the timeout rule without deciding anything.
		 */
		public static final int CONFIRMED = 1;
		public static final int EXISTS = 0;
		public static final int DENIED = -1;

		public RequestTimer(String mode) {
			this.mode = mode;
		}

		/**
		 * The reply is counted before any check, so the timeout rule sees acknowledgements too.
		 * After CONFIRMED is stored, later replies change nothing; CONFIRMED switches the board
		 * mode, DENIED only reports, and both clear requestTimer and stop the timer so the timeout
		 * path never runs.
		 */
		public void setRecievedResponse(int code, String responder) {
			numOfResponses++;
			if (response == CONFIRMED) {//If already confirmed, don't change
				return;
			}
			if (code == EXISTS) {//Responder only acknowledged the request
				return;
			}
			if (code == CONFIRMED) {
				echoMessage("Request has been accepted by " + responder + ". Switching to " + mode + " mode.", GamePlugin.SWITCH_MODE_STYLE);
				getGameBoard().setCurrentMode(mode);
				requestTimer = null;
				timer.stop();
			} else if (code == DENIED) {
				echoMessage("Request has been denied by " + responder + ".", GamePlugin.SWITCH_MODE_STYLE);
				requestTimer = null;
				timer.stop();
			}
			response = code;
		}

		/**
		 * Runs once when the timer expires. If no confirm or deny arrived, the room's user list is
		 * fetched and TimeOutRequestRunnable decides from the reply count.
		 */
		public void actionPerformed(ActionEvent e) {
			requestTimer = null;
			if (response == EXISTS) {//Request has timed out.
				getGamePanel().requestUserList(new TimeOutRequestRunnable(numOfResponses, mode));
			}
		}

	}

	/**
	 * Decides a timed-out request once the room's user list is known, using the reply count
	 * captured at expiry.
	 */
	class TimeOutRequestRunnable extends ChatPanel.UserListRunnable {

		int numOfResponses;
		String mode;

		public TimeOutRequestRunnable(int numResponses, String requestedMode) {
			this.numOfResponses = numResponses;
			this.mode = requestedMode;
		}

		public void run(List userList) {
			// Example: with four users in the room and three replies, all acknowledgements, 3 + 1
			// >= 4 so the switch is granted; with only two replies 2 + 1 < 4 and the mode stays as
			// it was.
			if (numOfResponses + 1 >= userList.size()) {//number of responses  + the requester >= number of users in room.
				echoMessage("Request has timed out. No Player responses received. Mode switch granted.", GamePlugin.SWITCH_MODE_STYLE);
				getGameBoard().setCurrentMode(mode);
			} else {
				echoMessage("Request has timed out. No responses received.", GamePlugin.SWITCH_MODE_STYLE);
			}
		}
	}

	public GameDefinition getGameDefinition() {
		return gameDef;
	}

	protected void setGameDefinition(GameDefinition gd) {
		gameDef = gd;
	}

	/**
	 * Looks the definition up by the concrete subclass's class name, so the id, name, room prefix
	 * and directory getters below return null when no definition is registered under that name.
	 */
	public GamePluginDefinition getGamePluginDefinition() {
		return GUB.getGamePluginDefinition(this.getClass().getName());
	}

	public String getRoomPrefix() {
		GamePluginDefinition def = getGamePluginDefinition();
		if (def == null) {
			return null;
		}
		return def.getRoomPrefix();
	}

	/**
	 * Creates the frame on first use, a standalone window when rooms float and an internal frame
	 * otherwise, both without a title. Synchronized so concurrent callers share one frame.
	 */
	public synchronized GameFrame getGameFrame() {
		if (gameFrame == null) {
			gameFrame = createGameFrame(null, GUB.isFloatingRooms());
		}
		return gameFrame;
	}

	public synchronized GamePanel getGamePanel() {
		if (getGameFrame() == null) {
			return null;
		}
		return getGameFrame().getGamePanel();
	}

	public SelectorDlg getSelectorDlg() {
		return selectorDlg;
	}

	public String getPluginId() {
		GamePluginDefinition def = getGamePluginDefinition();
		if (def == null) {
			return null;
		}
		return def.getId();
	}

	public String getPluginName() {
		GamePluginDefinition def = getGamePluginDefinition();
		if (def == null) {
			return null;
		}
		return def.getName();
	}

	public String getPluginDir() {
		GamePluginDefinition def = getGamePluginDefinition();
		if (def == null) {
			return null;
		}
		return def.getDir();
	}

	public String getPluginDir(boolean loadAsResource) {
		GamePluginDefinition def = getGamePluginDefinition();
		if (def == null) {
			return null;
		}
		return def.getDir(loadAsResource);
	}

	/**
	 * Walks frame, panel, controller, board; only a missing frame is checked, so the panel and
	 * controller must exist whenever the frame does.
	 */
	public GameBoard getGameBoard() {
		GameFrame frame = getGameFrame();
		if (frame == null) {
			return null;
		}

		return frame.getGamePanel().getGameController().getGameBoard();
	}

	public GameController getGameController() {
		GamePanel frame = getGamePanel();
		if (frame == null) {
			return null;
		}
		return frame.getGameController();
	}

	public GameControlPanel createGameControlPanel(ChatFrame container) {
		return new GameControlPanel(getGameController(), container);
	}

	public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf) {
		return new GamePanel(container, conf);
	}

	/**
	 * Factory used by getGameFrame; the floatingRoom flag alone chooses the frame kind.
	 */
	protected GameFrame createGameFrame(String title, boolean floatingRoom) {
		if (floatingRoom) {
			return new GameJFrame(title, this);
		}
		return new GameInternalFrame(title, this);
	}

	/**
	 * Builds a piece from the definition named "Stack Piece", placed on the first piece's board
	 * location and given the label; pieces must hold at least one GamePiece. Returns null when the
	 * plugin defines no such piece.
	 */
	public GamePiece createStackPiece(Frame parent, Vector pieces, String label) {
		GamePieceDefinition def = getGamePieceDef("Stack Piece");
		if (def == null) {
			return null;
		}
		GamePiece gp = def.createGamePiece();
		gp.setBoardLocation(((GamePiece) pieces.elementAt(0)).getBoardLocation());
		gp.setLabel(label);
		return gp;
	}

	/**
	 * Sync point values are decimal integers; the next point keeps the name and adds one, so "7"
	 * becomes "8". A non-numeric value makes Integer.valueOf throw NumberFormatException.
	 */
	public SyncPoint nextSyncPoint(SyncPoint pt) {
		int current = Integer.valueOf(pt.getValue()).intValue();
		current++;
		return new SyncPoint(pt.getName(), "" + current);
	}

	/**
	 * Shows the piece selector, creating it on first use from the game frame's controller. An
	 * existing dialog is shown again and, when the board holds a pending add location, that
	 * position is preselected.
	 */
	public void selectPiece(Frame parent) {
		GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);
		if (selectorDlg != null) {
			selectorDlg.setVisible(true);
			if (getGameBoard().getAddPieceLocation() != null) {
				selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
			}
			return;
		}
		if (gf == null) return;
		GameController gc = gf.getGamePanel().getGameController();
		selectorDlg = new GamePieceSelectorDlg(parent, gc, false);
	}

	public String getGameInfo() {
		return gameInfo;
	}

	/**
	 * Offline use counts as registered. The first call asks the service up to five times, the
	 * counter going 1 to 5 with each exception printed, while a returned answer sets it to -1 so
	 * later calls reuse registered. If all five fail, registered keeps its previous value and each
	 * later call makes one more attempt.
	 */
	public boolean isRegistered() {
		if (GUB.getGUB().isWorkOffline()) {
			return true;
		}
		if (registrationInitialized < 0) {  //Once initialized to false or true, don't reinitialize
			return registered;
		}
		do {
			registrationInitialized++;
			try {
				registered = askRegisratraion();
				registrationInitialized = -1; //Keep set to either false or true
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} while (registrationInitialized > 0 && registrationInitialized < 5);
		return registered;
	}

	/**
	 * Reads the stored username and password, builds a query for this plugin id against the
	 * serviceServer property, falling back to a built-in default, URL-encodes both credentials and
	 * downloads the reply. Network errors propagate to isRegistered, which retries.
	 */
	public boolean askRegisratraion() throws MalformedURLException, IOException {
		Properties props = GUB.getDefaultUserInfoProps();
		String username = props.getProperty("username");
		String password = props.getProperty("password");

		String pluginId = getGamePluginDefinition().getId();
		System.out.println("askRegisratraion: plugin = " + pluginId);

		String query = GUB.getGUB().getProperties().getProperty("serviceServer", "http://www.gameservice.example") + "/cgi-bin/registered_user.cgi?pluginId=" + pluginId + "&user=" + encodeParam(username) + "&pass=" + encodeParam(password);

		byte bytes[] = StreamUtil.downloadUrl(query);
		// The reply bytes are decoded with the platform default charset.
		String str = new String(bytes);
		System.out.println("askRegisratraion: result = " + str);

		// Registered only when the whole body is exactly "1"; any other text, including trailing
		// whitespace, gives false.
		return "1".equals(str);
	}

	// URL-encodes a query parameter value; null stays null
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Demo mode covers a demo login or any user who is not registered; the check may trigger the
	 * registration lookup.
	 */
	public boolean isDemoMode() {
		return GUB.getGUB().isDemoUserLoggedIn() || !isRegistered();
	}

	/**
	 * This method is called on the client that requesting to change the mode.
	 * @param mode - The mode that client is requesting to switch to.
	 */
	public void requestSwitchMode(String mode) {
		if (mode == null) return;
		// Switching to Observer is immediate and local, but a user who owns pieces must confirm
		// first, and every piece they own is removed from the board before the switch. Cancelling
		// leaves both mode and pieces unchanged.
		if (mode.equals(PLUGIN_OBSERVER_MODE)) {
			if (this.getGameController().doesUserHaveAnyGamePieces(GUB.getGUB().getUserName())) {
				int result = JOptionPane.showConfirmDialog(this.getGameBoard(), "By switching to Observer mode all your game pieces will be removed. Are you sure?",
						"Switch to Observer Mode", JOptionPane.YES_NO_OPTION);
				if (result != JOptionPane.YES_OPTION) {
					return;
				}
				Vector vec = this.getGameController().findGamePiecesByOwner(GUB.getGUB().getUserName(), 255);
				for (int i =0; i < vec.size(); i++) {
					this.getGameController().removePieceFromBoard((GamePiece)vec.elementAt(i));
				}
			}
			getGameBoard().setCurrentMode(mode);
		} else if (mode.equals(PLUGIN_PLAYER_MODE)){
			getGamePanel().requestUserList(new RequestPlayerModeRunnable(mode));
		}
	}

	/**
	 * Continues a Player-mode request once the room's user list is known.
	 */
	class RequestPlayerModeRunnable extends ChatPanel.UserListRunnable {

		String mode;

		public RequestPlayerModeRunnable(String requestMode) {
			this.mode = requestMode;
		}

		public void run(List userList) {
			if (userList.size() < 2) {
				//Only one user in room so just grant permission
				getGameBoard().setCurrentMode(mode);
			} else {
				echoMessage("Request sent change mode to " + mode + ". Request times out in 5 minutes.", GamePlugin.SWITCH_MODE_STYLE);
				// Other clients handle this event in pluginEvent and answer through
				// RequestResponse.
				fireGamePluginEvent(GamePlugin.REQUEST_MODE_CHANGE, mode);
				//Turn off previous timer and start a brand new timer
				if (requestTimer != null) {
					timer.stop();
				}
				requestTimer = new RequestTimer(mode);
				timer = new Timer(REQUEST_TIMEOUT, requestTimer);
				timer.start();
				timer.setRepeats(false);//It's a one-shot timer. Fires event once after duration
			}
		}
	}

	/**
	 * Only users currently in Player mode are offered the approval dialog for another user's
	 * Player-mode request; RequestResponse checks this.
	 */
	public boolean allowedToConfirmModeSwitch() {
		return getGameBoard().getCurrentMode().equals(PLUGIN_PLAYER_MODE);
	}

	public boolean isInPlayerMode() {
		return isPlayerMode(getGameBoard().getCurrentMode());
	}
	
	public boolean isPlayerMode(String mode) {
		return (PLUGIN_PLAYER_MODE.equals(mode));
	}
	
	public boolean isObserverMode(String mode) {
		return (PLUGIN_OBSERVER_MODE.equals(mode));
	}

	public String getInitialPlayerMode() {
		return PLUGIN_PLAYER_MODE;
	}

	public boolean areTeamsSupported() {
		return false;
	}

	/**
	 * Copies getAlarmDefinitionList into an array, so overriding the list method changes both
	 * views; the base list holds a single range alarm with id 1.
	 */
	public AlarmDefinition[] getAlarmDefinitions() {
		List defs = getAlarmDefinitionList();
		AlarmDefinition result[] = new AlarmDefinition[defs.size()];
		defs.toArray(result);
		return result;
	}

	public List getAlarmDefinitionList() {
		ArrayList defs = new ArrayList();
		defs.add(new AlarmDefinition((short) 1, "Range", "Range Alarm", "gub.board.alarm.RangeAlarm"));
		return defs;
	}

	protected List createDefaultFilterList() {
		ArrayList filters = new ArrayList();
		filters.add(new NoFilter());
		return filters;
	}

	/**
	 * Built on first call from createDefaultFilterList, whose base version holds only NoFilter,
	 * and reused afterwards.
	 */
	public FilterManager getFilterManager() {
		if (filterManager == null) {
			filterManager = new FilterManager(createDefaultFilterList());
		}
		return filterManager;
	}

	/**
	 * Keys are order names. "Import" and "ImportOn" each get their own ImportOnOrderExecutor, so
	 * both spellings behave the same; "SyncPoint" orders are accepted and do nothing.
	 */
	protected HashMap createOrderExecutorMap() {
		HashMap ordersMap = new HashMap();
		ordersMap.put("MoveTo", new MoveToOrderExecutor());
		ordersMap.put("Rename", new RenameOrderExecutor());
		ordersMap.put("Import", new ImportOnOrderExecutor());
		ordersMap.put("ImportOn", new ImportOnOrderExecutor());
		ordersMap.put("ImportOff", new ImportOffOrderExecutor());
		ordersMap.put("SyncPoint", new NoopExecutor());
		return ordersMap;
	}

	/**
	 * Built once and reused, so changes a caller makes to the returned map stay in effect for this
	 * plugin.
	 */
	public HashMap getOrderExecutors() {
		if (orderExecutors == null) {
			orderExecutors = createOrderExecutorMap();
		}
		return orderExecutors;
	}
	
	public Vector getModes() {
		Vector vec = new Vector();
		vec.addElement(PLUGIN_OBSERVER_MODE);
		vec.addElement(PLUGIN_PLAYER_MODE);
		return vec;
	}
	
	/**
	 * Action lists hold names of board actions and are new vectors on every call, so callers may
	 * change them freely.
	 */
	public Vector getPlayerToolbarActions() {
		Vector vec = new Vector();
		vec.addElement("ACTION_ADD_PIECE");
		vec.addElement("ACTION_REMOVE_UNIT");
		vec.addElement("ACTION_CHANGE_BOARD_SIZE");
		return vec;
	}

	public Vector getPlayerMenuActions() {
		Vector vec = new Vector();
		vec.addElement("ACTION_ADD_PIECE");
		vec.addElement("ACTION_ROOM_DESC");
		vec.addElement("ACTION_CHANGE_BOARD_SIZE");
		return vec;
	}

	public Vector getPlayerPopupMenuActions() {
		Vector vec = new Vector();
		vec.addElement("ACTION_ADD_PIECE");
		vec.addElement("ACTION_ROOM_DESC");
		vec.addElement("ACTION_CHANGE_BOARD_SIZE");
		return vec;
	}

	public Vector getPlayerPieceMenuActions() {
		Vector vec = new Vector();
		vec.addElement("ACTION_ADD_PIECE_HERE");
		vec.addElement("ACTION_REMOVE");
		vec.addElement("ACTION_DISCARD");
		vec.addElement("ACTION_BG_COLOR_CHANGE");
		vec.addElement("ACTION_EDIT_PIECE");
		vec.addElement("ACTION_REVEAL_INFO");
		vec.addElement("ACTION_REVEAL_ALL_INFO");
		vec.addElement("ACTION_ADD_TO_GROUP");
		vec.addElement("ACTION_REMOVE_FROM_GROUP");
		vec.addElement("ACTION_TAKE_BACK");
		vec.addElement("ACTION_LABEL_MENU");
		vec.addElement("ACTION_ROTATE_STACK");
		return vec;
	}

	/**
	 * The piece popup menu mirrors the piece menu unless this method is overridden.
	 */
	public Vector getPlayerPiecePopupMenuActions() {
		return getPlayerPieceMenuActions();
	}

	/**
	 * Built once through getInternalColumns and then shared by getColumns and
	 * getDefaultColumnsList.
	 */
	public ColumnDescriptionList getColumnsList() {
		if (colList == null) {
			colList = new ColumnDescriptionList();
			getInternalColumns(colList);
		}
		return colList;
	}

	public List getColumns() {
		ColumnDescriptionList list = getColumnsList();
		return list.getColumns();
	}

	/**
	 * The fourth argument marks a column shown by default, the fifth makes it editable, and the
	 * sixth names a cell editor class loaded by reflection. Re-adding an attribute name replaces
	 * the earlier column and moves it to the end of the list.
	 */
	protected void getInternalColumns(ColumnDescriptionList list) {
		list.addColumn(new ColumnDescription("Label", "Unit Name", String.class, true, true));
		list.addColumn(new ColumnDescription("owner", "Owner", String.class, true));
		list.addColumn(new ColumnDescription("boardLocation", "Location", BoardLocation.class, true, true));
		list.addColumn(new ColumnDescription("Name", "Kind Of Unit", String.class));
		list.addColumn(new ColumnDescription("Note", "Note", String.class, false, true));
		list.addColumn(new ColumnDescription("colorText", "Color Of Text", Color.class));
		list.addColumn(new ColumnDescription("colorBorder", "Color Of Border", Color.class));
		list.addColumn(new ColumnDescription("colorCover", "Color of Cover", Color.class));
		list.addColumn(new ColumnDescription("colorBackground", "Background Color", Color.class));
		list.addColumn(new ColumnDescription("ShowLabel", "Show Name ?", Boolean.class));
		list.addColumn(new ColumnDescription("IsCovered", "Is Covered ?", Boolean.class));
		list.addColumn(new ColumnDescription("showBorder", "Show Border ?", Boolean.class));
		list.addColumn(new ColumnDescription("IsRemovable", "Is Removable ?", Boolean.class));
		list.addColumn(new ColumnDescription("ID", "Unit ID", String.class));
		list.addColumn(new ColumnDescription("facing", "Facing", Integer.class, false, true, "gub.gp.editor.FacingCellEditor"));
		list.addColumn(new ColumnDescription("full_location", "Position", String.class));
		list.addColumn(new ColumnDescription("saved_full_location", "Prev. Position", String.class));
		list.addColumn(new ColumnDescription("saved_boardLocation", "Prev. Location", BoardLocation.class, true, true));
		list.addColumn(new ColumnDescription("saved_facing", "Prev. Facing", Integer.class));
	}
	
	/**
	 * Default columns are the columns flagged as default multi-column, kept in their order; for
	 * the base list these are Label, owner, boardLocation and saved_boardLocation. The subset is
	 * cached after the first call, so later changes to the full list are not picked up.
	 */
	public ColumnDescriptionList getDefaultColumnsList() {
		if (defaultColumnList == null) {
			defaultColumnList = new ColumnDescriptionList();
			getInternalDefaultColumns(defaultColumnList);
		}  
		return defaultColumnList;
	}

	public List getDefaultColumns() {
		return getDefaultColumnsList().getColumns();
	}

	private void getInternalDefaultColumns(ColumnDescriptionList defaultCols) {
		List cols = getColumns();
		for (int i = 0; i < cols.size(); i++) {
			ColumnDescription col = (ColumnDescription) cols.get(i);
			if (col.isDefaultMultiColumn()) {
				defaultCols.addColumn(col);
			}
		}
	}

	/**
	 * Terrain columns are built once from getInternalTerrainColumns and then reused.
	 */
	public ColumnDescriptionList getTerrainColumnsList() {
		if (terrainColList == null) {
			terrainColList = new ColumnDescriptionList();
			getInternalTerrainColumns(terrainColList);
		}
		return terrainColList;
	}

	public List getTerrainColumns() {
		ColumnDescriptionList list = getTerrainColumnsList();
		return list.getColumns();
	}

	protected void getInternalTerrainColumns(ColumnDescriptionList list) {
		list.addColumn(new ColumnDescription("boardLocation", "Location", BoardLocation.class, true, true));
		list.addColumn(new ColumnDescription("chatlineID", "Full Name", String.class));
		list.addColumn(new ColumnDescription("label", "Label", String.class));
	}
	
	public Vector getTextStyles() {
		Vector vec = new Vector();
		vec.addElement(GamePlugin.ROLL_DICE_STYLE);
		vec.addElement(GamePlugin.REVEAL_INFO_STYLE);
		vec.addElement(GamePlugin.EVENT_LOG_STYLE);
		vec.addElement(GamePlugin.SWITCH_MODE_STYLE);
		vec.addElement(GamePlugin.BOARD_SIZE_STYLE);
		vec.addElement(GamePlugin.OVERLAY_STYLE);		
		return vec;
	}
	
	public Vector getGamePieceDefBreakdown() {
		Vector vec = new Vector();
		return vec;
	}
	
	/**
	 * Hot key hooks do nothing in the base class.
	 */
	public void assignChatHotKeys(ChatPanel panel) {
	}
	
	public void assignHotKeys(JComponent comp) {
	}
	
	/**
	 * Replaces the map's overlay with a new one that marks the cell of every piece the controller
	 * returns: blue for pieces owned locally, red for all others.
	 */
	public void overlayMiniMap(Map map) {
		MapOverlay overlay = new MapOverlay();
		map.setMapOverlay(overlay);
		GameController gc = getGameController();
		Vector pieces = gc.getGamePieces(true);
		for (int i = 0; i < pieces.size(); i++) {
			GamePiece gp = (GamePiece)pieces.elementAt(i);
			if (gp.isLocalOwner()) {
				overlay.addCellOverlay(gp.getBoardLocation(), Color.blue, null, 0);
			} else {
				overlay.addCellOverlay(gp.getBoardLocation(), Color.red, null, 0);			
			}
		}
	}
	
	/**
	 * Massive-add settings default to none: no fields, no stack types, and null stack type name
	 * and class.
	 */
	public Vector getMassiveAddFields() {
		return new Vector();
	}

	public List getMassiveAddStackTypes() {
		return new ArrayList();
	}
 	
 	public String getMassiveAddStackTypeName() {
 		return null;
 	}
 	
 	public String getMassiveAddClass() {
 		return null;
 	}
 	
 	/**
 	 * Selects existing pieces whose label equals the candidate's label exactly, whatever their
 	 * type; the candidate's label must be non-null.
 	 */
 	public Filter getMassiveAddStackUniquenessFilter(final GamePiece possiblePiece) {
 		return new Filter(false) {
 			public boolean isSelected(GamePiece gp) {
 				return possiblePiece.getLabel().equals(gp.getLabel());
 			}
 		};
 	}

	//-----------Event Keys
	public abstract String getShownEventKey();
	/**
	 * The base plugin uses an empty lock event key.
	 */
	public String getLockEventKey() {
		return "";
	}

	public abstract String getVersion();

	/**
	 * Builds one prototype piece per definition on first call; a null result is not cached and is
	 * rebuilt on the next call.
	 */
	public GamePiece[] getGamePieceTypes() {
		if (gamePieceTypes == null) {
			gamePieceTypes = createAllGamePieces();
		}
		return gamePieceTypes;
	}

	public GamePieceDefinition[] getGamePieceDefs() {
		if (gamePieceDefs == null) {
			gamePieceDefs = loadGamePieces();
		}
		return gamePieceDefs;
	}

	protected void setGamePieceDefs(GamePieceDefinition[] defs) {
		gamePieceDefs = defs;
	}

	/**
	 * Linear search for the first definition with exactly this piece name; null when none matches
	 * or no definitions could be loaded. name must be non-null.
	 */
	public GamePieceDefinition getGamePieceDef(String name) {
		GamePieceDefinition[] defs = getGamePieceDefs();
		if (defs == null) {
			return null;
		}
		for (int i = 0; i < defs.length; i++) {
			if (name.equals(defs[i].getPieceName())) {
				return defs[i];
			}
		}
		return null;
	}

	/**
	 * Compares the full slash-separated breakdown ignoring case, so "army/armor" finds a
	 * definition with "Army/Armor"; the first match in file order wins.
	 */
	public GamePieceDefinition getGamePieceDefUsingBreakdown(String breakDown) {
		GamePieceDefinition[] defs = getGamePieceDefs();
		if (defs == null) {
			return null;
		}
		for (int i = 0; i < defs.length; i++) {
			if (breakDown.compareToIgnoreCase(defs[i].getTotalBreakdown()) == 0) {
				return defs[i];
			}
		}
		return null;
	}

	public TerrainPieceDefinition[] getTerrainPieceDefs() {
		if (terrainPieceDefs == null) {
			terrainPieceDefs = loadTerrainPieces();
		}
		return terrainPieceDefs;
	}

	protected void setTerrainPieceDefs(TerrainPieceDefinition[] defs) {
		terrainPieceDefs = defs;
	}

	public TerrainPieceDefinition getTerrainPieceDef(String name) {
		TerrainPieceDefinition[] defs = getTerrainPieceDefs();
		if (defs == null) {
			return null;
		}
		for (int i = 0; i < defs.length; i++) {
			if (name.equals(defs[i].getPieceName())) {
				return defs[i];
			}
		}
		return null;
	}

	/**
	 * Unlike the piece lookup, terrain breakdowns are compared case-sensitively.
	 */
	public TerrainPieceDefinition getTerrainPieceDefUsingBreakdown(String breakDown) {
		TerrainPieceDefinition[] defs = getTerrainPieceDefs();
		if (defs == null) {
			return null;
		}
		for (int i = 0; i < defs.length; i++) {
			if (breakDown.equals(defs[i].getTotalBreakdown())) {
				return defs[i];
			}
		}
		return null;
	}

	/**
	 * Creates a stack piece from the definition with this breakdown, labels it, places it at loc,
	 * adds it to the board through the controller and brings it to the front, returning its id. An
	 * unknown breakdown throws IllegalArgumentException before anything is added.
	 */
	public String createStack(String breakDown, String name, BoardLocation loc, boolean notify) {
		GamePieceDefinition def = getGamePieceDefUsingBreakdown(breakDown);
		if (def == null) {
			throw new IllegalArgumentException("Game Piece Definition for " + breakDown + " not found.");
		}
		GamePiece gp = def.createGamePiece();
		gp.setLabel(name);
		gp.setBoardLocation(loc);
		gp.setStackPiece(true);
		getGameController().addPieceToBoard(gp);
		gp.moveToFront();
		return gp.getID();
	}

	public String createStack(String breakDown, String name, BoardLocation loc) {
		return createStack(breakDown, name, loc, true);
	}

	public String splitStack(String race, String fromStackId, String name, ArrayList ships) {
		return splitStack(race, fromStackId, name, ships, true);
	}

	/**
	 * Creates a stack and moves the listed piece ids into it. With a source stack the new stack
	 * goes on the source's location; without one it goes where the first listed id that resolves
	 * to a piece stands. An unknown source id or no usable location throws
	 * IllegalArgumentException before the stack is created.
	 */
	public String splitStack(String breakDown, String fromStackId, String name, ArrayList ships, boolean notify) {
		BoardLocation loc = null;
		if (fromStackId == null) {
			/* 
			 * When the from stack is null we are assuming that the ships
			 * are coming from nowhere. So we have to pick a reference 
			 * piece to put on the location of our new stack.
			 */ 
			for (int i = 0; i < ships.size(); i++) {
				GamePiece gp = getGameController().getGamePiece((String) ships.get(i)); 
				if (gp != null) {
					loc = gp.getBoardLocation();
					break;
				}
			}		
		} else {
			GamePiece fromGp = getGameController().getGamePiece(fromStackId);
			if (fromGp == null) {
				throw new IllegalArgumentException("From Stack does not exist");
			} else {
				loc = fromGp.getBoardLocation();
			}
		}
		//Check for location
		if (loc == null) {
			throw new IllegalArgumentException("Unable to find location");
		}

		//Create Stack
		String createdPieceId = createStack(breakDown, name, loc, notify);
		//Move pieces from old stack to new stack
		moveUnitsToStack(fromStackId, createdPieceId, ships, notify);
		return createdPieceId;
	}


	/**
	 * Moves pieces by id between stacks; either end may be null but not both, and a null list is
	 * ignored. Stack ids that do not resolve throw IllegalArgumentException before any piece
	 * moves. Every id is removed from the source stack even when it names no piece; only existing
	 * pieces get their stack reference set and are added to the target.
	 */
	protected void moveUnitsToStack(String fromStackId, String toStackId, ArrayList ships, boolean notify) {
		GamePiece fromGp = null;
		GamePiece toGp = null;
		if ((fromStackId == null) && (toStackId == null)) {
			return;
		}
		if (ships == null) {
			return;
		}    
		if (fromStackId != null) {
			fromGp = getGameController().getGamePiece(fromStackId);
			if (fromGp == null) {
				throw new IllegalArgumentException("From Stack does not exist");
			} 
		} 

		if (toStackId != null) {
			toGp = getGameController().getGamePiece(toStackId);
			if (toGp == null) {
				throw new IllegalArgumentException("To Stack does not exist");
			} 
		}

		for (int i = 0; i < ships.size(); i++) {
			GamePiece gp = getGameController().getGamePiece((String) ships.get(i));
			if (fromGp != null) {
				fromGp.removeFromStack((String) ships.get(i));
			}
			if (gp != null) {
				System.out.println("moveUnits: Move " + gp.getLabel() + " from " + fromStackId + " to " + toStackId);
				gp.setStackPiece(toStackId);                
				if (toStackId != null) {
					toGp.addPieceToStack(gp.getID());
				}
			}
		}
	}

	public void moveUnitsToStack(String fromStackId, String toStackId, ArrayList ships) {
		moveUnitsToStack(fromStackId, toStackId, ships, true);
	}

	/**
	 * Renames only when the new name differs from the current label; unknown ids are ignored and
	 * name must be non-null.
	 */
	public void updatePieceLabel(String id, String name) {
		GamePiece gp = getGameController().getGamePiece(id);
		boolean hasChanged = true;
		if (gp != null) {
			hasChanged = !name.equals(gp.getLabel());
			if (hasChanged) {
				gp.setLabel(name);
			}
		}
	}

	/**
	 * The piece goes to the discard pile through the controller; unknown ids are ignored.
	 */
	public void removePiece(String id) {
		GamePiece gp = getGameController().getGamePiece(id);
		if (gp != null) {
			getGameController().movePieceToDiscardPile(gp);
		}
	}

	/**
	 * Definitions whose piece cannot be constructed are left out, and an empty result is returned
	 * as null rather than an empty array.
	 */
	public GamePiece[] createAllGamePieces() {

		GamePieceDefinition[] defs = getGamePieceDefs();
		Vector vec = new Vector();
		long start = System.currentTimeMillis();

		if (defs == null) {
			return null;
		}
		for (int i = 0; i < defs.length; i++) {
			GamePiece piece = defs[i].createGamePiece();
			if (piece != null) {
				vec.addElement(piece);
			}
		}
		if (vec.size() == 0) return null;

		GamePiece[] pieces = new GamePiece[vec.size()];
		vec.copyInto(pieces);
		System.out.println("GamePiece List Creation time = " + (System.currentTimeMillis() - start));

		return pieces;
	}

	/*
	 * Create a game piece using the reflection API and
	 * the class name in GamePieceAttributes and give
	 * the attributes to the new instance.
	 */
	public static GamePiece createGamePiece(GamePieceAttributes attribs) {
		// The class needs a public constructor taking GamePieceAttributes; null attributes, a null
		// class name or any reflection failure give null, the failure being printed.
		if (attribs == null) {
			return null;
		}
		String className = attribs.getPieceClassName();
		if (className == null) {
			return null;
		}
		try {
			Class obj = Util.loadClass(className);
			Constructor con = obj.getConstructor(new Class[] { GamePieceAttributes.class });
			GamePiece piece = (GamePiece) con.newInstance(new Object[] { attribs });
			return piece;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Can not find class " + className);
			return null;
		}
	}

	/*
	 * Create a game piece using the reflection API and decode it
	 * using the passed encodedString
	 */
	protected GamePiece createGamePiece(String className, String encodedString) {
		// The class needs a public no-argument constructor. The new piece decodes itself with this
		// plugin's id and takes the current board's id, so a game board must be available when
		// definitions build pieces.
		GamePiece piece;
		try {
			Class obj = Util.loadClass(className);
			piece = (GamePiece) obj.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Can not find class " + className);
			return null;
		}
		piece.decode(encodedString, GUB.getGamePluginId(this.getClass().getName()));
		piece.setBoardId(getGameBoard().getBoardId());
		return piece;
	}

	/**
	 * Reads the pieces list line by line. Blank lines, lines starting with '#', lines without a
	 * value after '=' and keys with fewer than four comma-separated fields are skipped. Key fields
	 * are, in order, piece name, class name, breakdown and sample image, and the value is the
	 * decode string. Returns null when the file is missing or no line qualifies.
	 */
	protected GamePieceDefinition[] loadGamePieces() {

		String filename = getPiecesFilename();
		BufferedReader buffer = null;
		Vector vecPieces = new Vector();

		try {
			buffer = new BufferedReader(ReaderUtil.getReader(filename, GUB.loadFilesAsResource()));
		} catch (FileNotFoundException e) {
			System.out.println("Game Piece file " + filename + " not found");
			return null;
		}

		// An IOException while reading ends the loop and keeps the definitions read so far.
		try {
			String l;
			while ((l = buffer.readLine()) != null) {
				if (l.length() == 0) continue;
				if (l.charAt(0) == '#') continue;
				Vector parts = StringSplitter.splitString(l, "=");
				if (parts == null || parts.size() < 2) continue;

				Vector key = StringSplitter.splitString(((String) parts.elementAt(0)), ",");
				if (key == null || key.size() < 4) {
					continue;
				}
				vecPieces.addElement(new GamePieceDefinition((String) key.elementAt(0), (String) key.elementAt(1), (String) key.elementAt(2),
						(String) key.elementAt(3), (String) parts.elementAt(1)));
			}
		} catch (IOException e) {
		}

		try {
			buffer.close();
		} catch (IOException e) {
		}

		if (vecPieces.size() == 0) {
			return null;
		}
		GamePieceDefinition[] pieces = new GamePieceDefinition[vecPieces.size()];
		vecPieces.copyInto(pieces);
		return pieces;
	}

	/**
	 * Same line format as the pieces list, with ';' also marking a comment line; a missing file
	 * prints its name and the resource-loading flag to standard error and returns null.
	 */
	protected TerrainPieceDefinition[] loadTerrainPieces() {

		String filename = getTerrainPiecesFilename();
		BufferedReader buffer = null;
		Vector vecPieces = new Vector();

		try {
			buffer = new BufferedReader(ReaderUtil.getReader(filename, GUB.loadFilesAsResource()));
		} catch (FileNotFoundException e) {
			System.err.println("Terrain Piece file " + filename + " not found");
			System.err.println("GUB.loadFilesAsResource()=" + GUB.loadFilesAsResource());
			return null;
		}

		try {
			String l;
			while ((l = buffer.readLine()) != null) {
				if (l.length() == 0) continue;
				if (l.charAt(0) == '#') continue;
				if (l.charAt(0) == ';') continue;
				Vector parts = StringSplitter.splitString(l, "=");
				if (parts == null || parts.size() < 2) continue;

				Vector key = StringSplitter.splitString(((String) parts.elementAt(0)), ",");
				if (key == null || key.size() < 4) {
					continue;
				}
				vecPieces.addElement(new TerrainPieceDefinition((String) key.elementAt(0), (String) key.elementAt(1), (String) key.elementAt(2),
						(String) key.elementAt(3), (String) parts.elementAt(1)));
			}
		} catch (IOException e) {
		}

		try {
			buffer.close();
		} catch (IOException e) {
		}

		if (vecPieces.size() == 0) {
			return null;
		}
		TerrainPieceDefinition[] pieces = new TerrainPieceDefinition[vecPieces.size()];
		vecPieces.copyInto(pieces);
		return pieces;
	}

	/*
	 * Create a terrain piece using the reflection API and
	 * the class name in TerrainPieceAttributes and give
	 * the attributes to the new instance.
	 */
	public TerrainPiece createTerrainPiece(TerrainPieceAttributes attribs) {
		// Works like the static piece factory: needs a public constructor taking
		// TerrainPieceAttributes and returns null on null input or any reflection failure.
		if (attribs == null) {
			return null;
		}
		String className = attribs.getPieceClassName();
		if (className == null) {
			return null;
		}
		try {
			Class obj = Util.loadClass(className);
			Constructor con = obj.getConstructor(new Class[] { TerrainPieceAttributes.class });
			TerrainPiece piece = (TerrainPiece) con.newInstance(new Object[] { attribs });
			return piece;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Can not find class " + className);
			return null;
		}
	}

	/*
	 * Create a terrain piece using the reflection API and decode it
	 * using the passed encodedString
	 */
	public TerrainPiece createTerrainPiece(String className, String encodedString) {
		// Unlike the piece version, no board id is set on the decoded terrain piece.
		TerrainPiece piece;
		try {
			Class obj = Util.loadClass(className);
			piece = (TerrainPiece) obj.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Can not find class " + className);
			return null;
		}
		piece.decode(encodedString, GUB.getGamePluginId(this.getClass().getName()));
		return piece;
	}

	/**
	 * Shows the text only in this client's panel; nothing is sent to other clients.
	 */
	public void echoMessage(String str, String style) {
		if (getGamePanel() != null) {    	
			getGamePanel().message(1, str, style);
		}
	}

	/**
	 * Fires SEND_MESSAGE to other clients without loopback, so the optional echo is the only local
	 * display of the text.
	 */
	public void sendMessage(String str, String style, boolean echoLocally) {   
		fireGamePluginEvent(GamePlugin.SEND_MESSAGE, new SendMessage(str, style));
		if (echoLocally && getGamePanel() != null) {
			echoMessage(str, style);
		}
	}

	public void sendMessage(String str, String style) {
		sendMessage(str, style, true);
	}

	/**
	 * Sent as a SEND_PRIVATE_MESSAGE event carrying the recipient's name; receivers show it only
	 * when the name matches their own, and the echo shows it to the sender.
	 */
	public void sendPrivateMessage(String str, String username, String style, boolean echoLocally) {
		fireGamePluginEvent(GamePlugin.SEND_PRIVATE_MESSAGE, new SendPrivateMessage(str, username, style));
		if (echoLocally && getGamePanel() != null) {
			echoMessage(str, style);
		}
	}

	public void sendPrivateMessage(String str, String username, String style) {
		sendPrivateMessage(str, username, style, true);
	}

	/**
	 * Serializable payload of a chat message event: the text and its style name.
	 */
	public static class SendMessage implements Serializable {
		static final long serialVersionUID = -5641391126488246032L;
		String msg;
		String style;

		public SendMessage(String msg, String style) {
			this.msg = msg;
			this.style = style;
		}

		public String getMessage() {
			return msg;
		}

		public String getStyle() {
			return style;
		}

		public String toString() {
			return ("style = " + style + " msg = " + msg);
		}
	}

	/**
	 * Adds the recipient's user name, which processMessage compares with the local user.
	 */
	public static class SendPrivateMessage extends SendMessage {
		static final long serialVersionUID = -5641391126488246033L;
		String username;

		public SendPrivateMessage(String msg, String username, String style) {
			super(msg, style);
			this.username = username;
		}

		public String getSentTo() {
			return username;
		}

		public String toString() {
			return ("username = " + username + " " + super.toString());
		}
	}

	/**
	 * Sends one line with one total per roll, echoed locally. Example: 2 rolls of 3 dice with 6
	 * sides gives "<user> Rolls 3d6: 11, 9", each total the sum of three dice. A roll for which
	 * Util.rollDice returns null adds nothing, separator included.
	 */
	public void rollDice(int numOfRolls, int numOfDice, int numOfSides) {
		StringBuffer buf = new StringBuffer();
		buf.append(GUB.getGUB().getUserName() + " Rolls " + numOfDice + "d" + numOfSides + ": ");
		for (int i = 0; i < numOfRolls; i++) {
			int die[] = Util.rollDice(numOfDice, numOfSides);
			if (die != null) {
				int total = 0;
				for (int j = 0; j < die.length; j++) {
					Util.debug("die roll = " + die[j]);
					total += die[j];
				}
				buf.append("" + total);
				if (i + 1 < numOfRolls) {
					buf.append(", ");
				}
			}
			die = null;
		}

		sendMessage(buf.toString(), GamePlugin.ROLL_DICE_STYLE);
	}

	/**
	 * One line of the pieces list: name, class name, slash-separated breakdown, sample image and
	 * decode string. Being an inner class, it builds pieces through the enclosing plugin's factory
	 * and board; the image and split breakdown are transient caches filled on demand.
	 */
	public class GamePieceDefinition implements GamePieceInfo {
		String name;
		String className;
		String breakDown;
		String sampleImage;
		String decodeStr;
		transient ImageIcon image;
		transient String breakDownParts[];

		public GamePieceDefinition() {
		}

		public GamePieceDefinition(String name, String className, String breakDown, String sampleImage, String decodeStr) {
			this.name = name;
			this.className = className;
			this.breakDown = breakDown;
			this.sampleImage = sampleImage;
			this.decodeStr = decodeStr;
		}

		/**
		 * Builds a fresh piece from the class name and decode string, names it, re-adds its
		 * listeners and resets it to location (-1, -1) uncovered, with these changes made between
		 * freezing and unfreezing the piece. Returns null when the class cannot be instantiated.
		 */
		public GamePiece createGamePiece() {

			GamePiece gp = GamePlugin.this.createGamePiece(className, decodeStr);
			if (gp == null) return null;
			gp.setPieceName(name);
			gp.setIsFrozen(true);
			gp.reAddListeners();
			gp.setLocation(-1, -1);
			gp.setCovered(false);
			gp.setIsFrozen(false);

			return gp;
		}

		/**
		 * Same setup as createGamePiece, returning only the piece's attribute object.
		 */
		public GamePieceAttributes createGamePieceAttribute() {
			GamePiece gp = GamePlugin.this.createGamePiece(className, decodeStr);
			if (gp == null) return null;
			gp.setPieceName(name);
			gp.setIsFrozen(true);
			gp.reAddListeners();
			gp.setLocation(-1, -1);
			gp.setCovered(false);
			gp.setIsFrozen(false);
			return gp.getAttributeObject();
		}

		/**
		 * Definitions are equal when their names are equal; two unnamed definitions are equal, and
		 * class, breakdown and decode string are ignored.
		 */
		public boolean equals(Object obj) {
			if (obj == null) return false;
			if (obj instanceof GamePieceDefinition) {
				GamePieceDefinition def = (GamePieceDefinition) obj;
				if (name == null && def.name == null) {
					return true;
				} else if (name == null) {
					return false;
				}
				return name.equals(def.name);
			}
			return false;
		}
		
		public boolean isLibraryPiece() {
			return false;
		}

		public String getPieceName() {
			return name;
		}

		/**
		 * Splits the breakdown on '/' on first use and caches the parts; for "Army/Armor/Tank"
		 * this returns "Army". Null when there is no breakdown.
		 */
		public String getFirstBreakdown() {
			if (breakDownParts == null && breakDown != null) {
				Vector parts = StringSplitter.splitString(breakDown, "/");
				if (parts != null) {
					breakDownParts = new String[parts.size()];
					parts.copyInto(breakDownParts);
				}
			}
			if (breakDownParts == null) {
				return null;
			}
			return breakDownParts[0];
		}

		public String getTotalBreakdown() {
			return breakDown;
		}

		public String[] getBreakdownParts() {
			if (breakDownParts == null && breakDown != null) {
				Vector parts = StringSplitter.splitString(breakDown, "/");
				if (parts != null) {
					breakDownParts = new String[parts.size()];
					parts.copyInto(breakDownParts);
				}
			}
			return breakDownParts;
		}

		/**
		 * Joins the first numOfParts parts with '/'; for "Army/Armor/Tank", 2 gives "Army/Armor"
		 * and 0 gives "". numOfParts must not exceed the number of parts.
		 */
		public String getBreakdownPartsKey(int numOfParts) {
			StringBuffer buf = new StringBuffer();
			String[] parts = getBreakdownParts();
			for (int i = 0; i < numOfParts; i++) {
				if (i != 0) {
					buf.append("/");
				}
				buf.append(parts[i]);
			}
			return buf.toString();
		}

		/**
		 * An index at or past the end returns null rather than throwing.
		 */
		public String getBreakdownPart(int part) {
			String[] parts = getBreakdownParts();
			if (parts == null) {
				return null;
			}
			if (part >= parts.length) {
				return null;
			}
			return parts[part];
		}

		public String getClassName() {
			return className;
		}

		public String getSampleImageName() {
			return sampleImage;
		}

		public String getDecodeString() {
			return decodeStr;
		}

		/**
		 * Loads the sample image from the plugin directory on first call; after a missing file it
		 * stays null and the load is tried again on the next call.
		 */
		public ImageIcon getImageIcon() {
			if (image == null) {
				try {
					image = Util.loadImage(getPluginDir() + "/" + sampleImage, GUB.loadFilesAsResource());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return image;
		}

		/**
		 * A definition made by the no-argument constructor, as getEmptyPieceDef returns, has no
		 * name, counts as empty and prints as "".
		 */
		public boolean isEmpty() {
			return name == null;
		}

		public String toString() {
			if (name == null) {
				return "";
			}
			return name;
		}
	}

	/**
	 * Shows a received message in the panel; posted with invokeLater so the Swing update runs on
	 * the event thread.
	 */
	class PostMessage implements Runnable {
		SendMessage msg;

		public PostMessage(SendMessage msg) {
			this.msg = msg;
		}

		public void run() {
			getGamePanel().message(1, msg.getMessage(), msg.getStyle());
		}
	}

	/**
	 * A NetworkMsg payload goes to the other overload and its result is returned. Otherwise public
	 * messages are posted and private ones only when addressed to this user; the result is false,
	 * or true for a null message.
	 */
	public boolean processMessage(GUBNetMessage msg) {
		if (msg == null) {
			return true;
		}
		if (msg.getObject() instanceof NetworkMsg) {
			return processMessage((NetworkMsg)msg.getObject());
		}
		if (GamePlugin.SEND_MESSAGE.equals(msg.getType())) {
			SwingUtilities.invokeLater(new PostMessage((SendMessage) msg.getObject()));
		}
		if (GamePlugin.SEND_PRIVATE_MESSAGE.equals(msg.getType())) {
			SendPrivateMessage privMsg = (SendPrivateMessage) msg.getObject();
			if (GUB.getGUB().getUserName().equals(privMsg.getSentTo())) {
				SwingUtilities.invokeLater(new PostMessage((SendPrivateMessage) msg.getObject()));
			}
		}
		return false;
	}
	
	public GamePieceDefinition getEmptyPieceDef() {
		return new GamePieceDefinition();
	}
	

    /**
     * Returns true only when the message carries no command.
     */
    public boolean processMessage(NetworkMsg msg) {
        if (msg.getCommand() == null) {
            return true;
        }
        return false;
    }       
	
	//-----------Plugin Events
    public void loopbackGamePluginEvent(String type, Object obj, boolean fireNetEvent) {
       	 fireGamePluginEvent(type, obj, fireNetEvent, true);
    }
    	
	public void fireGamePluginEvent(String type, Object obj) {
		fireGamePluginEvent(type, obj, true, false);
	}

    public void loopbackGamePluginEvent(String type, Object obj, Object parameter, boolean fireNetEvent) {
        fireGamePluginEvent(type, obj, parameter, fireNetEvent, true);
    }
    
    public void fireGamePluginEvent(String type, Object obj, Object parameter) {
        fireGamePluginEvent(type, obj, parameter, true, false);
    }
    
    public void fireGamePluginEvent(String type, Object obj, boolean fireNetEvent, boolean loopBack) {
        fireGamePluginEvent(type, obj, null, fireNetEvent, loopBack);
    }
    
    /**
     * All overloads end here. The event goes to the controller's delayed firing, with fireNetEvent
     * passed on, whenever a controller exists; loopBack additionally runs pluginEvent on this
     * client. The plain fireGamePluginEvent forms therefore reach the network but skip local
     * handling.
     */
    public void fireGamePluginEvent(String type, Object obj, Object parameter, boolean fireNetEvent, boolean loopBack) {
		GamePluginEvent event = new GamePluginEvent(this, type, parameter, obj);        
        if (getGameController() != null) {
	        getGameController().delayedFireGamePluginEvent(event, fireNetEvent);
        }
        if (loopBack) {
            pluginEvent(event);
        }
	}
    
	/**
	 * Sends straight through the panel rather than as a plugin event, so a game panel must exist.
	 */
	public void sendMessageObject(String type, Object obj) {
		getGamePanel().sendMessageObject(type, obj);
	}

	public abstract void plugin();

	protected abstract String getPiecesFilename();

	/**
	 * Serializable reply to a mode-change request: who asked, which mode, and a RequestTimer code.
	 */
	protected static class ReplyChangeMode implements Serializable {
        static final long serialVersionUID = 6729839009485736582L;

        String requester;
		String mode;
		int response;

		public ReplyChangeMode(String requester, String mode, int response) {
			this.requester = requester;
			this.mode = mode;
			this.response = response;
		}

		public String getRequester() {
			return requester;
		}

		public String getMode() {
			return mode;
		}

		public int getResponse() {
			return response;
		}

	}

	/**
	 * Callback for the user mode query made in pluginEvent; after the superclass handles the
	 * result, it passes the requester, requested mode and the mode read back to RequestResponse on
	 * the event thread.
	 */
	class RequestResponseMode extends ChatPanel.ModeCallback {

		String requestedMode;

		public RequestResponseMode(String userName, String requestedMode) {
			setUsername(userName);
			this.requestedMode = requestedMode;
		}

		public void call(Result result) {
			super.call(result);
			SwingUtilities.invokeLater(new RequestResponse(getUsername(), requestedMode, getMode()));            
		}
	}

	class RequestResponse implements Runnable {
		String requester;
		String mode;
		int userMode;

		public RequestResponse(String requester, String mode, int userMode) {
			this.requester = requester;
			this.mode = mode;
			this.userMode = userMode;
		}

		/**
		 * Runs on each client that receives a request. Only clients in Player mode that are not
		 * playing back get a modeless dialog; the rest reply EXISTS at once, counting toward the
		 * requester's timeout rule without deciding it.
		 */
		public void run() {
			echoMessage(requester + " requests to switch " + mode + " mode.", GamePlugin.SWITCH_MODE_STYLE);
			if (allowedToConfirmModeSwitch() && !getGameController().isPlayingBack()) {//You are allowed to confirm the request
				ModelessConfirmDialog.showConfirmDialog(getGameBoard(), "Do you wish to allow " + requester + " to switch to " + mode + " mode ?\n",
						"Request Switch to " + mode + " mode", JOptionPane.YES_NO_OPTION, new ReplyModeChangeExec(requester, mode, userMode));
			} else {
				fireGamePluginEvent(GamePlugin.REPLY_MODE_CHANGE, new ReplyChangeMode(requester, mode, RequestTimer.EXISTS));
			}
		}
	}

	/**
	 * Sends the user's answer as CONFIRMED or DENIED. When a Player-mode request is approved and
	 * the requester's user mode is not 2, the requester is also made an operator of this room.
	 */
	class ReplyModeChangeExec implements ModelessConfirmDialog.ConfirmExec {
		String requester;
		String mode;
		int userMode;

		public ReplyModeChangeExec(String requester, String mode, int userMode) {
			this.requester = requester;
			this.mode = mode;
			this.userMode = userMode;
		}

		public void execute(int result) {
			fireGamePluginEvent(GamePlugin.REPLY_MODE_CHANGE, new ReplyChangeMode(requester, mode,
					result == JOptionPane.YES_OPTION ? RequestTimer.CONFIRMED : RequestTimer.DENIED));
			if (userMode != 2 && PLUGIN_PLAYER_MODE.equals(mode) && result == JOptionPane.YES_OPTION) {
				GUB.getGUB().addRoomOperator(getGamePanel().getChannelName(), requester);
			}
		}
	}
	
    /**
     * Serializable bean for a log entry: lock key, key, entry text and detail.
     */
    public static class SerialLogEvent implements Serializable {
        private String lockKey;
        private String key;
        private String entry;
        private String entryDetail;
        public String getLockKey() {
            return lockKey;
        }
        public void setLockKey(String lockKey) {
            this.lockKey = lockKey;
        }
        public String getKey() {
            return key;
        }
        public void setKey(String key) {
            this.key = key;
        }
        public String getEntry() {
            return entry;
        }
        public void setEntry(String entry) {
            this.entry = entry;
        }
        public String getEntryDetail() {
            return entryDetail;
        }
        public void setEntryDetail(String entryDetail) {
            this.entryDetail = entryDetail;
        }

    }        
	
	/**
	 * The terrain list is a file with a fixed name in the plugin directory.
	 */
	protected String getTerrainPiecesFilename() {
		return getPluginDir() + "/Terrain.list";
	}    
    
	/**
	 * Handles plugin events for this client. SEND_MESSAGE posts the text; REQUEST_MODE_CHANGE
	 * queries the sender's user mode and continues in RequestResponseMode; REPLY_MODE_CHANGE feeds
	 * the pending request only while requestTimer is set, so replies after a decision or timeout
	 * are dropped.
	 */
	public void pluginEvent(GamePluginEvent pe) {
		if (GamePlugin.SEND_MESSAGE.equals(pe.getType())) {
			SwingUtilities.invokeLater(new PostMessage((SendMessage) pe.getObject()));
		}

		if (GamePlugin.REQUEST_MODE_CHANGE.equals(pe.getType())) {
			getGameController().getGamePanel().requestUserMode(new RequestResponseMode(pe.getSentBy(), (String) pe.getObject()), pe.getSentBy());
		}
		if (GamePlugin.REPLY_MODE_CHANGE.equals(pe.getType()) && requestTimer != null) {
			requestTimer.setRecievedResponse(((ReplyChangeMode) pe.getObject()).getResponse(), pe.getSentBy());
		}
	}
	
	/**
	 * Ordered list of column descriptions with a cached array of their attribute names.
	 */
	public static class ColumnDescriptionList {
		List columns = new ArrayList();
		String attribs[];
		/**
		 * Any column with the same attribute name is removed before appending, so a replaced
		 * column moves to the end. Clearing attribs makes getAttributes rebuild from the new list.
		 */
		public void addColumn(ColumnDescription newCol) {
		    for (int i = 0; i < columns.size(); i++) {
		        ColumnDescription col = (ColumnDescription)columns.get(i);
		        if (newCol.getAttributeName().equals(col.getAttributeName())) {
		            columns.remove(i);
		            break;
		        }
		    }
			columns.add(newCol);
			attribs = null;
		}

		/**
		 * A missing name prints a message and a stack trace to standard error and returns null.
		 */
		public ColumnDescription findColumn(String attribName) {
            if (columns == null || attribName == null) {
                return null;
            }
		    for (int i = 0; i < columns.size(); i++) {
		        ColumnDescription col = (ColumnDescription)columns.get(i);
		        if (attribName.equals(col.getAttributeName())) {
		            return col;
		        }
		    }
		    System.err.println("Unable to find Column Description <" + attribName + ">");
            new Throwable().printStackTrace();
		    return null;
		}
		
		/**
		 * Unknown attribute names fall back to the name itself as heading.
		 */
		public String getColumnHeading(String attribName) {
		    ColumnDescription col = findColumn(attribName);
		    if (col == null) {
		        return attribName;
		    }
		    return col.getHeading();
		}
		
		public List getColumnHeadings(Vector attribs) {
		    ArrayList list = new ArrayList();
		    for (int i = 0; i < attribs.size(); i++) {
		        list.add(getColumnHeading((String)attribs.elementAt(i)));
		    }
		    return list;
		}
		
		/**
		 * The array is built once per change of the list and the same array is returned until the
		 * next addColumn.
		 */
		public String[] getAttributes() {
			if (attribs == null) {
			    attribs = new String[columns.size()];
	    		for (int i = 0; i < columns.size(); i++) {
	    			ColumnDescription col = (ColumnDescription)columns.get(i);
	    			attribs[i] = col.getAttributeName();
	    		}
			}
			return attribs;
		}


		public List getColumns() {
			return columns;
		}

		/**
		 * Unknown names give null entries, so positions stay aligned with attribs.
		 */
		public List getColumns(Vector attribs) {
		    ArrayList list = new ArrayList();
		    for (int i = 0; i < attribs.size(); i++) {
		        list.add(findColumn((String)attribs.elementAt(i)));
		    }
		    return list;
		}
	}
	
	/**
	 * One table column: attribute name, heading, value type, default-column flag, editable flag
	 * and optional editor class name. Each constructor builds on the next shorter one.
	 */
	public static class ColumnDescription {
		String attribName;
		String heading;
		boolean defaultMultiColumn;
		boolean isEditable;
		Class columnType;
		String cellEditor;

		/**
		 * Name-only columns use the name as heading and have no type, so getTableCellEditor gives
		 * them a text editor.
		 */
		public ColumnDescription(String name) {
	        attribName = name;
	        heading = name;
		}
		
		public ColumnDescription(String name, String heading, Class type) {
		    attribName = name;
		    this.heading = heading;
		    columnType = type;
		}
		
		public ColumnDescription(String name, String heading, Class type, boolean multiCol) {
			this(name, heading, type);
			defaultMultiColumn = multiCol;
		}

		public ColumnDescription(String name, String heading, Class type, boolean multiCol, boolean editable) {
			this(name, heading, type, multiCol);
			isEditable = editable;
		}

		public ColumnDescription(String name, String heading, Class type, boolean multiCol, boolean editable, String editor) {
			this(name, heading, type, multiCol, editable);
			cellEditor = editor;
		}

		public boolean isEditable() {
			return isEditable;
		}

		public boolean isDefaultMultiColumn() {
			return defaultMultiColumn;
		}

		public String getAttributeName() {
			return attribName;
		}

		public String getHeading() {
			return heading;
		}

		public Class getColumnType() {
			return columnType;
		}

		/**
		 * Without a named editor the type decides: a checkbox for Boolean, the integer and double
		 * editors for those types, a text field otherwise. A named editor class is created by
		 * reflection with its no-argument constructor; any failure is printed and gives null.
		 */
		public TableCellEditor getTableCellEditor() {
			if (cellEditor == null) {
				if (columnType == Boolean.class) {
					return new DefaultCellEditor(new JCheckBox());
				} else if (columnType == Integer.class) {
					return new IntegerCellEditor();
				} else if (columnType == Double.class) {
					return new DoubleCellEditor();
				} else {
					return new DefaultCellEditor(new JTextField());
				}
			} else {
				try {
					Class editClass = Util.loadClass(cellEditor);
					return (TableCellEditor) editClass.newInstance();
				} catch (Throwable t) {
					t.printStackTrace();
					return null;
				}
			}
		}

		/**
		 * True only for editable columns that would get the default text field: no named editor
		 * and a type other than Boolean, Integer or Double.
		 */
		public boolean isTextEditor() {
			if (isEditable && cellEditor == null) {
				if (columnType == Boolean.class) {
					return false;
				} else if (columnType == Integer.class) {
					return false;
				} else if (columnType == Double.class) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}

		/**
		 * Columns are equal by attribute name; the reference check also covers both names being
		 * null.
		 */
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj instanceof ColumnDescription) {
				ColumnDescription comp = (ColumnDescription) obj;
				if (comp.getAttributeName() == attribName) {
					return true;
				} else if (attribName == null) {
					return false;
				}
				if (attribName.equals(comp.getAttributeName())) {
					return true;
				}
			}
			return false;
		}

		public String toString() {
			return heading;
		}
	}

	/**
	 * Shared comparator instance, returned by getColumnDescriptionCompare.
	 */
	public final static SortUtil.Compare colCompare = new CompareColDesc();

	public static class CompareColDesc implements SortUtil.Compare {
		/**
		 * Orders column descriptions by heading using String.compareTo, which is case-sensitive; a
		 * null first argument sorts before any description.
		 */
		public int compare(Object a, Object b) {
			if (a == null && b == null) {
				return 0;
			}
			if (a == null) {
				return -1;
			}
			return (((ColumnDescription)a).getHeading()).compareTo(((ColumnDescription)b).getHeading());
		}
	}

	public static SortUtil.Compare getColumnDescriptionCompare() {
		return colCompare;
	}
}
