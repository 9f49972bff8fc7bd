package gub.net.server.irc.receiver;

import gub.net.GUBNetMessage;
import gub.net.server.irc.IrcRoom;

import java.util.Hashtable;

import pd.eirc.ChannelListener;

/**
 * Listens to the IRC buffer of a room and tells the room what happened. Object messages are put
 * back together from their parts (see IrcRoom). The shared-object commands of a channel are
 * ignored here; IrcGameRoomReceiver keeps them.
 */
public class IrcRoomReceiver implements ChannelListener
{
	IrcRoom room;
	/** sender nick to the data of the object message parts received so far */
	Hashtable parts = new Hashtable();

	public IrcRoomReceiver(IrcRoom room)
	{
		this.room = room;
	}

	public IrcRoom getRoom()
	{
		return room;
	}

	public void output(String nick, String text)
	{
		output(nick, text, STYLE_NONE);
	}

	/**
	 * Said text comes with the speaker's nick, an action as "* nick text", other lines (joins,
	 * modes, errors) as they are without a nick. Each line ends with '\n', as the chat panel
	 * shows network text as it comes.
	 */
	public void output(String nick, String text, int style)
	{
		// Object parts are never shown as text.
		if (text.startsWith(IrcRoom.OBJECT_TAG))
		{
			receivePart(nick, text);
			return;
		}
		// Added after the tag check, so object parts are not changed by it.
		text += "\n";
		if (style == STYLE_ACTION)
			room.notifyTextRecieved("", "* " + nick + " " + text, style);
		else if (style == STYLE_NONE || style == STYLE_NOTICE || style == STYLE_MY_NICK || style == STYLE_PRIVMSG)
			room.notifyTextRecieved(nick, text, style);
		else
			room.notifyTextRecieved("", text, style);
	}

	/** One "\001GUBOBJ part parts data\001"; parts of a message whose start was missed are dropped. */
	void receivePart(String nick, String text)
	{
		// For example, "\001GUBOBJ 2 3 abc\001" gives ["2", "3", "abc"]: part number, part count,
		// data.
		String[] f = text.substring(IrcRoom.OBJECT_TAG.length()).replace("\001", "").split(" ");
		int part = Integer.parseInt(f[0]);
		// A later part from a sender with nothing in progress finds null and is dropped.
		StringBuffer data = part == 1 ? new StringBuffer() : (StringBuffer)parts.get(nick);
		if (data == null)
			return;
		data.append(f[2]);
		// The message is complete only when part equals the count. The entry is then removed, so
		// the next message starts clean.
		if (part < Integer.parseInt(f[1]))
		{
			parts.put(nick, data);
			return;
		}
		parts.remove(nick);
		Object obj = IrcRoom.decodeObject(data.toString());
		// A null result or any object that is not a GUBNetMessage is ignored.
		if (obj instanceof GUBNetMessage)
			room.notifyObjectRecieved((GUBNetMessage)obj);
	}

	public void close()
	{
		room.notifyCloseRoom();
	}

	public void addNick(String nick)
	{
		room.notifyAddUser(nick, MODE_NONE);
	}

	public void addNick(String nick, int mode)
	{
		room.notifyAddUser(nick, mode);
	}

	public void removeNick(String nick)
	{
		room.notifyRemoveUser(nick);
	}

	public void changeNick(String fromNick, String toNick)
	{
		room.notifyChangeUsername(fromNick, toNick);
	}

	public void changeMode(String nick, char mode, boolean addState)
	{
		room.notifyChangeMode(nick, mode, addState);
	}

	public void changeTopic(String topic)
	{
		room.notifyChangeTopic(topic);
	}

	/**
	 * The shared-object events below are left empty here; IrcGameRoomReceiver handles them.
	 */
	public void addObject(String objId)
	{
	}

	public void removeObject(String objId)
	{
	}

	public void removeAllObjects()
	{
	}

	public void changeObject(String objId, String attr, String value)
	{
	}

	public void activateObject(String objId)
	{
	}
}
