package gub.net.server.ircgame;

import gub.net.server.irc.IrcRoom;

import pd.eirc.ChannelBuffer;
import pd.eirc.IRCEngine;

/**
 * A channel with shared objects. The server keeps them and relays every change to all members,
 * this user included, and replays them to those who join later; IrcGameRoomReceiver mirrors
 * them in the object store and turns them into game events.
 */
public class IrcGameRoom extends IrcRoom
{
	/**
	 * The methods below only send requests; the store changes when the server relays the change
	 * back, this user included.
	 */
	ObjectStore store = new ObjectStore();

	public IrcGameRoom(IRCEngine engine, ChannelBuffer channel)
	{
		super(engine, channel);
	}

	public ObjectStore getObjectStore()
	{
		return store;
	}

	/** Adds an empty, inactive object (replacing one of the same id). */
	public void addObject(String id)
	{
		engine.sendMessage("OBJADD", new String[] { getName(), id });
	}

	/** Sets one attribute; the value must be Serializable. */
	public void changeObject(String id, String attr, Object value)
	{
		// Encoded as base64 with no spaces, so the value travels as one parameter; RoomObject
		// stores it in this form.
		engine.sendMessage("OBJCHANGE", new String[] { getName(), id, attr, encodeObject(value) });
	}

	public void activateObject(String id)
	{
		engine.sendMessage("OBJACTIVATE", new String[] { getName(), id });
	}

	public void removeObject(String id)
	{
		engine.sendMessage("OBJREMOVE", new String[] { getName(), id });
	}

	public void removeAllObjects()
	{
		engine.sendMessage("OBJREMOVEALL", new String[] { getName() });
	}
}
