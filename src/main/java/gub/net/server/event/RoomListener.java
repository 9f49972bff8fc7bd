package gub.net.server.event;

import gub.net.GUBNetMessage;

/**
 * What happens in one room. The type of textRecieved is a ServerListener status type.
 */
public interface RoomListener
{
	/**
	 * type is a ServerListener status type; user is empty for lines that have no speaker.
	 */
	public void textRecieved(String user, String text, int type);

	public void objectRecieved(GUBNetMessage msg);

	/**
	 * mode holds the member's mode bits.
	 */
	public void addUser(String user, int mode);

	public void removeUser(String user);

	public void changeUsername(String fromUser, String toUser);

	/** The room is closed (left, kicked, or the connection ended). */
	public void closeRoom();

	/** A mode letter (e.g. 'o', 'i') was added or removed; nick is the room for room modes. */
	public void changeMode(String nick, char mode, boolean addState);

	/** The room description; '_' stands for a space. */
	public void changeTopic(String topic);
}
