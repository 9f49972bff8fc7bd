/*
 * One-line text field with starting text; a read-only field refuses editing.
 */
package unnamed;

import javax.swing.JTextField;

public class SwingTextInput extends JTextField implements TextInput
{
	public SwingTextInput(String text, boolean readOnly)
	{
		super(text);
		setEditable(!readOnly);
	}
}
