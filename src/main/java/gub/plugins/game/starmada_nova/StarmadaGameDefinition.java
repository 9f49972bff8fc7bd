package gub.plugins.game.starmada_nova;

import gub.gd.GameDefinition;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

public class StarmadaGameDefinition extends GameDefinition
{
	/**
	 * Starmada is played on a hex map; the players may resize the board.
	 */
	public StarmadaGameDefinition()
	{
		setMap (new HexMap(20));
		// A starting board of 30 by 22 board locations on the hex map set just above.
		setBoardSize (new BoardLocation(30, 22));
	}
}
