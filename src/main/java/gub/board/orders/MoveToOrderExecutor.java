package gub.board.orders;

import gub.GameController;
import gub.gp.GamePiece;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

/**
 * "MoveTo,unit,location": moves the unit on the board to the location. The move is reported when
 * the message filter passes its distance.
 */
public class MoveToOrderExecutor extends OrderExecutor {
	public String execute(GameController gc, Order order, OrderMessageFilter filter) throws OrderExecutionException {
		GamePiece gp = findUnit(gc, order, GameController.ON_BOARD_PILE);
		BoardLocation to = getLocation(gc, order, 0);
		// Read before setBoardLocation, since the distance and the report need the old location.
		BoardLocation from = gp.getBoardLocation();
		gp.setBoardLocation(to);
		gp.calcPositionFromBoardLocation();
		int distance = HexMapUtil.range(from, to, gc.getGameBoard().getMap().getOddTop());
		// The piece has moved either way; the empty message only means there is nothing to report.
		if (!filter.isReported(order, distance)) {
			return "";
		}
		return order.getUnitName() + " moves from " + gc.getGameBoard().formatBoardLocation(from)
				+ " to " + gc.getGameBoard().formatBoardLocation(to);
	}
}
