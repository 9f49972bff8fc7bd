/*
 * Generic fighter piece, a fighter piece whose attributes also hold a counter file that sets its
 * image pattern.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.GamePieceAttributes;

public class StarmadaGenericFighterGamePiece extends StarmadaFighterGamePiece
{
	public StarmadaGenericFighterGamePiece (GamePieceAttributes attrib) { super (attrib); }
	public StarmadaGenericFighterGamePiece() { super(); }

	protected GamePieceAttributes createAttributes()
	{
		return new StarmadaGenericFighterGamePieceAttributes(this);
	}
}
