/*
 * An AWT label whose alignment takes Label's LEFT, CENTER or RIGHT codes.
 */
package unnamed;

import java.awt.Label;

public class AwtTextLabel extends Label implements TextLabel
{
	public AwtTextLabel(String text, int alignment)
	{
		super(text, alignment);
	}
}
