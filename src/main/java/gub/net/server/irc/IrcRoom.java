package gub.net.server.irc;

import gub.net.GUBNetMessage;
import gub.net.server.Callback;
import gub.net.server.Room;
import gub.net.server.event.RoomListener;
import gub.net.server.result.RoomListResult;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import pd.eirc.ChannelBuffer;
import pd.eirc.ChannelListener;
import pd.eirc.ChatBuffer;
import pd.eirc.IRCEngine;
import pd.pfranz.util.StreamUtil;

/**
 * A room on an IRC connection: a joined channel ("#name") or a private conversation, named after
 * the other user. Requests go to the server through the IRCEngine; what the buffer reports comes
 * in through the room's IrcRoomReceiver, which calls the notify methods, and goes on to the
 * RoomListeners. What happens before the first listener is added is kept and handed to it.
 * <p>
 * An object message travels as PRIVMSG text: the serialized GUBNetMessage in base64, cut into
 * parts of SPLIT_SIZE characters, each sent as "\001GUBOBJ &lt;part&gt; &lt;parts&gt; &lt;data&gt;\001".
 */
public class IrcRoom implements Room
{
	/**
	 * The receiver finds object parts by this prefix, so every client must use the same tag.
	 */
	public static final String OBJECT_TAG = "\001GUBOBJ ";
	/**
	 * Keeps each PRIVMSG well under IRC's 512-byte line limit. For example, 600 characters of data
	 * go as three parts: 256, 256 and 88.
	 */
	public static final int SPLIT_SIZE = 256;

	protected IRCEngine engine;
	protected ChatBuffer buffer;
	Vector listeners = new Vector();
	/** calls made while there was no listener */
	Vector pending = new Vector();
	/** nick to Integer of ChannelListener.MODE_* bits */
	Map users = new LinkedHashMap();
	String topic = "";
	boolean closed;

	interface Call
	{
		void call(RoomListener listener);
	}

	public IrcRoom(IRCEngine engine, ChatBuffer buffer)
	{
		this.engine = engine;
		this.buffer = buffer;
		// A private room gets no member list from a channel, so its two members are set here: the
		// other user and this one.
		if (!(buffer instanceof ChannelBuffer))
		{
			users.put(buffer.getTargetName(), Integer.valueOf(0));
			users.put(engine.getNick(), Integer.valueOf(0));
		}
	}

	public String getName()
	{
		return buffer.getTargetName();
	}

	/** True once the room was left or the connection ended. */
	public boolean isClosed()
	{
		return closed;
	}

	public synchronized void addListener(RoomListener listener)
	{
		listeners.add(listener);
		// Kept calls are replayed in order to the first listener only; listeners added later miss
		// them.
		for (int i = 0; i < pending.size(); i++)
			call((Call)pending.get(i), listener);
		pending.clear();
	}

	synchronized void fire(Call c)
	{
		// There is no return here: with no listener the loop below simply runs zero times.
		if (listeners.isEmpty())
			pending.add(c);
		for (int i = 0; i < listeners.size(); i++)
			call(c, (RoomListener)listeners.get(i));
	}

	/**
	 * An exception in one listener is printed and does not stop the other listeners.
	 */
	static void call(Call c, RoomListener listener)
	{
		try
		{
			c.call(listener);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	public void notifyTextRecieved(String user, String text, int type)
	{
		fire(l -> l.textRecieved(user, text, type));
	}

	public void notifyObjectRecieved(GUBNetMessage msg)
	{
		fire(l -> l.objectRecieved(msg));
	}

	/**
	 * The member map changes and the event fires under one lock, so listeners get events in the
	 * order the map changed.
	 */
	public synchronized void notifyAddUser(String user, int mode)
	{
		users.put(user, Integer.valueOf(mode));
		fire(l -> l.addUser(user, mode));
	}

	public synchronized void notifyRemoveUser(String user)
	{
		users.remove(user);
		fire(l -> l.removeUser(user));
	}

	public synchronized void notifyChangeUsername(String fromUser, String toUser)
	{
		if (users.containsKey(fromUser))
			users.put(toUser, users.remove(fromUser));
		fire(l -> l.changeUsername(fromUser, toUser));
	}

	/** 'o' and 'v' change the member's bits; other modes belong to the room. */
	public synchronized void notifyChangeMode(String nick, char mode, boolean addState)
	{
		Integer bits = (Integer)users.get(nick);
		// For example, +o on a member with bits 0 gives MODE_OPERATOR; -o clears only that bit and
		// leaves voice as it is.
		int bit = mode == 'o' ? ChannelListener.MODE_OPERATOR : mode == 'v' ? ChannelListener.MODE_VOICE : 0;
		if (bits != null && bit != 0)
			users.put(nick, Integer.valueOf(addState ? bits.intValue() | bit : bits.intValue() & ~bit));
		fire(l -> l.changeMode(nick, mode, addState));
	}

	public synchronized void notifyChangeTopic(String topic)
	{
		this.topic = topic;
		fire(l -> l.changeTopic(topic));
	}

	/** The room's windows close on the event thread: Swing hangs a window disposed from two threads at once. */
	public void notifyCloseRoom()
	{
		// Set at once, so findRoom drops the room before the listeners hear about it.
		closed = true;
		SwingUtilities.invokeLater(() -> fire(l -> l.closeRoom()));
	}

	/** Answers at once from the members this room knows. */
	public void getListOfUsers(Callback cb)
	{
		RoomListResult result = new RoomListResult();
		RoomListResult.RoomUsers room = new RoomListResult.RoomUsers(getName(), topic);
		synchronized (this)
		{
			for (Iterator iter = users.entrySet().iterator(); iter.hasNext();)
			{
				Map.Entry e = (Map.Entry)iter.next();
				// Operators are reported as RoomUser.MODE_OPERATOR; all other bits are passed on
				// as they stand.
				int bits = ((Integer)e.getValue()).intValue();
				room.addUser(new RoomListResult.RoomUser((String)e.getKey(),
					(bits & ChannelListener.MODE_OPERATOR) != 0 ? RoomListResult.RoomUser.MODE_OPERATOR : bits));
			}
		}
		result.addRoom(room);
		// Answered on the caller's thread before this method returns.
		cb.call(result);
	}

	/** Text starting with '/' is a command; other text goes to the room and is shown as the user's own. */
	public void sendTextMessage(String text)
	{
		buffer.processText(text);
	}

	public void sendObjectMessage(GUBNetMessage msg)
	{
		if (msg.getAuthor() == null)
			msg.setAuthor(engine.getNick());
		String data = encodeObject(msg);
		// Rounds up, so 600 characters give 3 parts. An empty encoding gives 0 parts and sends
		// nothing.
		int parts = (data.length() + SPLIT_SIZE - 1) / SPLIT_SIZE;
		// the parts of one message must not mix with those of another from this user
		synchronized (engine)
		{
			// Part numbers start at 1, since the receiver starts a new message only on part 1.
			for (int i = 0; i < parts; i++)
				engine.sendMessage("PRIVMSG", new String[] { getName(), OBJECT_TAG + (i + 1) + " " + parts + " "
					+ data.substring(i * SPLIT_SIZE, Math.min(data.length(), (i + 1) * SPLIT_SIZE)) + "\001" });
		}
	}

	/** Leaves the channel; a private room just closes. A closed room stays closed. */
	public void close()
	{
		if (closed)
			return;
		if (buffer instanceof ChannelBuffer)
			send("PART", null);
		else
			buffer.close();
	}

	public void setRoomDescription(String description)
	{
		send("TOPIC", description);
	}

	public void changeRoomOwnership(String toUser)
	{
		// One MODE line gives operator to toUser and takes it from this user.
		engine.sendMessage("MODE", new String[] { getName(), "+o-o", toUser, engine.getNick() });
	}

	public void addRoomOperator(String user)
	{
		engine.sendMessage("MODE", new String[] { getName(), "+o", user });
	}

	public void makePrivate()
	{
		send("MODE", "+i");
	}

	public void makePublic()
	{
		send("MODE", "-i");
	}

	public void inviteUser(String user)
	{
		engine.sendMessage("INVITE", new String[] { user, getName() });
	}

	public void kickUser(String user)
	{
		send("KICK", user);
	}

	void send(String command, String param)
	{
		// With no param, only the room name is sent.
		engine.sendMessage(command, param == null ? new String[] { getName() } : new String[] { getName(), param });
	}

	/** The object serialized as base64 text of one line. */
	public static String encodeObject(Object obj)
	{
		// Whitespace is removed because the receiver splits parts on spaces and an IRC line ends
		// at a newline.
		return StreamUtil.streamObjectToString(obj).replaceAll("\\s", "");
	}

	/** The object of encodeObject's text, or null when it cannot be read back. */
	public static Object decodeObject(String text)
	{
		return StreamUtil.streamStringBufferToObject(new StringBuffer(text), false);
	}
}
