package gub.net.server.ircgame;

import gub.net.server.irc.IrcRoom;
import gub.net.server.ircgame.receiver.IrcGameRoomReceiver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One shared object of a game room: an id, attributes and whether it is activated. Attribute
 * values are kept as they travel, the value's serialized form in base64
 * (IrcRoom.encodeObject), and read back as objects.
 */
public class RoomObject
{
	String id;
	/**
	 * Synchronized because getAttributes hands the map out; iterating it must hold the map's lock.
	 */
	Map attributes = Collections.synchronizedMap(new LinkedHashMap());
	boolean activated;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/** Stores the value text as it came from the server. */
	public void setAttribute(String name, String value)
	{
		// Setting an attribute again replaces its value but keeps its first position.
		attributes.put(name, value);
	}

	/** The value of the attribute, or null when it is not set or cannot be read. */
	public Object getObjectAttribute(String name)
	{
		String value = (String)attributes.get(name);
		// Decoded on every call; changing the returned object does not change the stored text.
		return value == null ? null : IrcRoom.decodeObject(value);
	}

	/** Attribute name to value text, in the order the attributes were first set. */
	public Map getAttributes()
	{
		return attributes;
	}

	/** The class the object is built as (attribute IrcGameRoomReceiver.OBJECT_CLASSNAME). */
	public String getObjectClassName()
	{
		// The attribute must decode to a String, or the cast throws.
		return (String)getObjectAttribute(IrcGameRoomReceiver.OBJECT_CLASSNAME);
	}

	public boolean isActivated()
	{
		return activated;
	}

	public void setActivated(boolean activated)
	{
		this.activated = activated;
	}
}
