package gub;

/**
 * A window hosting one game: GameJFrame (floating) or GameInternalFrame (on the desktop).
 */
public interface GameFrame extends ChatFrame
{
	public GamePanel getGamePanel();

	/**
	 * GameInternalFrame forwards each message form unchanged to its GamePanel.
	 */
	public void message(String s);

	public void message(String s, String style);

	public void message(int chatPanel, String s, String style);
}
