package gub.board.orders;

import gub.GameController;

/**
 * For orders that only mark the list, such as SyncPoint: does nothing and reports nothing.
 */
public class NoopExecutor extends OrderExecutor {
	public String execute(GameController gc, Order order, OrderMessageFilter filter) {
		// The empty string tells callers there is nothing to report.
		return "";
	}
}
