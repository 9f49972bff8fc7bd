/*
 * Label showing text with the given horizontal alignment, serving as a TextLabel.
 */
package unnamed;

import javax.swing.JLabel;

public class SwingTextLabel extends JLabel implements TextLabel
{
	public SwingTextLabel(String text, int alignment)
	{
		super(text, alignment);
	}
}
