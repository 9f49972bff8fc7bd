package unnamed;

import java.awt.TextArea;

/**
 * With no arguments the area scrolls both ways; ("", 0, 0, SCROLLBARS_VERTICAL_ONLY) makes the
 * exclusive, wrapped kind.
 */
public class AwtToggleGroup extends TextArea implements ToggleGroup
{
	public AwtToggleGroup()
	{
	}

	public AwtToggleGroup(String text, int rows, int columns, int scrollbars)
	{
		// scrollbars takes TextArea codes, where 1 is SCROLLBARS_VERTICAL_ONLY.
		super(text, rows, columns, scrollbars);
	}
}
