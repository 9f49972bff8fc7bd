package gub.net.server.ircgame;

import java.util.Hashtable;

/**
 * The shared objects of a game room by id, as the server reported them (OBJADD and the rest,
 * kept by IrcGameRoomReceiver).
 */
public class ObjectStore
{
	/**
	 * A Hashtable, so an object with a null id cannot be added.
	 */
	Hashtable objects = new Hashtable();

	/** An object of the same id is replaced. */
	public void addObject(RoomObject obj)
	{
		objects.put(obj.getId(), obj);
	}

	/** The object, or null. */
	public RoomObject getObject(String id)
	{
		return (RoomObject)objects.get(id);
	}

	public void removeAllObjects()
	{
		objects.clear();
	}
}
