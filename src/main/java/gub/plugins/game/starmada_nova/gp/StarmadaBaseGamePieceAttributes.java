/*
 * Adds race and unit_type attributes, both starting as empty strings. It lists them as info
 * columns after the superclass's columns, unit type first.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;

import java.util.Vector;

public class StarmadaBaseGamePieceAttributes extends CalcFacingGamePieceAttributes
{
	static final long serialVersionUID = 4737124289659158200L;


	public StarmadaBaseGamePieceAttributes (GamePiece gp) { super (gp); }
	
	
	protected void initAttributes() 
	{ 
		super.initAttributes(); 
		setAttribute ("race", "");
		setAttribute ("unit_type", "");
	}	/*end initAttributes*/
	
	
	public Vector getInfoColumns() 
	{ 
		Vector vec = super.getInfoColumns(); 
		vec.addElement ("unit_type");
		vec.addElement ("race");
		return vec;
	}	/*end getInfoColumns*/

	
	public void setRace (String val) { setAttribute ("race", val); }
	public String getRace() { return (String)getAttribute("race"); }
	
	public void setUnitType (String val) { setAttribute ("unit_type", val); }
	public String getUnitType() { return (String)getAttribute("unit_type"); }
}
