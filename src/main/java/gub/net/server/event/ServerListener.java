package gub.net.server.event;

import gub.net.server.Room;

/**
 * Server-wide news. Status types: 0 plain, 1 error, 2 info, 3 warning, 4 nick, 5 notice, 6 own
 * nick, 7 action, 8 private message, 9 personal notice.
 */
public interface ServerListener
{
	/**
	 * user is empty unless the line is a notice; type chooses how the line is shown.
	 */
	public void statusMsgReceived(String user, String text, int type);

	/** A room the user asked for (Server.startRoom) or a private room someone opened is ready. */
	public void openRoom(Room room, boolean privateRoom);
}
