package gub.gd;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * What a game is played on: the map kind and the starting board size. A plugin sets one up in its
 * constructor; each new board copies them.
 */
public class GameDefinition
{
	/**
	 * The map and the board size stay null until the plugin sets them.
	 */
	private Map map;
	private BoardLocation boardSize;
	/**
	 * False by default, so a map may be resized unless a plugin sets this.
	 */
	private boolean fixedMap;

	public GameDefinition()
	{
	}

	public Map getMap()
	{
		return map;
	}

	public void setMap(Map map)
	{
		this.map = map;
	}

	public BoardLocation getBoardSize()
	{
		return boardSize;
	}

	public void setBoardSize(BoardLocation size)
	{
		boardSize = size;
	}

	/** A fixed map is one the players are not meant to resize. */
	public boolean isFixedMap()
	{
		return fixedMap;
	}

	public void setFixedMap(boolean fixed)
	{
		fixedMap = fixed;
	}
}
