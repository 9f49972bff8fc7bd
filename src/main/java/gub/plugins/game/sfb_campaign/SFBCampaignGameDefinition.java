package gub.plugins.game.sfb_campaign;

import gub.gd.GameDefinition;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

/**
 * The campaign is played on a hex map of 30 by 20 locations; the players may resize it.
 */
public class SFBCampaignGameDefinition extends GameDefinition
{
	public SFBCampaignGameDefinition()
	{
		setMap(new HexMap(30));
		// These are the starting dimensions only; players may resize the board later.
		setBoardSize(new BoardLocation(30, 20));
	}
}
