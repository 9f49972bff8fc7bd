package pd.sgbeal.ui;

import javax.swing.JMenu;

/**
 * A JMenu that can be handed around as its own type, e.g. a colour menu.
 */
public class JMenuPlus extends JMenu
{
	public JMenuPlus()
	{
		super();
	}

	/**
	 * label is passed to JMenu unchanged.
	 */
	public JMenuPlus(String label)
	{
		super(label);
	}
}
