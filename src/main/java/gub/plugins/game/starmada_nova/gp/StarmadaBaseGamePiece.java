/*
 * Base piece for Starmada that tracks facing through its superclass and creates
 * StarmadaBaseGamePieceAttributes for its state. It builds the one-line tooltip shown when several
 * pieces share a spot. It also passes the counter file, race and unit type through to the
 * attributes object.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.CalcFacingGamePiece;
import gub.gp.GamePieceAttributes;

/**
 * This class is the base for all pieces for Starmada.  It differs from a GamePiece in that
 * it is aware of facing.
 */
public class StarmadaBaseGamePiece extends CalcFacingGamePiece
{
	
	public StarmadaBaseGamePiece(String name, String lbl)
	{
		super (name, lbl);
	}

	public StarmadaBaseGamePiece (GamePieceAttributes attribs) { super (attribs); }
	public StarmadaBaseGamePiece() { super(); }

	protected GamePieceAttributes createAttributes() 
	{ 
			return new StarmadaBaseGamePieceAttributes (this); 
	}	/*end createAttributes*/
	
	
	/**
	 * For example, label "Alpha", piece name "Cruiser" and note "low" give "Alpha (<b>Type :</b>
	 * Cruiser) <b>Note :</b> low". A covered piece shows only "Covered Piece". A null pointer
	 * falls back to the piece name, and any other failure returns an empty string.
	 */
	public String getMultiPieceToolTipTextLine()
	{
		try
		{
			if (isCovered())
				return "Covered Piece";
			
			StringBuffer buf = new StringBuffer();
			if (getLabel() != null && getLabel().length() > 0)
			{
				buf.append (getLabel());
				buf.append (" (<b>Type :</b> ");
				buf.append(getPieceName());
				buf.append(")");
			}
			else
			{
				buf.append("<b>Type :</b> ");
				buf.append(getPieceName());
			}
			
			if (getNote() != null && getNote().length() > 0)
			{
				buf.append(" <b>Note :</b> ");
				buf.append(getNote());
			}
	
			return buf.toString();
		}		// end try
		catch (NullPointerException npe) { return getPieceName(); }
		catch (Throwable t)
		{
			t.printStackTrace();
			return "";
		}
	}
	
	
	public void setCounterFile (String file) { attribs.setAttribute ("counter_file", file); }
	public String getCounterFile() { return (String)attribs.getAttribute ("counter_file"); }

	public void setRace (String val) { ((StarmadaShipGamePieceAttributes)attribs).setRace (val); }
	public String getRace() { return ((StarmadaShipGamePieceAttributes)attribs).getRace(); }
	
	public void setUnitType (String val) { ((StarmadaShipGamePieceAttributes)attribs).setUnitType (val); }
	public String getUnitType() { return ((StarmadaShipGamePieceAttributes)attribs).getUnitType(); }
}
