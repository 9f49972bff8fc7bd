package gub.event;

import gub.gp.GamePieceAttributes;

/**
 * A listener interface that allows modules to react to changes in the game board. The cause of the changes are changes in attribute values of the game pieces
 * in the board piece collection. The following events are:
 * 
 * <p/>
 * Piece change - the piece has been updated in some way (EDT - Single piece updates or BEDT - Group piece updates) Piece add - a piece has been added to the
 * board <br>
 * Piece Remove - a piece has been removed from the board <br>
 * Piece Change Property - a piece has had a property changed <br>
 * Piece Update All - all pieces in the board have been changed <br>
 */
public interface GameListener
{
    /**
     * This signal is triggered by a piece being added to the game board. .
     * 
     * @param piece
     *            the added piece
     */
    public void addGamePiece(GamePieceAttributes piece);

    /**
     * This signal is triggered by a piece being removed from the game board.
     * 
     * @param piece
     *            the removed piece
     */
    public void removeGamePiece(GamePieceAttributes piece);

    /**
     * This signal is triggered when a piece is updated. This includes changes in positions, visibility, rotation angle, height, etc.
     * 
     * @param piece
     *            the changed piece
     */
    public void updateGamePiece(GamePieceAttributes piece);

    /**
     * This signal is triggered when a piece is dropped on the discard pile.
     * 
     * @param piece
     * 
     *        the piece (stack of pieces)
     */
    public void moveGamePieceToDiscardPile(GamePieceAttributes piece);
}
