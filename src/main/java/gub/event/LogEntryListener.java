package gub.event;

/**
 * EventLogEntryListener is an interface which receives events concerning an EventLog.
 * 
 */
public interface LogEntryListener
{
    /**
     * The method that is called if an event occurs.
     * 
     * @param evt
     *            the LogEntryEvent
     */
    public void logEntryEvent(LogEntryEvent evt);
}
