package gub.board.orders;

/**
 * Reports only the moves of at least a minimum distance, so short moves do not crowd the messages.
 */
public class MoveToOrderFilter implements OrderMessageFilter {
	/**
	 * Starts at 0 until set, so every move of distance 0 or more is reported.
	 */
	int minimumDistance;

	public void setMinimumDistance(int distance) {
		minimumDistance = distance;
	}

	public boolean isReported(Order order, int distance) {
		return distance >= minimumDistance;
	}
}
