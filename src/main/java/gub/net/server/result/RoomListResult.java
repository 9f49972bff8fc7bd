package gub.net.server.result;

import gub.net.server.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rooms with their users: the answer to Room.getListOfUsers (that one room) and to
 * Server.getListOfRooms (every public room).
 */
public class RoomListResult implements Result
{
	List rooms = new ArrayList();

	public void addRoom(RoomUsers room)
	{
		rooms.add(room);
	}

	/** The RoomUsers entries in the order they were added. */
	public List getRooms()
	{
		return rooms;
	}

	/**
	 * Returns the first room whose name equals the given one exactly, or null if there is none.
	 */
	public RoomUsers getRoom(String name)
	{
		for (Iterator iter = rooms.iterator(); iter.hasNext();) {
			RoomUsers room = (RoomUsers)iter.next();
			if (room.getName().equals(name))
				return room;
		}
		return null;
	}

	/** The user names of all rooms, each once. */
	public List getListOfUsers()
	{
		// Names keep the order of their first appearance, room by room. contains makes this
		// quadratic in the number of users.
		List list = new ArrayList();
		for (Iterator iter = rooms.iterator(); iter.hasNext();) {
			Iterator users = ((RoomUsers)iter.next()).getUsers().iterator();
			while (users.hasNext()) {
				String name = ((RoomUser)users.next()).getUserName();
				if (!list.contains(name))
					list.add(name);
			}
		}
		return list;
	}

	public static class RoomUsers
	{
		String name;
		String topic;
		List users = new ArrayList();

		public RoomUsers(String name, String topic)
		{
			this.name = name;
			this.topic = topic;
		}

		public String getName()
		{
			return name;
		}

		public String getTopic()
		{
			return topic;
		}

		public void addUser(RoomUser user)
		{
			users.add(user);
		}

		/** RoomUser entries. */
		public List getUsers()
		{
			return users;
		}

		/** As the room list shows it: "#name - topic (user, user)". */
		public String toString()
		{
			// Example: name "#play", topic "open_game" and users a and b give "#play - open game
			// (a, b)". A null or empty topic is left out.
			StringBuffer text = new StringBuffer(name);
			if (topic != null && topic.length() > 0)
				text.append(" - ").append(topic.replace('_', ' '));
			for (int i = 0; i < users.size(); i++)
				text.append(i == 0 ? " (" : ", ").append(((RoomUser)users.get(i)).getUserName());
			// The closing parenthesis is added only when a user list was opened.
			return users.isEmpty() ? text.toString() : text.append(')').toString();
		}
	}

	public static class RoomUser
	{
		public static final int MODE_NONE = 0;
		public static final int MODE_VOICE = 1;
		public static final int MODE_OPERATOR = 2;

		String userName;
		int modes;

		public RoomUser(String userName, int modes)
		{
			this.userName = userName;
			this.modes = modes;
		}

		public String getUserName()
		{
			return userName;
		}

		/** MODE_NONE, MODE_VOICE or MODE_OPERATOR (GamePlugin treats 2 as already operator). */
		public int getModes()
		{
			return modes;
		}
	}
}
