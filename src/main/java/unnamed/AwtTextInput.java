/*
 * A one-line AWT text field; the two-argument form can make it read-only.
 */
package unnamed;

import java.awt.TextField;

public class AwtTextInput extends TextField implements TextInput
{
	public AwtTextInput(String text)
	{
		super(text);
	}

	public AwtTextInput(String text, boolean readOnly)
	{
		super(text);
		setEditable(!readOnly);
	}
}
