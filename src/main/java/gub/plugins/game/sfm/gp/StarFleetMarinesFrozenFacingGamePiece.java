/*
 * Moving piece that creates StarFleetMarinesFrozenFacingGamePieceAttributes, whose defaults mark
 * the facing as frozen; movement checks and cost tracking are inherited unchanged.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.GamePieceAttributes;

/**
 * Moving game piece whose facing is frozen.
 */
public class StarFleetMarinesFrozenFacingGamePiece extends StarFleetMarinesMovingGamePiece
{
	public StarFleetMarinesFrozenFacingGamePiece(String name, String lbl) {
		super(name, lbl);
	}

	public StarFleetMarinesFrozenFacingGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}

	public StarFleetMarinesFrozenFacingGamePiece() {
	}

	protected GamePieceAttributes createAttributes() {
		return new StarFleetMarinesFrozenFacingGamePieceAttributes(this);
	}

}
