package unnamed;

import javax.swing.JTextArea;

/**
 * A JTextArea whose one toggle is its word wrapping.
 */
public class SwingToggleGroup extends JTextArea implements ToggleGroup
{
	/**
	 * Exclusive text keeps to the area's width: lines wrap at words, as AwtToggleGroup's
	 * vertical-only scrolling does.
	 */
	public void setExclusive(boolean exclusive)
	{
		setLineWrap(exclusive);
		setWrapStyleWord(exclusive);
	}
}
