package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One element of an installer script: its name, attributes, child elements and text. text is the
 * character content as written; value is the same trimmed.
 */
public class ScriptNode
{
	public String name;
	public String value;
	public String text;
	/**
	 * Hashtable takes no nulls, so setAttribute with a null name or value throws
	 * NullPointerException.
	 */
	private final Hashtable attributes = new Hashtable();
	private final Vector children = new Vector();

	public ScriptNode(String name)
	{
		this.name = name;
	}

	public String getAttribute(String attribute)
	{
		return (String)attributes.get(attribute);
	}

	public void setAttribute(String attribute, String value)
	{
		attributes.put(attribute, value);
	}

	public void addChild(ScriptNode child)
	{
		children.addElement(child);
	}

	public Vector getChildren()
	{
		// The live Vector, not a copy: adding to it adds children to this node.
		return children;
	}

	/**
	 * The child elements in order, or null when there are none.
	 */
	public Enumeration enumerateChildren()
	{
		return children.isEmpty() ? null : children.elements();
	}

	public String toString()
	{
		// Attributes print in Hashtable order, not in the order the script wrote them.
		return "<" + name + " " + attributes + ">";
	}
}
