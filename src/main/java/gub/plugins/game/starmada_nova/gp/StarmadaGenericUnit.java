package gub.plugins.game.starmada_nova.gp;

/**
 * A unit whose counter image is a file of the plug-in's library (see
 * StarmadaGamePlugin.LibraryGamePiece.createGamePiece).
 */
public interface StarmadaGenericUnit
{
	/**
	 * Sets the library file whose image becomes the unit's counter.
	 */
	public void setCounterFile (String file);
}
