package gub.board.orders;

import gub.GameController;
import gub.gp.GamePiece;

/**
 * "ImportOff,unit": takes the unit from the board to the off-board pieces.
 */
public class ImportOffOrderExecutor extends OrderExecutor {
	public String execute(GameController gc, Order order, OrderMessageFilter filter) throws OrderExecutionException {
		// Only units on the board are searched, so a unit already off the board makes findUnit
		// throw.
		GamePiece gp = findUnit(gc, order, GameController.ON_BOARD_PILE);
		gc.movePieceTo(gp, GameController.OFF_BOARD_PILE);
		return order.getUnitName() + " leaves the board";
	}
}
