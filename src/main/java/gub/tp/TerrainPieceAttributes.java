package gub.tp;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoard;
import gub.event.TerrainEvent;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.sgbeal.util.ColorHandler;
import pd.pfranz.util.StringSplitter;

/**
 * The state of a terrain piece as named values: where it lies, how it is drawn (colour,
 * outline, image) and its label. This is what the game saves and shares of a terrain piece.
 */
public class TerrainPieceAttributes implements Serializable
{
	/**
	 * Changing this value makes attribute sets serialized earlier unreadable.
	 */
	static final long serialVersionUID = 6203548136950419617L;

	public static final String ID = "id";
	public static final String LABEL = "label";
	public static final String CHAT_LINE_ID = "chatlineID";
	public static final String BOARD_LOCATION = "boardLocation";
	public static final String BOARD_ID = "boardId";
	public static final String PIECE_TYPE = "pieceType";
	public static final String PIECE_CLASS_NAME = "pieceClassName";
	public static final String PLUGIN_ID = "pluginId";
	public static final String COLOR = "color";
	public static final String OUTLINE_COLOR = "outlineColor";
	public static final String OUTLINE_WIDTH = "outlineWidth";
	public static final String TRANSPARENT = "transparent";
	public static final String ALLOW_LABELS_SHOWN = "allowLabelsShown";
	public static final String DEPTH = "depth";
	public static final String IMAGE_NAME = "imageName";
	public static final String IMAGE_DIR = "imageDir";

	/**
	 * Keys are the name constants above. The map is serialized with this object, so every stored
	 * value must be Serializable.
	 */
	protected HashMap attributes = new HashMap();
	/**
	 * Not saved. After deserialization this is null until setTerrainPiece is called.
	 */
	transient TerrainPiece tp;

	public TerrainPieceAttributes(TerrainPiece tp)
	{
		// init runs before setTerrainPiece, and all its writes skip events. A subclass override of
		// init runs before that subclass's own field initialisers.
		init();
		setTerrainPiece(tp);
	}

	/** Sets the default values; subclasses add theirs after calling super. */
	protected void init()
	{
		setAttribute(LABEL, "", false);
		setAttribute(COLOR, Color.green, false);
		setAttribute(OUTLINE_COLOR, Color.black, false);
		setAttribute(OUTLINE_WIDTH, new Integer(0), false);
		setAttribute(TRANSPARENT, Boolean.FALSE, false);
		setAttribute(ALLOW_LABELS_SHOWN, Boolean.TRUE, false);
		setAttribute(DEPTH, new Integer(0), false);
	}

	public TerrainPiece getTerrainPiece()
	{
		return tp;
	}

	public void setTerrainPiece(TerrainPiece tp)
	{
		this.tp = tp;
		if (tp != null)
			setAttribute(PIECE_CLASS_NAME, tp.getClass().getName(), false);
	}

	// ----- the property bag

	public Object getAttribute(String name)
	{
		// The chat line id is derived on each call and is never held in the map.
		if (CHAT_LINE_ID.equals(name))
			return getChatLineID();
		return attributes.get(name);
	}

	/** The live map of names to values. */
	public Map getAttributes()
	{
		// Writes made through this map fire no events and cause no redraw.
		return attributes;
	}

	public void setAttribute(String name, Object value)
	{
		setAttribute(name, value, true);
	}

	/**
	 * Stores the value (null removes it). With fireEvent the piece redraws and the game is told,
	 * when the piece is on a board.
	 */
	public void setAttribute(String name, Object value, boolean fireEvent)
	{
		// The old value is captured before the change so the event carries both values.
		Object old = attributes.get(name);
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
		if (!fireEvent)
			return;
		TerrainEvent te = new TerrainEvent(this, TerrainEvent.UPDATE, name, old, value);
		GameController gc = getGameController();
		// getId() below may create and store an id as a side effect. Without an id the game is not
		// told.
		if (tp != null && gc != null)
			tp.changePiece(te);
		if (gc != null && getId() != null)
			gc.fireTerrainEvent(te, true);
	}

	public int getIntAttribute(String name, int defaultValue)
	{
		Object obj = getAttribute(name);
		// Only Number values count. A stored String "3" gives the default.
		return obj instanceof Number ? ((Number) obj).intValue() : defaultValue;
	}

	boolean getBooleanAttribute(String name, boolean defaultValue)
	{
		Object obj = getAttribute(name);
		return obj instanceof Boolean ? ((Boolean) obj).booleanValue() : defaultValue;
	}

	/** The attributes shown in the piece's info window. */
	public String[] getInfoColumns()
	{
		return new String[] { CHAT_LINE_ID, LABEL, BOARD_LOCATION };
	}

	// ----- the decode string of a terrain definition

	public boolean decode(String s)
	{
		return decode(s, null);
	}

	/**
	 * Decodes "type|color|image|outlineWidth|outlineColor|transparent"; fields may be left out from
	 * the end or left empty. Colours are named as ColorHandler names them.
	 */
	public boolean decode(String s, String pluginId)
	{
		if (pluginId != null)
			setAttribute(PLUGIN_ID, pluginId, false);
		if (s == null)
			return false;
		Vector parts = StringSplitter.splitString(s, "|");
		if (parts == null || parts.size() == 0)
			return false;
		// Missing trailing fields count as empty, and empty fields leave the current value. For
		// example, "forest|green||2" sets the type, colour and width, keeps the image, and leaves
		// fields 4 and 5 as they are.
		String[] f = new String[6];
		for (int i = 0; i < f.length; i++)
			f[i] = i < parts.size() ? ((String) parts.elementAt(i)).trim() : "";
		if (f[0].length() > 0)
			setAttribute(PIECE_TYPE, f[0], false);
		// Colour names ColorHandler does not recognise are ignored.
		if (f[1].length() > 0 && ColorHandler.getColorFromString(f[1]) != null)
			setAttribute(COLOR, ColorHandler.getColorFromString(f[1]), false);
		if (f[2].length() > 0)
			setAttribute(IMAGE_NAME, f[2], false);
		try {
			if (f[3].length() > 0)
				setAttribute(OUTLINE_WIDTH, Integer.valueOf(f[3]), false);
		} catch (NumberFormatException nfe) {
			// Type, colour and image are already set at this point, and the later fields are never
			// read.
			return false;
		}
		if (f[4].length() > 0 && ColorHandler.getColorFromString(f[4]) != null)
			setAttribute(OUTLINE_COLOR, ColorHandler.getColorFromString(f[4]), false);
		// Any text other than "true", ignoring case, gives false.
		if (f[5].length() > 0)
			setAttribute(TRANSPARENT, Boolean.valueOf(f[5]), false);
		return true;
	}

	// ----- values

	/** The id of the piece; one is made on first use when the board is known. */
	public String getId()
	{
		String id = (String) attributes.get(ID);
		if (id == null) {
			GameBoard board = getGameBoard();
			if (board != null) {
				// Ids look like "t7". With no board yet, null is returned and nothing is stored,
				// so a later call tries again.
				id = "t" + board.getTerrainNextId();
				attributes.put(ID, id);
			}
		}
		return id;
	}

	public String getLabel()
	{
		Object obj = attributes.get(LABEL);
		return obj == null ? "" : obj.toString();
	}

	public void setLabel(String label)
	{
		setAttribute(LABEL, label);
	}

	public BoardLocation getBoardLocation()
	{
		return (BoardLocation) attributes.get(BOARD_LOCATION);
	}

	public void setBoardLocation(BoardLocation loc)
	{
		setAttribute(BOARD_LOCATION, loc);
	}

	/** Where the piece lies on the board, as the board writes locations. */
	public String getChatLineLocation()
	{
		BoardLocation loc = getBoardLocation();
		if (loc == null)
			return "";
		GameBoard board = getGameBoard();
		// Without a board the location is written as "x,y", e.g. "3,4".
		return board == null ? loc.x + "," + loc.y : board.formatBoardLocation(loc);
	}

	/** The name of the piece in chat lines: its label and where it lies. */
	public String getChatLineID()
	{
		return getLabel() + " (" + getChatLineLocation() + ")";
	}

	/** The area the piece covers on the map, or null when it lies nowhere. */
	public Rectangle getBoundedRectangle(pd.pfranz.map.Map boardMap)
	{
		if (getBoardLocation() == null || boardMap == null)
			return null;
		return boardMap.getBoundedRect(getBoardLocation());
	}

	public Color getColor()
	{
		return (Color) attributes.get(COLOR);
	}

	public void setColor(Color c)
	{
		setAttribute(COLOR, c);
	}

	public Color getOutlineColor()
	{
		return (Color) attributes.get(OUTLINE_COLOR);
	}

	public int getOutlineWidth()
	{
		return getIntAttribute(OUTLINE_WIDTH, 0);
	}

	public boolean isTransparent()
	{
		return getBooleanAttribute(TRANSPARENT, false);
	}

	public boolean getAllowLabelsShown()
	{
		return getBooleanAttribute(ALLOW_LABELS_SHOWN, true);
	}

	public int getDepth()
	{
		return getIntAttribute(DEPTH, 0);
	}

	public String getImageName()
	{
		return (String) attributes.get(IMAGE_NAME);
	}

	/** The directory of the image: the imageDir attribute, else the plugin's directory. */
	public String getImageDir()
	{
		String dir = (String) attributes.get(IMAGE_DIR);
		if (dir != null)
			return dir;
		GameController gc = getGameController();
		if (gc != null && gc.getGamePlugin() != null)
			return gc.getGamePlugin().getPluginDir();
		String id = (String) attributes.get(PLUGIN_ID);
		// Falls back to the current directory when the plugin can't be identified.
		if (id == null || GUB.getGamePlugins() == null)
			return ".";
		return GUB.getGamePluginDir(id);
	}

	public String getPieceType()
	{
		return (String) attributes.get(PIECE_TYPE);
	}

	public String getPieceClassName()
	{
		return (String) attributes.get(PIECE_CLASS_NAME);
	}

	public String getBoardId()
	{
		return (String) attributes.get(BOARD_ID);
	}

	public void setBoardId(String id)
	{
		// The board id is set without an event, because the board may not be known yet.
		setAttribute(BOARD_ID, id, false);
	}

	public GameBoard getGameBoard()
	{
		if (getBoardId() == null || GUB.getGUB() == null)
			return null;
		return GUB.getGUB().getGameBoard(getBoardId());
	}

	public GameController getGameController()
	{
		GameBoard board = getGameBoard();
		return board == null ? null : board.getGameController();
	}

	public String toString()
	{
		return getChatLineID();
	}
}
