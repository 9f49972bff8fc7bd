package gub.net.server;

import gub.net.server.event.ServerListener;

import java.io.IOException;

/**
 * A chat/game server connection. Answers arrive later: rooms through ServerListener.openRoom,
 * lists and login state through the callbacks.
 */
public interface Server
{
	public void addListener(ServerListener listener);

	/**
	 * Connects and registers. onLogin gets a LoginResult once the server accepts or refuses the
	 * user; onLogout gets a LogoutResult when the connection ends.
	 */
	public void login(String userName, String password, String realName, Callback onLogin, Callback onLogout)
		throws IOException;

	/**
	 * The end of the connection is reported to the onLogout callback given to login.
	 */
	public void logout();

	public void setAway(String message);

	/**
	 * Removes the message set by setAway.
	 */
	public void clearAway();

	/**
	 * Joins (creating on demand) the public room "#"+name, or opens a private room with the user
	 * called name. The room is handed over through ServerListener.openRoom.
	 */
	public void startRoom(String name, boolean privateRoom);

	/** The open room of that name (with its '#'), or null. */
	public Room findRoom(String name);

	/** Calls cb with a RoomListResult holding every public room of the server. */
	public void getListOfRooms(Callback cb);

	/**
	 * True only for a room this user has open, not just any room on the server.
	 */
	public boolean isValidRoom(String name);
}
