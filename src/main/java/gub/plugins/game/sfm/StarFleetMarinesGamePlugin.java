package gub.plugins.game.sfm;

import gub.ChatFrame;
import gub.GUB;
import gub.GameBoardController;
import gub.GamePanel;
import gub.board.GameBoard;
import gub.gd.GameDefinition;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

/**
 * The marines game: a hex board painted with terrain (StarFleetMarinesGameBoard), with a phase
 * panel stepping through turn, phase and player. Its data directory holds sfm.pieces,
 * Terrain.list and the default map overlay sfm.map.
 */
public class StarFleetMarinesGamePlugin extends GamePlugin
{
	public static final String PLUGIN_ID = "StarFleetMarines";

	public StarFleetMarinesGamePlugin()
	{
		GameDefinition def = new GameDefinition();
		def.setMap(new HexMap(30));
		def.setBoardSize(new BoardLocation(20, 15));
		setGameDefinition(def);
	}

	public String getShownEventKey()
	{
		// A fixed key, unlike getLockEventKey, which follows the phase panel's step.
		return "1";
	}

	/**
	 * The step (turn.phase.player) the phase panel is at: a log entry can be changed only in the
	 * step it was written in.
	 */
	public String getLockEventKey()
	{
		// The cast holds because the controller built in createGamePanel creates a
		// StarFleetMarinesGameBoard. A step of {3, 2, 1} gives the key "3.2.1".
		int[] step = ((StarFleetMarinesGameBoard)getGameBoard()).getStep();
		return step[0] + "." + step[1] + "." + step[2];
	}

	public String getVersion()
	{
		return "1.0";
	}

	public void plugin()
	{
	}

	/** A game panel whose controller plays on a StarFleetMarinesGameBoard. */
	public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf)
	{
		return new GamePanel(container, conf) {
			public void initGameBoardController(GamePlugin plugin) {
				controller = new GameBoardController(null, GUB.getGUB().getProperties(), plugin) {
					protected GameBoard createGameBoard() {
						return new StarFleetMarinesGameBoard(this);
					}
				};
			}
		};
	}

	protected void getInternalColumns(ColumnDescriptionList list)
	{
		// Inherited columns come first, and this game's columns follow in the order added here.
		super.getInternalColumns(list);
		list.addColumn(new ColumnDescription("unit_type", "Unit Type", String.class));
		list.addColumn(new ColumnDescription("race", "Race", String.class));
		list.addColumn(new ColumnDescription("hit_points", "Hit Points", Integer.class, true, true));
		list.addColumn(new ColumnDescription("movement_left", "Movement Left", Double.class, true, true));
		list.addColumn(new ColumnDescription("is_action_taken", "Action Taken", Boolean.class, false, true));
	}

	protected String getPiecesFilename()
	{
		GamePluginDefinition def = getGamePluginDefinition();
		// Without a plugin definition there is no data directory, so null is returned instead of a
		// path.
		if (def == null)
			return null;
		return def.getDir() + "/sfm.pieces";
	}
}
