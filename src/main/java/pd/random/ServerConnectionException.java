package pd.random;

/**
 * Thrown when a remote source of random numbers cannot be used.
 */
public class ServerConnectionException extends Exception {

	/**
	 * cause is null when the service answered but its answer was rejected.
	 */
	public ServerConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
