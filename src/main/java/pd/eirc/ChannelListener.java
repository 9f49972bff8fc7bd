package pd.eirc;

/**
 * Receives the events of one channel: members, their modes, the topic and the channel's shared
 * objects.
 */
public interface ChannelListener extends ChatListener {

	/**
	 * The modes are bits, so a member with both operator and voice has mode 3.
	 */
	int MODE_NONE = 0;
	int MODE_VOICE = 1;
	int MODE_OPERATOR = 2;

	/**
	 * A member joined.
	 */
	void addNick(String nick);

	/**
	 * A member from the NAMES list, with its MODE_* bits.
	 */
	void addNick(String nick, int mode);

	void removeNick(String nick);

	void changeNick(String fromNick, String toNick);

	/**
	 * A mode of a member, or of the channel itself when nick is the channel name.
	 */
	void changeMode(String nick, char mode, boolean addState);

	void changeTopic(String topic);

	/**
	 * objId comes from the OBJ* server commands that name this channel.
	 */
	void addObject(String objId);

	void removeObject(String objId);

	void removeAllObjects();

	void changeObject(String objId, String attr, String value);

	void activateObject(String objId);
}
