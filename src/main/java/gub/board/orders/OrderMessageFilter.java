package gub.board.orders;

/**
 * Decides which executed orders are reported in the message area.
 */
public interface OrderMessageFilter {
	/**
	 * @param distance how many hexes the order moved its unit
	 * @return whether the order's message is reported
	 */
	boolean isReported(Order order, int distance);
}
