/*
 * Pairs a board location with an integer visibility modifier, and converts it to and from a
 * "location,modifier" CSV line, using the map to format and parse the location.
 */
package gub.plugins.game.sfb_campaign;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.util.StringSplitter;

public class HexVisbilityModifer implements Serializable
{

	public BoardLocation getLocation()
	{
		return location;
	}

	public void setLocation(BoardLocation loc)
	{
		this.location = loc;
	}

	public int getModifier()
	{
		return modifier;
	}

	public void setModifier(int modifier)
	{
		this.modifier = modifier;
	}

	public void processCSVString(Map map,String csv)
	{
		Vector parts = StringSplitter.processCSVLine(csv);
		location = map.convertStringToBoardLocation((String) parts.get(0));
		// A missing or non-numeric second field leaves the previous modifier in place.
		try
		{
			modifier = Integer.valueOf((String) parts.get(1));
		}
		catch (Throwable t)
		{
		}
	}

	public String getCSVString(Map map)
	{
		return map.formatBoardLocation(location)+","+modifier;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality looks only at the location, so two modifiers for the same hex are equal
		// whatever their values.
		if (obj == null || !(obj instanceof HexVisbilityModifer))
			return false;
		HexVisbilityModifer mod = (HexVisbilityModifer)obj;
		if (mod.location == location)
			return true;
		if (location != null && mod.location == null)
			return false;
		if (location == null && mod.location != null)
			return false;
		return location.equals(mod.location);
	}
	
	private BoardLocation location;
	private int modifier;
}
