package gub.net;

import java.io.Serializable;

/**
 * A command carried as the object of a GUBNetMessage; GamePlugin.processMessage(NetworkMsg)
 * handles it. A message without a command is ignored.
 */
public class NetworkMsg implements Serializable
{
	/**
	 * Must match on every client, since commands travel serialized.
	 */
	static final long serialVersionUID = -2086395314587702112L;

	String command;

	public NetworkMsg(String command)
	{
		this.command = command;
	}

	public String getCommand()
	{
		return command;
	}
}
