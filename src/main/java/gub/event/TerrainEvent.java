package gub.event;

import gub.tp.TerrainPieceAttributes;

import java.io.Serializable;

/**
 * A TerrainEvent.
 * 
 */
public class TerrainEvent extends BaseGUBEvent implements Serializable
{
    /**
     * Fixed serialVersionUID; changing it stops previously serialized terrain events from being
     * read.
     */
    static final long serialVersionUID = -558959773L;

    /**
     * These type strings share their text with PieceEvent types. For example, CHANGE equals
     * PieceEvent.PIECE_CHANGE, so the type alone does not identify the event class.
     */
    public static String CHANGE = "CHANGE";
    public static String UPDATE = "UPDATE";
    public static String UPDATE_ALL = "UPDATE_ALL";
    public static String ADD = "ADD";
    public static String REMOVE = "REMOVE";

    protected String attrib;

    /**
     * 
     * @param t
     * @param type
     * @param attrib
     *            the attribute whose attrib changed value
     * @param old
     *            a parameter with information about this event
     * @param value
     *            a parameter with information about this event
     */
    public TerrainEvent(TerrainPieceAttributes t, String type, String attrib, Object old, Object value)
    {
        super(null, type, old, value);
        // A null terrain piece leaves the id null.
        if (t != null)
        {
            setId(t.getId());
        }
        this.attrib = attrib;
    }

    /**
     * 
     * @param t
     * @param type
     *            the type
     * @param old
     *            a parameter with information about this event
     * @param value
     *            a parameter with information about this event
     */
    public TerrainEvent(TerrainPieceAttributes t, String type, Object old, Object value)
    {
        // attrib stays null here.
        this(t, type, null, old, value);
    }

    /**
     * Another constructor
     * 
     * @param t
     *            the piece
     * @param type
     *            the type
     */
    public TerrainEvent(TerrainPieceAttributes t, String type)
    {
        this(t, type, null, null);
    }

    /**
     * 
     * @param pieceId
     * @param type
     *            the type
     * @param attrib
     *            the attribute whose attrib changed value
     * @param old
     *            a parameter with information about this event
     * @param value
     *            a parameter with information about this event
     * @param undo
     *            indicates that the event came from an undo
     */
    public TerrainEvent(String pieceId, String type, String attrib, Object old, Object value, boolean undo)
    {
        // Takes the id directly; a null pieceId leaves it null.
        super(null, type, old, value);
        if (pieceId != null)
        {
            setId(pieceId);
        }
        this.attrib = attrib;
    }

    /**
     * Another constructor
     * 
     * @param pieceId
     *            the pieceId
     * @param type
     *            the type
     */
    public TerrainEvent(String pieceId, String type)
    {
        // attrib and both values are null.
        this(pieceId, type, null, null, null, false);
    }

    public String getAttribute()
    {
        return attrib;
    }
}
