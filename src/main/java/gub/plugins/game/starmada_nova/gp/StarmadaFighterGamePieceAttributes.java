/*
 * Holds a fighter group's stats: striker flag, size, attack and defense, all starting at false or
 * zero. Setting a fighter definition file loads its card and copies speed, race, attack, defense,
 * size and traits into these attributes.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.GUB;
import gub.gp.GamePiece;
import gub.plugins.game.starmada_nova.FighterCardDefinition;

import java.io.IOException;

public class StarmadaFighterGamePieceAttributes extends StarmadaMovingGamePieceAttributes
{
	
	public StarmadaFighterGamePieceAttributes (GamePiece piece)
	{
		super (piece);
	}



	protected void initAttributes()
	{
		super.initAttributes();

		setAttribute ("is_striker", Boolean.FALSE);
		setAttribute ("fighter_size", new Integer(0));
		setAttribute ("defense", new Integer(0));
		setAttribute ("attack", new Integer(0));
	}	/*end initAttributes*/
	
	public String getFighterDefFilename()
	{
		return getStringAttribute("fighterDefFile", "");
	}

	public void setFighterDefFilename (String filename)
	{
		// Uses the plugin directory and the application-wide setting for loading files as
		// resources.
		setFighterDefFilename (filename, getPluginDir(), GUB.loadFilesAsResource());		
	}	/*end setFighterDefFilename*/
	
	public void setFighterDefFilename (String filename, String baseDir, boolean loadAsResource)
	{
		// Passing the file already set returns without reloading the card. A null filename always
		// goes on to store and load.
		if (filename != null && filename.equals(getFighterDefFilename()))
			return;
			
		setAttribute ("fighterDefFile", filename);
		try
		{
			// If loading fails with an IOException, the new filename stays stored but the old
			// stats are kept.
			FighterCardDefinition def = FighterCardDefinition.loadDefinition (baseDir, filename, loadAsResource);
			setCurrentSpeed (def.getSpeed());
			setRace(def.getRace());
			setAttack(def.getAttack());
			setDefense(def.getDefense());
			setFighterSize(def.getSize());

			// The flag is cleared first, then set only if the card has the Striker trait.
			setStriker(false);
			String traits[] = def.getTraits();
			for (int i = 0; traits != null && i < traits.length; i++)
				if (traits[i].equals("Striker"))
					setStriker(true);
		}
		catch (IOException ioe) { ioe.printStackTrace(); }
	}	/*end setFighterDefFilename*/	

	public boolean isStriker()
	{
		return getBooleanAttribute("is_striker", false);
	}

	public void setStriker (boolean val)
	{
		setAttribute ("is_striker", Boolean.valueOf(val));
	}
	
	
	public int getFighterSize()
	{
		return getIntAttribute ("fighter_size", 0);
	}
	
	public void setFighterSize (int s)
	{
		setIntAttribute ("fighter_size", s);
	}
	
	
	public int getDefense()
	{
		return getIntAttribute ("defense", 0);
	}
	
	public void setDefense (int s)
	{
		setIntAttribute ("defense", s);
	}
	
	
	public int getAttack()
	{
		return getIntAttribute ("attack", 0);
	}
	
	public void setAttack (int s)
	{
		setIntAttribute ("attack", s);
	}




}
