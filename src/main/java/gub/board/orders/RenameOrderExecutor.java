package gub.board.orders;

import gub.GameController;
import gub.gp.GamePiece;

import java.util.Vector;

/**
 * Renames one game piece found by its Label.
 */
public class RenameOrderExecutor extends OrderExecutor {
	/**
	 * To execute the order on the GameController, gc, renaming the
	 * gamepiece whose Label attribute is the value of order.getUnitName()
	 * to the first order parameter.
	 *
	 * @param	gc				The GameController associated with the order ...
	 * @param	order			The order itself
	 * @param	filter			The message filter object
	 *
	 */
	public String execute(GameController gc, Order order, OrderMessageFilter filter) throws OrderExecutionException {
		StringBuffer msg = new StringBuffer();
		Vector gps = gc.findGamePieceExistsByAttribute("Label", order.getUnitName(), 6);
		// Only a single match is renamed. With none or several, nothing changes and the message is
		// empty.
		if (gps.size() == 1) {
			GamePiece gp = (GamePiece) gps.elementAt(0);
			// A piece that already has the new name is left alone and reports nothing.
			if (!gp.getLabel().equals(order.getParameters()[0])) {
				gp.setLabel(order.getParameters()[0]);
				msg.append(order.getUnitName());
				msg.append(" changes name to ");
				msg.append(order.getParameters()[0]);
			}
		}
		return msg.toString();
	}
}
