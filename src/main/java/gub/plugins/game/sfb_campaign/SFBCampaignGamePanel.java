/*
 * Makes a game panel play on the campaign board: initGameBoardController gives it a
 * GameBoardController whose createGameBoard returns an SFBCampaignGameBoard built on that same
 * controller.
 */
package gub.plugins.game.sfb_campaign;

import gub.ChatFrame;
import gub.GUB;
import gub.GameBoardController;
import gub.GamePanel;
import gub.board.GameBoard;
import gub.plugins.game.GamePlugin;

/**
 * The campaign game panel: its controller plays on a SFBCampaignGameBoard.
 */
public class SFBCampaignGamePanel extends GamePanel
{
	public SFBCampaignGamePanel(ChatFrame container, GamePanel.Configuration conf)
	{
		super(container, conf);
	}

	public void initGameBoardController(GamePlugin plugin)
	{
		controller = new GameBoardController(null, GUB.getGUB().getProperties(), plugin) {
			protected GameBoard createGameBoard()
			{
				return new SFBCampaignGameBoard(this);
			}
		};
	}
}
