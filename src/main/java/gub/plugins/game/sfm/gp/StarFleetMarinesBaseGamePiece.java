/*
 * Base game piece for the plugin: it builds its attributes as
 * StarFleetMarinesBaseGamePieceAttributes and forwards race and unit type to them. It also keeps a
 * counter file name as a plain attribute and formats a one-line tooltip with bold tags for lists
 * of several pieces.
 */
package gub.plugins.game.sfm.gp;

import gub.gp.CalcFacingGamePiece;
import gub.gp.GamePieceAttributes;

public class StarFleetMarinesBaseGamePiece extends CalcFacingGamePiece 
{

	public StarFleetMarinesBaseGamePiece(String name, String lbl) {
		super(name, lbl);
	}


	public StarFleetMarinesBaseGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}


	public StarFleetMarinesBaseGamePiece() {
	}

	protected GamePieceAttributes createAttributes() {
		return new StarFleetMarinesBaseGamePieceAttributes(this);
	}
	
	/**
	 * Example: label Alpha, piece name Marine and note hurt give 'Alpha (<b>Type :</b> Marine)
	 * <b>Note :</b> hurt', and with no label only the type part is written; a NullPointerException
	 * while building falls back to the bare piece name, while any other error prints its trace and
	 * yields an empty string.
	 */
	public String getMultiPieceToolTipTextLine() {
		try
		{
			if(isCovered()) return "Covered Piece";
	
			StringBuffer buf = new StringBuffer();
			if(getLabel()!=null && getLabel().length() > 0) { 
				buf.append(getLabel());
				buf.append(" (<b>Type :</b> ");
				buf.append(getPieceName());
				buf.append(")");
			} else {
				buf.append("<b>Type :</b> ");
				buf.append(getPieceName());
			}
			
			if(getNote()!=null && getNote().length() > 0) {
				buf.append(" <b>Note :</b> ");
				buf.append(getNote());
			}
			
			return buf.toString();
		} catch(NullPointerException npe) {
			return getPieceName();
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return "";
	}


	/** Sets the counter file */
	public void setCounterFile(String file) {
		attribs.setAttribute("counter_file", file);
	}

	/** Gets the counter file */
	public String getCounterFile() {
		return (String)attribs.getAttribute("counter_file");
	}

	/**
	 * These casts need attribs to be a StarFleetMarinesBaseGamePieceAttributes or a subclass of
	 * it; any other type throws ClassCastException.
	 */
	public void setRace(String val) {
		((StarFleetMarinesBaseGamePieceAttributes)attribs).setRace(val);
	}
	
	public String getRace() {
		return ((StarFleetMarinesBaseGamePieceAttributes)attribs).getRace();
	}

	public void setUnitType(String val) {
		((StarFleetMarinesBaseGamePieceAttributes)attribs).setUnitType(val);
	}
	
	public String getUnitType() {
		return ((StarFleetMarinesBaseGamePieceAttributes)attribs).getUnitType();
	}
}
