/*
 * Text area the user cannot edit, serving as the installer's TextSink.
 */
package unnamed;

import javax.swing.JTextArea;

public class SwingTextSink extends JTextArea implements TextSink
{
	public SwingTextSink()
	{
		setEditable(false);
	}
}
