/*
 * Gives a moving piece attributes that carry a current speed, and a prompt dialog that reads and
 * writes that speed through those attributes.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;

/**
 * A piece that moves under orders (ships and fighters).
 */
public class StarmadaMovingGamePiece extends StarmadaBaseGamePiece
{
	public StarmadaMovingGamePiece (String name, String lbl)
	{
		super (name, lbl);
	}

	public StarmadaMovingGamePiece (GamePieceAttributes attribs) { super (attribs); }
	public StarmadaMovingGamePiece() { super(); }

	/**
	 * StarmadaMovingPromptDlg casts the piece's attributes to this class, so subclasses must
	 * return it or a subclass of it.
	 */
	protected GamePieceAttributes createAttributes()
	{
		return new StarmadaMovingGamePieceAttributes (this);
	}	/*end createAttributes*/

	protected GamePiecePromptDlg getPromptDlg (Frame frame, GameController gc)
	{
		return new StarmadaMovingPromptDlg (frame, "Moving Piece", gc, this);
	}
}
