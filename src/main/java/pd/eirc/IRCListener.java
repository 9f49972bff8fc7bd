package pd.eirc;

/**
 * Receives the events of a connection: server output, opened channels and private chats, the
 * channel list, login and logout, and server lines the engine does not handle itself.
 */
public interface IRCListener extends ChatListener {

	void openChannel(String name, ChannelBuffer channel);

	/**
	 * Called for each private chat; the buffer takes chat listeners for its output.
	 */
	void openPrivate(String name, PrivateBuffer privChannel);

	/**
	 * One entry of a LIST reply.
	 */
	void addChannel(String name, Channel channel);

	/**
	 * Called after the last addChannel entry of a LIST reply.
	 */
	void endOfChannelList();

	/**
	 * The server accepted (true) or refused (false) the registration.
	 */
	void login(boolean success);

	/**
	 * The connection ended; forced when it was not closed by a QUIT of this client.
	 */
	void logout(boolean forced);

	/**
	 * A server line the engine has no handling for.
	 */
	void processMessage(String command, String prefix, String[] params);
}
