/*
 * Event about a game board that carries a type and old and new values in the base event; its id is
 * set afterwards from the board's id, so building one without a board leaves the id null.
 */
package gub.event;

import gub.board.GameBoard;

/**
 * A GeneralBoardEvent.
 * 
 */
public class BoardEvent extends BaseGUBEvent
{
    static final long serialVersionUID = -9014971342753107508L;

    public static int ONBOARD_PIECE = 0;
    public static int DISCARDED_PIECE = 1;
    public static int OFFBOARD_PIECE = 2;

    private String attribute; // AttributeName

    /**
     * Default constructor
     */
    public BoardEvent()
    {
        // The base constructor still marks the event local and fills in the sender, even though
        // every value passed here is null.
        super(null, null, null, null);
    }

    /**
     * Creates a new instance.
     */
    public BoardEvent(GameBoard board, String type, Object oldval, Object newval)
    {
        super(null, type, oldval, newval);
        if (board != null)
        {
            setId(board.getBoardId());
        }
    }

    /**
     * Another constructor
     * 
     * @param board
     *            the board
     * @param type
     *            the type
     */
    public BoardEvent(GameBoard board, String type)
    {
        this(board, type, null, null);
    }

    public String getAttribute()
    {
        return attribute;
    }

    public void setAttribute(String attribute)
    {
        this.attribute = attribute;
    }
}
