package gub.event;

import gub.gp.GamePieceAttributes;

import java.io.Serializable;

/**
 * A PieceEvent.
 * 
 */
public class PieceEvent extends BaseGUBEvent implements Serializable
{
    static final long serialVersionUID = -5589597734409850826L;

    /**
     * CHANGE marks a single property change, named by attrib. UPDATE marks a more complex change
     * of a piece. These are plain strings, so compare them with equals.
     */
    public static String PIECE_CHANGE = "CHANGE";
    public static String PIECE_UPDATE = "UPDATE";
    public static String PIECE_UPDATE_ALL = "UPDATE_ALL";
    public static String PIECE_ADD = "ADD";
    public static String PIECE_REMOVE = "REMOVE";

    /**
     * These fields are set only by the constructors here, or by subclasses since they are
     * protected.
     */
    protected String attrib;
    protected boolean undo;
    protected boolean group;

    /**
     * 
     * @param piece
     * @param type
     * @param attrib
     *            the attribute which has a value change
     * @param old
     *            a parameter with information about this event
     * @param value
     *            a parameter with information about this event
     * @param undo
     *            indicates that the event came from an undo
     * @param group
     *            the event changed a group of pieces
     */
    public PieceEvent(GamePieceAttributes piece, String type, String attrib, Object old, Object value, boolean undo, boolean group)
    {
        // Delegates first, then sets group. Every other constructor leaves group false.
        this(piece, type, attrib, old, value, undo);
        this.group = group;
    }

    /**
     * 
     * @param piece
     * @param type
     * @param attrib
     *            the attribute which has a value change
     * @param old
     *            a parameter with information about this event
     * @param value
     *            a parameter with information about this event
     * @param undo
     *            indicates that the event came from an undo
     */
    public PieceEvent(GamePieceAttributes piece, String type, String attrib, Object old, Object value, boolean undo)
    {
        // A null piece leaves the id null instead of failing.
        super(null, type, old, value);

        if (piece != null)
        {
            setId(piece.getID());
        }

        this.attrib = attrib;
        this.undo = undo;
    }

    /**
     * 
     * @param piece
     * @param type
     * @param attrib
     *            the attribute which has a value change
     * @param old
     *            a parameter with information about this event
     * @param value
     *            a parameter with information about this event
     */
    public PieceEvent(GamePieceAttributes piece, String type, String attrib, Object old, Object value)
    {
        // Unlike the six-argument form, this leaves undo false.
        super(null, type, old, value);

        if (piece != null)
        {
            setId(piece.getID());
        }

        this.attrib = attrib;
    }

    /**
     * 
     * @param piece
     * @param type
     *            the type
     * @param old
     *            a parameter with information about this event
     * @param value
     *            a parameter with information about this event
     */
    public PieceEvent(GamePieceAttributes piece, String type, Object old, Object value)
    {
        // attrib stays null here.
        this(piece, type, null, old, value);
    }

    /**
     * Another constructor
     * 
     * @param piece
     *            the piece
     * @param type
     *            the type
     */
    public PieceEvent(GamePieceAttributes piece, String type)
    {
        this(piece, type, null, null);
    }

    /**
     * 
     * @param pieceId
     * @param type
     *            the type
     * @param attrib
     *            the attribute which has a value change
     * @param old
     *            a parameter with information about this event
     * @param value
     *            a parameter with information about this event
     * @param undo
     *            indicates that the event came from an undo
     */
    public PieceEvent(String pieceId, String type, String attrib, Object old, Object value, boolean undo)
    {
        // Takes the id directly; a null pieceId leaves it null.
        super(null, type, old, value);
        if (pieceId != null)
        {
            setId(pieceId);
        }
        this.attrib = attrib;
        this.undo = undo;
    }

    /**
     * Another constructor
     * 
     * @param pieceId
     *            the pieceId
     * @param type
     *            the type
     */
    public PieceEvent(String pieceId, String type)
    {
        // undo is false, and attrib and both values are null.
        this(pieceId, type, null, null, null, false);
    }

    public String getAttribute()
    {
        return attrib;
    }

    public boolean isUndo()
    {
        return undo;
    }

    public boolean isGroupChange()
    {
        return group;
    }
}
