package gub.plugins.game.starmada_nova.gp;

import gub.gp.GamePiece;

/**
 * Attributes of a user-defined counter from the library: its kind of file is kept as its type.
 */
public class StarmadaMiscGamePieceAttributes extends StarmadaBaseGamePieceAttributes
	implements StarmadaGenericUnit
{
	/**
	 * Fixed so saved pieces stay readable when the class changes compatibly.
	 */
	static final long serialVersionUID = 8166493632022543613L;


	public StarmadaMiscGamePieceAttributes (GamePiece gp) { super (gp); }


	public void setType (String type) { setUnitType (type); }

	/**
	 * As for the generic ship, the '#' of the image pattern stands for the facing letter.
	 */
	public void setCounterFile (String file)
	{
		setAttribute ("counter_file", file);
		// For example, "x.gif" gives the pattern "x.gif#".
		setImagePatternName (file + "#");
	}	/*end setCounterFile*/
}
