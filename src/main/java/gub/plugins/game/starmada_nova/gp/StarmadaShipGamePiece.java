package gub.plugins.game.starmada_nova.gp;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.starmada_nova.StarmadaGamePanel;
import gub.plugins.game.starmada_nova.StarmadaGamePlugin;

import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * A ship: a moving piece with a ship card, shown on a double click or with "Ship Card...".
 */
public class StarmadaShipGamePiece extends StarmadaMovingGamePiece
{
	public static final String ACTION_SHIP_CARD = "ACTION_SHIP_CARD";


	/**
	 * The ship card file is read from the plug-in's folder; null gives a ship without a card.
	 */
	public StarmadaShipGamePiece (String name, String lbl, String shipDefFile)
	{
		super (name, lbl);
		// A null file skips loading, leaving empty tracks and no batteries.
		if (shipDefFile != null)
			((StarmadaShipGamePieceAttributes)attribs).setShipDefFilename (shipDefFile,
					GUB.getGamePluginDir (StarmadaGamePlugin.PLUGIN_ID), GUB.loadFilesAsResource());
	}	/*end constructor*/

	public StarmadaShipGamePiece (GamePieceAttributes attribs) { super (attribs); }
	public StarmadaShipGamePiece() { super(); }

	protected GamePieceAttributes createAttributes()
	{
		return new StarmadaShipGamePieceAttributes (this);
	}	/*end createAttributes*/

	protected GamePiecePromptDlg getPromptDlg (Frame frame, GameController gc)
	{
		// Ships ask only for label and speed; race, type and tracks come from the ship card.
		return new StarmadaMovingPromptDlg (frame, "Ship", gc, this);
	}


	public void doubleClickAction()
	{
		GamePlugin plugin = getGamePlugin();
		// Without a plugin, or with another kind of panel, the default double-click action runs
		// instead.
		if (plugin != null && plugin.getGamePanel() instanceof StarmadaGamePanel)
			((StarmadaGamePanel)plugin.getGamePanel()).showShipCard (getAttributeObject());
		else
			super.doubleClickAction();
	}	/*end doubleClickAction*/


	protected GamePiecePopupMenu createPopupMenu()
	{
		// The instance initializer adds the separator and item after the facing menu's own items.
		return new FacingGamePieceMenu (attribs)
		{
			{
				addSeparator();
				addItem ("Ship Card...", ACTION_SHIP_CARD);
			}
		};
	}	/*end createPopupMenu*/


	public void actionPerformed (ActionEvent e)
	{
		if (ACTION_SHIP_CARD.equals (e.getActionCommand()))
			doubleClickAction();
		else
			super.actionPerformed (e);
	}	/*end actionPerformed*/
}
