package gub.board.orders;

/**
 * Thrown when an order cannot be carried out, e.g. its unit is not found.
 */
public class OrderExecutionException extends Exception {
	public OrderExecutionException(String message) {
		// The messages from findUnit and getLocation include the whole order, through
		// Order.toString.
		super(message);
	}
}
