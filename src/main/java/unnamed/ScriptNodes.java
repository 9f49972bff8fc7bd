package unnamed;

import java.util.Enumeration;

/**
 * Look-ups in a script node tree.
 */
public class ScriptNodes
{
	/**
	 * The first child of parent named name, or null.
	 */
	public static ScriptNode findChild(ScriptNode parent, String name)
	{
		for(Enumeration e = parent.getChildren().elements(); e.hasMoreElements();)
		{
			ScriptNode child = (ScriptNode)e.nextElement();
			// Exact, case-sensitive match; a null name matches no child.
			if(child.name.equals(name))
				return child;
		}
		return null;
	}
}
