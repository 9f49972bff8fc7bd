package gub.net;

/**
 * One server the client can log in to: its kind (e.g. "irc"), the name shown in the login dialog
 * and its address as "host:port".
 */
public class ServerConfiguration
{
	String type;
	String name;
	/**
	 * Handed as it stands to the engine's connect, so it keeps the "host:port" form.
	 */
	String address;

	public ServerConfiguration(String type, String name, String address)
	{
		this.type = type;
		this.name = name;
		this.address = address;
	}

	public String getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public String getAddress()
	{
		return address;
	}
}
