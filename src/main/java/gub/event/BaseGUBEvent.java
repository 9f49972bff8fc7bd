package gub.event;

import gub.GUB;

import java.io.Serializable;

/**
 * The base event class for all GUB events.
 */
public class BaseGUBEvent implements Serializable
{
    /**
     * Fixed serialVersionUID; changing it stops events serialized with the old value from being
     * read back.
     */
    static final long serialVersionUID = -8454001650251781644L;

    /**
     * Shared by every event in this JVM. Once set, it wins over the GUB user name for all events
     * built afterwards. As a static field it is not serialized, so a receiving side keeps its own
     * value.
     */
    static String userName;

    static public void setUserName(String user)
    {
        userName = user;
    }

    /** The type of event. */
    String type;
    /** The id of the event. */
    String id;
    /** The previous value. */
    Object oldValue;
    /** The new value. */
    Object newValue;
    /** The user who caused this event to get fired. */
    String sentBy;
    /** The local flag. */
    transient boolean isLocal;

    /**
     * Constructor.
     * 
     * @param id
     *            the id of the event
     * @param type
     *            the type of the event
     * @param old
     *            the old value
     * @param o
     *            the new value
     */
    public BaseGUBEvent(String id, String type, Object old, Object o)
    {
        this.id = id;
        this.type = type;
        this.oldValue = old;
        this.newValue = o;

        // Every constructed event starts as local. A deserialized event does not run this
        // constructor, and the transient field comes back false, so events read from a stream
        // appear non-local unless setLocal is called.
        this.isLocal = true;
        // sentBy is fixed once, at construction. The static userName is tried first, then the GUB
        // user name. If neither is available, sentBy stays null until setSentBy is called.
        if (userName != null)
        {
            sentBy = userName;
        }
        else if (GUB.getGUB() != null)
        {
            sentBy = GUB.getGUB().getUserName();
        }
    }

    /**
     * Constructor.
     * 
     * @param id
     *            the id of the event
     * @param type
     *            the type of the event
     */
    public BaseGUBEvent(String id, String type)
    {
        this(id, type, null, null);
    }

    /**
     * Returns the type.
     * 
     * @return the type of the event
     */
    public String getType()
    {
        return type;
    }

    /**
     * Returns the id.
     * 
     * @return the id of the event
     */
    public String getId()
    {
        return id;
    }

    /**
     * Returns who created the event.
     * 
     * @return the person who sent this event
     */
    public String getSentBy()
    {
        return sentBy;
    }

    /**
     * Returns an old value.
     * 
     * @return the old value
     */
    public Object getOldValue()
    {
        return oldValue;
    }

    /**
     * Returns a new value.
     * 
     * @return the new value
     */
    public Object getNewValue()
    {
        return newValue;
    }

    /**
     * Returns an object associated with this event.
     * 
     * @return the object
     */
    public Object getObject()
    {
        // getObject and getParameter are aliases for the new and old values. Subclasses put
        // whatever they carry into these two slots.
        return getNewValue();
    }

    /**
     * Returns an parameter associated with this event.
     * 
     * @return the parameter
     */
    public Object getParameter()
    {
        return getOldValue();
    }

    /**
     * Returns the local flag. This is used to determine whether an event fired locally, or came from the network.
     * 
     * @return true if this event originated from the local system, otherwise false
     */
    public boolean isLocal()
    {
        return isLocal;
    }

    /**
     * Sets the local flag. This is used to determine whether an event fired locally, or came from the network.
     * 
     * @param b
     *            true if this event originated from the local system, otherwise false
     */
    public void setLocal(boolean b)
    {
        isLocal = b;
    }

    /**
     * Sets the type.
     * 
     * @param type
     *            the type to be set
     */
    protected final void setType(String type)
    {
        this.type = type;
    }

    /**
     * Sets the id.
     * 
     * @param id
     *            the id
     */
    protected final void setId(String id)
    {
        this.id = id;
    }

    /**
     * Sets the user who created the event (sentBy).
     * 
     * @param user
     *            the user who created the event (sentBy).
     */
    public void setSentBy(String user)
    {
        sentBy = user;
    }

    /**
     * Both values are printed through their own toString; null fields print as "null".
     */
    public String toString()
    {
        return "Class = " + getClass().getName() + " Type = " + type + " id = " + id + " SentBy = " + sentBy + " old = " + oldValue + " new = " + newValue;
    }

}
