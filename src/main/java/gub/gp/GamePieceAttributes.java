package gub.gp;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoard;
import gub.event.PieceEvent;
import gub.plugins.game.GamePlugin;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.util.ColorHandler;

/**
 * The state of a game piece as a bag of named values. This is what a saved game and the game
 * room keep of a piece; the GamePiece component is rebuilt from it. A change made through
 * setAttribute is sent to the game once the piece is part of it.
 */
public class GamePieceAttributes implements Serializable
{
	/**
	 * Changing this makes instances already written unreadable.
	 */
	static final long serialVersionUID = -2367154108865114017L;

	public static final String ID = "ID";
	public static final String LABEL = "Label";
	public static final String NAME = "Name";
	public static final String OWNER = "owner";
	public static final String NOTE = "Note";
	public static final String BOARD_LOCATION = "boardLocation";
	public static final String DEPTH = "depth";
	public static final String BOARD_ID = "boardId";
	public static final String PIECE_CLASS_NAME = "pieceClassName";
	public static final String PLUGIN_ID = "pluginId";
	public static final String IMAGE_PATTERN_NAME = "imagePatternName";
	public static final String STACK_PIECE = "StackPiece";
	public static final String IS_STACK_PIECE = "IsStackPiece";
	public static final String STACK_PIECE_IDS = "StackPieceIds";
	public static final String GROUPS = "groups";
	public static final String IS_HIDDEN = "IsHidden";
	public static final String IS_COVERED = "IsCovered";
	public static final String IS_MARKED = "IsMarked";
	public static final String IS_REMOVABLE = "IsRemovable";
	public static final String SHOW_LABEL = "ShowLabel";
	public static final String SHOW_BORDER = "showBorder";
	public static final String COLOR_TEXT = "colorText";
	public static final String COLOR_BORDER = "colorBorder";
	public static final String COLOR_COVER = "colorCover";
	public static final String COLOR_BACKGROUND = "colorBackground";
	public static final String STRIPE_COLOR = "stripeColor";
	public static final String RANGE_RADIUS = "rangeRadius";
	public static final String HIDDEN_ATTRIBUTES = "hiddenAttributes";
	public static final String FULL_LOCATION = "full_location";
	public static final String SAVED_BOARD_LOCATION = "saved_boardLocation";
	public static final String SAVED_FULL_LOCATION = "saved_full_location";

	/** Take-back history is limited to this many positions. */
	static final int MAX_SAVED_POSITIONS = 50;

	/**
	 * Every stored value must be Serializable, or writing this object fails.
	 */
	protected HashMap attributes = new HashMap();
	/** Positions before the last moves, newest last; read by takeBackMove. */
	protected Vector savedPositions = new Vector();

	/**
	 * Not serialized: after reading, gp is null and groupChange is false until setGamePiece is
	 * called.
	 */
	transient GamePiece gp;
	transient boolean groupChange;

	public GamePieceAttributes()
	{
		this(null);
	}

	/**
	 * The defaults are set before the piece is linked, so initAttributes never reaches a piece
	 * that is still being built.
	 */
	public GamePieceAttributes(GamePiece gp)
	{
		initAttributes();
		// Linking after the defaults also stores PIECE_CLASS_NAME from the piece's runtime class.
		setGamePiece(gp);
	}

	/** Sets the default values; subclasses add theirs after calling super. */
	protected void initAttributes()
	{
		setAttribute(LABEL, "");
		setAttribute(NAME, "");
		setAttribute(NOTE, "");
		setAttribute(OWNER, getLocalUserName());
		setAttribute(BOARD_LOCATION, new BoardLocation(-1, -1));
		setAttribute(DEPTH, new Integer(0));
		setAttribute(SHOW_LABEL, Boolean.TRUE);
		setAttribute(SHOW_BORDER, Boolean.TRUE);
		setAttribute(IS_COVERED, Boolean.FALSE);
		setAttribute(IS_HIDDEN, Boolean.FALSE);
		setAttribute(IS_REMOVABLE, Boolean.TRUE);
		setAttribute(COLOR_TEXT, Color.black);
		setAttribute(COLOR_BORDER, Color.black);
		setAttribute(COLOR_COVER, Color.gray);
		setAttribute(STACK_PIECE, "");
	}

	static String getLocalUserName()
	{
		if (GUB.getGUB() == null || GUB.getGUB().getUserName() == null)
			return GUB.OFFLINE_USER;
		return GUB.getGUB().getUserName();
	}

	public GamePiece getGamePiece()
	{
		return gp;
	}

	public void setGamePiece(GamePiece piece)
	{
		gp = piece;
		if (piece != null)
			attributes.put(PIECE_CLASS_NAME, piece.getClass().getName());
	}

	// ----- the property bag

	public Object getAttribute(String name)
	{
		// These two names are computed on each read and never stored, so getAttributeNames does
		// not list them.
		if (FULL_LOCATION.equals(name))
			return formatLocation(getBoardLocation());
		if (SAVED_FULL_LOCATION.equals(name))
			return formatLocation((BoardLocation) attributes.get(SAVED_BOARD_LOCATION));
		return attributes.get(name);
	}

	/** The live map of names to values. */
	public Map getAttributes()
	{
		// Writing into this map directly skips gp.attributeChanged and all events.
		return attributes;
	}

	public String[] getAttributeNames()
	{
		return (String[]) attributes.keySet().toArray(new String[attributes.size()]);
	}

	public void setAttribute(String name, Object value)
	{
		setAttribute(name, value, true);
	}

	/**
	 * Stores the value (null removes it) and refreshes the piece; with fireEvent the change is
	 * also sent to the game.
	 */
	public void setAttribute(String name, Object value, boolean fireEvent)
	{
		putAttribute(name, value, fireEvent, false);
	}

	/** Sets a value as part of a take back; listeners see an undo event. */
	public void undoAttribute(String name, Object value)
	{
		putAttribute(name, value, true, true);
	}

	private void putAttribute(String name, Object value, boolean fireEvent, boolean undo)
	{
		// The old value is read before the write so listeners get it. A null value removes the
		// key, so the typed getters then return their defaults.
		Object old = attributes.get(name);
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
		// The piece is refreshed before the game is told.
		if (gp != null)
			gp.attributeChanged(name, old, value);
		if (fireEvent)
			fireChange(PieceEvent.PIECE_CHANGE, name, old, value, undo);
	}

	/** Tells the game that the value of name changed in place (for example an edited SSD). */
	public void firePieceChangeEvent(String name)
	{
		Object value = attributes.get(name);
		if (gp != null)
			gp.attributeChanged(name, value, value);
		fireChange(PieceEvent.PIECE_UPDATE, name, null, value, false);
	}

	protected void fireChange(String type, String name, Object old, Object value, boolean undo)
	{
		GameController gc = getGameController();
		// a piece that is not (yet) in the game has nobody to tell
		if (gc == null || attributes.get(ID) == null || gc.getGamePiece(getID()) == null)
			return;
		PieceEvent pe = new PieceEvent(this, type, name, old, value, undo, isGroupChange());
		// The hook runs before the controller fires the event.
		changePiece(pe);
		gc.firePieceEvent(pe, true);
		// A stack that moves takes its pieces along; a piece put into a stack goes where it is.
		if (BOARD_LOCATION.equals(name) && isStackPiece()) {
			Vector ids = getStackPieceIds();
			for (int i = 0; i < ids.size(); i++) {
				GamePiece member = gc.getGamePiece((String) ids.elementAt(i));
				if (member != null)
					member.setBoardLocation((BoardLocation) value);
			}
		} else if (STACK_PIECE.equals(name) && inStack()) {
			GamePiece stack = gc.getGamePiece(getStackPiece());
			if (stack != null && !stack.getBoardLocation().equals(getBoardLocation()))
				setBoardLocation(stack.getBoardLocation());
		}
	}

	/**
	 * Hook called for every change made here, before the game hears of it. Remote changes do not
	 * come through here, so the side effects are made once, by the player who made the change.
	 */
	protected void changePiece(PieceEvent pe)
	{
	}

	public int getIntAttribute(String name, int defaultValue)
	{
		Object obj = getAttribute(name);
		// A fractional number is truncated toward zero: 7.9 gives 7. A string is trimmed first: "
		// 7 " gives 7, while "7.5" gives defaultValue.
		if (obj instanceof Number)
			return ((Number) obj).intValue();
		if (obj instanceof String) {
			try {
				return Integer.parseInt(((String) obj).trim());
			} catch (NumberFormatException nfe) {
			}
		}
		return defaultValue;
	}

	public void setIntAttribute(String name, int value)
	{
		setAttribute(name, new Integer(value));
	}

	public double getDoubleAttribute(String name, double defaultValue)
	{
		Object obj = getAttribute(name);
		if (obj instanceof Number)
			return ((Number) obj).doubleValue();
		if (obj instanceof String) {
			try {
				return Double.parseDouble(((String) obj).trim());
			} catch (NumberFormatException nfe) {
			}
		}
		return defaultValue;
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue)
	{
		Object obj = getAttribute(name);
		if (obj instanceof Boolean)
			return ((Boolean) obj).booleanValue();
		// Only "true", in any case, gives true. Any other string, "Yes" included, gives false
		// rather than the default.
		if (obj instanceof String)
			return Boolean.valueOf((String) obj).booleanValue();
		return defaultValue;
	}

	public String getStringAttribute(String name, String defaultValue)
	{
		Object obj = getAttribute(name);
		if (obj == null)
			return defaultValue;
		return obj.toString();
	}

	/** The value as shown to this player: hidden values of other players' pieces show as "?". */
	public String getFormattedAttribute(String name)
	{
		// Hidden is checked before the value is read, so other players see "?" even when no value
		// is set.
		if (isHiddenAttribute(name) && !isLocal())
			return "?";
		Object obj = getAttribute(name);
		if (obj == null)
			return "";
		if (obj instanceof BoardLocation)
			return formatLocation((BoardLocation) obj);
		if (obj instanceof Color)
			return ColorHandler.getSharedInstance().getNameForColor((Color) obj);
		if (obj instanceof Boolean)
			return ((Boolean) obj).booleanValue() ? "Yes" : "No";
		return obj.toString();
	}

	protected String formatLocation(BoardLocation loc)
	{
		// x below 0 marks an unplaced piece, the default (-1,-1). Without a board map the raw
		// coordinates show, so (3,4) gives "3,4".
		if (loc == null || loc.x < 0)
			return "";
		GameBoard board = getGameBoard();
		if (board == null || board.getMap() == null)
			return loc.x + "," + loc.y;
		return board.formatBoardLocation(loc);
	}

	// ----- hidden attributes: values only the owner may read

	public void addHiddenAttribute(String name)
	{
		// A copy is changed and stored, so the event's old and new values are different objects. A
		// name already listed changes nothing and fires nothing.
		Vector vec = getHiddenAttributes();
		if (vec.contains(name))
			return;
		vec.addElement(name);
		setAttribute(HIDDEN_ATTRIBUTES, vec);
	}

	public void removeHiddenAttribute(String name)
	{
		Vector vec = getHiddenAttributes();
		// Stored and sent only when the name was listed.
		if (vec.removeElement(name))
			setAttribute(HIDDEN_ATTRIBUTES, vec);
	}

	public boolean isHiddenAttribute(String name)
	{
		Vector vec = (Vector) attributes.get(HIDDEN_ATTRIBUTES);
		return vec != null && vec.contains(name);
	}

	/** A copy, so a change is stored (and sent) as a new value. */
	protected Vector getHiddenAttributes()
	{
		Vector vec = (Vector) attributes.get(HIDDEN_ATTRIBUTES);
		return vec == null ? new Vector() : new Vector(vec);
	}

	// ----- columns

	/** The attributes shown in a piece's info window. */
	public Vector getInfoColumns()
	{
		Vector vec = new Vector();
		vec.addElement(LABEL);
		vec.addElement(NAME);
		vec.addElement(OWNER);
		vec.addElement(BOARD_LOCATION);
		vec.addElement(NOTE);
		return vec;
	}

	/** The attributes told to the room by "Reveal Info". */
	public Vector getRevealColumns()
	{
		Vector vec = new Vector();
		vec.addElement(LABEL);
		vec.addElement(NAME);
		return vec;
	}

	// ----- the decode string of a piece definition

	/**
	 * Decodes the part of a pieces-file definition this class knows: the image pattern name (an
	 * image file name relative to the plugin directory, '#' standing for the facing letter).
	 * Subclasses take their own '|' separated fields off the end and pass the rest here.
	 */
	public boolean decode(String value, String pluginId)
	{
		// The plugin id is stored without an event, even when value is null or has no fields. Only
		// the first field is read: for "a.gif|x" the image pattern becomes "a.gif". An empty first
		// field keeps the current pattern.
		if (pluginId != null)
			setAttribute(PLUGIN_ID, pluginId, false);
		if (value == null)
			return false;
		Vector parts = StringSplitter.splitString(value, "|");
		if (parts == null || parts.size() == 0)
			return false;
		String image = ((String) parts.elementAt(0)).trim();
		if (image.length() > 0)
			setImagePatternName(image);
		return true;
	}

	// ----- common values

	/** The id; a piece that has none gets a new one here. */
	public String getID()
	{
		// Only a piece with gp gets a new id; without gp this returns null.
		if (attributes.get(ID) == null && gp != null)
			gp.resetId();
		return (String) attributes.get(ID);
	}

	public void setID(String id)
	{
		// ID, BOARD_ID, PLUGIN_ID and the board pile are stored without telling the game.
		setAttribute(ID, id, false);
	}

	public String getLabel()
	{
		return getStringAttribute(LABEL, "");
	}

	public void setLabel(String label)
	{
		setAttribute(LABEL, label);
	}

	public String getPieceName()
	{
		return getStringAttribute(NAME, "");
	}

	public void setPieceName(String name)
	{
		setAttribute(NAME, name);
	}

	public String getNote()
	{
		return getStringAttribute(NOTE, "");
	}

	public void setNote(String note)
	{
		setAttribute(NOTE, note);
	}

	public String getOwner()
	{
		return (String) getAttribute(OWNER);
	}

	public void setOwner(String owner)
	{
		setAttribute(OWNER, owner);
	}

	/** True when the piece belongs to the player at this client. */
	public boolean isLocal()
	{
		String owner = getOwner();
		// A piece with no owner counts as this player's.
		return owner == null || owner.equals(getLocalUserName());
	}

	public String getPieceClassName()
	{
		return (String) attributes.get(PIECE_CLASS_NAME);
	}

	public String getImagePatternName()
	{
		return (String) getAttribute(IMAGE_PATTERN_NAME);
	}

	public void setImagePatternName(String name)
	{
		setAttribute(IMAGE_PATTERN_NAME, name);
	}

	public BoardLocation getBoardLocation()
	{
		return (BoardLocation) getAttribute(BOARD_LOCATION);
	}

	/**
	 * Moves the piece. The old location becomes the previous location after the move is told, so
	 * changePiece still sees the position the piece had before.
	 */
	public void setBoardLocation(BoardLocation location)
	{
		BoardLocation old = getBoardLocation();
		setAttribute(BOARD_LOCATION, location);
		// A previous position is saved only when the piece was placed, gets a non-null location
		// and actually moves.
		if (old != null && old.x >= 0 && location != null && !old.equals(location))
			savePreviousPosition(old);
	}

	protected void savePreviousPosition(BoardLocation old)
	{
		setAttribute(SAVED_BOARD_LOCATION, old);
	}

	public BoardLocation getSavedBoardLocation()
	{
		return (BoardLocation) getAttribute(SAVED_BOARD_LOCATION);
	}

	public int getDepth()
	{
		return getIntAttribute(DEPTH, 0);
	}

	public void setDepth(int depth)
	{
		// No event is fired when the depth is unchanged.
		if (depth != getDepth())
			setAttribute(DEPTH, new Integer(depth));
	}

	public int getBoardPile()
	{
		return getIntAttribute(GameController.BOARD_PILE_ATTRIBUTE, 0);
	}

	public void setBoardPile(int pile)
	{
		setAttribute(GameController.BOARD_PILE_ATTRIBUTE, new Integer(pile), false);
	}

	public boolean isHidden()
	{
		return getBooleanAttribute(IS_HIDDEN, false);
	}

	public boolean isCovered()
	{
		return getBooleanAttribute(IS_COVERED, false);
	}

	/** Shown on the board: neither hidden nor inside a stack. */
	public boolean isShown()
	{
		return !isHidden() && !inStack();
	}

	// ----- stacks

	/** The id of the stack this piece is in, "" when it is in none. */
	public String getStackPiece()
	{
		return getStringAttribute(STACK_PIECE, "");
	}

	public void setStackPiece(String stackId)
	{
		// null becomes "", so the key stays set and inStack() reads false.
		setAttribute(STACK_PIECE, stackId == null ? "" : stackId);
	}

	public boolean inStack()
	{
		return getStackPiece().length() > 0;
	}

	public boolean isStackPiece()
	{
		return getBooleanAttribute(IS_STACK_PIECE, false);
	}

	public void setIsStackPiece(boolean b)
	{
		setAttribute(IS_STACK_PIECE, Boolean.valueOf(b));
	}

	public Vector getStackPieceIds()
	{
		Vector vec = (Vector) attributes.get(STACK_PIECE_IDS);
		return vec == null ? new Vector() : new Vector(vec);
	}

	public void addPieceToStack(String id)
	{
		Vector vec = getStackPieceIds();
		// An id is held once; a duplicate fires nothing.
		if (!vec.contains(id)) {
			vec.addElement(id);
			setAttribute(STACK_PIECE_IDS, vec);
		}
	}

	public void removeFromStack(String id)
	{
		Vector vec = getStackPieceIds();
		if (vec.removeElement(id))
			setAttribute(STACK_PIECE_IDS, vec);
	}

	/** The outermost stack holding this piece, or the piece itself when it is in none. */
	public GamePiece getTopOfStack()
	{
		GameController gc = getGameController();
		GamePiece top = gp;
		GamePieceAttributes at = this;
		// The step limit of 100 ends the walk if stacks refer to each other in a cycle. A stack id
		// the controller does not know stops it at the last piece found. With no controller the
		// result is gp, which may be null.
		for (int i = 0; gc != null && at.inStack() && i < 100; i++) {
			GamePiece parent = gc.getGamePiece(at.getStackPiece());
			if (parent == null)
				break;
			top = parent;
			at = parent.getAttributeObject();
		}
		return top;
	}

	// ----- groups

	public Vector getGroups()
	{
		Vector vec = (Vector) attributes.get(GROUPS);
		return vec == null ? new Vector() : new Vector(vec);
	}

	/** Adds the group at position pos of the list (kept within the list); a group is held once. */
	public void addGroup(String group, int pos)
	{
		Vector vec = getGroups();
		if (vec.contains(group))
			return;
		// pos is clamped to the list: with two groups, -1 inserts at 0 and 9 appends at 2.
		vec.insertElementAt(group, Math.max(0, Math.min(pos, vec.size())));
		setAttribute(GROUPS, vec);
	}

	public void removeGroup(String group, boolean fireEvent)
	{
		Vector vec = getGroups();
		if (vec.removeElement(group))
			setAttribute(GROUPS, vec, fireEvent);
	}

	public boolean isInGroup(String group)
	{
		return getGroups().contains(group);
	}

	// ----- range rings

	/** The ranges (Integers) at which rings are drawn round the piece. */
	public List getRangeRadiusList()
	{
		Object obj = getAttribute(RANGE_RADIUS);
		// A missing or non-List value gives a new empty list that is not stored, so changes to it
		// are lost. A stored list is returned live, not copied.
		if (obj instanceof List)
			return (List) obj;
		return new ArrayList();
	}

	public void setRangeRadiusList(List list)
	{
		// A copy of the list is stored as a Vector; null removes the attribute.
		setAttribute(RANGE_RADIUS, list == null ? null : new Vector(list));
	}

	// ----- take back

	/** The position a take back returns to; subclasses add what they need to restore. */
	public SavePositionInfo getBoardLocationInfo()
	{
		return new SavePositionInfo(getBoardLocation());
	}

	protected void restoreBoardLocationInfo(SavePositionInfo info)
	{
		undoAttribute(BOARD_LOCATION, info.getBoardLocation());
	}

	void pushBoardLocationInfo(boolean group)
	{
		SavePositionInfo info = getBoardLocationInfo();
		info.group = group;
		savedPositions.addElement(info);
		// The 51st push drops the oldest entry, at index 0.
		while (savedPositions.size() > MAX_SAVED_POSITIONS)
			savedPositions.removeElementAt(0);
	}

	/** Drops the newest saved position, for a move that was refused after it was saved. */
	void dropBoardLocationInfo()
	{
		// Does nothing when there is no saved position.
		if (savedPositions.size() > 0)
			savedPositions.removeElementAt(savedPositions.size() - 1);
	}

	public boolean canTakeBack()
	{
		return savedPositions.size() > 0;
	}

	/** Returns to the newest saved position; false when there is none. */
	public boolean takeBack()
	{
		if (savedPositions.size() == 0)
			return false;
		SavePositionInfo info = (SavePositionInfo) savedPositions.lastElement();
		// The entry is removed before restoring, so the restore cannot return to the same position
		// twice.
		savedPositions.removeElementAt(savedPositions.size() - 1);
		boolean old = groupChange;
		try {
			// The undo event carries the group flag of the saved move. The finally puts back the
			// caller's flag even when restoring throws.
			groupChange = info.group;
			restoreBoardLocationInfo(info);
		} finally {
			groupChange = old;
		}
		return true;
	}

	/** True while a change is made to several pieces at once (a group move or its take back). */
	public boolean isGroupChange()
	{
		return groupChange;
	}

	public void setGroupChange(boolean b)
	{
		groupChange = b;
	}

	// ----- where the piece lives

	public String getBoardId()
	{
		return (String) attributes.get(BOARD_ID);
	}

	public void setBoardId(String id)
	{
		setAttribute(BOARD_ID, id, false);
	}

	public GameBoard getGameBoard()
	{
		// The board holding the component comes first, then a lookup by BOARD_ID; null when
		// neither is found.
		if (gp != null && gp.getParent() instanceof GameBoard)
			return (GameBoard) gp.getParent();
		if (getBoardId() == null || GUB.getGUB() == null)
			return null;
		return GUB.getGUB().getGameBoard(getBoardId());
	}

	public GameController getGameController()
	{
		GameBoard board = getGameBoard();
		return board == null ? null : board.getGameController();
	}

	public GamePlugin getGamePlugin()
	{
		GameController gc = getGameController();
		return gc == null ? null : gc.getGamePlugin();
	}

	public String getPluginId()
	{
		String id = (String) attributes.get(PLUGIN_ID);
		// The plugin's id is returned but not stored.
		if (id == null && getGamePlugin() != null)
			id = getGamePlugin().getPluginId();
		return id;
	}

	public String getPluginDir()
	{
		if (getGamePlugin() != null)
			return getGamePlugin().getPluginDir();
		if (getPluginId() == null || GUB.getGamePlugins() == null)
			return null;
		return GUB.getGamePluginDir(getPluginId());
	}

	public String toString()
	{
		return getLabel();
	}

	/** A position saved for a take back. */
	public static class SavePositionInfo implements Serializable
	{
		/**
		 * Changing this makes saved positions already written unreadable.
		 */
		static final long serialVersionUID = 3012276412640547711L;

		BoardLocation loc;
		boolean group;

		public SavePositionInfo(BoardLocation loc)
		{
			this.loc = loc;
		}

		public BoardLocation getBoardLocation()
		{
			return loc;
		}

		/** True when the move was made to several pieces at once. */
		public boolean isGroupChange()
		{
			return group;
		}
	}
}
