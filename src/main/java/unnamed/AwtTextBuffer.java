/*
 * An AWT text area that starts with the given text, serving as FileBuffer.
 */
package unnamed;

import java.awt.TextArea;

public class AwtTextBuffer extends TextArea implements FileBuffer
{
	public AwtTextBuffer(String text)
	{
		super(text);
	}
}
