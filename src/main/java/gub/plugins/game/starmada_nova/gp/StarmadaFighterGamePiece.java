/*
 * Fighter piece that moves like other moving pieces. It creates fighter attributes and opens the
 * moving-piece prompt dialog titled "Fighter".
 */
package gub.plugins.game.starmada_nova.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;

public class StarmadaFighterGamePiece extends StarmadaMovingGamePiece
{
	public StarmadaFighterGamePiece(String name, String lbl)
	{
		super (name, lbl);
	}
	
	public StarmadaFighterGamePiece (GamePieceAttributes attrib) { super (attrib); }
	public StarmadaFighterGamePiece() { super(); }

	protected GamePieceAttributes createAttributes() 
	{ 
			return new StarmadaFighterGamePieceAttributes(this); 
	}	/*end createAttributes*/
	

	protected GamePiecePromptDlg getPromptDlg (Frame frame, GameController gc)
	{
		return new StarmadaMovingPromptDlg (frame, "Fighter", gc, this);
	}
}
