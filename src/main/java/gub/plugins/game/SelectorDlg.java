/*
 * Abstract base for dialogs that choose among start players or positions. Subclasses decide how
 * selectAddPosition handles a given board location.
 */
package gub.plugins.game;

import java.awt.Frame;

import javax.swing.JDialog;

import pd.pfranz.map.BoardLocation;

/**
 * Dialog to select between start players/positions
 */
public abstract class SelectorDlg extends JDialog
{
	public SelectorDlg(Frame f, String title, boolean modal)
	{
		super(f, title, modal);
	}

	public abstract void selectAddPosition(BoardLocation position);


}
