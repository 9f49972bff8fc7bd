/*
 * An AWT list serving as BufferList; rows sets the visible lines.
 */
package unnamed;

import java.awt.List;

public class AwtBufferList extends List implements BufferList
{
	public AwtBufferList()
	{
	}

	public AwtBufferList(int rows)
	{
		super(rows);
	}
}
