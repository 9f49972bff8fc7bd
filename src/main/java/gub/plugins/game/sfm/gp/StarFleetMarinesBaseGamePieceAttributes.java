/*
 * Holds the plugin's extra attributes for a piece: race, unit type, hit points, maximum hit
 * points, and the stunned, action-taken and opportunity-fire flags, all stored under fixed keys
 * through the inherited setAttribute and getAttribute. initAttributes gives each one a default,
 * and the typed getters read them back with those same defaults. decode peels race and unit type
 * off the end of an encoded string and hands the rest to the parent.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;

import java.util.Vector;

/**
 * StarFleetMarines specific game piece specific attributes
 */
public class StarFleetMarinesBaseGamePieceAttributes extends CalcFacingGamePieceAttributes
{
	static final long serialVersionUID = 4667124289659158200L; 

	public StarFleetMarinesBaseGamePieceAttributes(GamePiece gp) {
		super(gp);
	}
	
	protected void initAttributes() {
		// Parent defaults come first, so these keys are added on top of them.
		super.initAttributes();
		setAttribute("race","");
		setAttribute("unit_type","");
		setAttribute("hit_points", Integer.valueOf(0));
		setAttribute("max_hit_points", Integer.valueOf(0));
		setAttribute("is_stunned", Boolean.valueOf(false));
		setAttribute("is_action_taken", Boolean.valueOf(false));
		setAttribute("opportunity_fire", Boolean.valueOf(false));
	}
	
	/**
	 * Default Info Columns + Game Species Columns
	 */
	public Vector getInfoColumns() {
		// The three columns are appended after the parent's, so they show last.
		Vector vec = super.getInfoColumns();
		
		vec.addElement("unit_type");
		vec.addElement("race");
		vec.addElement("hit_points");
		return vec;
	}
	
	/** Method to internally set the race */
	public void setRace(String val)
	{
		setAttribute("race", val);
	}
	
	/** Method to get the race */
	public String getRace()
	{
		return (String)getAttribute("race");
	}

	/** Method to internally set the unit_type */
	public void setUnitType(String val)
	{
		setAttribute("unit_type", val);
	}
	
	/** Method to get the unit_type */
	public String getUnitType()
	{
		return (String)getAttribute("unit_type");
	}
	
	public void setHitPoints(int val) {
		setAttribute("hit_points", Integer.valueOf(val));
	}
	
	public int getHitPoints() {
		return getIntAttribute("hit_points", 0);
	}

	public void setMaxHitPoints(int val) {
		setAttribute("max_hit_points", Integer.valueOf(val));
	}
	
	public int getMaxHitPoints() {
		return getIntAttribute("max_hit_points", 0);
	}

	public void setStunned(boolean val) {
		setAttribute("is_stunned", Boolean.valueOf(val));
	}
	
	public boolean isStunned() {
		return getBooleanAttribute("is_stunned", false);
	}

	public void setActionTaken(boolean val) {
		setAttribute("is_action_taken", Boolean.valueOf(val));
	}
	
	public boolean isActionTaken() {
		return getBooleanAttribute("is_action_taken", false);
	}

	public void setOpportunityFire(boolean val) {
		setAttribute("opportunity_fire", Boolean.valueOf(val));
	}
	
	public boolean isOpportunityFire() {
		return getBooleanAttribute("opportunity_fire", false);
	}
	
	/** Race and unit type are the last two '|'-separated fields */
	public boolean decode(String value, String pluginId) {
		// At least two '|' separators are expected; with none the method returns false and changes
		// nothing.
		if(value.indexOf("|")<0) return false;

		// Example: 'A|B|Marine|Terran' gives race Terran and unit type Marine, and 'A|B' is passed
		// to the parent decode.
		String race = value.substring(value.lastIndexOf("|")+1);
		value = value.substring(0, value.lastIndexOf("|"));
		String unitType = value.substring(value.lastIndexOf("|")+1);
		boolean ret = super.decode(value.substring(0, value.lastIndexOf("|")), pluginId);

		// Race and unit type are set after the parent decode, and the parent's result is returned
		// whatever it was.
		setRace(race);
		setUnitType(unitType);
		
		return ret;
	}
}
