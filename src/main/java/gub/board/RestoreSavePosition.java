package gub.board;

/**
 * A window whose bounds are stored with the board under its window name and restored when it is
 * shown again.
 */
public interface RestoreSavePosition
{
	/**
	 * Two windows giving the same name would share one set of saved bounds.
	 */
	public String getWindowName();
}
