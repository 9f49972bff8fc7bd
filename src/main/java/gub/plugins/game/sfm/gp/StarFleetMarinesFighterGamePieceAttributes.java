/*
 * Fighter attributes: a moving-piece attribute set with no added keys or behaviour, created by
 * StarFleetMarinesFighterGamePiece.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.GamePiece;

/**
 * StarFleetMarines fighter specific game piece attributes
 */
public class StarFleetMarinesFighterGamePieceAttributes extends StarFleetMarinesMovingGamePieceAttributes
{
	static final long serialVersionUID = 477124289659158205L;

	public StarFleetMarinesFighterGamePieceAttributes(GamePiece gp) {
		super(gp);
	}
}
