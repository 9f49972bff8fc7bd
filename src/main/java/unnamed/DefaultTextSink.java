package unnamed;

import java.awt.TextArea;

/**
 * The AWT sink that scrolls only up and down.
 */
public class DefaultTextSink extends TextArea implements TextSink
{
	/**
	 * Read-only like AwtTextSink, but with no horizontal scrollbar.
	 */
	public DefaultTextSink()
	{
		super("", 0, 0, SCROLLBARS_VERTICAL_ONLY);
		setEditable(false);
	}
}
