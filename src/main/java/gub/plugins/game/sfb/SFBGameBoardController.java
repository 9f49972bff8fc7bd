package gub.plugins.game.sfb;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.plugins.game.GamePlugin;

import java.util.Properties;

/**
 * The controller of an SFB game; the board it builds is an SFBGameBoard. Impulse actions are
 * saved and executed against it.
 */
public class SFBGameBoardController extends GameBoardController
{
	public SFBGameBoardController(GameBoard board, Properties props, GamePlugin plugin)
	{
		super(board, props, plugin);
	}

	/**
	 * Every board this controller builds is an SFBGameBoard, which SFBGamePanel casts to.
	 */
	protected GameBoard createGameBoard()
	{
		return new SFBGameBoard(this);
	}
}
