/*
 * The server side that buffers talk to. It routes incoming messages, sends commands and raw
 * messages, finds or opens channel and private buffers, and reads or writes nick and config
 * values.
 */
package pd.eirc;

interface ServerProcess {

    void processMessage(RemoteMessage msg);

    void sendCommand(String command, OutputBuffer buffer);

    void sendMessage(String command, String[] parameters);

    void disconnect(boolean forced);

    ChannelBuffer getChannel(String name);

    ChannelBuffer openChannel(String name);

    PrivateBuffer getPrivate(String user);

    PrivateBuffer openPrivate(String user);

    String getNick();

    String getString(String key);

    boolean getConfBoolean(String key);

    String getConfString(String key);

    void setConfString(String key, String value);

    void setConfBoolean(String key, boolean value);
}
