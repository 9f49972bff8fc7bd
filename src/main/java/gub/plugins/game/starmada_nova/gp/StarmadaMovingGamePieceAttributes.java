package gub.plugins.game.starmada_nova.gp;

import gub.gp.GamePiece;

import java.util.Vector;

/**
 * Attributes of a piece that moves under orders: it has a current speed.
 */
public class StarmadaMovingGamePieceAttributes extends StarmadaBaseGamePieceAttributes
{
	static final long serialVersionUID = 4737124289659158201L;


	public StarmadaMovingGamePieceAttributes (GamePiece gp) { super (gp); }


	protected void initAttributes()
	{
		// Super runs first, so the base defaults exist before current_speed is added; subclasses
		// add theirs after this.
		super.initAttributes();
		setAttribute ("current_speed", new Integer(0));
	}	/*end initAttributes*/


	public Vector getInfoColumns()
	{
		Vector vec = super.getInfoColumns();
		// Appended after the base columns and before any column a subclass appends.
		vec.addElement ("current_speed");
		return vec;
	}	/*end getInfoColumns*/


	public int getCurrentSpeed() { return getIntAttribute ("current_speed", 0); }
	public void setCurrentSpeed (int speed) { setIntAttribute ("current_speed", speed); }
}
