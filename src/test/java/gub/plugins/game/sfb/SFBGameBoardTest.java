/*
 * Starts an offline client in a temporary home and wraps the shared SFBGameBoard in an
 * SFBGameBoardController. The plugin subclass it uses has no game frame. Tests drive the board
 * through impulse stepping, speed plots, drone and shuttle launches, the add-piece dialog, the
 * panel calculator's end-of-turn step and guard changes. All tests share one board and controller,
 * and clearBoard empties the board and returns it to turn 1 before each test. Tests that open
 * Swing windows skip themselves when headless.
 */
package gub.plugins.game.sfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GameWindowTest;
import gub.board.GameBoard;
import gub.event.PieceEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.sfb.SFBGameBoardAttributes.TurnImpulse;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;
import gub.plugins.game.sfb.gp.ShipTargetSelection;
import gub.plugins.game.sfb.gp.ShuttleTargetSelection;
import gub.plugins.game.sfb.ui.BatteryStatusTableModel;
import gub.plugins.game.sfb.ui.DlgPanelCalculator;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cim.dlgedit.loader.DialogResource;

/**
 * An offline client with an SFB board (no game window): impulses, speed plots and launches.
 */
public class SFBGameBoardTest
{
	/**
	 * A class rule, so one directory serves as curDir and user.home for every test here.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The earlier property values, put back by tearDown.
	 */
	static String oldCurDir, oldHome;
	static SFBPlugin plugin;
	static GameController gc;
	/**
	 * The controller's own board, cast once; BoardPlugin reads gc through the static field.
	 */
	static SFBGameBoard board;

	@BeforeClass
	public static void setUp() throws Exception
	{
		// The properties are redirected before GUB.initializeClient so the client's curDir and
		// user.home point into the temporary folder.
		oldCurDir = System.getProperty("curDir");
		oldHome = System.getProperty("user.home");
		System.setProperty("curDir", dir.getRoot().getPath());
		System.setProperty("user.home", dir.getRoot().getPath());
		// Initialised before the controller, which takes GUB.getGUB().getProperties().
		GUB.initializeClient();
		plugin = new BoardPlugin();
		gc = new SFBGameBoardController(null, GUB.getGUB().getProperties(), plugin);
		board = (SFBGameBoard)gc.getGameBoard();
		board.setCurrentMode(GamePlugin.PLUGIN_PLAYER_MODE);
	}

	/** The SFB plugin of a board without a game window. */
	static class BoardPlugin extends SFBPlugin
	{
		/**
		 * Looks the definition up in GUB by PLUGIN_ID.
		 */
		public GamePluginDefinition getGamePluginDefinition()
		{
			return GUB.getGamePluginDefUsingId(PLUGIN_ID);
		}

		/**
		 * No frame exists, so any code asking for the game window gets null.
		 */
		public GameFrame getGameFrame()
		{
			return null;
		}

		public GameController getGameController()
		{
			return gc;
		}

		public GameBoard getGameBoard()
		{
			// gc is still null while the controller is being constructed, so the board reads as
			// null until setUp assigns it.
			return gc == null ? null : gc.getGameBoard();
		}

		/** As the plugin does, with the id it finds by its own class. */
		protected GamePiece createGamePiece(String className, String encodedString)
		{
			// Builds the piece by reflection with its no-arg constructor, gives it the shared
			// board's id, decodes it under PLUGIN_ID and rethrows any failure unchecked.
			try
			{
				GamePiece piece = (GamePiece)Class.forName(className).getDeclaredConstructor().newInstance();
				piece.setBoardId(board.getBoardId());
				piece.decode(encodedString, PLUGIN_ID);
				return piece;
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	@AfterClass
	public static void tearDown()
	{
		// restore clears a property that had no value rather than passing null, which
		// System.setProperty rejects with a NullPointerException.
		restore("curDir", oldCurDir);
		restore("user.home", oldHome);
	}

	static void restore(String key, String value)
	{
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	@Before
	public void clearBoard()
	{
		// Impulse index 0 shows as 1.1, so each test starts at the first impulse of turn 1 with no
		// pieces.
		gc.removeAllPieces();
		board.setCurrentTurnImpulse(new TurnImpulse(1, 0), false);
	}

	/** A Federation CA from the pieces file, on the board at x,y. */
	static SFBShipGamePiece addShip(String label, int x, int y, String speedPlot)
	{
		// The ship comes from the plugin's piece definitions by name, and its actual speed is set
		// from the plot at the current impulse.
		SFBShipGamePiece ship = (SFBShipGamePiece)plugin.getGamePieceDef("Federation CA").createGamePiece();
		ship.setLabel(label);
		ship.setBoardLocation(x, y);
		gc.addPieceToBoard(ship);
		ship.setSpeedPlot(speedPlot);
		ship.setActualSpeed(new SpeedPlot(speedPlot).getSpeed(board.getCurrentTurnImpulse().getUserImpulse()));
		return ship;
	}

	@Test
	public void shipMovesOnTheImpulsesItsSpeedPlotGives()
	{
		SFBShipGamePiece ship = addShip("CA", 5, 5, "16,32@9");

		// Impulse 2 with speed 16: 16 × 2 = 32 and 32 % 32 = 0 < 16, so the ship must move and is
		// listed as unmoved until it does.
		board.nextImpulse();
		assertEquals("1.2", board.getCurrentTurnImpulse().toUserString());
		assertEquals(16, ship.getCurrentSpeed());
		assertFalse("speed 16 moves on even impulses", ship.getMovedThisTurn());
		assertEquals(Arrays.asList(new Object[] { ship }), board.getUnmovedUnits());
		ship.moveStraight();
		// One straight move takes y from 5 to 4.
		assertEquals(4, ship.getBoardLocation().y);
		assertTrue(board.haveAllUnitsMoved());

		board.nextImpulse();
		assertTrue("and not on odd ones", ship.getMovedThisTurn());

		// gotoImpulse takes the 0-based index, so 8 is impulse 9, where the 32@9 part of the plot
		// starts.
		board.gotoImpulse(8);
		assertEquals("1.9", board.getCurrentTurnImpulse().toUserString());
		assertEquals("the plot's second speed", 32, ship.getCurrentSpeed());
		assertFalse(ship.getMovedThisTurn());

		// Stepping back to 1.8 restores speed 16 and keeps the one move already made.
		board.previousImpulse();
		assertEquals("1.8", board.getCurrentTurnImpulse().toUserString());
		assertEquals(16, ship.getCurrentSpeed());
		assertEquals(1, ship.getNumOfMoves());
	}

	@Test
	public void turnsFollowTheLastImpulse()
	{
		// previousImpulse at the first impulse stays where it is.
		board.previousImpulse();
		assertEquals("not before the first impulse", "1.1", board.getCurrentTurnImpulse().toUserString());
		assertTrue(board.isFirstImpulse());

		// Index 31 is 1.32, the last impulse of a turn; one more step rolls over to turn 2 and
		// stepping back crosses the boundary again.
		board.gotoImpulse(31);
		assertEquals("1.32", board.getCurrentTurnImpulse().toUserString());
		assertEquals(32, board.getNextImpulse());
		board.nextImpulse();
		assertEquals("2.1", board.getCurrentTurnImpulse().toUserString());
		// Event keys pad the turn to three digits and the impulse to two.
		assertEquals("002.01", board.getCurrentTurnImpulse().toEventKey());
		board.previousImpulse();
		assertEquals("1.32", board.getCurrentTurnImpulse().toUserString());
	}

	@Test
	public void launchedDroneAndShuttleMoveAtTheirOwnSpeed()
	{
		SFBShipGamePiece ship = addShip("CA", 10, 10, "16");
		// A medium Type-I drone with one variant, launched through selection "A" facing B and
		// aimed at the launching ship itself.
		ExpendableTypeDef drone = new ExpendableTypeDef("Type-I", "Medium", new Vector(Arrays.asList(new String[] { "Standard" })));
		ShipTargetSelection sel = new ShipTargetSelection("A");
		sel.setName("D1");
		sel.setExpendableTypeDef(drone);
		sel.setFacing("B");
		sel.setTarget(new GamePieceSelectInfo(ship.getID(), ship.getLabel()));
		ship.launchExpendables(new ShipTargetSelection[] { sel }, "Drone", 3);

		// The launched piece is found by its label, and facing B reads back as 1.
		GamePiece gp = (GamePiece)gc.findGamePieceExistsByAttribute("Label", "D1", 2).elementAt(0);
		assertTrue(gp instanceof SFBSeekingWeaponGamePiece);
		SFBSeekingWeaponGamePiece d1 = (SFBSeekingWeaponGamePiece)gp;
		assertEquals("Drone", d1.getUnitType());
		assertEquals(1, d1.getFacing());
		assertEquals(ship.getBoardLocation(), d1.getBoardLocation());
		assertEquals(ship.getID(), d1.getTargetId());
		assertEquals("1.1", d1.getImpulseLaunched());
		assertEquals("a medium drone", 12, d1.getCurrentSpeed());

		ShuttleBoxAssignment box = new ShuttleBoxAssignment(1, "Shuttle");
		box.setKind("Admin");
		ShuttleTargetSelection bay = new ShuttleTargetSelection(1, box);
		bay.setName("S1");
		// The shuttle's speed comes from the bay selection.
		bay.setSpeed(6);
		ship.launchShuttles(new ShuttleTargetSelection[] { bay }, "Shuttle");
		SFBShuttleGamePiece s1 = (SFBShuttleGamePiece)gc.findGamePieceExistsByAttribute("Label", "S1", 2).elementAt(0);
		assertEquals(6, s1.getCurrentSpeed());
		assertNotNull("the shuttle has its systems", s1.getFighterSSD());

		// impulse 3: speed 12 moves, 6 and 16 do not ((speed * impulse) % 32 < speed); only movers are announced
		board.gotoImpulse(2);
		assertFalse(d1.getMovedThisTurn());
		assertTrue(s1.getMovedThisTurn());
		// 12 × 3 = 36 and 36 % 32 = 4 < 12, so the drone moves; 6 × 3 = 18 is not below 6 and 16 ×
		// 3 = 48 gives 16, not below 16.
		List speeds = board.getCurrentSpeeds(true, "Seeking Weapon", 3, 3);
		assertEquals(Arrays.asList(new Object[] { new Integer(12) }), speeds);
		assertEquals(0, board.getCurrentSpeeds(true, "Shuttle", 3, 3).size());
		assertEquals(0, board.getCurrentSpeeds(true, "Ship", 2, 2).size());
		board.gotoImpulse(3);
		// 16 × 4 = 64 and 64 % 32 = 0 < 16.
		assertEquals("impulse 4: 16 moves", Arrays.asList(new Object[] { new Integer(16) }), board.getCurrentSpeeds(true, "Ship", 2, 2));
	}

	@Test
	public void addPieceOffersADemoUserOnlyTheDemoRaces() throws Exception
	{
		// The selector dialog needs a display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The mode is global, so finally puts it back even when an assertion fails.
		int mode = GUB.getMode();
		try
		{
			GUB.setMode(GUB.MODE_OFFLINE);
			// Offline, more than four race entries are offered.
			assertTrue(openAddPiece().races.getItemCount() > 4);
			// online, the registration check (no web host here) leaves the user unregistered
			GUB.setMode(GUB.MODE_ONLINE);
			SFBGamePieceSelectorDlg dlg = openAddPiece();
			List races = new Vector();
			for (int i = 0; i < dlg.races.getItemCount(); i++)
				races.add(dlg.races.getItemAt(i));
			// The unregistered online user gets All Races plus two races, three ships and no other
			// or library pieces.
			assertEquals(Arrays.asList("All Races", "Federation", "Klingon"), races);
			assertEquals(3, dlg.ships.size());
			assertEquals(0, dlg.others.size() + dlg.library.size());
		}
		finally
		{
			GUB.setMode(mode);
		}
	}

	/**
	 * Builds and disposes the dialog on the event thread; its race box and piece lists are still
	 * read after dispose.
	 */
	static SFBGamePieceSelectorDlg openAddPiece() throws Exception
	{
		SFBGamePieceSelectorDlg[] dlg = new SFBGamePieceSelectorDlg[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new SFBGamePieceSelectorDlg(null, gc, false));
		SwingUtilities.invokeAndWait(() -> dlg[0].dispose());
		return dlg[0];
	}

	@Test
	public void endOfTurnAbsorbsPanelEnergyIntoTheBattery() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The panel box at 10,130 gets state 3 in its first ten positions.
		SFBShipGamePiece ship = (SFBShipGamePiece)plugin.getGamePieceDef("Andromedan CR").createGamePiece();
		gc.addPieceToBoard(ship);
		SFBShipGamePieceAttributes at = (SFBShipGamePieceAttributes)ship.getAttributeObject();
		SSD.Box panel = at.getSSD().findBoxByExactLocation(10, 130);
		for (int i = 0; i < 10; i++)
			panel.setState(i, 3);
		DlgPanelCalculator[] calc = new DlgPanelCalculator[1];
		SwingUtilities.invokeAndWait(() -> calc[0] = new DlgPanelCalculator(at));
		// invokeLater lets oneot open the EOT Activity dialog without blocking the test thread,
		// which then waits for that window by title.
		SwingUtilities.invokeLater(() -> calc[0].oneot());
		Dialog eot = (Dialog)GameWindowTest.waitForWindow(Dialog.class, "EOT Activity");
		SwingUtilities.invokeAndWait(() -> GameWindowTest.findButton(eot, "Absorb energy into batteries").setSelected(true));
		GameWindowTest.click(eot, "OK");
		JList steps = (JList)DialogResource.getComponentByName((JPanel)calc[0].getContentPane(), "stepsList");
		// Polls up to 100 times at 100 ms, about ten seconds, for the steps list to fill after OK.
		for (int i = 0; i < 100 && steps.getModel().getSize() == 0; i++)
			Thread.sleep(100);
		JTable battery = (JTable)DialogResource.getComponentByName((JPanel)calc[0].getContentPane(), "batteryTable");
		BatteryStatusTableModel model = (BatteryStatusTableModel)battery.getModel();
		// The list and model are taken before dispose and checked afterwards.
		SwingUtilities.invokeAndWait(() -> calc[0].dispose());
		assertEquals("Absorbed into Bttys = 1", steps.getModel().getElementAt(0).toString().trim());
		// One absorbed point raises end battery power by exactly 1 over the start.
		assertEquals(model.getStartBatteryPower() + 1, model.getEndBatteryPower(), 0);
	}

	@Test
	public void guardsTheOwnerChangesOnAnotherClientCountAtTheNextRaid()
	{
		// A stationary ship at speed 0; the hull guard at 10,50 has position 0.
		SFBShipGamePiece ship = addShip("CA", 3, 3, "0");
		SFBShipGamePieceAttributes at = (SFBShipGamePieceAttributes)ship.getAttributeObject();
		SSD.GuardPosition hull = new SSD.GuardPosition(10, 50, 0);
		assertFalse(at.isGuarded(hull));
		// A PIECE_CHANGE event whose guard_assignments text uses the same x,y,marks form as
		// createGuardPositions applies the guard as a change from elsewhere would.
		ship.changePiece(new PieceEvent(at, PieceEvent.PIECE_CHANGE, "guard_assignments", null, new StringBuffer("10,50,1"), false));
		assertTrue(at.isGuarded(hull));
	}
}
