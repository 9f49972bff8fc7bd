package gub.plugins.game.sfm;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfm.gp.StarFleetMarinesBaseGamePieceAttributes;
import gub.plugins.game.sfm.gp.StarFleetMarinesMovingGamePieceAttributes;
import gub.plugins.game.sfm.tools.StarFleetMarineMapOverlayTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.util.HexMapUtil;
import pd.pfranz.util.ReaderUtil;
import pd.sgbeal.util.OrderedHash;

/**
 * The marines board. Its map overlay is the terrain: each cell's colour is a terrain type, its
 * sides may be cliffs (side bits 0-5), its lines roads (bits 6-11) and its text a height ("+2").
 * The board also keeps whose step it is: turn, phase and player; turn 0 is the pre-game setup.
 * The step is a shared board attribute, so the whole room sees it.
 */
public class StarFleetMarinesGameBoard extends GameBoard
{
	public static final int NUM_OF_PHASES = 3;
	/** Shared attribute holding the step as "turn.phase.player index". */
	public static final String PHASE_ATTRIBUTE = "sfm_phase";
	public static final String ACTION_MAP_CREATOR = "ACTION_MAP_CREATOR";
	/** The cost of a move no ground unit can make (over a cliff, into deep water). */
	public static final double IMPASSABLE = 100;
	/** The cost of a step along a road that runs through both cells. */
	public static final double ROAD_COST = 0.5;
	/** The map overlay shown until the players choose one, in the plugin directory. */
	public static final String DEFAULT_OVERLAY = "sfm.map";
	static final String[] DEFAULT_PLAYERS = { "Red", "Blue" };

	/** Terrain name, colour, cost to enter on foot, cost to enter in a vehicle. */
	static final Object[][] TERRAIN = {
		{ "Clear", new Color(0xd8e8a8), 1.0, 1.0 },
		{ "Rough", new Color(0xc8a060), 2.0, 3.0 },
		{ "Woods", new Color(0x308030), 2.0, 4.0 },
		{ "Buildings", new Color(0xa0a0a0), 2.0, IMPASSABLE },
		{ "Rubble", new Color(0x806050), 2.0, 3.0 },
		{ "Swamp", new Color(0x6c8c6c), 3.0, IMPASSABLE },
		{ "Water", new Color(0x4080e0), IMPASSABLE, IMPASSABLE },
	};

	StarFleetMarinesPhasePanel phasePanel;
	JPanel ui;

	public StarFleetMarinesGameBoard(GameController gc) {
		super(gc);
		// This runs only when neither an overlay nor a file for one is set. A missing default file
		// is only logged, and the board runs without terrain.
		if (getMapOverlay() == null && getOverlayFilename() == null) {
			try {
				setMapOverlay(loadDefaultOverlay());
			} catch (IOException e) {
				System.out.println("No default map overlay: " + e.getMessage());
			}
		}
	}

	/** The terrain names and their colours, in legend order; a new copy each call. */
	public static OrderedHash getTerrainColors() {
		OrderedHash hash = new OrderedHash();
		for (int i = 0; i < TERRAIN.length; i++) {
			hash.put(TERRAIN[i][0], TERRAIN[i][1]);
		}
		return hash;
	}

	/**
	 * The movement points a unit of unitType spends going from one cell to another over the
	 * terrain of overlay, one cell at a time along the shortest way. Fighters and shuttles fly:
	 * each cell costs 1. A ground unit pays the terrain of the cell it enters (vehicles pay more),
	 * half a point along a road, one more per height level climbed, and can not cross a cliff.
	 * Coming onto the board from off it, or leaving it, costs nothing.
	 */
	public static double calculateMovementCost(MapOverlay overlay, String unitType,
		BoardLocation from, BoardLocation to)
	{
		// A null end or one with a negative coordinate is off the board, so entering or leaving
		// costs 0.
		if (from == null || to == null || from.x < 0 || from.y < 0 || to.x < 0 || to.y < 0)
			return 0;
		double cost = 0;
		BoardLocation loc = from;
		// Each pass moves one cell closer, so the path has exactly range(from, to) steps. best
		// starts at facing 0 and is replaced only by a strictly closer neighbour, so ties go to
		// the lowest facing.
		for (int n = HexMapUtil.range(from, to); n > 0; n--) {
			int best = 0;
			for (int f = 1; f < 6; f++) {
				if (HexMapUtil.range(HexMapUtil.moveOne(loc, f), to) < HexMapUtil.range(HexMapUtil.moveOne(loc, best), to))
					best = f;
			}
			BoardLocation next = HexMapUtil.moveOne(loc, best);
			// The sum is not capped, so one impassable step puts the total at IMPASSABLE or more.
			cost += calculateStepCost(overlay, unitType, loc, next, best);
			loc = next;
		}
		return cost;
	}

	/** The cost of one step from a cell to its neighbour in direction facing. */
	static double calculateStepCost(MapOverlay overlay, String unitType,
		BoardLocation from, BoardLocation to, int facing)
	{
		// Flyers are tested first, so they ignore cliffs, roads, terrain and height.
		if (isFlying(unitType))
			return 1;
		MapOverlay.CellOverlay here = overlay == null ? null : overlay.findCellOverlay(from);
		MapOverlay.CellOverlay there = overlay == null ? null : overlay.findCellOverlay(to);
		// the side of the cell left that faces the cell entered, and the other way round
		int sideOut = (facing + 4) % 6;
		int sideIn = (facing + 1) % 6;
		if (hasSide(here, sideOut) || hasSide(there, sideIn))
			return IMPASSABLE;
		double cost;
		// A road needs road bits (side + 6) on both cells' shared sides; terrain cost is then
		// ignored.
		if (hasSide(here, 6 + sideOut) && hasSide(there, 6 + sideIn))
			cost = ROAD_COST;
		else
			cost = getTerrainCost(there == null ? null : there.getColor(), isVehicle(unitType));
		// Only climbing costs: Clear at "+2" entered from "0" costs 1 + 2 = 3, and going down adds
		// nothing.
		int climb = getHeight(there) - getHeight(here);
		if (climb > 0)
			cost += climb;
		// Capped so climbing into impassable terrain still costs exactly IMPASSABLE; Water plus
		// one level gives 100, not 101.
		return Math.min(cost, IMPASSABLE);
	}

	/** The cost to enter a cell of that colour; an unpainted or unknown colour is clear. */
	static double getTerrainCost(Color color, boolean vehicle) {
		for (int i = 0; i < TERRAIN.length; i++) {
			// Color.equals compares the whole RGB value with alpha, so any other shade falls
			// through to clear.
			if (TERRAIN[i][1].equals(color))
				return ((Double)TERRAIN[i][vehicle ? 3 : 2]).doubleValue();
		}
		return 1;
	}

	static boolean hasSide(MapOverlay.CellOverlay cell, int bit) {
		return cell != null && (cell.getSides() & (1 << bit)) != 0;
	}

	/** The height level in the cell's text ("+2", "-1"); 0 without one. */
	static int getHeight(MapOverlay.CellOverlay cell) {
		if (cell == null || cell.getText() == null)
			return 0;
		try {
			// parseInt accepts a leading plus, so "+2" reads as 2; any other text counts as level
			// 0.
			return Integer.parseInt(cell.getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean isFlying(String unitType) {
		return unitType != null && (unitType.equals("Fighter") || unitType.endsWith("Shuttle"));
	}

	static boolean isVehicle(String unitType) {
		return unitType != null && (unitType.endsWith("Vehicle") || unitType.equals("Tank") || unitType.equals("Truck"));
	}

	/** Reads DEFAULT_OVERLAY from the plugin directory. */
	protected MapOverlay loadDefaultOverlay() throws IOException {
		boolean asResource = GUB.loadFilesAsResource();
		String path = getGamePlugin().getPluginDir(asResource) + "/" + DEFAULT_OVERLAY;
		byte[] bytes;
		if (asResource) {
			InputStream in = ReaderUtil.getResourceStream(path);
			if (in == null)
				throw new IOException(path + " not found");
			try {
				bytes = in.readAllBytes();
			} finally {
				in.close();
			}
		} else {
			bytes = Files.readAllBytes(Paths.get(path));
		}
		MapOverlay overlay = new MapOverlay();
		overlay.loadMapOverlay(bytes);
		return overlay;
	}

	/** The board with the phase panel above it. */
	public JComponent getUserInterface() {
		// Built once. Until then phasePanel is null and updatePhase does nothing.
		if (ui == null) {
			phasePanel = new StarFleetMarinesPhasePanel((StarFleetMarinesGamePlugin)getGamePlugin(), this, false);
			phasePanel.updatePhase();
			ui = new JPanel(new BorderLayout());
			ui.add(phasePanel, BorderLayout.NORTH);
			ui.add(super.getUserInterface(), BorderLayout.CENTER);
		}
		return ui;
	}

	/** The board menu, with the map creator added. */
	public GameBoardPopupMenu createPopupMenu() {
		return new GameBoardPopupMenu(this) {
			{
				addSeparator();
				JMenuItem item = new JMenuItem("Map Creator...");
				item.setActionCommand(ACTION_MAP_CREATOR);
				item.addActionListener(this);
				add(item);
			}

			public void actionPerformed(ActionEvent ae) {
				if (ACTION_MAP_CREATOR.equals(ae.getActionCommand()))
					StarFleetMarineMapOverlayTool.startTool();
				else
					super.actionPerformed(ae);
			}
		};
	}

	// ----- turn, phase and player

	/** {turn, phase, player index} */
	int[] getStep() {
		int[] step = new int[3];
		Object value = getBoardAttributeObject().getSharedAttribute(PHASE_ATTRIBUTE);
		if (value != null) {
			// "2.1.0" gives {2, 1, 0}. Missing parts stay 0, and no attribute at all means the
			// pre-game {0, 0, 0}. A non-numeric part throws NumberFormatException.
			String[] parts = value.toString().split("\\.");
			for (int i = 0; i < step.length && i < parts.length; i++)
				step[i] = Integer.parseInt(parts[i]);
		}
		return step;
	}

	protected void setStep(int turn, int phase, int player) {
		setSharedAttribute(PHASE_ATTRIBUTE, turn + "." + phase + "." + player, true);
		updatePhase();
	}

	public int getTurnNumber() {
		return getStep()[0];
	}

	public int getCurrentPhase() {
		return getStep()[1];
	}

	public boolean isPreGame() {
		return getTurnNumber() == 0;
	}

	/** The sides taking turns: the teams if there are any, else Red and Blue. */
	public List<String> getPlayers() {
		List<String> teams = getTeamList();
		if (teams == null || teams.isEmpty())
			return Arrays.asList(DEFAULT_PLAYERS);
		// Sorted in place; the player index in the step counts into this sorted order.
		Collections.sort(teams);
		return teams;
	}

	public String getCurrentPlayer() {
		if (isPreGame())
			return "No-one";
		List<String> players = getPlayers();
		// The modulo keeps a stored index in range when there are now fewer players.
		return players.get(getStep()[2] % players.size());
	}

	/**
	 * Each player takes each phase in turn; after the last player of the last phase a new turn
	 * starts, and every unit gets its full movement and a new action.
	 */
	public void nextPhase() {
		int[] step = getStep();
		int turn = step[0], phase = step[1], player = step[2] + 1;
		// Leaving the pre-game always starts turn 1, phase 1, first player, and startTurn runs.
		if (turn == 0) {
			turn = 1;
			phase = 1;
			player = 0;
		} else if (player >= getPlayers().size()) {
			player = 0;
			if (++phase > NUM_OF_PHASES) {
				phase = 1;
				turn++;
			}
		}
		setStep(turn, phase, player);
		// startTurn runs only when the turn number changed; stepping back never restores movement.
		if (turn != step[0])
			startTurn();
	}

	/** Steps back; back from the first step of turn 1 is the pre-game. */
	public void previousPhase() {
		int[] step = getStep();
		int turn = step[0], phase = step[1], player = step[2] - 1;
		if (turn == 0)
			return;
		if (player < 0) {
			player = getPlayers().size() - 1;
			if (--phase < 1) {
				phase = NUM_OF_PHASES;
				turn--;
			}
		}
		// Stepping back from turn 1, phase 1, first player leaves turn at 0 here, and the step
		// resets to the pre-game 0.0.0.
		if (turn == 0)
			setStep(0, 0, 0);
		else
			setStep(turn, phase, player);
	}

	/** Gives every unit its full movement and clears its action taken. */
	protected void startTurn() {
		Vector pieces = getGameController().getGamePieces(false);
		for (int i = 0; i < pieces.size(); i++) {
			GamePieceAttributes attribs = ((GamePiece)pieces.elementAt(i)).getAttributeObject();
			if (attribs instanceof StarFleetMarinesMovingGamePieceAttributes) {
				StarFleetMarinesMovingGamePieceAttributes moving = (StarFleetMarinesMovingGamePieceAttributes)attribs;
				if (moving.getMovementLeft() != moving.getMaxMovement())
					moving.setMovementLeft(moving.getMaxMovement());
			}
			if (attribs instanceof StarFleetMarinesBaseGamePieceAttributes
				&& ((StarFleetMarinesBaseGamePieceAttributes)attribs).isActionTaken())
				((StarFleetMarinesBaseGamePieceAttributes)attribs).setActionTaken(false);
		}
	}

	protected void updatePhase() {
		if (phasePanel != null)
			phasePanel.updatePhase();
	}

	protected void updateSharedAttribute(String name, Object value) {
		super.updateSharedAttribute(name, value);
		// Any update of the step attribute refreshes the panel.
		if (PHASE_ATTRIBUTE.equals(name))
			updatePhase();
	}

	public void setBoardAttributeObject(GameBoardAttributes obj) {
		super.setBoardAttributeObject(obj);
		updatePhase();
	}
}
