package gub.event;

/**
 * PieceListener is an interface which receives events concerning pieces. A change event occurs if a property of a piece has been changed. An update event
 * occurs if something more complex has been done with a piece (e.g. rotation).
 * 
 */
public interface PieceListener
{
    /**
     * The method that is called if an event occurs.
     * 
     * @param evt
     *            the PieceEvent
     */
    public void pieceEvent(PieceEvent evt);
}
