package gub.net.server;

import gub.net.GUBNetMessage;
import gub.net.server.event.RoomListener;

/**
 * A room the user is in. Everything that happens in it goes to its RoomListeners.
 */
public interface Room
{
	/** The room name, starting with '#' for public rooms; a private room is named after the other user. */
	public String getName();

	/**
	 * In IrcRoom, events from before the first listener are kept and handed to that listener.
	 */
	public void addListener(RoomListener listener);

	/** Calls cb with a RoomListResult holding this room and its users with their modes. */
	public void getListOfUsers(Callback cb);

	/**
	 * In IrcRoom, text starting with '/' is run as a command, not said.
	 */
	public void sendTextMessage(String text);

	/** Sends the object to the others in the room; an empty author is filled with the user name. */
	public void sendObjectMessage(GUBNetMessage msg);

	public void close();

	public void setRoomDescription(String description);

	public void changeRoomOwnership(String toUser);

	public void addRoomOperator(String user);

	/** Invite only. */
	public void makePrivate();

	public void makePublic();

	public void inviteUser(String user);

	public void kickUser(String user);
}
