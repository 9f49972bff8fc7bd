package unnamed;

import javax.swing.JList;

public class SwingBufferList extends JList implements BufferList
{
	/**
	 * The number of rows shown, as AwtBufferList takes it.
	 */
	public void setIndex(int rows)
	{
		// Changes only the preferred height inside a scroll pane; the contents and the selection
		// stay as they are.
		setVisibleRowCount(rows);
	}
}
