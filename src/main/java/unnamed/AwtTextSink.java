/*
 * A read-only AWT text area, empty at start, serving as TextSink.
 */
package unnamed;

import java.awt.TextArea;

public class AwtTextSink extends TextArea implements TextSink
{
	public AwtTextSink()
	{
		setEditable(false);
	}
}
