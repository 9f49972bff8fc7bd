package gub.board;

/**
 * The "Piece List/Game Control" window, either a dialog kept on top of the board or a frame of
 * its own. Both kinds hold a GameControlPanel.
 */
public interface GameControlUI {
	public void show();

	public void moveToFront();

	public void setTitle(String title);

	/** Observers get the action buttons disabled, players enabled. */
	public void setEnabledActionButtons(boolean enable);

	/** Called after a saved game is loaded into the board, so the piece list is rebuilt. */
	public void gameRestored();

	/** Called when the game's chat moves to a room; the window's copy of the chat starts again. */
	public void initChatBuffer();

	/** Called when the chat styles change. */
	public void updateChatStyles();

	/**
	 * Both window kinds expose their panel here, for the piece list and the chat copy.
	 */
	public GameControlPanel getGameControlPanel();
}
