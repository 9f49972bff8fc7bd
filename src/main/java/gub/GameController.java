package gub;

import gub.board.GameBoard;
import gub.board.NotesPanel;
import gub.board.alarm.AlarmController;
import gub.board.eventlog.EventLog;
import gub.board.eventlog.EventLogPanel;
import gub.event.BoardEvent;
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
import gub.gp.GamePiece;
import gub.gp.ImageHolder;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;
import gub.tp.TerrainPiece;

import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFrame;

import pd.pfranz.map.BoardLocation;

/**
 * The game of one room: its board, its pieces and terrain, the events that change them locally
 * and over the network, saving and loading, and the recording of events. Implemented by
 * GameBoardController.
 */
public interface GameController
{
	/** Piles a piece can be in; as bit values they combine into the pile masks of the finders. */
	public static final int DISCARD_PILE = 1;
	public static final int ON_BOARD_PILE = 2;
	public static final int OFF_BOARD_PILE = 4;
	/**
	 * Every low bit is set, so this mask takes in all three piles. A narrower mask such as
	 * ON_BOARD_PILE | OFF_BOARD_PILE is 6 and leaves out DISCARD_PILE (1).
	 */
	public static final int ALL_PILES = 255;

	/** The piece attribute that holds the pile (an Integer) of a piece. */
	public static final String BOARD_PILE_ATTRIBUTE = "boardPile";

	/** Type of the GUBNetMessage that carries a game event to the room. */
	public static final String FIRE_EVENT = "FIRE_EVENT";

	public GameBoard getGameBoard();

	public GamePlugin getGamePlugin();

	public GamePanel getGamePanel();

	public JFrame getGameBoardFrame();

	public String getBoardId();

	public String getGameInfo();

	public ImageHolder getImageHolder();

	public AlarmController getAlarmController();

	public EventLogPanel getPersonalLog();

	public NotesPanel getPersonalNotes();

	/** Connects the controller to the room of the panel: events go out and come in through it. */
	public void initNetListener(GamePanel panel);

	public void cleanUp();

	// ----- pieces

	public GamePiece getGamePiece(String id);

	/**
	 * @param onlyVisible true for the pieces shown on the board, false for every piece
	 */
	public Vector getGamePieces(boolean onlyVisible);

	/** Like getGamePieces, only the pieces the local user owns. */
	public Vector getMyGamePieces(boolean onlyVisible);

	/**
	 * GamePieceSelector lists the types in this array's order and treats null as no types. Its
	 * list indexes rely on that order.
	 */
	public GamePiece[] getGamePieceTypes();

	public GamePlugin.GamePieceDefinition[] getGamePieceDefs();

	/** @return the distinct owners of the pieces on and off the board */
	public Vector getGamePieceOwners();

	public boolean doesUserHaveAnyGamePieces(String userName);

	/**
	 * @param piles a mask of the pile values, e.g. ON_BOARD_PILE | OFF_BOARD_PILE
	 * @return the pieces in those piles whose attribute equals value
	 */
	public Vector findGamePieceExistsByAttribute(String attribute, Object value, int piles);

	/** @return true if a piece on or off the board has the attribute value */
	public boolean gamePieceExistsByAttribute(String attribute, Object value);

	/**
	 * piles is a mask of the pile values, as in findGamePieceExistsByAttribute.
	 */
	public Vector findGamePiecesByOwner(String owner, int piles);

	/** @return the pieces the filter selects, in their order */
	public Vector filterGamePiecesByFilter(GamePiece[] pieces, Filter filter);

	public boolean isOnBoard(String id);

	public boolean isDiscarded(String id);

	public void addPieceToBoard(GamePiece gp);

	public void addPieceOffBoard(GamePiece gp);

	/** Prompts for the piece's values until they are valid (or cancelled), then adds it. */
	public void addPieceWithPrompt(Component parent, GamePiece gp, boolean offBoard);

	/**
	 * Adds a new piece made from a GamePiece.exportString text.
	 * 
	 * @param loc where to put it, null for the board's add location
	 * @param label the new label, null to keep the exported one
	 */
	public GamePiece importPieceOnBoard(BoardLocation loc, String label, String exported);

	/** Takes the piece out of the game. */
	public void removePieceFromBoard(GamePiece gp);

	public void movePieceToDiscardPile(GamePiece gp);

	/** Moves the piece to ON_BOARD_PILE, OFF_BOARD_PILE or DISCARD_PILE. */
	public void movePieceTo(GamePiece gp, int pile);

	/** Removes every piece and terrain piece from this client's board, without telling the room. */
	public void removeAllPieces();

	// ----- terrain

	public TerrainPiece getTerrainPiece(String id);

	public void addTerrainToBoard(TerrainPiece tp);

	public void removeTerrainFromBoard(TerrainPiece tp);

	// ----- listeners and events

	public void addPieceListener(PieceListener l);

	public void removePieceListener(PieceListener l);

	public void addBoardListener(BoardListener l);

	public void removeBoardListener(BoardListener l);

	public void addGamePluginListener(GamePluginListener l);

	public void removeGamePluginListener(GamePluginListener l);

	public void addGenericMessageListener(GenericMessageListener l);

	public void removeGenericMessageListener(GenericMessageListener l);

	public void addTerrainListener(TerrainListener l);

	public void removeTerrainListener(TerrainListener l);

	public void addLogEntryListener(LogEntryListener l);

	public void removeLogEntryListener(LogEntryListener l);

	/** Tells the board listeners; shared attribute changes also go to the room. */
	public void fireBoardEvent(BoardEvent evt);

	/** Tells the piece listeners and, if fireNetEvent, the room. */
	public void firePieceEvent(PieceEvent evt, boolean fireNetEvent);

	/**
	 * Like firePieceEvent, for the terrain listeners: the room hears of the event only if
	 * fireNetEvent.
	 */
	public void fireTerrainEvent(TerrainEvent evt, boolean fireNetEvent);

	/**
	 * Like firePieceEvent, for the generic message listeners: the room is told only if
	 * fireNetEvent.
	 */
	public void fireGenericMessageEvent(GenericMessageEvent evt, boolean fireNetEvent);

	/**
	 * Like firePieceEvent, for the log entry listeners: the room is told only if fireNetEvent.
	 */
	public void fireLogEntryEvent(LogEntryEvent evt, boolean fireNetEvent);

	/** Tells the plugin listeners later on the event thread and, if fireNetEvent, the room now. */
	public void delayedFireGamePluginEvent(GamePluginEvent evt, boolean fireNetEvent);

	// ----- event log

	/**
	 * @param fireNetEvent send the entry to the room
	 * @param showEntry select the entry in the log panel
	 */
	public void addLogEntry(EventLog.Entry entry, boolean fireNetEvent, boolean showEntry);

	// ----- the game

	/** @return the board attributes serialized into a string, or null if that fails */
	public String saveGame();

	/**
	 * Replaces the game with a saved one.
	 * 
	 * @param syncRoom also send the loaded game to the room
	 */
	public void loadGame(String game, boolean syncRoom);

	/** Sends this client's game to the room and asks the others for theirs. */
	public void syncEverything();

	/** Asks everybody in the room (this client too) for their client and plugin versions. */
	public void requestVersionInfo();

	/**
	 * These are the attributes saveGame serializes, so they are part of every saved and synced
	 * game.
	 */
	public Object getGameBoardAttribute(String name, Object defaultValue);

	/**
	 * A value that cannot be serialized makes saveGame fail and return null.
	 */
	public void setGameBoardAttribute(String name, Object value);

	// ----- recording

	public void startRecording();

	public void stopRecording();

	public boolean isRecording();

	/** @return true if events were recorded since the recording was last saved */
	public boolean recordNeedsSaving();

	public void saveRecording(String filename) throws IOException;

	/** Loads a recording: the board is reset to the recording's starting game and playback starts. */
	public void loadRecording(String filename) throws IOException;

	/**
	 * Applies the next recorded event as if it had come from the room.
	 * 
	 * @return false if there is none left
	 */
	public boolean playbackNext();

	/** @return the number of recorded events played so far */
	public int getPlaybackPosition();

	/** @return the number of events in the loaded recording */
	public int getPlaybackLength();

	public void stopPlayback();

	public boolean isPlayingBack();
}
