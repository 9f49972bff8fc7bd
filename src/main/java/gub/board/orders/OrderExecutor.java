package gub.board.orders;

import gub.GameController;
import gub.gp.GamePiece;

import java.util.Vector;

import pd.pfranz.map.BoardLocation;

/**
 * Carries out one type of order on a game. GamePlugin.getOrderExecutors maps each order type to
 * its executor.
 */
public abstract class OrderExecutor {
	/**
	 * @return the message reporting what was done; empty for nothing to report
	 */
	public abstract String execute(GameController gc, Order order, OrderMessageFilter filter) throws OrderExecutionException;

	/**
	 * The one piece whose Label is the order's unit name, among those in piles (a mask of
	 * GameController's pile values).
	 */
	protected GamePiece findUnit(GameController gc, Order order, int piles) throws OrderExecutionException {
		Vector gps = gc.findGamePieceExistsByAttribute("Label", order.getUnitName(), piles);
		// A null result and an empty one both mean there is no such unit in the given piles.
		if (gps == null || gps.size() == 0) {
			throw new OrderExecutionException("No unit named " + order.getUnitName() + " for order " + order);
		}
		// Two pieces with the same label make the order ambiguous, so neither is picked.
		if (gps.size() > 1) {
			throw new OrderExecutionException("More than one unit named " + order.getUnitName() + " for order " + order);
		}
		return (GamePiece)gps.elementAt(0);
	}

	/**
	 * The board location written in the order's parameter index, e.g. "0412".
	 */
	protected BoardLocation getLocation(GameController gc, Order order, int index) throws OrderExecutionException {
		String[] params = order.getParameters();
		// A missing parameter, a parse failure or a null location all end in the same exception
		// below.
		if (index < params.length) {
			try {
				BoardLocation loc = gc.getGameBoard().getMap().convertStringToBoardLocation(params[index]);
				if (loc != null) return loc;
			} catch (RuntimeException e) {
			}
		}
		throw new OrderExecutionException("No board location in order " + order);
	}
}
