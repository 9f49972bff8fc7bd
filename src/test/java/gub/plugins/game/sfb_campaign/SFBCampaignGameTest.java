/*
 * Drives a real campaign game. The program is started once per class from its main method,
 * switched to offline play and pointed at a temporary folder. The plugin, controller and board are
 * static and shared by every test, and each test begins with the board emptied. Board and dialog
 * work runs on the Swing event thread through invokeAndWait, so the assertions that follow see
 * finished state. The class is skipped on headless machines, because the program opens windows.
 */
package gub.plugins.game.sfb_campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.cim.dlgedit.loader.DialogResource;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.MasterShipChart;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import pd.pfranz.map.BoardLocation;

/**
 * What the campaign does, played in an offline campaign game of the program (started once, in a
 * temporary folder).
 */
public class SFBCampaignGameTest
{
	/**
	 * Set once in startGame and read by every test and helper.
	 */
	static SFBCampaignGamePlugin plugin;
	static GameController gc;
	static SFBCampaignGameBoard board;
	/**
	 * The home property and the standard streams are saved at class load so that closeWindows can
	 * put them back.
	 */
	static String home = System.getProperty("user.home");
	static PrintStream out = System.out, err = System.err;

	@BeforeClass
	public static void startGame() throws Exception
	{
		// Without a display the whole class is skipped rather than failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = Files.createTempDirectory("campaign").toFile();
		// Both properties point at the temporary folder, so the program's files land there and not
		// in the real home folder.
		System.setProperty("curDir", dir.getPath());
		System.setProperty("user.home", dir.getPath());
		GUB.main(new String[] { "debug" });
		// the program starts with its login dialog: work offline instead
		JDialog login = null;
		// Polls up to 100 times, 100 ms apart, for a showing window whose class name ends in
		// LoginDialog.
		for (int i = 0; i < 100 && login == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getName().endsWith("LoginDialog"))
					login = (JDialog) w;
		}
		final AbstractButton cancel = findButton(login, "Cancel");
		SwingUtilities.invokeAndWait(() -> cancel.doClick());
		// Going offline, creating the plugin and starting the game run in one event-thread task,
		// so plugin is set before the next lines read it.
		SwingUtilities.invokeAndWait(() -> {
			GUB.getGUB().getUI().workOffline();
			plugin = (SFBCampaignGamePlugin) GUB.getGamePluginDefUsingId(SFBCampaignGamePlugin.PLUGIN_ID).createPlugin();
			GUB.getGUB().getUI().startGame(plugin, "#campaign_test", true);
		});
		gc = plugin.getGameController();
		board = (SFBCampaignGameBoard) gc.getGameBoard();
	}

	@AfterClass
	public static void closeWindows() throws Exception
	{
		// Disposing every window closes the program's frames and dialogs before the properties and
		// streams are restored.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		System.clearProperty("curDir");
		System.setProperty("user.home", home);
		System.setOut(out);
		System.setErr(err);
	}

	@Before
	public void clearBoard() throws Exception
	{
		// Removing all pieces keeps units added by one test out of the next.
		SwingUtilities.invokeAndWait(() -> gc.removeAllPieces());
	}

	/**
	 * Depth-first search through nested containers. Returns the first button whose text matches
	 * exactly, or null.
	 */
	static AbstractButton findButton(Container c, String text)
	{
		for (Component comp : c.getComponents()) {
			if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText()))
				return (AbstractButton) comp;
			if (comp instanceof Container) {
				AbstractButton btn = findButton((Container) comp, text);
				if (btn != null)
					return btn;
			}
		}
		return null;
	}

	/** Adds a unit of the piece list ("Federation - CA", "Klingon Fleet", ...) at x,y. */
	static UnitGamePiece add(String kind, String label, int x, int y)
	{
		// The kind is a piece definition's name, and the piece is placed at the given cell and
		// added to the board.
		GamePiece gp = plugin.getGamePieceDef(kind).createGamePiece();
		gp.setLabel(label);
		gp.setBoardLocation(new BoardLocation(x, y));
		gc.addPieceToBoard(gp);
		return (UnitGamePiece) gp;
	}

	/**
	 * Keeps the argument order, so the result can be compared with a fleet's ordered list of
	 * member ids.
	 */
	static List ids(UnitGamePiece... units)
	{
		List list = new ArrayList();
		for (UnitGamePiece unit : units)
			list.add(unit.getID());
		return list;
	}

	@Test
	public void piecesListHasAUnitPerShipAndAFleetPerRace()
	{
		MasterShipChart msc = MasterShipChart.getMasterShipChart();
		GamePlugin.GamePieceDefinition[] defs = plugin.getGamePieceDefs();
		// One definition per ship chart entry plus one fleet per race.
		assertEquals(msc.getAllEntries().size() + msc.getRaces().size(), defs.length);
		for (Object race : msc.getRaces())
			assertNotNull(plugin.getGamePieceDef(race + " Fleet"));
		UnitGamePiece d7 = (UnitGamePiece) plugin.getGamePieceDef("Klingon - D7").createGamePiece();
		assertEquals("Klingon", d7.getRace());
		assertEquals("D7", d7.getUnitType());
		// The BPV is read with 0 as the default, so 121 shows the chart's value was copied in.
		assertEquals(121, d7.getAttributeObject().getIntAttribute(UnitGamePiece.BPV, 0));
		assertTrue(((UnitGamePiece) plugin.getGamePieceDef("Klingon Fleet").createGamePiece()).isStackPiece());
	}

	@Test
	public void fleetsSplitAndTakeTheirUnitsAlong() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			UnitGamePiece fleet = add("Federation Fleet", "First", 3, 3);
			UnitGamePiece ca = add("Federation - CA", "Kongo", 3, 3);
			UnitGamePiece dd = add("Federation - DD", "Decatur", 3, 3);
			UnitGamePiece ff = add("Federation - FF", "Burke", 3, 3);
			// A null source takes units that are in no stack; at the end, a null target takes them
			// out of any stack.
			plugin.moveUnitsToStack(null, fleet.getID(), new ArrayList(ids(ca, dd, ff)));
			assertEquals(ids(ca, dd, ff), fleet.getStackPieceIds());

			// Splitting returns the new fleet's id, and the new fleet is placed on the old fleet's
			// cell.
			String secondId = plugin.splitStack("Federation/Fleet", fleet.getID(), "Second", new ArrayList(ids(dd, ff)));
			UnitGamePiece second = (UnitGamePiece) gc.getGamePiece(secondId);
			assertEquals(ids(ca), fleet.getStackPieceIds());
			assertEquals(ids(dd, ff), second.getStackPieceIds());
			assertEquals(new BoardLocation(3, 3), second.getBoardLocation());

			// Moving ff back puts it after ca in the first fleet and sets ff's stack piece to that
			// fleet.
			plugin.moveUnitsToStack(secondId, fleet.getID(), new ArrayList(ids(ff)));
			assertEquals(ids(ca, ff), fleet.getStackPieceIds());
			assertEquals(fleet.getID(), ff.getAttributeObject().getStackPiece());

			// Moving the fleet carries its members along, while dd, held by the second fleet,
			// stays at (3,3).
			fleet.setBoardLocation(new BoardLocation(5, 6));
			assertEquals(new BoardLocation(5, 6), ca.getBoardLocation());
			assertEquals(new BoardLocation(5, 6), ff.getBoardLocation());
			assertEquals(new BoardLocation(3, 3), dd.getBoardLocation());
			// a unit taken out of its fleet stays where the fleet is
			plugin.moveUnitsToStack(fleet.getID(), null, new ArrayList(ids(ca)));
			assertFalse(ca.inStack());
			assertEquals(new BoardLocation(5, 6), ca.getBoardLocation());
		});
	}

	@Test
	public void conflictReportListsTheRacesOfContestedHexes() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			add("Federation - CA", "Kongo", 2, 2);
			add("Klingon - D7", "Vengeance", 2, 2);
			add("Klingon - F5", "Kraken", 2, 2);
			add("Federation - FF", "Burke", 4, 4);
			add("Klingon - F5", "Dagger", 4, 4);
			add("Klingon - D7", "Fury", 6, 6);
			add("Klingon - F5", "Claw", 6, 6);
			// Only cells with more than one race are reported: 0202 and 0404, but not 0606, which
			// holds Klingons only. Each race's labels follow the order in which the units were
			// added.
			ConflictReportPanel panel = new ConflictReportPanel(gc);
			panel.onbtnRun();
			JTextArea report = (JTextArea) DialogResource.getComponentByName(panel, "report");
			assertEquals("Conflicts:\n0202 : Federation (Kongo) Klingon (Vengeance,Kraken) \n"
					+ "0404 : Federation (Burke) Klingon (Dagger) \n", report.getText());
		});
	}

	@Test
	public void aSideSeesEnemyUnitsWithinTheirVisibleRange() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			add("Federation - CA", "Kongo", 3, 3);
			UnitGamePiece d7 = add("Klingon - D7", "Vengeance", 3, 6);
			UnitGamePiece f5 = add("Klingon - F5", "Kraken", 3, 4);
			// With two ranges, the D7 type's entry is found through an equal entry and given
			// ranges 3 and 1.
			board.setNumOfRanges(2);
			List types = board.getShipTypeVisibility();
			int d7Index = types.indexOf(new ShipTypeVisibility("Klingon", "D7", 0));
			((ShipTypeVisibility) types.get(d7Index)).setRanges(new int[] { 3, 1 });
			board.setShipTypeVisibility(types);

			// D7 seen at 3 hexes for range 0, the F5 (range 0 by default) not at 1 hex
			assertEquals(Arrays.asList(d7), board.getVisibleEnemyUnits(true, "Federation", 0));
			assertEquals(new Vector(), board.getVisibleEnemyUnits(true, "Federation", 1));

			// A -1 modifier on the D7's cell drops its range-0 reach from 3 to 2, short of the 3
			// cells.
			HexVisbilityModifer nebula = new HexVisbilityModifer();
			nebula.setLocation(new BoardLocation(3, 6));
			nebula.setModifier(-1);
			board.setHexModifiers(Arrays.asList(nebula));
			assertEquals(new Vector(), board.getVisibleEnemyUnits(true, "Federation", 0));

			// the ship's own visibility comes before its type's; undefined ranges keep the type's
			f5.setVisibility(new int[] { 1, Integer.MIN_VALUE });
			d7.setVisibility(new int[] { Integer.MIN_VALUE, 4 });
			assertEquals(Arrays.asList(f5), board.getVisibleEnemyUnits(true, "Federation", 0));
			assertEquals(Arrays.asList(d7), board.getVisibleEnemyUnits(true, "Federation", 1));
			assertEquals(new Vector(), board.getVisibleEnemyUnits(true, "Klingon", 0));
		});
	}

	@Test
	public void statusConditionAndExpendablesAreKeptByTheUnit() throws Exception
	{
		final UnitGamePiece[] unit = new UnitGamePiece[1];
		SwingUtilities.invokeAndWait(() -> unit[0] = add("Federation - CA", "Kongo", 1, 1));
		// A new unit starts at condition 100.
		assertEquals(100, unit[0].getCondition());

		// The dialog is built by a later event-thread task, so this thread stays free to poll up
		// to 50 times, 100 ms apart, for it to show.
		SwingUtilities.invokeLater(() -> new ChangeStatusDlg(null, "Status", unit[0]));
		ChangeStatusDlg statusDlg = null;
		for (int i = 0; i < 50 && statusDlg == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof ChangeStatusDlg && w.isShowing())
					statusDlg = (ChangeStatusDlg) w;
		}
		final ChangeStatusDlg dlg = statusDlg;
		// The fields are filled and OK is fired directly, with no clicks.
		SwingUtilities.invokeAndWait(() -> {
			dlg.status.setText("Docked");
			dlg.condition.setSelectedItem("60");
			dlg.actionPerformed(new ActionEvent(dlg, 0, "OK"));
		});
		assertEquals("Docked", unit[0].getStatus());
		assertEquals(60, unit[0].getCondition());

		SwingUtilities.invokeAndWait(() -> {
			// Adds one row, fills its count and description, and commits it with OK.
			ExpendableEntryDlg expDlg = new ExpendableEntryDlg(null, "Expendables", unit[0]);
			ExpendableEntryTableModel model = (ExpendableEntryTableModel) expDlg.expPanel.expTable.getModel();
			model.addEntry();
			model.setValueAt("4", 0, ExpendableEntryTableModel.NUM_COLUMN);
			model.setValueAt("Type I drones", 0, ExpendableEntryTableModel.DESC_COLUMN);
			expDlg.actionPerformed(new ActionEvent(expDlg, 0, "OK"));

			// a cancelled edit leaves the unit's list as it was
			expDlg = new ExpendableEntryDlg(null, "Expendables", unit[0]);
			((ExpendableEntryTableModel) expDlg.expPanel.expTable.getModel()).deleteEntry(0);
			expDlg.actionPerformed(new ActionEvent(expDlg, 0, "CANCEL"));
		});
		// Only the committed row remains.
		Vector entries = unit[0].getExpendables();
		assertEquals(1, entries.size());
		assertEquals(4, ((ExpendableEntry) entries.elementAt(0)).getNumOfItem());
		assertEquals("Type I drones", ((ExpendableEntry) entries.elementAt(0)).getDescription());
	}
}
