package gub.event;

/**
 * BoardListener is an interface which receives events concerning the board. A board is a graph in which every node is a piece or piece stack.
 * 
 */
public interface BoardListener
{
    /**
     * The method that is called if a board event occurs.
     *
     * @param evt
     *            the BoardEvent
     */
    public void boardEvent(BoardEvent evt);
}
