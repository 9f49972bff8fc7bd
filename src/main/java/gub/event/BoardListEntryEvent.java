package gub.event;

import gub.board.list.BoardListEntry;

import java.io.Serializable;

/**
 * An event concerning an entry of a board list.
 * 
 */
public class BoardListEntryEvent extends BaseGUBEvent implements Serializable
{
    static final long serialVersionUID = 8155334113026768882L;

    public static String ITEM_UPDATE = "ITEM_UPDATE";
    public static String ITEM_ADD = "ITEM_ADD";
    public static String ITEM_REMOVE = "ITEM_REMOVE";

    protected String attrib;

    /**
     * 
     * @param listEntry
     * @param type
     *            the type
     */
    public BoardListEntryEvent(BoardListEntry listEntry, String type)
    {
        // listEntry must not be null. The entry itself becomes the new value and the old value is
        // null.
        this(listEntry.getNameOfList(), listEntry.getKey(), type, null, listEntry);
    }

    /**
     * 
     * @param nameOfList
     * @param nameOfEntry
     * @param type
     *            the type
     * @param old
     *            a parameter with information about this event
     * @param value
     *            a parameter with information about this event
     */
    public BoardListEntryEvent(String nameOfList, String nameOfEntry, String type, Object old, Object value)
    {
        super(null, type, old, value);
        // The id joins the list and entry names with "~". For example, list "cards" and entry
        // "ace" give "cards~ace". A null name becomes the text "null".
        setId(nameOfList + "~" + nameOfEntry);
    }

    /**
     * 
     * @param nameOfList
     * @param nameOfEntry
     * @param type
     *            the type
     */
    public BoardListEntryEvent(String nameOfList, String nameOfEntry, String type)
    {
        this(nameOfList, nameOfEntry, type, null, null);
    }

    /**
     * 
     * @param nameOfList
     * @param nameOfEntry
     * @param type
     *            the type
     * @param attrib
     *            the attribute which has a value change
     * @param old
     *            a parameter with information about this event
     * @param value
     *            a parameter with information about this event
     */
    public BoardListEntryEvent(String nameOfList, String nameOfEntry, String type, String attrib, Object old, Object value)
    {
        super(null, type, old, value);
        // Unlike the five-argument constructor, this leaves the id null unless both names are
        // given. Only this form stores attrib.
        if (nameOfList != null && nameOfEntry != null)
        {
            setId(nameOfList + "~" + nameOfEntry);
        }
        this.attrib = attrib;
    }

    /**
     * Another constructor
     * 
     * @param key
     *            the id of the list entry
     * @param type
     *            the type
     */
    public BoardListEntryEvent(String key, String type)
    {
        // The key is used as the id unchanged, with no list prefix. It matches ids from the other
        // constructors only if it already has the list~entry form.
        super(key, type, null, null);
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
