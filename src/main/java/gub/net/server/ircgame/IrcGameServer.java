/*
 * Drives one IRCEngine and also listens to it, turning its callbacks into rooms, Callback results
 * and ServerListener messages. login connects and logs in, and the engine answers through
 * login(boolean). Rooms are created only when the engine reports an opened channel or private
 * buffer. Room list requests queue in listRequests, and each end of channel list answers the
 * oldest one with the entries gathered in roomList. The flags loggedIn and loggingOut are set by
 * user calls and read in engine callbacks, and they decide which events are reported and how.
 */
package gub.net.server.ircgame;

import gub.net.ServerConfiguration;
import gub.net.server.Callback;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.event.ServerListener;
import gub.net.server.irc.IrcRoom;
import gub.net.server.irc.receiver.IrcRoomReceiver;
import gub.net.server.ircgame.receiver.IrcGameRoomReceiver;
import gub.net.server.result.LoginResult;
import gub.net.server.result.LogoutResult;
import gub.net.server.result.RoomListResult;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import pd.eirc.Channel;
import pd.eirc.ChannelBuffer;
import pd.eirc.IRCEngine;
import pd.eirc.IRCListener;
import pd.eirc.PrivateBuffer;

/**
 * A connection to an IRC server that keeps game rooms: every joined channel opens as an
 * IrcGameRoom, every private conversation as an IrcRoom. The server window's lines go to the
 * ServerListeners as status messages (types are the ChatListener styles).
 */
public class IrcGameServer implements Server, IRCListener
{
	ServerConfiguration configuration;
	IRCEngine engine;
	Vector listeners = new Vector();
	Vector rooms = new Vector();
	Callback onLogin;
	Callback onLogout;
	boolean loggedIn;
	boolean loggingOut;
	/** callbacks waiting for a LIST answer, oldest first */
	Vector listRequests = new Vector();
	RoomListResult roomList = new RoomListResult();

	public IrcGameServer(ServerConfiguration configuration)
	{
		this.configuration = configuration;
		// The engine reports back to this object, so every IRCListener method below runs from the
		// engine's events.
		engine = new IRCEngine(this);
	}

	public void addListener(ServerListener listener)
	{
		listeners.add(listener);
	}

	public void login(String userName, String password, String realName, Callback onLogin, Callback onLogout)
		throws IOException
	{
		this.onLogin = onLogin;
		this.onLogout = onLogout;
		// Cleared so that errors in a new session are not turned into info by output.
		loggingOut = false;
		engine.connect(configuration.getAddress());
		engine.login(userName, password, realName);
	}

	public void logout()
	{
		// Set before disconnecting, so the server's closing error arrives already marked as a
		// logout.
		loggingOut = true;
		engine.disconnect(false);
	}

	public void setAway(String message)
	{
		engine.sendMessage("AWAY", new String[] { message });
	}

	public void clearAway()
	{
		engine.sendMessage("AWAY", new String[0]);
	}

	public void startRoom(String name, boolean privateRoom)
	{
		if (privateRoom)
			engine.openPrivate(name);
		else
			engine.sendMessage("JOIN", new String[] { "#" + name });
	}

	public Room findRoom(String name)
	{
		synchronized (rooms)
		{
			for (Iterator iter = rooms.iterator(); iter.hasNext();)
			{
				IrcRoom room = (IrcRoom)iter.next();
				// Closed rooms are pruned only while searching, so the vector can still hold
				// closed rooms between calls.
				if (room.isClosed())
					iter.remove();
				else if (room.getName().equalsIgnoreCase(name))
					return room;
			}
		}
		return null;
	}

	/** The members of every room (NAMES) come before the rooms (LIST). */
	public void getListOfRooms(Callback cb)
	{
		// Queued before the requests are sent, so endOfChannelList finds this callback when the
		// matching answer ends.
		listRequests.add(cb);
		engine.sendMessage("NAMES", new String[0]);
		engine.sendMessage("LIST", new String[0]);
	}

	/** A room this user is in. */
	public boolean isValidRoom(String name)
	{
		return findRoom(name) != null;
	}

	void openRoom(IrcRoom room, boolean privateRoom)
	{
		rooms.add(room);
		for (int i = 0; i < listeners.size(); i++)
			((ServerListener)listeners.get(i)).openRoom(room, privateRoom);
	}

	// ----- IRCListener

	public void openChannel(String name, ChannelBuffer channel)
	{
		IrcGameRoom room = new IrcGameRoom(engine, channel);
		channel.addChannelListener(new IrcGameRoomReceiver(room));
		openRoom(room, false);
	}

	public void openPrivate(String name, PrivateBuffer privChannel)
	{
		IrcRoom room = new IrcRoom(engine, privChannel);
		privChannel.addChatListener(new IrcRoomReceiver(room));
		openRoom(room, true);
	}

	public void addChannel(String name, Channel channel)
	{
		RoomListResult.RoomUsers room = new RoomListResult.RoomUsers(name, channel.getTopic());
		// Worked example: " @op +v bob " becomes "@op", "+v", "bob", giving op as operator, v as
		// voice and bob with no mode; a lone "@" leaves an empty name and is skipped.
		String[] names = channel.getNames().trim().split(" +");
		for (int i = 0; i < names.length; i++)
		{
			int mode = names[i].startsWith("@") ? RoomListResult.RoomUser.MODE_OPERATOR
				: names[i].startsWith("+") ? RoomListResult.RoomUser.MODE_VOICE : RoomListResult.RoomUser.MODE_NONE;
			String user = mode == RoomListResult.RoomUser.MODE_NONE ? names[i] : names[i].substring(1);
			if (user.length() > 0)
				room.addUser(new RoomListResult.RoomUser(user, mode));
		}
		roomList.addRoom(room);
	}

	public void endOfChannelList()
	{
		// Swapped first, so the next listing starts empty; with no request waiting, the gathered
		// rooms are dropped.
		RoomListResult result = roomList;
		roomList = new RoomListResult();
		if (!listRequests.isEmpty())
			((Callback)listRequests.remove(0)).call(result);
	}

	/** A refused login also closes the connection. */
	public void login(boolean success)
	{
		loggedIn = success;
		if (!success)
			engine.disconnect(true);
		// onLogin is null until login(...) has been called with a callback.
		if (onLogin != null)
			onLogin.call(new LoginResult(success));
	}

	/** Only the end of an accepted login is reported. */
	public void logout(boolean forced)
	{
		// A refused login never set loggedIn, so the disconnect that follows it does not reach
		// onLogout.
		if (!loggedIn)
			return;
		loggedIn = false;
		if (onLogout != null)
			onLogout.call(new LogoutResult(forced));
	}

	public void processMessage(String command, String prefix, String[] params)
	{
		// For example, command "JOIN" with params {"#a", "x"} is shown as "JOIN #a x" with no
		// sender.
		StringBuffer text = new StringBuffer(command);
		for (int i = 0; i < params.length; i++)
			text.append(' ').append(params[i]);
		output("", text.toString(), STYLE_NONE);
	}

	public void output(String nick, String text)
	{
		output(nick, text, STYLE_NONE);
	}

	/** The server's goodbye after a logout is no error. */
	public void output(String nick, String text, int style)
	{
		if (style == STYLE_ERROR && loggingOut)
			style = STYLE_INFO;
		// Only notices keep the sender's nick; every other style reaches the listeners with an
		// empty user.
		String user = style == STYLE_NOTICE ? nick : "";
		for (int i = 0; i < listeners.size(); i++)
			((ServerListener)listeners.get(i)).statusMsgReceived(user, text, style);
	}

	public void close()
	{
	}
}
