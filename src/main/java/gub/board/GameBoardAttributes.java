/*
 * Holds the whole state of one game board in a single serializable object. That state covers view
 * settings seeded from per-plugin user defaults, three piece piles, terrain, attributes shared
 * with the room, the event log, notes, alarms, range trackers, board list entries, teams, an owner
 * name and free properties. The constructor gives the board a fresh id and, when user info is
 * loaded, replaces the built-in view defaults through loadDefaults; saveDefaults writes the same
 * keys back, so the next new board of that plugin starts with the saved view. Pieces and terrain
 * are matched by id rather than by object, and the pile methods keep each piece id in one pile at
 * most. The pile and terrain getters hand out the live vectors, while window positions, shared
 * attributes, sub notes, board list entries and team names come back as copies.
 */
package gub.board;

import gub.GUB;
import gub.board.eventlog.EventLog;
import gub.board.list.BoardListEntry;
import gub.gp.GamePieceAttributes;
import gub.tp.TerrainPieceAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JToolBar;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.sgbeal.util.ColorHandler;

/**
 * The state of one game board; a saved game is this object serialized. It holds the view
 * settings of the local user, the pieces (on the board, off the board and discarded), the terrain,
 * the attributes shared with the room (board size, overlay file), the event log, the personal
 * notes, alarms, range trackers, board list entries, teams and free named properties.
 */
public class GameBoardAttributes implements Serializable
{
	/**
	 * Fixes the serialization version so that saved boards still deserialize after compatible
	 * changes to the class; changing the value makes earlier saves unreadable.
	 */
	static final long serialVersionUID = 4472906338116402515L;

	/**
	 * These are keys into sharedAttributes; getBoardSize and getOverlayFilename read them and cast
	 * the values to BoardLocation and String.
	 */
	public static final String SHARED_BOARD_SIZE = "board_size";
	public static final String SHARED_OVERLAY_FILENAME = "overlay_filename";

	String pluginId;
	String boardId;
	String gameOwner;
	boolean initialLoadDone;

	// view settings, defaults come from the user info under "<pluginId>."
	int cellSize = 40;
	Color boardColor = Color.white;
	Color mapLineColor = Color.black;
	Color mapTextColor = Color.black;
	/**
	 * These fields have no initializer and loadDefaults does not read them, so the chat colours
	 * stay null until they are set.
	 */
	Color chatForeground;
	Color chatBackground;
	boolean showMapLabels = true;
	boolean offBoardListShown = true;
	boolean actionbarShown = true;
	boolean actionbarOnTop = true;
	boolean toolbarShown = true;
	boolean chatAreaShown = true;
	boolean boardFloating;
	boolean logFloating;
	boolean noteFloating;
	boolean dotHidden;
	boolean gameControlAlwaysOnTop;
	boolean openGameControl;
	boolean useScrollToZoom;
	boolean splitHorizontal;
	String floatingToolBarPosition = BorderLayout.NORTH;
	int floatingToolBarOrientation = JToolBar.HORIZONTAL;
	Hashtable textStyles;
	/**
	 * Maps a name to its bounds. setWindowPosition stores a copy and getWindowPosition returns
	 * one, so changing a rectangle a caller holds never changes the stored one.
	 */
	HashMap windowPositions = new HashMap();

	// pieces and terrain
	Vector onBoardPieces = new Vector();
	Vector offBoardPieces = new Vector();
	Vector discardedPieces = new Vector();
	Vector terrainPieces = new Vector();
	/**
	 * Holds the last piece id handed out by getNextId; 0 means none has been issued yet.
	 */
	long nextId;
	long nextTerrainId;

	HashMap sharedAttributes = new HashMap();
	MapOverlay mapOverlay;
	EventLog eventLog = new EventLog();
	String notes;
	LinkedHashMap subNotes = new LinkedHashMap();
	/**
	 * Stays null until setAlarms is called, unlike the other collections.
	 */
	ArrayList alarms;
	HashMap rangeTrackers = new HashMap();
	LinkedHashMap boardListEntries = new LinkedHashMap();
	LinkedHashMap teams = new LinkedHashMap();
	HashMap properties = new HashMap();

	public GameBoardAttributes(String pluginId)
	{
		this.pluginId = pluginId;
		// For example, plugin "p" built at millisecond 1000 as the third board of this run gets
		// "p_1000_3". The counter keeps ids apart for boards created within the same millisecond.
		boardId = pluginId + "_" + System.currentTimeMillis() + "_" + (++boardCount);
		// Without loaded user info, the field initializers remain the view defaults.
		if (GUB.getDefaultUserInfoProps() != null)
		{
			loadDefaults();
		}
	}

	/**
	 * This counter is static, so it counts the boards created in the current run and is not saved
	 * with a board.
	 */
	static int boardCount;

	/** A personal sub note: a titled page of the notes panel. */
	public static class Note implements Serializable
	{
		static final long serialVersionUID = -3141169713580533473L;

		String key;
		String note;

		public Note(String key, String note)
		{
			this.key = key;
			this.note = note;
		}

		public String getKey()
		{
			return key;
		}

		public String getNote()
		{
			return note;
		}
	}

	protected String prefKey(String name)
	{
		// For example, plugin "p" and name "cellSize" give the key "p.cellSize", so each plugin
		// keeps its own view defaults.
		return pluginId + "." + name;
	}

	protected Color getColorPref(String name, Color def)
	{
		// A missing key, an empty value and a string that ColorHandler cannot turn into a colour
		// all fall back to def.
		String str = GUB.getUserInfoProp(prefKey(name), "");
		if (str.length() == 0)
		{
			return def;
		}
		Color color = ColorHandler.getColorFromString(str);
		return (color == null ? def : color);
	}

	protected void loadDefaults()
	{
		// Each field's current value is the fallback, so a key that was never saved keeps the
		// built-in default.
		cellSize = GUB.getUserInfoPropInt(prefKey("cellSize"), cellSize);
		boardColor = getColorPref("boardColor", boardColor);
		mapLineColor = getColorPref("mapLineColor", mapLineColor);
		mapTextColor = getColorPref("mapTextColor", mapTextColor);
		showMapLabels = GUB.getUserInfoPropBoolean(prefKey("showMapLabels"), showMapLabels);
		offBoardListShown = GUB.getUserInfoPropBoolean(prefKey("offBoardListShown"), offBoardListShown);
		actionbarShown = GUB.getUserInfoPropBoolean(prefKey("actionbarShown"), actionbarShown);
		actionbarOnTop = GUB.getUserInfoPropBoolean(prefKey("actionbarOnTop"), actionbarOnTop);
		toolbarShown = GUB.getUserInfoPropBoolean(prefKey("toolbarShown"), toolbarShown);
		chatAreaShown = GUB.getUserInfoPropBoolean(prefKey("chatAreaShown"), chatAreaShown);
		boardFloating = GUB.getUserInfoPropBoolean(prefKey("boardFloating"), boardFloating);
		logFloating = GUB.getUserInfoPropBoolean(prefKey("logFloating"), logFloating);
		noteFloating = GUB.getUserInfoPropBoolean(prefKey("noteFloating"), noteFloating);
		dotHidden = GUB.getUserInfoPropBoolean(prefKey("dotHidden"), dotHidden);
		gameControlAlwaysOnTop = GUB.getUserInfoPropBoolean(prefKey("gameControlAlwaysOnTop"), gameControlAlwaysOnTop);
		openGameControl = GUB.getUserInfoPropBoolean(prefKey("openGameControl"), openGameControl);
		useScrollToZoom = GUB.getUserInfoPropBoolean(prefKey("useScrollToZoom"), useScrollToZoom);
		splitHorizontal = GUB.getUserInfoPropBoolean(prefKey("splitHorizontal"), splitHorizontal);
		// The keys toolBarPosition and toolBarOrientation differ from their field names;
		// saveDefaults writes under the same keys.
		floatingToolBarPosition = GUB.getUserInfoProp(prefKey("toolBarPosition"), floatingToolBarPosition);
		floatingToolBarOrientation = GUB.getUserInfoPropInt(prefKey("toolBarOrientation"), floatingToolBarOrientation);
	}

	/** Stores the view settings as the user's defaults for new boards of this plugin. */
	public void saveDefaults()
	{
		// Chat colours, text styles and window positions are not written, so they are not carried
		// over to new boards.
		GUB.setUserInfoProp(prefKey("cellSize"), cellSize);
		GUB.setUserInfoProp(prefKey("boardColor"), ColorHandler.getStringFromColor(boardColor));
		GUB.setUserInfoProp(prefKey("mapLineColor"), ColorHandler.getStringFromColor(mapLineColor));
		GUB.setUserInfoProp(prefKey("mapTextColor"), ColorHandler.getStringFromColor(mapTextColor));
		GUB.setUserInfoProp(prefKey("showMapLabels"), showMapLabels);
		GUB.setUserInfoProp(prefKey("offBoardListShown"), offBoardListShown);
		GUB.setUserInfoProp(prefKey("actionbarShown"), actionbarShown);
		GUB.setUserInfoProp(prefKey("actionbarOnTop"), actionbarOnTop);
		GUB.setUserInfoProp(prefKey("toolbarShown"), toolbarShown);
		GUB.setUserInfoProp(prefKey("chatAreaShown"), chatAreaShown);
		GUB.setUserInfoProp(prefKey("boardFloating"), boardFloating);
		GUB.setUserInfoProp(prefKey("logFloating"), logFloating);
		GUB.setUserInfoProp(prefKey("noteFloating"), noteFloating);
		GUB.setUserInfoProp(prefKey("dotHidden"), dotHidden);
		GUB.setUserInfoProp(prefKey("gameControlAlwaysOnTop"), gameControlAlwaysOnTop);
		GUB.setUserInfoProp(prefKey("openGameControl"), openGameControl);
		GUB.setUserInfoProp(prefKey("useScrollToZoom"), useScrollToZoom);
		GUB.setUserInfoProp(prefKey("splitHorizontal"), splitHorizontal);
		GUB.setUserInfoProp(prefKey("toolBarPosition"), floatingToolBarPosition);
		GUB.setUserInfoProp(prefKey("toolBarOrientation"), floatingToolBarOrientation);
	}

	public String getPluginId()
	{
		return pluginId;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public void setBoardId(String id)
	{
		boardId = id;
	}

	public boolean hasInitialLoadBeenDone()
	{
		return initialLoadDone;
	}

	public void setHasInitialLoadBeenDone(boolean b)
	{
		initialLoadDone = b;
	}

	// ----- view settings

	public int getCellSize()
	{
		return cellSize;
	}

	public void setCellSize(int size)
	{
		cellSize = size;
	}

	public Color getBoardColor()
	{
		return boardColor;
	}

	public void setBoardColor(Color color)
	{
		boardColor = color;
	}

	public Color getMapLineColor()
	{
		return mapLineColor;
	}

	public void setMapLineColor(Color color)
	{
		mapLineColor = color;
	}

	public Color getMapTextColor()
	{
		return mapTextColor;
	}

	public void setMapTextColor(Color color)
	{
		mapTextColor = color;
	}

	public Color getChatForeground()
	{
		return chatForeground;
	}

	public void setChatForeground(Color color)
	{
		chatForeground = color;
	}

	public Color getChatBackground()
	{
		return chatBackground;
	}

	public void setChatBackground(Color color)
	{
		chatBackground = color;
	}

	public boolean getShowMapLabels()
	{
		return showMapLabels;
	}

	public void setShowMapLabels(boolean b)
	{
		showMapLabels = b;
	}

	public boolean isOffBoardListShown()
	{
		return offBoardListShown;
	}

	public void setOffBoardListShown(boolean b)
	{
		offBoardListShown = b;
	}

	public boolean isActionbarShown()
	{
		return actionbarShown;
	}

	public void setActionbarShown(boolean b)
	{
		actionbarShown = b;
	}

	public boolean isActionbarOnTop()
	{
		return actionbarOnTop;
	}

	public void setActionbarOnTop(boolean b)
	{
		actionbarOnTop = b;
	}

	public boolean isToolbarShown()
	{
		return toolbarShown;
	}

	public void setToolbarShown(boolean b)
	{
		toolbarShown = b;
	}

	public boolean isChatAreaShown()
	{
		return chatAreaShown;
	}

	public void setChatAreaShown(boolean b)
	{
		chatAreaShown = b;
	}

	public boolean isBoardFloating()
	{
		return boardFloating;
	}

	public void setBoardFloating(boolean b)
	{
		boardFloating = b;
	}

	public boolean isLogFloating()
	{
		return logFloating;
	}

	public void setLogFloating(boolean b)
	{
		logFloating = b;
	}

	public boolean isNoteFloating()
	{
		return noteFloating;
	}

	public void setNoteFloating(boolean b)
	{
		noteFloating = b;
	}

	public boolean isDotHidden()
	{
		return dotHidden;
	}

	public void setDotHidden(boolean b)
	{
		dotHidden = b;
	}

	public boolean isGameControlAlwaysOnTop()
	{
		return gameControlAlwaysOnTop;
	}

	public void setGameControlAlwaysOnTop(boolean b)
	{
		gameControlAlwaysOnTop = b;
	}

	public boolean isOpenGameControl()
	{
		return openGameControl;
	}

	public void setOpenGameControl(boolean b)
	{
		openGameControl = b;
	}

	public boolean useScrollToZoom()
	{
		return useScrollToZoom;
	}

	public void setUseScrollToZooms(boolean b)
	{
		useScrollToZoom = b;
	}

	public boolean getSplitHorizontal()
	{
		return splitHorizontal;
	}

	public void setSplitHorizontal(boolean b)
	{
		splitHorizontal = b;
	}

	public String getFloatingToolBarPosition()
	{
		return floatingToolBarPosition;
	}

	public void setFloatingToolBarPosition(String str)
	{
		floatingToolBarPosition = str;
	}

	public int getFloatingToolBarOrientation()
	{
		return floatingToolBarOrientation;
	}

	public void setFloatingToolBarOrientation(int value)
	{
		floatingToolBarOrientation = value;
	}

	public Hashtable getTextStyles()
	{
		return textStyles;
	}

	public void setTextStyles(Hashtable styles)
	{
		textStyles = styles;
	}

	/** @return a copy of the stored bounds, or null when none were stored under that name */
	public Rectangle getWindowPosition(String name)
	{
		Rectangle rect = (Rectangle) windowPositions.get(name);
		return (rect == null ? null : new Rectangle(rect));
	}

	public void setWindowPosition(String name, Rectangle rect)
	{
		// A null rect stores a null entry, which getWindowPosition reports as null, the same as
		// for a name never stored.
		windowPositions.put(name, rect == null ? null : new Rectangle(rect));
	}

	// ----- pieces

	public Vector getOnBoardPieces()
	{
		return onBoardPieces;
	}

	public Vector getOffBoardPieces()
	{
		return offBoardPieces;
	}

	public Vector getDiscardedPieces()
	{
		return discardedPieces;
	}

	/** Puts the piece on the board; a piece of the same id in another pile leaves that pile. */
	public void addPiece(GamePieceAttributes piece)
	{
		addPiece(piece, true);
	}

	/** Puts the piece on the board (onBoard true) or off the board. */
	public void addPiece(GamePieceAttributes piece, boolean onBoard)
	{
		movePiece(piece, onBoard ? onBoardPieces : offBoardPieces);
	}

	public void movePieceToDiscard(GamePieceAttributes piece)
	{
		movePiece(piece, discardedPieces);
	}

	protected void movePiece(GamePieceAttributes piece, Vector pile)
	{
		// If the target pile already holds this id, nothing changes, even when piece is a
		// different object from the one stored there.
		if (indexOf(pile, piece.getID()) >= 0)
		{
			return;
		}
		// Removing the id from all three piles first keeps it in one pile only. For example,
		// moving an on-board piece to the discards takes it out of onBoardPieces and appends it to
		// discardedPieces.
		removePiece(piece);
		pile.addElement(piece);
	}

	public void removePiece(GamePieceAttributes piece)
	{
		// Removes the piece by id from each pile; an id that is in no pile is ignored.
		removeFrom(onBoardPieces, piece.getID());
		removeFrom(offBoardPieces, piece.getID());
		removeFrom(discardedPieces, piece.getID());
	}

	public boolean isOnBoardPiece(GamePieceAttributes piece)
	{
		return indexOf(onBoardPieces, piece.getID()) >= 0;
	}

	public boolean isOffBoardPiece(GamePieceAttributes piece)
	{
		return indexOf(offBoardPieces, piece.getID()) >= 0;
	}

	public boolean isDiscardedPiece(GamePieceAttributes piece)
	{
		return indexOf(discardedPieces, piece.getID()) >= 0;
	}

	/** Puts replaceWith where the piece of the same id as piece was, in the same pile. */
	public void replacePieceAttribute(GamePieceAttributes piece, GamePieceAttributes replaceWith)
	{
		// The piles are searched in this order and only the first match is replaced, so the piece
		// keeps its position in its pile; an unknown id changes nothing.
		Vector[] piles = new Vector[] { onBoardPieces, offBoardPieces, discardedPieces };
		for (int i = 0; i < piles.length; i++)
		{
			int index = indexOf(piles[i], piece.getID());
			if (index >= 0)
			{
				piles[i].setElementAt(replaceWith, index);
				return;
			}
		}
	}

	static int indexOf(Vector pile, String id)
	{
		for (int i = 0; i < pile.size(); i++)
		{
			GamePieceAttributes attr = (GamePieceAttributes) pile.elementAt(i);
			// Entries with a null id are skipped, so a null id argument never matches anything.
			if (attr.getID() != null && attr.getID().equals(id))
			{
				return i;
			}
		}
		return -1;
	}

	static void removeFrom(Vector pile, String id)
	{
		int index = indexOf(pile, id);
		if (index >= 0)
		{
			pile.removeElementAt(index);
		}
	}

	public long getNextId()
	{
		// Pre-increment: on a fresh board the first call returns 1, and getCurrentId then also
		// returns 1.
		return ++nextId;
	}

	public long getCurrentId()
	{
		return nextId;
	}

	public void resetGamePieceId()
	{
		// After a reset the next getNextId returns 1 again, whatever ids the pieces already hold.
		nextId = 0;
	}

	// ----- terrain

	public Vector getTerrainPieces()
	{
		return terrainPieces;
	}

	public void addTerrain(TerrainPieceAttributes terrain)
	{
		// A terrain piece whose id is already present is neither added nor swapped in for the
		// stored one.
		if (indexOfTerrain(terrain.getId()) < 0)
		{
			terrainPieces.addElement(terrain);
		}
	}

	public void removeTerrain(TerrainPieceAttributes terrain)
	{
		int index = indexOfTerrain(terrain.getId());
		if (index >= 0)
		{
			terrainPieces.removeElementAt(index);
		}
	}

	public void replaceTerrainAttribute(TerrainPieceAttributes piece, TerrainPieceAttributes replaceWith)
	{
		int index = indexOfTerrain(piece.getId());
		if (index >= 0)
		{
			terrainPieces.setElementAt(replaceWith, index);
		}
	}

	int indexOfTerrain(String id)
	{
		for (int i = 0; i < terrainPieces.size(); i++)
		{
			TerrainPieceAttributes attr = (TerrainPieceAttributes) terrainPieces.elementAt(i);
			if (attr.getId() != null && attr.getId().equals(id))
			{
				return i;
			}
		}
		return -1;
	}

	public long getTerrainNextId()
	{
		// Terrain ids are counted separately from piece ids; on a fresh board the first call
		// returns 1.
		return ++nextTerrainId;
	}

	public long getCurrentTerrainId()
	{
		return nextTerrainId;
	}

	// ----- attributes shared with the room

	public Object getSharedAttribute(String name)
	{
		return sharedAttributes.get(name);
	}

	public void setSharedAttribute(String name, Object value)
	{
		sharedAttributes.put(name, value);
	}

	/** @return a copy of the shared attributes (name to value) */
	public HashMap getSharedAttributes()
	{
		// Returns a shallow copy: changing the map does not change the board, but its values are
		// the same objects.
		return new HashMap(sharedAttributes);
	}

	public BoardLocation getBoardSize()
	{
		// Returns null until a board size has been set.
		return (BoardLocation) getSharedAttribute(SHARED_BOARD_SIZE);
	}

	public void setBoardSize(BoardLocation size)
	{
		setSharedAttribute(SHARED_BOARD_SIZE, size);
	}

	public String getOverlayFilename()
	{
		return (String) getSharedAttribute(SHARED_OVERLAY_FILENAME);
	}

	public MapOverlay getMapOverlay()
	{
		return mapOverlay;
	}

	public void setMapOverlay(MapOverlay overlay)
	{
		mapOverlay = overlay;
	}

	// ----- event log and notes

	public EventLog getEventLog()
	{
		return eventLog;
	}

	public void removeAllEventLogs()
	{
		// Replaces the log with a fresh one rather than clearing it, so a caller still holding the
		// old EventLog keeps its entries.
		eventLog = new EventLog();
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String str)
	{
		notes = str;
	}

	public String getNote(String key)
	{
		return (String) subNotes.get(key);
	}

	public void setNote(String key, String str)
	{
		// Setting a key that already exists keeps its place in the order; a new key goes to the
		// end.
		subNotes.put(key, str);
	}

	/** Renames a sub note; it keeps its text and moves to the end of the list. */
	public void changeNoteKey(String keyFrom, String keyTo)
	{
		if (!subNotes.containsKey(keyFrom))
		{
			return;
		}
		// When keyTo already names a note, that note's text is replaced by keyFrom's and it keeps
		// its place. Renaming a key to itself moves the note to the end.
		subNotes.put(keyTo, subNotes.remove(keyFrom));
	}

	public void clearSubNotes()
	{
		subNotes.clear();
	}

	public Note[] getSubNotes()
	{
		// Builds a new array on each call, holding the notes in the order of the map.
		Note[] result = new Note[subNotes.size()];
		Iterator iter = subNotes.keySet().iterator();
		for (int i = 0; iter.hasNext(); i++)
		{
			String key = (String) iter.next();
			result[i] = new Note(key, (String) subNotes.get(key));
		}
		return result;
	}

	// ----- alarms and range trackers

	public ArrayList getAlarms()
	{
		return alarms;
	}

	public void setAlarms(ArrayList list)
	{
		alarms = list;
	}

	public Vector getRangeTrackers(String kind)
	{
		// Returns null for a kind that was never stored.
		return (Vector) rangeTrackers.get(kind);
	}

	public void setRangeTrackers(String kind, Vector vec)
	{
		rangeTrackers.put(kind, vec);
	}

	// ----- board list entries

	public void addBoardListEntry(BoardListEntry entry)
	{
		// Entries are keyed by id, so adding one whose id already exists replaces the old entry at
		// its old position; add and update behave the same.
		boardListEntries.put(entry.getId(), entry);
	}

	public void updateBoardListEntry(BoardListEntry entry)
	{
		boardListEntries.put(entry.getId(), entry);
	}

	public void updateBoardListEntry(String id, Object value)
	{
		// An unknown id is ignored.
		BoardListEntry entry = getBoardListEntry(id);
		if (entry != null)
		{
			entry.setValue(value);
		}
	}

	public void removeBoardListEntry(String id)
	{
		boardListEntries.remove(id);
	}

	public void removeAllBoardListEntries()
	{
		boardListEntries.clear();
	}

	public BoardListEntry getBoardListEntry(String id)
	{
		return (BoardListEntry) boardListEntries.get(id);
	}

	/** @return the entries in the order they were added */
	public List getBoardListEntries()
	{
		return new ArrayList(boardListEntries.values());
	}

	// ----- teams

	public void addTeam(String team)
	{
		// Adding a team that already exists keeps its players.
		if (!teams.containsKey(team))
		{
			teams.put(team, new ArrayList());
		}
	}

	public void removeTeam(String team)
	{
		// The players of the removed team end up on no team.
		teams.remove(team);
	}

	public boolean isATeam(String team)
	{
		return teams.containsKey(team);
	}

	/** Puts the player on the team, creating it if needed; a player is on one team at most. */
	public void moveToTeam(String team, String player)
	{
		// For example, a player on "red" moved to "blue" is taken off red, blue is created if it
		// is missing, and the player is appended to it. Moving a player to their own team puts
		// them at the end of its list.
		String old = getTeamFrom(player);
		if (old != null)
		{
			removeFromTeam(old, player);
		}
		addTeam(team);
		((List) teams.get(team)).add(player);
	}

	public void removeFromTeam(String team, String player)
	{
		List players = (List) teams.get(team);
		if (players != null)
		{
			players.remove(player);
		}
	}

	public boolean isOnTeam(String team, String player)
	{
		List players = (List) teams.get(team);
		return players != null && players.contains(player);
	}

	public String getTeamFrom(String player)
	{
		// Teams are checked in the order they were created, and the first team that lists the
		// player is returned.
		Iterator iter = teams.keySet().iterator();
		while (iter.hasNext())
		{
			String team = (String) iter.next();
			if (isOnTeam(team, player))
			{
				return team;
			}
		}
		return null;
	}

	public boolean sameTeam(String player1, String player2)
	{
		String team = getTeamFrom(player1);
		// Two players who are on no team do not count as being on the same team.
		return team != null && team.equals(getTeamFrom(player2));
	}

	public List<String> getTeamList()
	{
		return new ArrayList<String>(teams.keySet());
	}

	public String getGameOwner()
	{
		return gameOwner;
	}

	public void setGameOwner(String name)
	{
		gameOwner = name;
	}

	public boolean isGameOwner(String userName)
	{
		// When no owner is set, no user counts as the owner.
		return gameOwner != null && gameOwner.equals(userName);
	}

	// ----- free properties

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public Object getProperty(String name, Object defaultValue)
	{
		Object value = properties.get(name);
		// A property stored as null also yields defaultValue.
		return (value == null ? defaultValue : value);
	}

	public void setProperty(String name, Object value)
	{
		properties.put(name, value);
	}
}
