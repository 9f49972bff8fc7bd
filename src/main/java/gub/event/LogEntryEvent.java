package gub.event;

import gub.board.eventlog.EventLog;

import java.io.Serializable;

/**
 * A EventLog Entry Event.
 * 
 */
public class LogEntryEvent extends BaseGUBEvent implements Serializable
{
    static final long serialVersionUID = 8155444113026768882L;

    /**
     * These type strings share their text with the PieceEvent and TerrainEvent types, so comparing
     * the type alone cannot tell those event classes apart.
     */
    public static String LOG_UPDATE = "UPDATE";
    public static String LOG_ADD = "ADD";
    public static String LOG_REMOVE = "REMOVE";

    protected String attrib;

    /**
     * Creates a new instance.
     * 
     * @param entry
     * @param type
     *            the type
     * @param old
     *            a parameter with information about this event
     * @param value
     *            a parameter with information about this event
     */
    public LogEntryEvent(EventLog.Entry entry, String type, Object old, Object value)
    {
        super(null, type, old, value);
        // A null entry leaves the id null.
        if (entry != null)
        {
            setId(entry.getUniqueId());
        }
    }

    /**
     * Another constructor.
     * 
     * @param entry
     * @param type
     *            the type
     */
    public LogEntryEvent(EventLog.Entry entry, String type)
    {
        this(entry, type, null, null);
    }

    /**
     * 
     * @param logId
     * @param type
     *            the type
     * @param attrib
     *            the attribute which has a value change
     * @param old
     *            a parameter with information about this event
     * @param value
     *            a parameter with information about this event
     */
    public LogEntryEvent(String logId, String type, String attrib, Object old, Object value)
    {
        super(null, type, old, value);
        // The logId is used as the id directly; null leaves it null.
        if (logId != null)
        {
            setId(logId);
        }
        // Only this constructor and setAttribute set attrib; the other constructors leave it null.
        this.attrib = attrib;
    }

    /**
     * Another constructor
     * 
     * @param logId
     *            the key
     * @param type
     *            the type
     */
    public LogEntryEvent(String logId, String type)
    {
        this(logId, type, null, null, null);
    }

    public void setAttribute(String name)
    {
        attrib = name;
    }

    public String getAttribute()
    {
        return attrib;
    }
}
