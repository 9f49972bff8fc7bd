package gub.event;

/**
 * A GeneralMessageEvent.
 * 
 */
public class GenericMessageEvent extends BaseGUBEvent
{
    static final long serialVersionUID = -8315836737004548599L;

    /**
     * Serialized with the event, so writing the event fails if the source object is not
     * Serializable.
     */
    Object src;

    /**
     * Generic Message Event constructor.
     * 
     * @param source
     *            the source of the event
     * @param key
     *            the cmd key
     * @param message
     *            the message object
     * @param anything
     *            anything
     */
    public GenericMessageEvent(Object source, String key, Object message, Object anything)
    {
        // The key becomes the event type, the message goes into the old-value slot and anything
        // into the new-value slot.
        super(null, key, message, anything);
        src = source;
    }

    /**
     * Another constructor.
     * 
     * @param source
     *            the source of the event
     * @param key
     *            the cmd key
     * @param message
     *            the message object
     */
    public GenericMessageEvent(Object source, String key, Object message)
    {
        super(null, key, message, null);
        src = source;
    }

    /**
     * Another constructor.
     * 
     * @param source
     *            the source of the event
     * @param message
     *            the message object
     */
    public GenericMessageEvent(Object source, Object message)
    {
        // With no key given, the type is the empty string.
        this(source, "", message);
    }

    /**
     * Returns the message.
     * 
     * @return the message
     */
    public Object getMessage()
    {
        // The message lives in the old-value slot, so this returns the same object as
        // getParameter.
        return getOldValue();
    }

}
