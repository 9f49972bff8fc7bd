/*
 * Text area serving as a TextBuffer, starting out with the given text.
 */
package unnamed;

import javax.swing.JTextArea;

public class SwingTextBuffer extends JTextArea implements TextBuffer
{
	public SwingTextBuffer(String text)
	{
		super(text);
	}
}
