/*
 * Keeps the pieces and terrain pieces of one board in id-keyed tables, alters them through
 * putPiece, takePiece and putTerrain, tells the matching listener list, and passes changes to the
 * room through sendNetEvent. Room traffic reaches this class only after initNetListener has been
 * given a GamePanel. Until then sendNetEvent only records. Incoming FIRE_EVENT payloads go through
 * receiveNetEvent to applyNetEvent, which alters the same tables and board and then dispatches to
 * the same listener lists. Recording shares sendNetEvent and receiveNetEvent with live play.
 * Playback feeds stored events into applyNetEvent while the playingBack flag keeps anything from
 * being sent.
 */
package gub;

import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.NotesPanel;
import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.eventlog.EventLog;
import gub.board.eventlog.EventLogPanel;
import gub.board.list.BoardListEntry;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.event.BoardListEntryEvent;
import gub.event.BoardListener;
import gub.event.GamePluginEvent;
import gub.event.GamePluginListener;
import gub.event.GenericMessageEvent;
import gub.event.GenericMessageListener;
import gub.event.LogEntryEvent;
import gub.event.LogEntryListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.event.TerrainEvent;
import gub.event.TerrainListener;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.ImageHolder;
import gub.gp.filter.Filter;
import gub.net.GUBNetMessage;
import gub.plugins.game.GamePlugin;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.awt.Component;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.StreamUtil;

/**
 * The controller of one game board. It keeps the pieces (by id) and terrain pieces of the board,
 * hands events to the listeners, and exchanges them with the room: every change that other
 * players must see goes out as a GUBNetMessage of type FIRE_EVENT carrying the event, and
 * FIRE_EVENT messages coming in (from other players or from the room's object store) are applied
 * to this board before the listeners hear of them.
 */
public class GameBoardController implements GameController
{
	/**
	 * Returned by getClientVersion and sent with the user name in the MSG_CLIENT_VERSION event
	 * built by sendVersionInfo.
	 */
	static final String CLIENT_VERSION = "3.0";

	/** Generic messages of the controllers among themselves. */
	public static final String MSG_VERSION_REQUEST = "MsgNetVersionRequest";
	public static final String MSG_CLIENT_VERSION = "MsgNetClientVersion";
	public static final String MSG_PLUGIN_VERSION = "MsgPluginVersion";
	/**
	 * A received sync request is handled in applyGenericMessageEvent by resending this client's
	 * whole game through sendGame, and no listener hears of it.
	 */
	public static final String MSG_SYNC_REQUEST = "MsgNetSyncRequest";

	/** The board events that change what all players see; only these go to the room. */
	static final String[] SHARED_BOARD_EVENTS = { "MsgBoardSetAttribute", "MsgBoardSetAttributeList" };

	/**
	 * Never null once the constructor has run; loadGame replaces its attribute object but not the
	 * board itself.
	 */
	protected GameBoard board;
	protected GamePlugin plugin;
	protected Properties props;
	/**
	 * Stays null until initNetListener runs; while it is null, sendNetEvent records events but
	 * sends nothing.
	 */
	protected GamePanel gamePanel;

	/**
	 * Maps piece id to GamePiece; putPiece fills it. getPiecesIn lists only pile entries whose id
	 * is in this table.
	 */
	protected Hashtable pieces = new Hashtable();
	/**
	 * Maps terrain id to TerrainPiece. putTerrain fills it, and it is emptied by
	 * removeTerrainFromBoard, applyTerrainEvent and removeAllPieces.
	 */
	protected Hashtable terrain = new Hashtable();

	protected EventLogPanel personalLog;
	protected NotesPanel personalNotes;
	protected ImageHolder imageHolder;
	/**
	 * Built lazily by getAlarmController; loadGame reads the field directly, so alarms are only
	 * unregistered if the controller already exists.
	 */
	protected AlarmController alarmController;

	/**
	 * Filled through addListener, so null and duplicate listeners are never stored; dispatch walks
	 * a copy, so a listener may add or remove listeners while being called.
	 */
	Vector pieceListeners = new Vector();
	Vector boardListeners = new Vector();
	Vector pluginListeners = new Vector();
	Vector genericListeners = new Vector();
	Vector terrainListeners = new Vector();
	Vector logListeners = new Vector();

	/**
	 * The listener currently registered with gamePanel; initNetListener swaps it and cleanUp
	 * detaches it.
	 */
	ChatPanel.ObjectListener netListener;

	// recording and playback
	Vector recordedEvents = new Vector();
	/**
	 * Text from saveGame at startRecording, or null if saving failed; it becomes element 0 of a
	 * saved recording.
	 */
	String recordingStart;
	boolean recording;
	/**
	 * Set by record, cleared by startRecording and a successful saveRecording.
	 */
	boolean recordDirty;
	/**
	 * While true, sendNetEvent neither records nor sends, and receiveNetEvent does not record.
	 */
	boolean playingBack;
	List playbackEvents = new ArrayList();
	/**
	 * Index into playbackEvents of the next event playbackNext will apply.
	 */
	int playbackPosition;

	public static String getClientVersion()
	{
		return CLIENT_VERSION;
	}

	/**
	 * @param board the board to control; null builds one with createGameBoard
	 * @param props the client settings
	 * @param plugin the game
	 */
	public GameBoardController(GameBoard board, Properties props, GamePlugin plugin)
	{
		// The personal log is created and registered as a log listener before the board exists, so
		// it hears log events from the start.
		this.props = props;
		this.plugin = plugin;
		personalLog = createPersonalLog();
		personalNotes = createPersonalNotes();
		addLogEntryListener(personalLog);
		// During createGameBoard this.board is still null, which is why getPiecesIn returns an
		// empty vector in that case.
		this.board = (board != null ? board : createGameBoard());
		// Needs the board's event log, so it has to follow the line above.
		personalLog.setEventLog(this.board.getEventLog());
		GUB.getGUB().addGameController(this);
	}

	/**
	 * Overridable factory; it is called from the constructor before this.board is assigned.
	 */
	protected GameBoard createGameBoard()
	{
		return new GameBoard(this);
	}

	/**
	 * Overridable factory, called from the constructor before any board exists.
	 */
	protected EventLogPanel createPersonalLog()
	{
		return new EventLogPanel(this);
	}

	protected NotesPanel createPersonalNotes()
	{
		return new NotesPanel();
	}

	public GameBoard getGameBoard()
	{
		return board;
	}

	public GamePlugin getGamePlugin()
	{
		return plugin;
	}

	public GamePanel getGamePanel()
	{
		return gamePanel;
	}

	public Properties getProperties()
	{
		return props;
	}

	public JFrame getGameBoardFrame()
	{
		return board.getGameBoardFrame();
	}

	public String getBoardId()
	{
		return board.getBoardId();
	}

	public String getGameInfo()
	{
		return plugin.getGameInfo();
	}

	public ImageHolder getImageHolder()
	{
		// Created on the first call from GUB.loadFilesAsResource() and reused afterwards.
		if (imageHolder == null)
		{
			imageHolder = new ImageHolder(GUB.loadFilesAsResource());
		}
		return imageHolder;
	}

	public AlarmController getAlarmController()
	{
		if (alarmController == null)
		{
			alarmController = new AlarmController(this);
		}
		return alarmController;
	}

	public EventLogPanel getPersonalLog()
	{
		return personalLog;
	}

	public NotesPanel getPersonalNotes()
	{
		return personalNotes;
	}

	public void initNetListener(GamePanel panel)
	{
		// The old listener is detached first so that one panel never delivers each message twice;
		// a fresh NetListener is created on every call.
		if (gamePanel != null && netListener != null)
		{
			gamePanel.removeObjectListener(netListener);
		}
		gamePanel = panel;
		netListener = new NetListener();
		panel.addObjectListener(netListener);
	}

	/**
	 * After this, incoming room messages no longer reach this board; the board then does its own
	 * cleanup.
	 */
	public void cleanUp()
	{
		if (gamePanel != null && netListener != null)
		{
			gamePanel.removeObjectListener(netListener);
		}
		netListener = null;
		board.cleanUp();
	}

	// ----- pieces

	public GamePiece getGamePiece(String id)
	{
		// Hashtable throws NullPointerException on a null key, so null is answered here.
		if (id == null)
		{
			return null;
		}
		return (GamePiece) pieces.get(id);
	}

	/**
	 * The board's attribute object holds the pile vectors; loadGame swaps it for the loaded one.
	 */
	GameBoardAttributes getAttribs()
	{
		return board.getBoardAttributeObject();
	}

	/** @return the pieces of the piles in the mask, pile by pile (on, off, discarded) */
	protected Vector getPiecesIn(int piles)
	{
		Vector result = new Vector();
		// the board asks for its pieces while it is still being built
		if (board == null)
		{
			return result;
		}
		if ((piles & ON_BOARD_PILE) != 0)
		{
			addPieces(result, getAttribs().getOnBoardPieces());
		}
		if ((piles & OFF_BOARD_PILE) != 0)
		{
			addPieces(result, getAttribs().getOffBoardPieces());
		}
		if ((piles & DISCARD_PILE) != 0)
		{
			addPieces(result, getAttribs().getDiscardedPieces());
		}
		return result;
	}

	void addPieces(Vector result, Vector pile)
	{
		// The pile is copied to an array first; entries whose id is not in the pieces table are
		// dropped rather than returned as null.
		Object[] attrs = pile.toArray();
		for (int i = 0; i < attrs.length; i++)
		{
			GamePiece gp = getGamePiece(((GamePieceAttributes) attrs[i]).getID());
			if (gp != null)
			{
				result.addElement(gp);
			}
		}
	}

	/** @return the pile the piece is in, 0 if none */
	protected int getPile(GamePiece gp)
	{
		// The piles are tested in the order on, off, discard and the first match wins; putPiece
		// uses the result 0 to skip removing the piece from the board.
		GamePieceAttributes attrs = gp.getAttributeObject();
		if (getAttribs().isOnBoardPiece(attrs))
		{
			return ON_BOARD_PILE;
		}
		if (getAttribs().isOffBoardPiece(attrs))
		{
			return OFF_BOARD_PILE;
		}
		if (getAttribs().isDiscardedPiece(attrs))
		{
			return DISCARD_PILE;
		}
		return 0;
	}

	public Vector getGamePieces(boolean onlyVisible)
	{
		// Without onlyVisible the result includes discarded pieces; with it, only on-board pieces
		// whose isShownOnBoard is true are returned.
		if (!onlyVisible)
		{
			return getPiecesIn(ALL_PILES);
		}
		Vector result = new Vector();
		Vector onBoard = getPiecesIn(ON_BOARD_PILE);
		for (int i = 0; i < onBoard.size(); i++)
		{
			GamePiece gp = (GamePiece) onBoard.elementAt(i);
			if (gp.isShownOnBoard())
			{
				result.addElement(gp);
			}
		}
		return result;
	}

	public Vector getMyGamePieces(boolean onlyVisible)
	{
		Vector all = getGamePieces(onlyVisible);
		Vector result = new Vector();
		for (int i = 0; i < all.size(); i++)
		{
			GamePiece gp = (GamePiece) all.elementAt(i);
			// Keeps only pieces whose isLocalOwner is true, after the visibility filter has been
			// applied.
			if (gp.isLocalOwner())
			{
				result.addElement(gp);
			}
		}
		return result;
	}

	public GamePiece[] getGamePieceTypes()
	{
		return plugin.getGamePieceTypes();
	}

	public GamePlugin.GamePieceDefinition[] getGamePieceDefs()
	{
		return plugin.getGamePieceDefs();
	}

	public Vector getGamePieceOwners()
	{
		Vector owners = new Vector();
		// Discarded pieces are left out; owners are distinct and non-null, in the order they are
		// first met.
		Vector all = getPiecesIn(ON_BOARD_PILE | OFF_BOARD_PILE);
		for (int i = 0; i < all.size(); i++)
		{
			String owner = ((GamePiece) all.elementAt(i)).getOwner();
			if (owner != null && !owners.contains(owner))
			{
				owners.addElement(owner);
			}
		}
		return owners;
	}

	public boolean doesUserHaveAnyGamePieces(String userName)
	{
		// Only on-board and off-board pieces count, so a user whose pieces are all discarded gets
		// false.
		return findGamePiecesByOwner(userName, ON_BOARD_PILE | OFF_BOARD_PILE).size() > 0;
	}

	public Vector findGamePieceExistsByAttribute(String attribute, Object value, int piles)
	{
		Vector result = new Vector();
		Vector candidates = getPiecesIn(piles);
		for (int i = 0; i < candidates.size(); i++)
		{
			GamePiece gp = (GamePiece) candidates.elementAt(i);
			Object current = gp.getAttributeObject().getAttribute(attribute);
			// A null value matches pieces whose getAttribute returns null; otherwise equals
			// decides.
			if (value == null ? current == null : value.equals(current))
			{
				result.addElement(gp);
			}
		}
		return result;
	}

	public boolean gamePieceExistsByAttribute(String attribute, Object value)
	{
		return findGamePieceExistsByAttribute(attribute, value, ON_BOARD_PILE | OFF_BOARD_PILE).size() > 0;
	}

	public Vector findGamePiecesByOwner(String owner, int piles)
	{
		Vector result = new Vector();
		Vector candidates = getPiecesIn(piles);
		for (int i = 0; i < candidates.size(); i++)
		{
			GamePiece gp = (GamePiece) candidates.elementAt(i);
			// A null owner matches nothing, so the result is empty.
			if (owner != null && owner.equals(gp.getOwner()))
			{
				result.addElement(gp);
			}
		}
		return result;
	}

	public Vector filterGamePiecesByFilter(GamePiece[] list, Filter filter)
	{
		Vector result = new Vector();
		// list must not be null; the order of the accepted pieces follows the array.
		for (int i = 0; i < list.length; i++)
		{
			if (filter.accept(list[i]))
			{
				result.addElement(list[i]);
			}
		}
		return result;
	}

	public boolean isOnBoard(String id)
	{
		GamePiece gp = getGamePiece(id);
		// An unknown id gives false, like a piece in another pile.
		return gp != null && getPile(gp) == ON_BOARD_PILE;
	}

	public boolean isDiscarded(String id)
	{
		GamePiece gp = getGamePiece(id);
		return gp != null && getPile(gp) == DISCARD_PILE;
	}

	/**
	 * Puts the piece into the pile on this board only: it is registered under its id, its pile
	 * attribute is set and the board shows it where the pile is shown.
	 */
	protected void putPiece(GamePiece gp, int pile)
	{
		// The board id is set before anything else so the piece belongs to this board even if it
		// was built elsewhere.
		gp.setBoardId(getBoardId());
		String id = gp.getID();
		// A piece already in a pile is taken off the board first, so a pile move does not leave it
		// shown in two places.
		if (getPile(gp) != 0)
		{
			board.removePiece(gp);
		}
		gp.getAttributeObject().setBoardPile(pile);
		if (pile == ON_BOARD_PILE)
		{
			board.addPiece(gp);
		}
		else if (pile == OFF_BOARD_PILE)
		{
			board.addOffBoard(gp);
		}
		else
		{
			board.addToDiscard(gp);
		}
		// registered last: changes made while the board places the piece are not events yet
		pieces.put(id, gp);
		board.repaint();
	}

	/** Takes the piece off this board only. */
	protected void takePiece(GamePiece gp)
	{
		// Deselecting first keeps the board from holding a selection on a piece it no longer has;
		// no events are fired here, that is left to callers.
		if (board.isSelectedGamePiece(gp))
		{
			board.removeSelectedGamePiece(gp);
		}
		board.removePiece(gp);
		pieces.remove(gp.getID());
		board.repaint();
	}

	protected void addPiece(GamePiece gp, int pile)
	{
		putPiece(gp, pile);
		GamePieceAttributes attrs = gp.getAttributeObject();
		// The pile travels as the old value and the full attributes as the new value;
		// applyPieceEvent on the other clients reads both to rebuild the piece.
		firePieceEvent(new PieceEvent(attrs, PieceEvent.PIECE_ADD, null, Integer.valueOf(pile), attrs), true);
		// MsgBoardPcAdded is not in SHARED_BOARD_EVENTS, so it stays local; other clients raise
		// their own from applyPieceEvent. It fires even for off-board additions.
		fireBoardEvent(new BoardEvent(board, "MsgBoardPcAdded", gp.getID(), gp.getID()));
	}

	public void addPieceToBoard(GamePiece gp)
	{
		addPiece(gp, ON_BOARD_PILE);
	}

	public void addPieceOffBoard(GamePiece gp)
	{
		addPiece(gp, OFF_BOARD_PILE);
	}

	public void addPieceWithPrompt(Component parent, GamePiece gp, boolean offBoard)
	{
		// Loops until the user cancels, which returns without adding, or until validatePrompt
		// accepts; a rejected prompt asks again.
		while (true)
		{
			if (!gp.prompt(parent, this))
			{
				return;
			}
			if (gp.validatePrompt(parent, this))
			{
				break;
			}
		}
		if (offBoard)
		{
			addPieceOffBoard(gp);
		}
		else
		{
			addPieceToBoard(gp);
			gp.moveToFront();
			board.setCurrentGamePiece(gp);
		}
	}

	public GamePiece importPieceOnBoard(BoardLocation loc, String label, String exported)
	{
		GamePiece gp;
		try
		{
			gp = GamePiece.importPiece(exported);
		}
		catch (LoadFailedException e)
		{
			// The load failure is rethrown with its cause, so callers only need to handle an
			// unchecked exception.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		gp.setBoardId(getBoardId());
		if (label != null)
		{
			gp.setLabel(label);
		}
		// With no location, the piece is placed at (-1, -1).
		gp.setBoardLocation(loc != null ? loc : new BoardLocation(-1, -1));
		addPieceToBoard(gp);
		return gp;
	}

	public void removePieceFromBoard(GamePiece gp)
	{
		// A piece this board does not hold is ignored, and no event goes out.
		if (getGamePiece(gp.getID()) == null)
		{
			return;
		}
		takePiece(gp);
		firePieceEvent(new PieceEvent(gp.getAttributeObject(), PieceEvent.PIECE_REMOVE), true);
		fireBoardEvent(new BoardEvent(board, "MsgBoardPcRemoved", gp.getID(), gp.getID()));
	}

	public void movePieceToDiscardPile(GamePiece gp)
	{
		movePieceTo(gp, DISCARD_PILE);
	}

	public void movePieceTo(GamePiece gp, int pile)
	{
		int old = getPile(gp);
		// A move to the same pile does nothing and sends nothing.
		if (old == pile)
		{
			return;
		}
		putPiece(gp, pile);
		// The event names BOARD_PILE_ATTRIBUTE with old and new pile as Integers; receivers use
		// the new value to move their own copy.
		firePieceEvent(new PieceEvent(gp.getAttributeObject(), PieceEvent.PIECE_UPDATE, BOARD_PILE_ATTRIBUTE,
			Integer.valueOf(old), Integer.valueOf(pile)), true);
		fireBoardPileChange(gp, old, pile);
	}

	void fireBoardPileChange(GamePiece gp, int old, int pile)
	{
		// Only moves across the on-board boundary are reported: on to discard fires
		// MsgBoardPcRemoved, off to on fires MsgBoardPcAdded, and off to discard fires nothing.
		if (old == ON_BOARD_PILE)
		{
			fireBoardEvent(new BoardEvent(board, "MsgBoardPcRemoved", gp.getID(), gp.getID()));
		}
		else if (pile == ON_BOARD_PILE)
		{
			fireBoardEvent(new BoardEvent(board, "MsgBoardPcAdded", gp.getID(), gp.getID()));
		}
	}

	/**
	 * Clears this board only, firing no events and sending nothing; a received MsgBoardPcWipe and
	 * loadGame use it.
	 */
	public void removeAllPieces()
	{
		board.clearSelectedGamePiece();
		Object[] all = pieces.values().toArray();
		for (int i = 0; i < all.length; i++)
		{
			board.removePiece((GamePiece) all[i]);
		}
		pieces.clear();
		Object[] terrains = terrain.values().toArray();
		for (int i = 0; i < terrains.length; i++)
		{
			board.removeTerrain((TerrainPiece) terrains[i]);
		}
		terrain.clear();
		board.repaint();
	}

	// ----- terrain

	public TerrainPiece getTerrainPiece(String id)
	{
		if (id == null)
		{
			return null;
		}
		return (TerrainPiece) terrain.get(id);
	}

	protected void putTerrain(TerrainPiece tp)
	{
		tp.setBoardId(getBoardId());
		// A terrain piece with the same id is taken off the board and replaced, so ids stay
		// unique.
		TerrainPiece old = getTerrainPiece(tp.getId());
		if (old != null)
		{
			board.removeTerrain(old);
		}
		terrain.put(tp.getId(), tp);
		board.addTerrain(tp);
	}

	public void addTerrainToBoard(TerrainPiece tp)
	{
		putTerrain(tp);
		fireTerrainEvent(new TerrainEvent(tp.getAttributes(), TerrainEvent.ADD, null, tp.getAttributes()), true);
	}

	public void removeTerrainFromBoard(TerrainPiece tp)
	{
		// No check that the terrain is held here; the remove event is sent either way.
		board.removeTerrain(tp);
		terrain.remove(tp.getId());
		fireTerrainEvent(new TerrainEvent(tp.getAttributes(), TerrainEvent.REMOVE), true);
	}

	// ----- listeners

	public void addPieceListener(PieceListener l)
	{
		addListener(pieceListeners, l);
	}

	public void removePieceListener(PieceListener l)
	{
		pieceListeners.removeElement(l);
	}

	public void addBoardListener(BoardListener l)
	{
		addListener(boardListeners, l);
	}

	public void removeBoardListener(BoardListener l)
	{
		boardListeners.removeElement(l);
	}

	public void addGamePluginListener(GamePluginListener l)
	{
		addListener(pluginListeners, l);
	}

	public void removeGamePluginListener(GamePluginListener l)
	{
		pluginListeners.removeElement(l);
	}

	public void addGenericMessageListener(GenericMessageListener l)
	{
		addListener(genericListeners, l);
	}

	public void removeGenericMessageListener(GenericMessageListener l)
	{
		genericListeners.removeElement(l);
	}

	public void addTerrainListener(TerrainListener l)
	{
		addListener(terrainListeners, l);
	}

	public void removeTerrainListener(TerrainListener l)
	{
		terrainListeners.removeElement(l);
	}

	public void addLogEntryListener(LogEntryListener l)
	{
		addListener(logListeners, l);
	}

	public void removeLogEntryListener(LogEntryListener l)
	{
		logListeners.removeElement(l);
	}

	/**
	 * Null and duplicate listeners are ignored, so registering the same listener twice delivers
	 * each event once.
	 */
	static void addListener(Vector listeners, Object l)
	{
		if (l != null && !listeners.contains(l))
		{
			listeners.addElement(l);
		}
	}

	/**
	 * Hands the event to each listener in turn. A failing listener is reported and the others
	 * still hear of the event.
	 */
	protected void dispatch(Vector listeners, BaseGUBEvent evt)
	{
		// The listener interface is chosen by the event's class; an event of a class with no
		// branch here, such as BoardListEntryEvent, reaches no listener.
		Object[] list = listeners.toArray();
		for (int i = 0; i < list.length; i++)
		{
			try
			{
				if (evt instanceof PieceEvent)
				{
					((PieceListener) list[i]).pieceEvent((PieceEvent) evt);
				}
				else if (evt instanceof BoardEvent)
				{
					((BoardListener) list[i]).boardEvent((BoardEvent) evt);
				}
				else if (evt instanceof GamePluginEvent)
				{
					((GamePluginListener) list[i]).pluginEvent((GamePluginEvent) evt);
				}
				else if (evt instanceof GenericMessageEvent)
				{
					((GenericMessageListener) list[i]).genericMessageEvent((GenericMessageEvent) evt);
				}
				else if (evt instanceof TerrainEvent)
				{
					((TerrainListener) list[i]).terrainEvent((TerrainEvent) evt);
				}
				else if (evt instanceof LogEntryEvent)
				{
					((LogEntryListener) list[i]).logEntryEvent((LogEntryEvent) evt);
				}
			}
			catch (Throwable t)
			{
				// Any throwable, including a listener of the wrong type failing its cast, is
				// printed and the loop goes on.
				t.printStackTrace();
			}
		}
	}

	// ----- firing events

	public void fireBoardEvent(BoardEvent evt)
	{
		dispatch(boardListeners, evt);
		// Only local events of a shared type are sent; events from the room are marked non-local,
		// so they are never sent back.
		if (evt.isLocal() && isSharedBoardEvent(evt))
		{
			sendNetEvent(evt);
		}
	}

	static boolean isSharedBoardEvent(BoardEvent evt)
	{
		for (int i = 0; i < SHARED_BOARD_EVENTS.length; i++)
		{
			// Matching is by exact type string.
			if (SHARED_BOARD_EVENTS[i].equals(evt.getType()))
			{
				return true;
			}
		}
		return false;
	}

	public void firePieceEvent(PieceEvent evt, boolean fireNetEvent)
	{
		fire(pieceListeners, evt, fireNetEvent);
	}

	public void fireTerrainEvent(TerrainEvent evt, boolean fireNetEvent)
	{
		fire(terrainListeners, evt, fireNetEvent);
	}

	public void fireGenericMessageEvent(GenericMessageEvent evt, boolean fireNetEvent)
	{
		fire(genericListeners, evt, fireNetEvent);
	}

	public void fireLogEntryEvent(LogEntryEvent evt, boolean fireNetEvent)
	{
		fire(logListeners, evt, fireNetEvent);
	}

	/** Tells the listeners and, with fireNetEvent, the room. */
	protected void fire(Vector listeners, BaseGUBEvent evt, boolean fireNetEvent)
	{
		// Local listeners hear of the event before it goes to the room.
		dispatch(listeners, evt);
		if (fireNetEvent)
		{
			sendNetEvent(evt);
		}
	}

	public void delayedFireGamePluginEvent(final GamePluginEvent evt, boolean fireNetEvent)
	{
		if (fireNetEvent)
		{
			// The room is told at once, but local plugin listeners only run later on the event
			// thread, after this method has returned.
			sendNetEvent(evt);
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				dispatch(pluginListeners, evt);
			}
		});
	}

	/** Records the event and sends it to the room, unless a recording is being played back. */
	protected void sendNetEvent(BaseGUBEvent evt)
	{
		// During playback nothing is recorded or sent, so replayed changes stay on this client.
		if (playingBack)
		{
			return;
		}
		record(evt);
		if (gamePanel != null)
		{
			// Sent with the current user name as sender; the event itself is serialized inside the
			// message.
			gamePanel.sendNetMessage(new GUBNetMessage(GUB.getGUB().getUserName(), FIRE_EVENT, evt));
		}
	}

	// ----- events from the room

	class NetListener implements ChatPanel.ObjectListener
	{
		public void sendObject(GUBNetMessage msg)
		{
		}

		public void recieveObject(GUBNetMessage msg)
		{
			if (FIRE_EVENT.equals(msg.getType()) && msg.getObject() instanceof BaseGUBEvent)
			{
				receiveNetEvent((BaseGUBEvent) msg.getObject());
			}
		}
	}

	/**
	 * Plugin events go to the plugin at once (it passes its work on to the event thread itself);
	 * all other events are applied on the event thread, in the order they came.
	 */
	protected void receiveNetEvent(final BaseGUBEvent evt)
	{
		// Marked remote before it is recorded, so the recorded copy is remote too, and
		// fireBoardEvent will not echo it.
		evt.setLocal(false);
		if (!playingBack)
		{
			record(evt);
		}
		if (evt instanceof GamePluginEvent)
		{
			applyNetEvent(evt);
			return;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				applyNetEvent(evt);
			}
		});
	}

	/** Applies an event that came from the room (or from a recording) to this board. */
	protected void applyNetEvent(BaseGUBEvent evt)
	{
		if (evt instanceof PieceEvent)
		{
			applyPieceEvent((PieceEvent) evt);
		}
		else if (evt instanceof BoardEvent)
		{
			applyBoardEvent((BoardEvent) evt);
		}
		else if (evt instanceof GamePluginEvent)
		{
			// The plugin handles the event before its listeners hear of it; both run on the
			// calling thread.
			plugin.pluginEvent((GamePluginEvent) evt);
			dispatch(pluginListeners, evt);
		}
		else if (evt instanceof GenericMessageEvent)
		{
			applyGenericMessageEvent((GenericMessageEvent) evt);
		}
		else if (evt instanceof TerrainEvent)
		{
			applyTerrainEvent((TerrainEvent) evt);
		}
		else if (evt instanceof LogEntryEvent)
		{
			applyLogEntryEvent((LogEntryEvent) evt);
		}
		else if (evt instanceof BoardListEntryEvent)
		{
			applyBoardListEntryEvent((BoardListEntryEvent) evt);
		}
	}

	protected void applyPieceEvent(PieceEvent pe)
	{
		String type = pe.getType();
		if (PieceEvent.PIECE_ADD.equals(type) && pe.getNewValue() instanceof GamePieceAttributes)
		{
			GamePieceAttributes attrs = (GamePieceAttributes) pe.getNewValue();
			// The pile comes from the event's old value if it is an Integer, otherwise from the
			// attributes; any value other than off-board or discard, 0 for example, becomes
			// on-board.
			int pile = (pe.getOldValue() instanceof Integer ? ((Integer) pe.getOldValue()).intValue() : attrs
				.getBoardPile());
			if (pile != OFF_BOARD_PILE && pile != DISCARD_PILE)
			{
				pile = ON_BOARD_PILE;
			}
			GamePiece old = getGamePiece(attrs.getID());
			// An existing piece with the same id is taken off and rebuilt from the received
			// attributes, and the board event then says MsgBoardPcReAdded.
			if (old != null)
			{
				takePiece(old);
			}
			GamePiece gp = GamePlugin.createGamePiece(attrs);
			if (gp == null)
			{
				// Attributes the plugin cannot turn into a piece are dropped silently, and no
				// listener hears of them.
				return;
			}
			putPiece(gp, pile);
			dispatch(pieceListeners, pe);
			if (pile == ON_BOARD_PILE)
			{
				BoardEvent added = new BoardEvent(board, old == null ? "MsgBoardPcAdded" : "MsgBoardPcReAdded",
					gp.getID(), gp.getID());
				added.setLocal(false);
				dispatch(boardListeners, added);
			}
			return;
		}
		GamePiece gp = getGamePiece(pe.getId());
		// Events for ids this board does not hold are dropped without dispatch.
		if (gp == null)
		{
			return;
		}
		if (PieceEvent.PIECE_REMOVE.equals(type))
		{
			takePiece(gp);
			dispatch(pieceListeners, pe);
			dispatch(boardListeners, new BoardEvent(board, "MsgBoardPcRemoved", gp.getID(), gp.getID()));
			return;
		}
		if ((PieceEvent.PIECE_UPDATE.equals(type) || PieceEvent.PIECE_CHANGE.equals(type)) && pe.getAttribute() != null)
		{
			if (BOARD_PILE_ATTRIBUTE.equals(pe.getAttribute()))
			{
				int old = getPile(gp);
				// The new value must be an Integer pile, as movePieceTo sends.
				int pile = ((Integer) pe.getNewValue()).intValue();
				putPiece(gp, pile);
				dispatch(pieceListeners, pe);
				fireBoardPileChange(gp, old, pile);
				return;
			}
			// Attribute changes other than the pile go to the piece itself; events without an
			// attribute are only dispatched.
			gp.changePiece(pe);
		}
		dispatch(pieceListeners, pe);
	}

	protected void applyBoardEvent(BoardEvent evt)
	{
		if ("MsgBoardPcWipe".equals(evt.getType()))
		{
			// The wipe clears pieces and terrain before listeners hear of it; other board event
			// types are only dispatched.
			removeAllPieces();
		}
		dispatch(boardListeners, evt);
	}

	protected void applyGenericMessageEvent(GenericMessageEvent evt)
	{
		// Version and sync requests are answered through the room and are not passed on to
		// listeners.
		if (MSG_VERSION_REQUEST.equals(evt.getType()))
		{
			sendVersionInfo();
			return;
		}
		if (MSG_SYNC_REQUEST.equals(evt.getType()))
		{
			sendGame();
			return;
		}
		dispatch(genericListeners, evt);
	}

	protected void applyTerrainEvent(TerrainEvent te)
	{
		if (TerrainEvent.ADD.equals(te.getType()) && te.getNewValue() instanceof TerrainPieceAttributes)
		{
			// Adds replace any terrain with the same id through putTerrain; terrain the board
			// cannot build is dropped without dispatch.
			TerrainPiece tp = GameBoard.createTerrainPiece((TerrainPieceAttributes) te.getNewValue());
			if (tp == null)
			{
				return;
			}
			putTerrain(tp);
		}
		else if (TerrainEvent.REMOVE.equals(te.getType()))
		{
			TerrainPiece tp = getTerrainPiece(te.getId());
			// A removal or change for unknown terrain is dropped without dispatch.
			if (tp == null)
			{
				return;
			}
			board.removeTerrain(tp);
			terrain.remove(te.getId());
		}
		else if (te.getAttribute() != null)
		{
			TerrainPiece tp = getTerrainPiece(te.getId());
			if (tp == null)
			{
				return;
			}
			tp.getAttributes().setAttribute(te.getAttribute(), te.getNewValue(), false);
		}
		dispatch(terrainListeners, te);
	}

	protected void applyLogEntryEvent(LogEntryEvent evt)
	{
		EventLog log = board.getEventLog();
		if (LogEntryEvent.LOG_ADD.equals(evt.getType()) && evt.getNewValue() instanceof EventLog.Entry)
		{
			log.addEntry((EventLog.Entry) evt.getNewValue());
		}
		else if (LogEntryEvent.LOG_REMOVE.equals(evt.getType()))
		{
			log.deleteEntry(evt.getId());
		}
		else if (LogEntryEvent.LOG_UPDATE.equals(evt.getType()))
		{
			// An update for an unknown entry is dropped without dispatch; after an update the log
			// is sorted again, since the change may affect order.
			EventLog.Entry entry = log.getEntry(evt.getId());
			if (entry == null)
			{
				return;
			}
			if (evt.getAttribute() != null)
			{
				entry.setAttribute(evt.getAttribute(), evt.getNewValue());
			}
			else if (evt.getNewValue() instanceof EventLog.Entry)
			{
				entry.sync((EventLog.Entry) evt.getNewValue());
			}
			log.sortEntries();
		}
		dispatch(logListeners, evt);
	}

	protected void applyBoardListEntryEvent(BoardListEntryEvent evt)
	{
		// Any event whose new value is a BoardListEntry, including the ITEM_ADD events sendGame
		// sends, updates the board with that entry; no listener is told.
		if (BoardListEntryEvent.ITEM_REMOVE.equals(evt.getType()))
		{
			board.removeBoardListEntry(evt.getId());
		}
		else if (evt.getNewValue() instanceof BoardListEntry)
		{
			board.updateBoardListEntry((BoardListEntry) evt.getNewValue());
		}
		else if (BoardListEntryEvent.ITEM_UPDATE.equals(evt.getType()))
		{
			board.updateBoardListEntry(evt.getId(), evt.getNewValue());
		}
	}

	// ----- event log

	public void addLogEntry(EventLog.Entry entry, boolean fireNetEvent, boolean showEntry)
	{
		// The entry goes into the board's log before listeners hear of it; with showEntry the
		// personal log is asked to show it by its unique id.
		board.getEventLog().addEntry(entry);
		fireLogEntryEvent(new LogEntryEvent(entry, LogEntryEvent.LOG_ADD, null, entry), fireNetEvent);
		if (showEntry)
		{
			personalLog.showEntry(entry.getUniqueId());
		}
	}

	// ----- the game

	public String saveGame()
	{
		try
		{
			// Any failure, including one in saveStyles, is printed and gives null; startRecording
			// then stores null, and loadRecording skips loading for a null start.
			board.saveStyles();
			return StreamUtil.streamObjectToString(getAttribs());
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return null;
		}
	}

	public void loadGame(String game, boolean syncRoom)
	{
		Object obj = StreamUtil.streamStringBufferToObject(new StringBuffer(game), false);
		// Input that is not a GameBoardAttributes is rejected before anything on the board
		// changes.
		if (!(obj instanceof GameBoardAttributes))
		{
			throw new IllegalArgumentException("The text is not a saved game.");
		}
		GameBoardAttributes loaded = (GameBoardAttributes) obj;
		// The board id is overwritten, so a game saved from another board is loaded as this
		// board's.
		loaded.setBoardId(getBoardId());
		if (alarmController != null)
		{
			// Existing alarms are unregistered before the attributes they belong to are replaced;
			// registerAlarms below then registers those of the loaded game.
			List alarms = alarmController.getAlarms();
			for (int i = 0; i < alarms.size(); i++)
			{
				((Alarm) alarms.get(i)).unregisteredHandler(alarmController);
			}
		}
		// Old pieces and terrain leave the board before the loaded attributes take over, and none
		// of this fires events.
		removeAllPieces();
		board.setBoardAttributeObject(loaded);
		restorePieces(loaded.getOnBoardPieces(), ON_BOARD_PILE);
		restorePieces(loaded.getOffBoardPieces(), OFF_BOARD_PILE);
		restorePieces(loaded.getDiscardedPieces(), DISCARD_PILE);
		Object[] terrains = loaded.getTerrainPieces().toArray();
		for (int i = 0; i < terrains.length; i++)
		{
			TerrainPiece tp = GameBoard.createTerrainPiece((TerrainPieceAttributes) terrains[i]);
			if (tp != null)
			{
				putTerrain(tp);
			}
		}
		getAlarmController().registerAlarms();
		// MsgBoardLoaded is not a shared type, so only local listeners hear of it; with syncRoom
		// the whole game is sent afterwards.
		fireBoardEvent(new BoardEvent(board, "MsgBoardLoaded"));
		if (syncRoom)
		{
			sendGame();
		}
	}

	void restorePieces(Vector pile, int pileValue)
	{
		Object[] attrs = pile.toArray();
		// the board puts each piece under those put before it: front pieces (low depth) go first
		if (pileValue == ON_BOARD_PILE)
			Arrays.sort(attrs, Comparator.comparingInt(a -> ((GamePieceAttributes) a).getDepth()));
		for (int i = 0; i < attrs.length; i++)
		{
			// Pieces the plugin cannot rebuild are skipped; putPiece fires no events, so restoring
			// is silent.
			GamePiece gp = GamePlugin.createGamePiece((GamePieceAttributes) attrs[i]);
			if (gp != null)
			{
				putPiece(gp, pileValue);
			}
		}
	}

	public void syncEverything()
	{
		// Sends this client's game first, then asks the others to send theirs; they answer in
		// applyGenericMessageEvent.
		sendGame();
		sendNetEvent(new GenericMessageEvent(null, MSG_SYNC_REQUEST, null));
	}

	/** Sends every piece, terrain piece, shared attribute, log entry and list entry to the room. */
	protected void sendGame()
	{
		// Goes through sendNetEvent directly, so local listeners are not told, and while recording
		// each event is also recorded.
		Vector all = getPiecesIn(ALL_PILES);
		for (int i = 0; i < all.size(); i++)
		{
			GamePiece gp = (GamePiece) all.elementAt(i);
			GamePieceAttributes attrs = gp.getAttributeObject();
			// The current pile is sent as the old value, which is where applyPieceEvent looks for
			// it.
			sendNetEvent(new PieceEvent(attrs, PieceEvent.PIECE_ADD, null, Integer.valueOf(getPile(gp)), attrs));
		}
		Enumeration terrains = terrain.elements();
		while (terrains.hasMoreElements())
		{
			TerrainPieceAttributes attrs = ((TerrainPiece) terrains.nextElement()).getAttributes();
			sendNetEvent(new TerrainEvent(attrs, TerrainEvent.ADD, null, attrs));
		}
		HashMap shared = getAttribs().getSharedAttributes();
		// The shared attributes go as one MsgBoardSetAttributeList event, and only if there are
		// any.
		if (!shared.isEmpty())
		{
			sendNetEvent(new BoardEvent(board, "MsgBoardSetAttributeList", null, shared));
		}
		EventLog log = board.getEventLog();
		for (int i = 0; i < log.numOfEntries(); i++)
		{
			EventLog.Entry entry = log.getEntry(i);
			sendNetEvent(new LogEntryEvent(entry, LogEntryEvent.LOG_ADD, null, entry));
		}
		List entries = getAttribs().getBoardListEntries();
		for (int i = 0; i < entries.size(); i++)
		{
			sendNetEvent(new BoardListEntryEvent((BoardListEntry) entries.get(i), BoardListEntryEvent.ITEM_ADD));
		}
	}

	public void requestVersionInfo()
	{
		// Asks the others for their versions, then reports this client's own version locally and
		// to the room.
		sendNetEvent(new GenericMessageEvent(null, MSG_VERSION_REQUEST, null));
		sendVersionInfo();
	}

	/** Tells this client and the room which client and plugin versions this user runs. */
	protected void sendVersionInfo()
	{
		String user = GUB.getGUB().getUserName();
		// The client version reaches local listeners at once; the plugin version reaches them
		// later, on the event thread.
		fireGenericMessageEvent(new GenericMessageEvent(null, MSG_CLIENT_VERSION, getClientVersion(), user), true);
		delayedFireGamePluginEvent(new GamePluginEvent(plugin, MSG_PLUGIN_VERSION, plugin.getVersion(), user), true);
	}

	public Object getGameBoardAttribute(String name, Object defaultValue)
	{
		return board.getProperty(name, defaultValue);
	}

	public void setGameBoardAttribute(String name, Object value)
	{
		board.setProperty(name, value);
	}

	// ----- recording

	public void startRecording()
	{
		// The game is saved before the event list is reset, so element 0 of a saved recording is
		// the state the first recorded event applies to.
		recordingStart = saveGame();
		recordedEvents = new Vector();
		recordDirty = false;
		recording = true;
	}

	public void stopRecording()
	{
		recording = false;
	}

	public boolean isRecording()
	{
		return recording;
	}

	/** Keeps a copy of the event as it is now; later changes of its objects do not alter it. */
	protected void record(BaseGUBEvent evt)
	{
		if (!recording)
		{
			return;
		}
		try
		{
			// A serialized copy is kept; if cloning throws IllegalArgumentException, the event is
			// left out and recordDirty stays as it was.
			recordedEvents.addElement(StreamUtil.cloneViaSerialization(evt));
			recordDirty = true;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}

	public boolean recordNeedsSaving()
	{
		return recordDirty;
	}

	public void saveRecording(String filename) throws IOException
	{
		// The file holds one serialized Vector: the start text, then each recorded event in order,
		// written as US-ASCII text.
		Vector data = new Vector();
		data.addElement(recordingStart);
		data.addAll(recordedEvents);
		OutputStream out = new FileOutputStream(filename);
		try
		{
			out.write(StreamUtil.streamObjectToString(data).getBytes(StandardCharsets.US_ASCII));
		}
		finally
		{
			// The stream is closed even when writing fails; recordDirty is only cleared after a
			// successful write.
			out.close();
		}
		recordDirty = false;
	}

	public void loadRecording(String filename) throws IOException
	{
		InputStream in = new FileInputStream(filename);
		String text;
		try
		{
			text = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		}
		finally
		{
			in.close();
		}
		Object obj = StreamUtil.streamStringBufferToObject(new StringBuffer(text), false);
		// Anything other than a non-empty Vector is rejected before playback state changes.
		if (!(obj instanceof Vector) || ((Vector) obj).isEmpty())
		{
			throw new IOException(filename + " is not a recording.");
		}
		Vector data = (Vector) obj;
		// Set before loadGame so the load sends nothing to the room; reset below if loadGame
		// throws.
		playingBack = true;
		if (data.elementAt(0) != null)
		{
			try
			{
				loadGame((String) data.elementAt(0), false);
			}
			catch (RuntimeException e)
			{
				playingBack = false;
				throw e;
			}
		}
		// Everything after element 0 is a recorded event; a file with only the start text gives
		// zero events.
		playbackEvents = new ArrayList(data.subList(1, data.size()));
		playbackPosition = 0;
	}

	public boolean playbackNext()
	{
		// With three events, calls return true at positions 0, 1 and 2 and false from then on.
		if (!playingBack || playbackPosition >= playbackEvents.size())
		{
			return false;
		}
		BaseGUBEvent evt = (BaseGUBEvent) playbackEvents.get(playbackPosition++);
		evt.setLocal(false);
		applyNetEvent(evt);
		return true;
	}

	public int getPlaybackPosition()
	{
		return playbackPosition;
	}

	public int getPlaybackLength()
	{
		return playbackEvents.size();
	}

	public void stopPlayback()
	{
		// Only the flag is cleared; events and position are kept, so getPlaybackPosition still
		// reports where playback stopped while playbackNext returns false.
		playingBack = false;
	}

	public boolean isPlayingBack()
	{
		return playingBack;
	}
}
