/*
 * A read-only AWT text area showing the command, then each argument after a space; null args shows
 * just the command.
 */
package unnamed;

import java.awt.TextArea;

public class AwtProcessRunner extends TextArea implements ProcessRunner
{
	public AwtProcessRunner(String command, String args[])
	{
		super(command);
		for(int i = 0; args != null && i < args.length; i++)
			append(" " + args[i]);
		setEditable(false);
	}
}
