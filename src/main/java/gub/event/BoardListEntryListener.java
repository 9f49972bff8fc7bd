package gub.event;

/**
 * BoardListEntryListener is an interface which receives events concerning the BoardList. A BoardList is a list with attributes attached to the items in the
 * list.
 * 
 */
public interface BoardListEntryListener
{
    /**
     * The method that is called if an event occurs.
     * 
     * @param evt
     *            the BoardListEntryEvent
     */
    public void boardListEntryEvent(BoardListEntryEvent evt);
}
