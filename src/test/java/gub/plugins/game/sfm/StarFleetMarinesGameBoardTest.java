/*
 * Checks the marines board's movement costs, piece facing and phase sequence against a board built
 * outside the full program. setUp starts an offline client with its files in a class-wide
 * temporary folder and makes a controller whose board is a marines board. tearDown restores the
 * two system properties. The static board is shared, so the phase test resets its step first.
 */
package gub.plugins.game.sfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gub.GUB;
import gub.GameBoardController;
import gub.GameController;
import gub.board.GameBoard;
import gub.plugins.game.sfm.gp.StarFleetMarinesFighterGamePiece;
import gub.plugins.game.sfm.gp.StarFleetMarinesFrozenFacingGamePiece;
import gub.plugins.game.sfm.gp.StarFleetMarinesMovingGamePieceAttributes;

import java.awt.Color;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

public class StarFleetMarinesGameBoardTest
{
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	static String oldCurDir, oldHome;
	static GameController gc;
	static StarFleetMarinesGameBoard board;

	/**
	 * Tolerance for comparing double costs.
	 */
	static final double D = 1e-9;
	/**
	 * Terrain colours act as terrain keys in cell overlays.
	 */
	static final Color WOODS = (Color)StarFleetMarinesGameBoard.getTerrainColors().get("Woods");
	static final Color WATER = (Color)StarFleetMarinesGameBoard.getTerrainColors().get("Water");

	/** An offline client with its files in a temporary folder, and a marines board. */
	@BeforeClass
	public static void setUp() throws Exception {
		oldCurDir = System.getProperty("curDir");
		oldHome = System.getProperty("user.home");
		System.setProperty("curDir", dir.getRoot().getPath());
		System.setProperty("user.home", dir.getRoot().getPath());
		GUB.initializeClient();
		// The anonymous controller overrides createGameBoard so the controller builds a marines
		// board, here with a null first argument.
		gc = new GameBoardController(null, GUB.getGUB().getProperties(), new StarFleetMarinesGamePlugin()) {
			protected GameBoard createGameBoard() {
				return new StarFleetMarinesGameBoard(this);
			}
		};
		board = (StarFleetMarinesGameBoard)gc.getGameBoard();
	}

	@AfterClass
	public static void tearDown() {
		restore("curDir", oldCurDir);
		restore("user.home", oldHome);
	}

	/**
	 * A property that was unset before is cleared, not set to null.
	 */
	static void restore(String key, String value) {
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	static double cost(MapOverlay mo, String type, int x1, int y1, int x2, int y2) {
		return StarFleetMarinesGameBoard.calculateMovementCost(mo, type, new BoardLocation(x1, y1), new BoardLocation(x2, y2));
	}

	@Test
	public void movementCostFollowsTerrain() {
		// (3,3) to (3,4) is a step down: facing 3, the side bit 1 of the cell left, bit 4 of the cell entered
		MapOverlay mo = new MapOverlay();
		// On an empty overlay each step costs 1, two steps cost 2, and entering from (-1,-1), off
		// the board, costs 0.
		assertEquals(1, cost(mo, "Marine", 3, 3, 3, 4), D);
		assertEquals(2, cost(mo, "Marine", 3, 3, 3, 5), D);
		assertEquals(0, cost(mo, "Marine", -1, -1, 3, 4), D);

		// Woods raise the cost to 2 for a marine and 4 for a tank, and a fighter still pays 1.
		mo.addCellOverlay(new BoardLocation(3, 4), WOODS, null, 0);
		assertEquals(2, cost(mo, "Marine", 3, 3, 3, 4), D);
		assertEquals(4, cost(mo, "Tank", 3, 3, 3, 4), D);
		assertEquals(1, cost(mo, "Fighter", 3, 3, 3, 4), D);

		// The "+2" text adds to the woods cost, giving 4. Leaving woods for a clear cell costs 1,
		// so the cell entered sets the price.
		mo.addCellOverlay(new BoardLocation(3, 4), WOODS, "+2", 0);
		assertEquals(4, cost(mo, "Marine", 3, 3, 3, 4), D);
		assertEquals(1, cost(mo, "Marine", 3, 4, 3, 5), D);

		// Water stops a marine, and an assault shuttle pays 1.
		mo.addCellOverlay(new BoardLocation(3, 4), WATER, null, 0);
		assertEquals(StarFleetMarinesGameBoard.IMPASSABLE, cost(mo, "Marine", 3, 3, 3, 4), D);
		assertEquals(1, cost(mo, "AssaultShuttle", 3, 3, 3, 4), D);

		// a road through both cells crosses the water; a road in one cell only does not
		mo.addCellOverlay(new BoardLocation(3, 3), null, null, 1 << (6 + 1));
		assertEquals(StarFleetMarinesGameBoard.IMPASSABLE, cost(mo, "Marine", 3, 3, 3, 4), D);
		// With the matching side-4 road bit in the entered cell, the step costs ROAD_COST.
		mo.addCellOverlay(new BoardLocation(3, 4), WATER, null, 1 << (6 + 4));
		assertEquals(StarFleetMarinesGameBoard.ROAD_COST, cost(mo, "Marine", 3, 3, 3, 4), D);

		// a cliff on either side of the shared edge stops ground units, not fliers
		mo.addCellOverlay(new BoardLocation(3, 4), WATER, null, (1 << (6 + 4)) | (1 << 4));
		assertEquals(StarFleetMarinesGameBoard.IMPASSABLE, cost(mo, "Marine", 3, 3, 3, 4), D);
		assertEquals(StarFleetMarinesGameBoard.IMPASSABLE, cost(mo, "Marine", 3, 4, 3, 3), D);
		assertEquals(1, cost(mo, "Fighter", 3, 3, 3, 4), D);
	}

	@Test
	public void frozenFacingKeepsItsFacingAndFightersFly() {
		// A frozen-facing piece ignores setFacing and keeps 0.
		StarFleetMarinesFrozenFacingGamePiece marine = new StarFleetMarinesFrozenFacingGamePiece();
		marine.decode("images/infantry.png|Marine|Human", StarFleetMarinesGamePlugin.PLUGIN_ID);
		marine.setFacing(2);
		assertEquals(0, marine.getFacing());

		StarFleetMarinesFighterGamePiece fighter = new StarFleetMarinesFighterGamePiece();
		fighter.decode("images/air#.png|Fighter|Human", StarFleetMarinesGamePlugin.PLUGIN_ID);
		fighter.setFacing(2);
		assertEquals(2, fighter.getFacing());
		StarFleetMarinesMovingGamePieceAttributes attribs = (StarFleetMarinesMovingGamePieceAttributes)fighter.getAttributeObject();
		assertEquals(15, attribs.getMaxMovement(), D);
		// The fighter crosses three cells at 1 each, while a marine cannot enter (10,6).
		assertEquals(3, cost(board.getMapOverlay(), fighter.getUnitType(), 9, 6, 12, 6), D);
		assertEquals(StarFleetMarinesGameBoard.IMPASSABLE, cost(board.getMapOverlay(), marine.getUnitType(), 9, 6, 10, 6), D);
	}

	@Test
	public void boardShowsDefaultMapWithBridge() {
		MapOverlay mo = board.getMapOverlay();
		assertNotNull(mo);
		// In the default map, (10,7) is water and (9,8) to (10,8) costs ROAD_COST, the bridge.
		assertEquals(WATER, mo.findCellOverlay(new BoardLocation(10, 7)).getColor());
		assertEquals(StarFleetMarinesGameBoard.IMPASSABLE, cost(mo, "Marine", 9, 7, 10, 7), D);
		assertEquals(StarFleetMarinesGameBoard.ROAD_COST, cost(mo, "Marine", 9, 8, 10, 8), D);
	}

	@Test
	public void phasesStepThroughPlayersPhasesAndTurns() {
		// Resets the step so the test starts in pre-game, whatever earlier tests did to the shared
		// board.
		board.setStep(0, 0, 0);
		StarFleetMarinesFrozenFacingGamePiece marine = new StarFleetMarinesFrozenFacingGamePiece();
		marine.decode("images/infantry.png|Marine|Human", StarFleetMarinesGamePlugin.PLUGIN_ID);
		marine.setBoardId(board.getBoardId());
		board.setAddPieceLocation(new BoardLocation(5, 8));
		gc.addPieceToBoard(marine);
		StarFleetMarinesMovingGamePieceAttributes attribs = (StarFleetMarinesMovingGamePieceAttributes)marine.getAttributeObject();

		assertTrue(board.isPreGame());
		// Stepping back from pre-game stays in pre-game.
		board.previousPhase();
		assertTrue(board.isPreGame());

		// Each phase has a Red step and then a Blue step: 1.1 Red, then 1.1 Blue, then 1.2 Red.
		// Entering a phase gives the marine 3 movement.
		board.nextPhase();
		assertEquals("1.1 Red", board.getTurnNumber() + "." + board.getCurrentPhase() + " " + board.getCurrentPlayer());
		assertEquals(3, attribs.getMovementLeft(), D);
		board.nextPhase();
		assertEquals("1.1 Blue", board.getTurnNumber() + "." + board.getCurrentPhase() + " " + board.getCurrentPlayer());
		board.nextPhase();
		assertEquals("1.2 Red", board.getTurnNumber() + "." + board.getCurrentPhase() + " " + board.getCurrentPlayer());
		// Three steps back return from 1.2 Red to pre-game.
		board.previousPhase();
		board.previousPhase();
		board.previousPhase();
		assertTrue(board.isPreGame());

		board.nextPhase();
		assertTrue(marine.isLegalMove(new BoardLocation(5, 8), new BoardLocation(5, 9)));
		// One clear step costs 1, leaving 2.
		marine.setBoardLocation(new BoardLocation(5, 9));
		assertEquals(2, attribs.getMovementLeft(), D);
		// Two steps per phase cover one full turn, so 1.1 Red becomes 2.1 Red and movement resets
		// to 3.
		for (int i = 0; i < 2 * StarFleetMarinesGameBoard.NUM_OF_PHASES; i++)
			board.nextPhase();
		assertEquals("2.1 Red", board.getTurnNumber() + "." + board.getCurrentPhase() + " " + board.getCurrentPlayer());
		assertEquals(3, attribs.getMovementLeft(), D);
	}
}
