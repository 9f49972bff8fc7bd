/*
 * Read-only text area showing the command followed by each argument after a space; null args adds
 * none.
 */
package unnamed;

import javax.swing.JTextArea;

public class SwingProcessRunner extends JTextArea implements ProcessRunner
{
	public SwingProcessRunner(String command, String args[])
	{
		super(command);
		for(int i = 0; args != null && i < args.length; i++)
			append(" " + args[i]);
		setEditable(false);
	}
}
