package pd.sgbeal.ui;

import javax.swing.JPopupMenu;

/**
 * Base class for the application's popup menus.
 */
public class XJPopupMenu extends JPopupMenu
{
	public XJPopupMenu()
	{
		super();
	}

	/**
	 * label is passed to JPopupMenu unchanged.
	 */
	public XJPopupMenu(String label)
	{
		super(label);
	}
}
