package gub.plugins.game.starmada_nova.gp;

import gub.GUB;
import gub.gp.GamePiece;
import gub.plugins.game.starmada_nova.BatteryWeaponTracking;
import gub.plugins.game.starmada_nova.ShipCardDefinition;
import gub.plugins.game.starmada_nova.SpecialTrait;

import java.util.Vector;

import pd.pfranz.ui.SerializableImage;
import pd.pfranz.util.StringSplitter;

/**
 * Attributes of a ship: its movement flags and what its ship card holds. A track (hull, engine
 * from the card's THRUST line, shields) is its row of boxes, each box holding its value; a box
 * marked as damaged holds 0. The batteries are kept in their text form (BatteryWeaponTracking's
 * toString), so the attributes stay serializable.
 */
public class StarmadaShipGamePieceAttributes extends StarmadaMovingGamePieceAttributes
{
	/**
	 * Fixed so saved ships stay readable when the class changes compatibly.
	 */
	static final long serialVersionUID = 4737124289659158202L;


	public StarmadaShipGamePieceAttributes (GamePiece gp) { super (gp); }


	protected void initAttributes()
	{
		super.initAttributes();
		setAttribute ("active_sensor", Boolean.FALSE);
		setAttribute ("flipped_orientation", Boolean.FALSE);
		setAttribute ("evasive_action", Boolean.FALSE);
		// Empty arrays rather than null, so tracks and batteries read as empty before a card is
		// loaded.
		setAttribute ("hull_track", new int[0]);
		setAttribute ("engine_track", new int[0]);
		setAttribute ("shield_track", new int[0]);
		setAttribute ("special_traits", "");
		setAttribute ("weapon_batteries", new String[0]);
	}	/*end initAttributes*/


	public Vector getInfoColumns()
	{
		Vector vec = super.getInfoColumns();
		vec.addElement ("active_sensor");
		vec.addElement ("flipped_orientation");
		vec.addElement ("evasive_action");
		return vec;
	}	/*end getInfoColumns*/


	/**
	 * The pieces-file string is "image pattern|ship card file", the card file relative to the
	 * plug-in's folder; a ship without a card leaves the second field out.
	 */
	public boolean decode (String s, String pluginId)
	{
		// Both "img" and "img| " load no card, and a card is loaded only after super.decode
		// succeeds.
		boolean ret = super.decode (s, pluginId);
		Vector parts = StringSplitter.splitString (s, "|");
		if (ret && parts.size() > 1 && ((String)parts.elementAt(1)).trim().length() > 0)
			setShipDefFilename (((String)parts.elementAt(1)).trim(), getPluginDir(), GUB.loadFilesAsResource());
		return ret;
	}	/*end decode*/


	/**
	 * Takes race, type, tracks, systems and batteries from the ship card file. A card that cannot
	 * be read or parsed is reported and leaves the ship as it was.
	 */
	public void setShipDefFilename (String filename, String baseDir, boolean loadAsResource)
	{
		try
		{
			ShipCardDefinition def = ShipCardDefinition.loadDefinition (baseDir, filename, loadAsResource);
			// The name is stored only after the card is read, so a card that fails to load keeps
			// the previous name.
			setAttribute ("ship_def_file", filename);
			setRace (def.getRace());
			setUnitType (def.getUnitType());
			setHullTrack (def.getHullTrack());
			setEngineTrack (def.getThrustTrack());
			setShieldTrack (def.getShieldTrack());
			setAttribute ("special_traits", SpecialTrait.createTraitsString (def.getSpecialTraits()));
			setAttribute ("weapon_batteries", BatteryWeaponTracking.createBatteryWeaponTrackingStringArray (
					BatteryWeaponTracking.createBatteryWeaponTrackingArray (def.getBatteries())));
		}
		catch (Exception e)
		{
			// IOException, or the parser's InvalidParameterException / NumberFormatException
			e.printStackTrace();
		}
	}	/*end setShipDefFilename*/


	protected int[] getTrack (String name)
	{
		Object obj = getAttribute (name);
		// A missing attribute, or one of another type, reads as an empty track rather than null.
		return (obj instanceof int[]) ? (int[])obj : new int[0];
	}

	/**
	 * A card without the line gives an empty track.
	 */
	protected void setTrack (String name, int[] track)
	{
		setAttribute (name, track == null ? new int[0] : track);
	}

	/**
	 * The value of the first box not marked as damaged, or 0 when all are.
	 */
	static int getCurrentValue (int[] track)
	{
		// Any value of 0 or below counts as damaged. For example, {0, 0, 3, 2} gives 3, and an
		// empty track gives 0.
		for (int i = 0; i < track.length; i++)
			if (track[i] > 0)
				return track[i];
		return 0;
	}

	public int[] getHullTrack() { return getTrack ("hull_track"); }
	public void setHullTrack (int[] track) { setTrack ("hull_track", track); }

	public int[] getEngineTrack() { return getTrack ("engine_track"); }
	public void setEngineTrack (int[] track) { setTrack ("engine_track", track); }

	public int[] getShieldTrack() { return getTrack ("shield_track"); }
	public void setShieldTrack (int[] track) { setTrack ("shield_track", track); }

	public int getCurrentEngine() { return getCurrentValue (getEngineTrack()); }
	public int getCurrentShield() { return getCurrentValue (getShieldTrack()); }

	/**
	 * The systems of the card, e.g. "Fighter Bay(2); Marines".
	 */
	public String getSpecialTraits() { return getStringAttribute ("special_traits", ""); }

	/**
	 * New objects made from the stored text on each call.
	 */
	public BatteryWeaponTracking[] getWeaponBatteries()
	{
		// The stored value must be a String array; otherwise this throws ClassCastException.
		String[] batts = (String[])getAttribute ("weapon_batteries");
		if (batts == null)
			return new BatteryWeaponTracking[0];
		// Changing the returned objects does not change the stored text.
		return BatteryWeaponTracking.createBatteryWeaponTrackingArray (batts);
	}	/*end getWeaponBatteries*/

	public boolean isActiveSensor() { return getBooleanAttribute ("active_sensor", false); }
	public boolean isFlippedOrientation() { return getBooleanAttribute ("flipped_orientation", false); }
	public boolean isEvasiveAction() { return getBooleanAttribute ("evasive_action", false); }

	/**
	 * The counter picture of a generic ship (see StarmadaGenericShipPromptDlg). It travels with the
	 * piece, and the name is the key it is kept under in the image holder; the image pattern
	 * becomes name + "#".
	 */
	public SerializableImage getGenericImage() { return (SerializableImage)getAttribute ("generic_image"); }
	/**
	 * Null until a generic picture is set.
	 */
	public String getGenerateImageName() { return getStringAttribute ("generate_image_name", null); }

	public void setGenericImage (SerializableImage image, String name)
	{
		setAttribute ("generic_image", image);
		setAttribute ("generate_image_name", name);
		setImagePatternName (name + "#");
	}	/*end setGenericImage*/
}
