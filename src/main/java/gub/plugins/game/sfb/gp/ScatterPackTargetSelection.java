package gub.plugins.game.sfb.gp;

import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

/**
 * One drone of a scatter pack's load in the blossom dialog; its designator is its number in the
 * load, from 1.
 */
public class ScatterPackTargetSelection extends ShipTargetSelection
{
	static final long serialVersionUID = 3926187730541620717L;

	public ScatterPackTargetSelection(int number, ExpendableTypeDef drone)
	{
		// Number 3 gives designator "3".
		super("" + number);
		setExpendableTypeDef(drone);
	}
}
