package gub.board.orders;

import gub.GameController;
import gub.gp.GamePiece;

import pd.pfranz.map.BoardLocation;

/**
 * "ImportOn,unit,location" (or "Import"): brings the unit, wherever it is, onto the board at the
 * location.
 */
public class ImportOnOrderExecutor extends OrderExecutor {
	public String execute(GameController gc, Order order, OrderMessageFilter filter) throws OrderExecutionException {
		// Searches every pile, so a unit already on the board is simply moved to the location.
		GamePiece gp = findUnit(gc, order, GameController.ALL_PILES);
		BoardLocation to = getLocation(gc, order, 0);
		// Only a unit not yet on the board changes pile.
		if (!gc.isOnBoard(gp.getID())) {
			gc.movePieceTo(gp, GameController.ON_BOARD_PILE);
		}
		gp.setBoardLocation(to);
		gp.calcPositionFromBoardLocation();
		return order.getUnitName() + " enters the board at " + gc.getGameBoard().formatBoardLocation(to);
	}
}
