/*
 * Password field used as text input; a read-only one refuses editing.
 */
package unnamed;

import javax.swing.JPasswordField;

public class SwingMaskedInput extends JPasswordField implements TextInput
{
	public SwingMaskedInput()
	{
	}

	public SwingMaskedInput(boolean readOnly)
	{
		setEditable(!readOnly);
	}
}
