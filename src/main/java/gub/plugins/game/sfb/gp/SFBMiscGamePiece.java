package gub.plugins.game.sfb.gp;

import gub.gp.GamePieceAttributes;

import java.util.Vector;

import pd.pfranz.util.StringSplitter;

/**
 * A counter that does not move on its own: a ship's point of turn or point of slip, a mine, or
 * any other marker. Its type ("Point of Turn", "Point of Slip", "Misc", ...) says which.
 */
public class SFBMiscGamePiece extends SFBBaseGamePiece
{
	public SFBMiscGamePiece(String name, String lbl)
	{
		super(name, lbl);
	}

	public SFBMiscGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}

	public SFBMiscGamePiece()
	{
		super();
	}

	/** Decodes "image pattern|race|type". */
	public boolean decode(String s, String pluginId)
	{
		boolean ret = super.decode(s, pluginId);
		Vector parts = StringSplitter.splitString(s, "|");
		// Unlike the race, a blank third part is still stored, as an empty type.
		if (parts != null && parts.size() > 2)
			setType(((String)parts.elementAt(2)).trim());
		return ret;
	}

	public String getType()
	{
		// A counter with no type reports "".
		return attribs.getStringAttribute("type", "");
	}

	public void setType(String type)
	{
		attribs.setAttribute("type", type);
	}
}
