package gub.board;

import pd.pfranz.map.Map;

/**
 * A window showing a small copy of the board's map. The board keeps a list of these and updates
 * each one when pieces move.
 */
public interface MiniMapUI {
	/** The map drawn by this mini map; the plugin lays its piece overlay on it. */
	public Map getMap();

	/** When true the map is drawn into a cached image instead of straight to the screen. */
	public void setBoardAsImage(boolean b);

	/**
	 * Part of the update the board makes on each mini map when pieces move.
	 */
	public void invalidate();

	public void repaint();
}
