package gub.net;

import java.io.Serializable;

/**
 * An object sent to everyone in a room. The type tells receivers what the object is; the author
 * is the sending user, set by the room when the sender left it empty.
 */
public class GUBNetMessage implements Serializable
{
	/**
	 * Peers read each other's serialized messages, so this value must match on every client.
	 */
	static final long serialVersionUID = 4471503120986021537L;

	String author;
	String type;
	Object object;

	public GUBNetMessage(String type, Object obj)
	{
		// The author stays null here; the room fills it in on sending.
		this(null, type, obj);
	}

	public GUBNetMessage(String author, String type, Object obj)
	{
		this.author = author;
		this.type = type;
		this.object = obj;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getType()
	{
		return type;
	}

	public Object getObject()
	{
		return object;
	}
}
