/*
 * Moving-piece attributes whose only addition is an is_facing_frozen flag that starts out true.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.GamePiece;

/**
 * StarFleetMarines attributes for pieces with a frozen facing
 */
public class StarFleetMarinesFrozenFacingGamePieceAttributes extends StarFleetMarinesMovingGamePieceAttributes
{
	static final long serialVersionUID = 4737124289659158205L;

	public StarFleetMarinesFrozenFacingGamePieceAttributes(GamePiece gp) {
		super(gp);
	}
	protected void initAttributes() {
		// The flag is set after the parent defaults, so they cannot overwrite it.
		super.initAttributes();
		setAttribute("is_facing_frozen", Boolean.valueOf(true));
	}
}
