package gub.plugins.game.starmada_nova.gp;

import gub.gp.GamePiece;

/**
 * This is the GUB-aware part of the generic fighter model.
 */
public class StarmadaGenericFighterGamePieceAttributes extends StarmadaFighterGamePieceAttributes
	implements StarmadaGenericUnit
{
	static final long serialVersionUID = 8166493632022543413L;


	public StarmadaGenericFighterGamePieceAttributes (GamePiece gp) { super (gp); }
	
	
	protected void initAttributes()
	{
		super.initAttributes();
	}	/*end initAttributes*/


	/**
	 * The image pattern is the counter file with '#' appended as a placeholder, e.g. "cr.gif"
	 * gives "cr.gif#".
	 */
	public void setCounterFile (String file)
	{
		setAttribute ("counter_file", file);
		setImagePatternName (file + "#");
	}	/*end setCounterFile*/
	
	/**
	 * Returns null until a counter file is set.
	 */
	public String getCounterFile() { return getStringAttribute ("counter_file", null); }
}
