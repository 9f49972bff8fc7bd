/*
 * Moving piece whose only change is to build StarFleetMarinesFighterGamePieceAttributes, so
 * fighters keep all the movement checks and movement tracking of the moving piece.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.GamePieceAttributes;

public class StarFleetMarinesFighterGamePiece extends StarFleetMarinesMovingGamePiece 
{

	public StarFleetMarinesFighterGamePiece(String name, String lbl) {
		super(name, lbl);
	}

	public StarFleetMarinesFighterGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}


	public StarFleetMarinesFighterGamePiece() {
	}

	protected GamePieceAttributes createAttributes() {
		return new StarFleetMarinesFighterGamePieceAttributes(this);
	}
	
}
