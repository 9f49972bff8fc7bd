/*
 * Drives the Swing client end to end from JUnit, sharing one running client across every test. The
 * class setup points the curDir and user.home properties at a temporary folder and initializes the
 * client. It then builds the UI, cancels the login dialog and starts a Star Fleet Marines game
 * offline, keeping the plugin, frame, controller and board in static fields. Each test starts with
 * its pieces removed and changes Swing state through invokeAndWait. Actions that may open a modal
 * dialog go through invokeLater, and the test then polls Window.getWindows for that dialog. After
 * the class, every window in Window.getWindows is disposed and both properties are put back.
 */
package gub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;
import gub.board.alarm.RangeAlarm;
import gub.board.alarm.RangeAlarmCriteria;
import gub.board.alarm.ValueCriteria;
import gub.board.eventlog.EventLog;
import gub.board.orders.MoveToOrderFilter;
import gub.board.orders.Order;
import gub.board.orders.OrderExecutor;
import gub.board.orders.ProcessOrdersFrame;
import gub.board.rtracker.RangeTracker;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.filter.FilterConstructorTable;
import gub.gp.filter.FilterConstructorTableModel;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.LoginDialog;
import gub.plugins.game.sfm.StarFleetMarinesGameBoard;
import gub.tp.TerrainPieceAttributes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.StreamUtil;

/**
 * The client started offline with its main window, a Star Fleet Marines game opened from it, and
 * what a player does on that game's board. Needs a display (Xvfb in CI); every window is closed.
 */
public class GameWindowTest
{
	/**
	 * As a ClassRule the folder is created before start() and deleted after stop(), so it lives
	 * for the whole class and serves as both curDir and home.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Values seen before start() changed them; null means the property was unset, which restore
	 * turns back into an absent property.
	 */
	static String oldCurDir, oldHome;
	/**
	 * Set once in start() and read by every test and helper; tests may read them from the test
	 * thread after start() returns.
	 */
	static GameFrame frame;
	static GamePlugin plugin;
	static GameController gc;
	static GameBoard board;

	@BeforeClass
	public static void start() throws Exception
	{
		// Checked before anything is started, so on a headless machine the whole class is reported
		// as skipped rather than failing on the first window.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		oldCurDir = System.getProperty("curDir");
		oldHome = System.getProperty("user.home");
		// Both properties name the temporary folder before the client is initialized, so the
		// client sees that folder from its first call.
		System.setProperty("curDir", dir.getRoot().getPath());
		System.setProperty("user.home", dir.getRoot().getPath());
		GUB.initializeClient();
		// invokeAndWait makes sure the UI exists before the test thread starts polling for its
		// login dialog.
		SwingUtilities.invokeAndWait(() -> GUB.getGUB().CreateUI());
		// the main window asks for a login first; the user cancels it and works offline
		click((Container)waitForWindow(LoginDialog.class, null), "Cancel");
		plugin = GUB.getGamePluginDefUsingId("StarFleetMarines").createPlugin();
		// Going offline and starting the game run in one event-thread task, so frame is set before
		// invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> {
			GUB.getGUB().getUI().workOffline();
			frame = (GameFrame)GUB.getGUB().getUI().startGame(plugin, "#sfm_board", true);
		});
		// Read only after the frame exists; every test reaches the game through these two fields.
		gc = frame.getGamePanel().getGameController();
		board = gc.getGameBoard();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// Disposed on the event thread, looping over the array that Window.getWindows returned
		// when the task started.
		SwingUtilities.invokeAndWait(() -> {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				windows[i].dispose();
		});
		restore("curDir", oldCurDir);
		restore("user.home", oldHome);
	}

	/**
	 * System.setProperty throws NullPointerException on a null value, so an unset property has to
	 * be cleared instead; OfflineClientTest uses this too.
	 */
	static void restore(String key, String value)
	{
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	@Before
	public void emptyBoard() throws Exception
	{
		// Only the pieces are cleared before each test; the game, its board and its plugin stay
		// the same.
		SwingUtilities.invokeAndWait(() -> gc.removeAllPieces());
	}

	/** The first showing window of the kind (and title), waiting for it up to 10 s. */
	public static Window waitForWindow(Class kind, String title) throws Exception
	{
		// 100 tries with 100 ms between them give the 10 s limit; a non-null title needs a Dialog
		// kind, since the window is cast to Dialog to read it.
		for (int i = 0; i < 100; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++)
				if (windows[j].isShowing() && kind.isInstance(windows[j])
						&& (title == null || title.equals(((Dialog)windows[j]).getTitle())))
					return windows[j];
			Thread.sleep(100);
		}
		// An AssertionError makes the test fail with the kind and title it waited for.
		throw new AssertionError("no window " + kind.getName() + " " + title);
	}

	/** Presses the button with that text (on the event thread, without waiting: it may open a modal dialog). */
	public static void click(Container c, String text)
	{
		final AbstractButton btn = findButton(c, text);
		// The button text is the failure message, so a missing button is named in the report.
		assertNotNull(text, btn);
		SwingUtilities.invokeLater(() -> btn.doClick());
	}

	/**
	 * Depth-first in component order: the first match wins, null means none, and buttons are
	 * Containers too, so the search also goes inside non-matching buttons.
	 */
	public static AbstractButton findButton(Container c, String text)
	{
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractButton && text.equals(((AbstractButton)comps[i]).getText()))
				return (AbstractButton)comps[i];
			if (comps[i] instanceof Container) {
				AbstractButton btn = findButton((Container)comps[i], text);
				if (btn != null)
					return btn;
			}
		}
		return null;
	}

	static void closeDialog(String title) throws Exception
	{
		final Window dlg = waitForWindow(Dialog.class, title);
		// Disposing closes the dialog without pressing any of its buttons, whatever they would do.
		SwingUtilities.invokeAndWait(() -> dlg.dispose());
	}

	static GamePiece add(String kind, String label, int x, int y) throws Exception
	{
		// The piece comes from the plugin's definition for that kind; label and location are set
		// before it reaches the board, and the caller gets this same object.
		final GamePiece gp = plugin.getGamePieceDef(kind).createGamePiece();
		gp.setLabel(label);
		gp.setBoardLocation(new BoardLocation(x, y));
		SwingUtilities.invokeAndWait(() -> gc.addPieceToBoard(gp));
		return gp;
	}

	/** The key as the board gets it from Swing's key bindings (Ctrl held). */
	static void pressCtrl(final int keyCode) throws Exception
	{
		// The stroke has to equal the one the board's InputMap holds: the client's hot key mask,
		// fired on key release.
		final KeyStroke ks = KeyStroke.getKeyStroke(keyCode, GUBUI.getHotKeyMask(), true);
		SwingUtilities.invokeAndWait(() -> {
			// notifyAction looks up the action for the stroke in the board's InputMap and
			// ActionMap and runs it; with no binding it does nothing, so only the test's own
			// asserts would notice.
			KeyEvent e = new KeyEvent(board, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK,
					keyCode, KeyEvent.CHAR_UNDEFINED);
			SwingUtilities.notifyAction(board.getActionMap().get(board.getInputMap().get(ks)), ks, e, board, e.getModifiers());
		});
	}

	@Test
	public void loginWithEmptyNameIsRefused() throws Exception
	{
		// A one-element array lets the lambda hand the dialog back, since a captured local must be
		// effectively final.
		final LoginDialog[] dlg = new LoginDialog[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new LoginDialog(GUB.getGUB().getUI(), false));
		findTextField(dlg[0]).setText("");
		// click only queues the press, because the refusal opens the modal "Missing Field" dialog,
		// which closeDialog waits for and disposes.
		click(dlg[0], "Login");
		closeDialog("Missing Field");
		// Still displayable and not cancelled: a refused login leaves the dialog open.
		assertTrue(dlg[0].isDisplayable());
		assertFalse(dlg[0].wasCancelled());
		// the password is asked for once Demo Account is unticked
		AbstractButton demo = findButton(dlg[0], "Demo Account");
		// Ticked, the password field is disabled; unticked, enabled again.
		SwingUtilities.invokeAndWait(() -> demo.setSelected(true));
		assertFalse(find(dlg[0], JPasswordField.class).isEnabled());
		SwingUtilities.invokeAndWait(() -> demo.setSelected(false));
		assertTrue(find(dlg[0], JPasswordField.class).isEnabled());
		SwingUtilities.invokeAndWait(() -> dlg[0].dispose());
	}

	/**
	 * Depth-first, first JTextField in component order (a JPasswordField counts too); a subtree
	 * holding a match is searched twice, once to test and once to return it.
	 */
	static JTextField findTextField(Container c)
	{
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JTextField)
				return (JTextField)comps[i];
			if (comps[i] instanceof Container && findTextField((Container)comps[i]) != null)
				return findTextField((Container)comps[i]);
		}
		return null;
	}

	@Test
	public void pieceListShowsItsNewModelAndNewContentsDropTheSelection() throws Exception
	{
		// The whole check runs in one event-thread task, as Swing models and selection should be
		// used there.
		SwingUtilities.invokeAndWait(() -> {
			GamePieceList list = new GamePieceList();
			GamePieceList.GPListModel model = new GamePieceList.GPListModel();
			list.setModel(model);
			list.addPiece(new GamePiece("Cruiser", "Valor"));
			assertEquals(1, list.getModel().getSize());
			list.setSelectedIndex(0);
			// Replacing the contents with setListData must drop the selection: -1 means nothing
			// selected.
			list.setListData(new Vector(Arrays.asList(new GamePiece("Cruiser", "Lance"))));
			assertEquals(-1, list.getSelectedIndex());
			list.setSelectedIndex(0);
			// clear() likewise resets the selection after index 0 was picked again.
			list.clear();
			assertEquals(-1, list.getSelectedIndex());
		});
	}

	@Test
	public void saveAndLoadGameWithPiecesTerrainAndBoardSize() throws Exception
	{
		GamePiece a = add("Marine Squad", "A1", 2, 2);
		GamePiece t = add("Tank", "T1", 5, 4);
		final GameBoardPopupMenu popup = board.getPopupMenu();
		// The popup's second component has to be a JMenu with at least one item.
		assertTrue(((JMenu)popup.getComponent(1)).getItemCount() > 0);
		SwingUtilities.invokeAndWait(() -> {
			popup.addTerrain("Crater", new BoardLocation(6, 6));
			board.setBoardSize(new BoardLocation(12, 8));
		});
		// The saved game is a String that loadGame takes back later.
		String saved = gc.saveGame();
		assertNotNull(saved);

		// Every change made after saving (A1 moved, board resized, T1 removed) is undone by
		// loadGame in the same task, which the asserts below check one by one.
		SwingUtilities.invokeAndWait(() -> {
			a.setBoardLocation(new BoardLocation(3, 3));
			board.setBoardSize(new BoardLocation(20, 15));
			gc.removePieceFromBoard(t);
			gc.loadGame(saved, false);
		});
		assertEquals(new BoardLocation(2, 2), gc.getGamePiece(a.getID()).getBoardLocation());
		assertEquals("T1", gc.getGamePiece(t.getID()).getLabel());
		// Only A1 and T1: the board was emptied before this test, so two pieces prove nothing was
		// lost or doubled.
		assertEquals(2, gc.getGamePieces(true).size());
		assertEquals(new BoardLocation(12, 8), board.getBoardSize());
		// The map's size has to follow the board size restored from the save, (12, 8).
		assertEquals(new BoardLocation(12, 8), board.getMap().getMapSize());
		TerrainPieceAttributes crater = (TerrainPieceAttributes)board.getBoardAttributeObject().getTerrainPieces().get(0);
		assertEquals("Crater", crater.getLabel());
		assertEquals(new BoardLocation(6, 6), crater.getBoardLocation());
	}

	@Test
	public void stackingOrderOnAHexSurvivesSaveAndLoad() throws Exception
	{
		GamePiece a = add("Marine Squad", "A1", 4, 4);
		GamePiece b = add("Marine Squad", "B1", 4, 4);
		// B1 is brought to the front before saving, so the load has to keep that order rather than
		// the adding order.
		SwingUtilities.invokeAndWait(() -> b.moveToFront());
		String saved = gc.saveGame();
		SwingUtilities.invokeAndWait(() -> gc.loadGame(saved, false));
		GamePiece a2 = gc.getGamePiece(a.getID()), b2 = gc.getGamePiece(b.getID());
		// Depth 0 is the front; a lower board position goes with the front piece, the same order
		// the rotate test relies on.
		assertEquals(0, b2.getDepth());
		assertTrue(board.getPosition(b2) < board.getPosition(a2));
	}

	@Test
	public void keysMoveTurnTakeBackAndRotateStack() throws Exception
	{
		// Traced: from (5, 5), Ctrl+8 moves the tank to (5, 4), Ctrl+9 turns facing 0 to 1, and
		// Ctrl+B takes the turn back to 0.
		FacingGamePiece tank = (FacingGamePiece)add("Tank", "T1", 5, 5);
		SwingUtilities.invokeAndWait(() -> board.setSelectedGamePiece(Arrays.asList(tank)));
		pressCtrl(KeyEvent.VK_8);
		assertEquals(new BoardLocation(5, 4), tank.getBoardLocation());
		pressCtrl(KeyEvent.VK_9);
		assertEquals(1, tank.getFacing());
		pressCtrl(KeyEvent.VK_B);
		assertEquals(0, tank.getFacing());

		GamePiece a = add("Marine Squad", "A1", 2, 2);
		GamePiece b = add("Marine Squad", "B1", 2, 2);
		SwingUtilities.invokeAndWait(() -> board.setSelectedGamePiece(Arrays.asList(a)));
		// With two pieces on the hex, whichever is on top after the first rotation is checked, so
		// the test need not know the starting order.
		pressCtrl(KeyEvent.VK_S);
		GamePiece top = a.getDepth() == 0 ? a : b;
		pressCtrl(KeyEvent.VK_S);
		// The second rotation has to move that piece down to depth 1.
		assertEquals(1, top.getDepth());
	}

	@Test
	public void rotateStackBringsEachShownPieceUpBesideStacks() throws Exception
	{
		GamePiece b = add("Marine Squad", "Beta", 7, 7);
		GamePiece c = add("Marine Squad", "Gamma", 7, 7);
		GamePiece a = add("Marine Squad", "Alpha", 7, 7);
		SwingUtilities.invokeAndWait(() -> {
			// B and C are each split into their own stack and Alpha stays loose, so the hex holds
			// pieces and stacks together.
			plugin.splitStack("Human/Infantry", null, "Squadron1", new ArrayList(Arrays.asList(b.getID())));
			plugin.splitStack("Human/Infantry", null, "Squadron2", new ArrayList(Arrays.asList(c.getID())));
			board.setSelectedGamePiece(Arrays.asList(a));
		});
		List shown = gc.findGamePieceExistsByAttribute("boardLocation", new BoardLocation(7, 7), 2);
		// Only what is drawn on the board counts; exactly three such items must be on the hex.
		shown.removeIf(gp -> !((GamePiece)gp).isShownOnBoard());
		assertEquals(3, shown.size());
		// The comparator asks the board for positions each time it is used, so it sees the order
		// after every key press.
		Comparator drawn = Comparator.comparingInt(gp -> board.getPosition((GamePiece)gp));
		List tops = new ArrayList();
		for (int i = 0; i < 3; i++) {
			// Each Ctrl+S must bring the item drawn last (highest position) to the lowest
			// position; three presses must bring up three different items.
			Object bottom = Collections.max(shown, drawn);
			pressCtrl(KeyEvent.VK_S);
			assertEquals(bottom, Collections.min(shown, drawn));
			tops.add(bottom);
		}
		assertEquals(3, new HashSet(tops).size());
	}

	@Test
	public void movedStackTakesItsPiecesAlong() throws Exception
	{
		GamePiece a = add("Marine Squad", "A1", 3, 3);
		final String[] id = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			// createStack returns the new stack's id; after A1 is moved into it, moving the stack
			// piece alone must carry A1 to (4, 4).
			id[0] = plugin.createStack("Human/Infantry", "First", new BoardLocation(3, 3));
			plugin.moveUnitsToStack(null, id[0], new ArrayList(Arrays.asList(a.getID())));
			gc.getGamePiece(id[0]).setBoardLocation(new BoardLocation(4, 4));
		});
		assertEquals(new BoardLocation(4, 4), a.getBoardLocation());
	}

	@Test
	public void stackIsMadeAndSplitInTheStackManagerOfThePieceMenu() throws Exception
	{
		GamePiece a = add("Marine Squad", "A1", 6, 6);
		GamePiece b = add("Marine Squad", "B1", 6, 6);
		// Rows 1 and 2 pick A1 and B1 under the tree's root, and the new stack Alpha must hold
		// them in that order.
		splitInStackManager(a, "Alpha", 1, 2);
		GamePiece alpha = gc.getGamePiece(a.getAttributeObject().getStackPiece());
		assertEquals(Arrays.asList(a.getID(), b.getID()), alpha.getStackPieceIds());
		// Now the rows are root, Alpha, A1, B1; row 3 splits B1 out into Bravo and leaves only A1
		// in Alpha.
		splitInStackManager(alpha, "Bravo", 3);
		assertEquals(Arrays.asList(a.getID()), alpha.getStackPieceIds());
		assertEquals("Bravo", gc.getGamePiece(b.getAttributeObject().getStackPiece()).getLabel());
		// rows: root, Alpha, A1, Bravo, B1; pieces of two stacks go into one new stack
		splitInStackManager(alpha, "Charlie", 2, 4);
		String charlie = a.getAttributeObject().getStackPiece();
		assertEquals("Charlie", gc.getGamePiece(charlie).getLabel());
		assertEquals(charlie, b.getAttributeObject().getStackPiece());
	}

	@Test
	public void recordingWithABadStartStateLeavesPlaybackOff() throws Exception
	{
		// The file holds a serialized Vector whose only element is a plain string rather than a
		// saved game.
		File rec = dir.newFile("bad.rec");
		Vector data = new Vector();
		data.add("not a saved game");
		Files.write(rec.toPath(), StreamUtil.streamObjectToString(data).getBytes("US-ASCII"));
		try {
			// Refusal must come as IllegalArgumentException; catching it is the passing path, and
			// playback must stay off afterwards.
			gc.loadRecording(rec.getPath());
			fail("a bad start state must be refused");
		} catch (IllegalArgumentException e) {
		}
		assertFalse(gc.isPlayingBack());
	}

	/** Picks the rows of the fully expanded tree, presses Split, names the new stack and presses OK. */
	static void splitInStackManager(GamePiece gp, String name, int... rows) throws Exception
	{
		// Queued with invokeLater because the menu action opens the modal "Manage Stacks" dialog,
		// which would block invokeAndWait.
		SwingUtilities.invokeLater(() -> gp.actionPerformed(new ActionEvent(gp, 0, GamePiece.GamePieceMenu.ACTION_MANAGE_STACKS)));
		Dialog dlg = (Dialog)waitForWindow(Dialog.class, "Manage Stacks");
		JTree tree = (JTree)find(dlg, JTree.class);
		// getRowCount is read on each pass and grows as rows open, so nested rows are expanded too
		// and the row numbers callers pass refer to the fully open tree.
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
			tree.setSelectionRows(rows);
		});
		// Split opens the modal "Select Stack Type" dialog; its first text field takes the name.
		click(dlg, "Split");
		Dialog type = (Dialog)waitForWindow(Dialog.class, "Select Stack Type");
		SwingUtilities.invokeAndWait(() -> findTextField(type).setText(name));
		// Both presses are queued in order: the type dialog's OK runs before the manager's OK.
		click(type, "OK");
		click(dlg, "OK");
		// Waits up to 10 s for the manager to close, without failing if it stays open.
		for (int i = 0; i < 100 && dlg.isShowing(); i++)
			Thread.sleep(100);
	}

	/**
	 * Depth-first in component order; a component of the class is returned without searching
	 * inside it, null when none.
	 */
	static Component find(Container c, Class kind)
	{
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++) {
			Component found = kind.isInstance(comps[i]) ? comps[i]
					: comps[i] instanceof Container ? find((Container)comps[i], kind) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void logEntryLocksWhenThePhaseMovesOn() throws Exception
	{
		// The entry is made with the lock key of the current phase.
		EventLog.Entry entry = new EventLog.Entry(plugin.getLockEventKey(), plugin.getShownEventKey(), "Setup", true);
		StarFleetMarinesGameBoard sfm = (StarFleetMarinesGameBoard)board;
		// The next phase's lock key is read before stepping back, so the entry is checked against
		// both keys.
		SwingUtilities.invokeAndWait(() -> sfm.nextPhase());
		String nextKey = plugin.getLockEventKey();
		SwingUtilities.invokeAndWait(() -> sfm.previousPhase());
		// The entry refuses the next phase's key but accepts the key of the phase it was made in
		// once the board is back there.
		assertFalse(entry.isEditable(nextKey));
		assertTrue(entry.isEditable(plugin.getLockEventKey()));
	}

	@Test
	public void filterSelectsMatchingPiecesAndIncompleteRowIsInvalid() throws Exception
	{
		add("Marine Squad", "A1", 2, 2);
		GamePiece c = add("Commando Squad", "C1", 4, 4);
		FilterConstructorTable table = new FilterConstructorTable(gc, plugin.getFilterManager().getFilterArray(),
				plugin.getColumnsList());
		FilterConstructorTableModel model = (FilterConstructorTableModel)table.getModel();
		// Row 0 gets an attribute in column 1 and an operator in column 2; without a value in
		// column 3 the row must be invalid.
		model.setValueAt("ATTRIBUTE: Unit Name", 0, 1);
		model.setValueAt("=", 0, 2);
		assertFalse(model.getRow(0).isRowValid());
		model.setValueAt("C1", 0, 3);
		assertTrue(model.getRow(0).isRowValid());
		Vector pieces = gc.getGamePieces(true);
		// Of the two pieces on the board only C1 matches Unit Name = C1.
		assertEquals(Arrays.asList(c),
				gc.filterGamePiecesByFilter((GamePiece[])pieces.toArray(new GamePiece[0]), table.constructedFilter()));
	}

	@Test
	public void rangeAlarmShowsItsMessageWhenMovedIntoRange() throws Exception
	{
		GamePiece a = add("Marine Squad", "A1", 1, 1);
		GamePiece b = add("Marine Squad", "B1", 9, 9);
		RangeAlarm alarm = new RangeAlarm();
		// Limit 3 with LESS_THAN or EQUAL_TO, between A1 and B1 through the tracker.
		RangeAlarmCriteria crit = new RangeAlarmCriteria(3, -1, (short)(ValueCriteria.LESS_THAN | ValueCriteria.EQUAL_TO));
		crit.setRangeTracker(new RangeTracker(a.getID(), b.getID()));
		alarm.setCriteria(crit);
		alarm.setMessage("B1 is close");
		SwingUtilities.invokeAndWait(() -> {
			gc.getAlarmController().addAlarm(alarm);
			// B1 moves from (9, 9) to (2, 3), close to A1 at (1, 1), which must open the "Alarm"
			// dialog.
			b.setBoardLocation(new BoardLocation(2, 3));
		});
		closeDialog("Alarm");
		// After the dialog, the controller must no longer list this alarm.
		assertFalse(gc.getAlarmController().getAlarms().contains(alarm));
	}

	@Test
	public void ordersRunToTheSyncPointAndNeedAStartingSyncPoint() throws Exception
	{
		add("Commando Squad", "C1", 7, 5);
		File file = dir.newFile("turn.orders");
		// Orders: a SyncPoint for turn 1, a move and a rename, then a SyncPoint for turn 2 and a
		// move by the new name.
		Files.write(file.toPath(), "SyncPoint,Turn,1\nMoveTo,C1,0505\nRename,C1,Charlie\nSyncPoint,Turn,2\nMoveTo,Charlie,0806\n"
				.getBytes("UTF-8"));
		List orders = Order.loadOrders(file.getPath());
		HashMap executors = plugin.getOrderExecutors();
		// Starts after the first SyncPoint at index 0 and stops at the next one, so the move to
		// 0806 is never run.
		for (int i = 1; !"SyncPoint".equals(((Order)orders.get(i)).getOrderType()); i++) {
			final Order order = (Order)orders.get(i);
			SwingUtilities.invokeAndWait(() -> {
				try {
					((OrderExecutor)executors.get(order.getOrderType())).execute(gc, order, new MoveToOrderFilter());
				} catch (Exception e) {
					// A Runnable cannot throw checked exceptions, so one is wrapped; invokeAndWait
					// then rethrows it inside an InvocationTargetException.
					throw new RuntimeException(e);
				}
			});
		}
		// The board was emptied before this test, so C1 is its only piece.
		GamePiece c = (GamePiece)gc.getGamePieces(true).get(0);
		assertEquals("Charlie", c.getLabel());
		// The first move's "0505" has to land C1 on (5, 5) and the rename has to stick.
		assertEquals(new BoardLocation(5, 5), c.getBoardLocation());

		final ProcessOrdersFrame[] pof = new ProcessOrdersFrame[1];
		SwingUtilities.invokeAndWait(() -> pof[0] = new ProcessOrdersFrame(gc, "Process Orders"));
		// Queued because processing with no sync point selected opens a modal message dialog.
		SwingUtilities.invokeLater(() -> pof[0].onbtnProcessToSyncPt());
		closeDialog("No Synch Point selected");
		SwingUtilities.invokeAndWait(() -> pof[0].dispose());
	}

	@Test
	public void savedGameConvertsToJsonAndBack() throws Exception
	{
		add("Marine Squad", "A1", 2, 2);
		// A color built from three distinct channel values shows whether the round trip keeps it
		// exactly.
		SwingUtilities.invokeAndWait(() -> board.setBoardColor(new java.awt.Color(1, 2, 3)));
		File game = dir.newFile("game.sav"), json = new File(dir.getRoot(), "game.json"), back = new File(dir.getRoot(), "back.sav");
		Files.write(game.toPath(), gc.saveGame().getBytes("UTF-8"));
		// Each conversion runs as a separate process that must exit with 0.
		assertEquals(0, runUtil("-to_json", game, json));
		// The JSON has to hold the color as an object with an argb field.
		assertTrue(new String(Files.readAllBytes(json.toPath()), "UTF-8").contains("\"boardColor\":{\"argb\":"));
		assertEquals(0, runUtil("-from_json", json, back));
		// The converted-back file is read as the saved board attributes, which must keep the color
		// and the one piece.
		GameBoardAttributes attrs = (GameBoardAttributes)StreamUtil.streamStringBufferToObject(
				new StringBuffer(new String(Files.readAllBytes(back.toPath()), "UTF-8")), false);
		assertEquals(new java.awt.Color(1, 2, 3), attrs.getBoardColor());
		assertEquals(1, attrs.getOnBoardPieces().size());
	}

	static int runUtil(String option, File in, File out) throws Exception
	{
		// Same Java binary and class path, headless, working in the temporary folder; its output
		// goes to the test's own output and the exit code is returned.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
				System.getProperty("java.class.path"), "gub.Util", option, in.getPath(), out.getPath()).directory(dir.getRoot()).inheritIO().start();
		return p.waitFor();
	}

	@Test
	public void boardPrintsToAPostScriptFile() throws Exception
	{
		add("Marine Squad", "A1", 2, 2);
		File ps = dir.newFile("board.ps");
		// Finds a print service factory that can write a Printable as PostScript into a stream.
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript");
		// With no such factory the test is skipped rather than failed.
		Assume.assumeTrue(factories.length > 0);
		try (FileOutputStream out = new FileOutputStream(ps)) {
			StreamPrintService service = factories[0].getPrintService(out);
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(service);
			job.setPrintable(board);
			// Printing of the board happens between startPrint and endPrint.
			board.startPrint();
			job.print();
			board.endPrint();
		}
		// Decoded as ISO-8859-1, which maps each byte to one character, so any file content
		// decodes; a PostScript file begins with "%!PS".
		assertTrue(new String(Files.readAllBytes(ps.toPath()), "ISO-8859-1").startsWith("%!PS"));
	}
}
