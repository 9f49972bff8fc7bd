package gub.board.eventlog;

/**
 * Thrown when an event log entry is changed or deleted with a lock key that does not match its own.
 */
public class WrongLockKey extends Exception
{
	/**
	 * Deserializing a stored WrongLockKey fails if this value differs from the one it was written
	 * with.
	 */
	static final long serialVersionUID = -2815066393260707216L;

	public WrongLockKey()
	{
		super("The entry is locked by another key.");
	}
}
