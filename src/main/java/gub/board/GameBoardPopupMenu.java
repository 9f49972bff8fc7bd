/*
 * Turns menu and tool bar commands into calls on a GameBoard. Each item or button sends its action
 * command to actionPerformed, which either flips one of the TOGGLES on the board or runs the
 * matching board action or dialog. show stores the cell under a right-click in popupLocation, and
 * only the next menu item action uses it, for adding pieces or terrain and for pasting. Check
 * items are reread from the board through getToggle each time the popup or the derived menu opens.
 * Overlay choice, image capture and printing report failures as IOException, and these end in an
 * error dialog.
 */
package gub.board;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmDefinition;
import gub.board.alarm.AlarmEditDlg;
import gub.board.orders.ProcessOrdersFrame;
import gub.gp.GamePiece;
import gub.gp.filter.Filter;
import gub.gp.filter.FilterConstructorTable;
import gub.plugins.game.GamePlugin;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;
import gub.tp.TerrainPieceDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.UIUtil;
import pd.sgbeal.util.ColorHandler;

/**
 * The board's right-click menu, which also builds the board's Board menu (createMenu) and its
 * floating tool bar (createToolBar). The items come from the menu file named by getMenuFilename;
 * subclasses name their own file and add tool bar items in getToolbarItems. Every item's action
 * command is handled in actionPerformed.
 */
public class GameBoardPopupMenu extends JPopupMenu implements ActionListener {
	public static final String ACTION_ADD_PIECE = "ACTION_ADD_PIECE";
	public static final String ACTION_LIST_OF_PIECES = "ACTION_LIST_OF_PIECES";
	public static final String ACTION_REMOVE_UNIT = "ACTION_REMOVE_UNIT";
	public static final String ACTION_MINI_MAP = "ACTION_MINI_MAP";
	public static final String ACTION_ROLL_DICE = "ACTION_ROLL_DICE";
	public static final String ACTION_RANGE_TRACKER = "ACTION_RANGE_TRACKER";
	public static final String ACTION_OVERLAY_LEGEND = "ACTION_OVERLAY_LEGEND";
	public static final String ACTION_PROCESS_ORDERS = "ACTION_PROCESS_ORDERS";
	public static final String ACTION_ALARMS = "ACTION_ALARMS";
	public static final String ACTION_PLAYBACK = "ACTION_PLAYBACK";
	public static final String ACTION_CHANGE_BOARD_SIZE = "ACTION_CHANGE_BOARD_SIZE";
	public static final String ACTION_SET_OVERLAY = "ACTION_SET_OVERLAY";
	public static final String ACTION_CLEAR_OVERLAY = "ACTION_CLEAR_OVERLAY";
	public static final String ACTION_BOARD_COLOR = "ACTION_BOARD_COLOR";
	public static final String ACTION_LINE_COLOR = "ACTION_LINE_COLOR";
	public static final String ACTION_TEXT_COLOR = "ACTION_TEXT_COLOR";
	public static final String ACTION_ZOOM_IN = "ACTION_ZOOM_IN";
	public static final String ACTION_ZOOM_OUT = "ACTION_ZOOM_OUT";
	public static final String ACTION_CENTER_DOT = "ACTION_CENTER_DOT";
	public static final String ACTION_CAPTURE_IMAGE = "ACTION_CAPTURE_IMAGE";
	public static final String ACTION_PRINT = "ACTION_PRINT";
	public static final String ACTION_ROOM_DESC = "ACTION_ROOM_DESC";
	public static final String ACTION_SYNC = "ACTION_SYNC";
	public static final String ACTION_VERSION_CHECK = "ACTION_VERSION_CHECK";
	public static final String ACTION_FEEDBACK = "ACTION_FEEDBACK";

	/** Check items; their state is read from the board whenever the menu opens. */
	public static final String TOGGLE_SHOW_LABELS = "TOGGLE_SHOW_LABELS";
	public static final String TOGGLE_OFF_BOARD_LIST = "TOGGLE_OFF_BOARD_LIST";
	public static final String TOGGLE_ACTION_BAR = "TOGGLE_ACTION_BAR";
	public static final String TOGGLE_ACTION_BAR_ON_TOP = "TOGGLE_ACTION_BAR_ON_TOP";
	public static final String TOGGLE_TOOL_BAR = "TOGGLE_TOOL_BAR";
	public static final String TOGGLE_HIDE_DOT = "TOGGLE_HIDE_DOT";
	public static final String TOGGLE_CHAT_AREA = "TOGGLE_CHAT_AREA";
	public static final String TOGGLE_SCROLL_ZOOMS = "TOGGLE_SCROLL_ZOOMS";
	public static final String TOGGLE_CONTROL_ON_TOP = "TOGGLE_CONTROL_ON_TOP";
	public static final String TOGGLE_BOARD_FLOATING = "TOGGLE_BOARD_FLOATING";
	public static final String TOGGLE_LOG_FLOATING = "TOGGLE_LOG_FLOATING";
	public static final String TOGGLE_NOTES_FLOATING = "TOGGLE_NOTES_FLOATING";
	/**
	 * A toggle works only when it is listed here and handled in both getToggle and setToggle.
	 * updateStates and actionPerformed scan this array, so a command missing from it is treated as
	 * a plain action.
	 */
	static final String[] TOGGLES = { TOGGLE_SHOW_LABELS, TOGGLE_OFF_BOARD_LIST, TOGGLE_ACTION_BAR,
			TOGGLE_ACTION_BAR_ON_TOP, TOGGLE_TOOL_BAR, TOGGLE_HIDE_DOT, TOGGLE_CHAT_AREA, TOGGLE_SCROLL_ZOOMS,
			TOGGLE_CONTROL_ON_TOP, TOGGLE_BOARD_FLOATING, TOGGLE_LOG_FLOATING, TOGGLE_NOTES_FLOATING };

	/** Followed by the name of a kind of the plugin's terrain list. */
	public static final String ACTION_ADD_TERRAIN = "ACTION_ADD_TERRAIN_";

	/**
	 * Each zoom step changes the cell size by this many units, and zoom keeps the result between
	 * MIN_CELL_SIZE and MAX_CELL_SIZE.
	 */
	public static final int ZOOM_STEP = 5;
	public static final int MIN_CELL_SIZE = 5;
	public static final int MAX_CELL_SIZE = 100;

	/**
	 * The board that every command acts on and every toggle reads from; it is set once in the
	 * constructor.
	 */
	protected GameBoard board;
	/** Colours for colour menus such as a plugin's arrow colours. */
	protected ColorHandler colorHandler = Util.getColorHandler();
	/** The cell the popup was opened on; paste puts the pieces there. */
	BoardLocation popupLocation;

	/**
	 * A tool bar entry; it remembers its component and command so entries can be found again.
	 */
	public static class ToolbarItem extends UIUtil.ToolBarDefinition {
		JComponent comp;
		String actionCommand;

		/**
		 * The command is passed to the definition through setActionCommand only for a button with
		 * a non-empty command. Other components carry it only in actionCommand, which is what
		 * removeToolbarItem compares.
		 */
		public ToolbarItem(JComponent comp, String actionCommand) {
			super(comp);
			this.comp = comp;
			this.actionCommand = actionCommand;
			if (comp instanceof AbstractButton && actionCommand != null && actionCommand.length() > 0) {
				setActionCommand(actionCommand);
			}
		}

		public JComponent getComponent() {
			return comp;
		}

		public String getActionCommand() {
			return actionCommand;
		}

		/**
		 * Separators are recognised by their type, because they are added with a null command.
		 */
		public boolean isSeparator() {
			return comp instanceof JToolBar.Separator;
		}
	}

	/**
	 * The menu file must be loaded before addTerrainMenu runs, because the terrain submenu is
	 * inserted at index 1 among the loaded items. getMenuFilename is called from here, so an
	 * override runs before the subclass's own fields are initialised and must not depend on them.
	 */
	public GameBoardPopupMenu(GameBoard gb) {
		board = gb;
		Util.loadPopupMenu(getMenuFilename(), this, this);
		addTerrainMenu();
	}

	/** After "Add Piece...", one item per kind of the plugin's terrain list; none without a list. */
	void addTerrainMenu() {
		TerrainPieceDefinition[] defs = board.getGamePlugin().getTerrainPieceDefs();
		// A plugin without terrain definitions returns null here, and the popup then gets no Add
		// Terrain submenu.
		if (defs == null) {
			return;
		}
		JMenu menu = new JMenu("Add Terrain");
		for (int i = 0; i < defs.length; i++) {
			JMenuItem item = new JMenuItem(defs[i].getPieceName());
			// The command is the prefix plus the kind's name, e.g. "ACTION_ADD_TERRAIN_Forest".
			// actionPerformed strips the 19-character prefix to get "Forest" back.
			item.setActionCommand(ACTION_ADD_TERRAIN + defs[i].getPieceName());
			item.addActionListener(this);
			menu.add(item);
		}
		// Index 1 makes the submenu the second entry, right after whatever the menu file lists
		// first.
		insert(menu, 1);
	}

	/** Puts a terrain piece of the named kind on loc, or where pieces are added when loc is null. */
	public void addTerrain(String name, BoardLocation loc) {
		GamePlugin plugin = board.getGamePlugin();
		TerrainPieceDefinition def = plugin.getTerrainPieceDef(name);
		// Nothing is added if the name has no definition, or if the plugin cannot create the piece
		// from its class name and decode string.
		TerrainPiece tp = def == null ? null : plugin.createTerrainPiece(def.getClassName(), def.getDecodeString());
		if (tp == null) {
			return;
		}
		tp.getAttributes().setAttribute(TerrainPieceAttributes.LABEL, name, false);
		// A null loc, as from a tool bar button, falls back to the board's add-piece location.
		tp.getAttributes().setAttribute(TerrainPieceAttributes.BOARD_LOCATION, loc != null ? loc : board.getAddPieceLocation(), false);
		board.getGameController().addTerrainToBoard(tp);
	}

	/**
	 * The menu file (a class-path resource) the items are loaded from.
	 */
	public String getMenuFilename() {
		// Subclasses return their own resource here; it is read once, in the constructor.
		return "data/gub/menu/board_popup.xml";
	}

	public GameBoard getGameBoard() {
		return board;
	}

	public void show(Component origin, int x, int y) {
		// Only a popup opened on the board itself records a cell. Opened anywhere else it records
		// null, so paste and add commands fall back to their defaults.
		popupLocation = origin == board ? board.calcBoardLocation(x, y) : null;
		// The check items are refreshed before the popup appears, so they match the board's
		// current settings.
		updateStates(getComponents());
		super.show(origin, x, y);
	}

	/**
	 * Moves this popup's items into a menu for the menu bar. Each call needs its own popup.
	 */
	public JMenu createMenu() {
		final JMenu menu = UIUtil.createMenuFromPopup(this);
		// This listener rereads the toggles from the board each time the menu is opened, because
		// show only refreshes the popup's own components.
		menu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				updateStates(menu.getMenuComponents());
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		return menu;
	}

	/** Sets the check items among comps from the board. */
	protected void updateStates(Component[] comps) {
		for (int i = 0; i < TOGGLES.length; i++) {
			// Each toggle is looked up by its command; a toggle the menu lacks, or one that is not
			// a button, is skipped.
			Component item = UIUtil.findActionItem(comps, TOGGLES[i]);
			if (item instanceof AbstractButton) {
				((AbstractButton)item).setSelected(getToggle(TOGGLES[i]));
			}
		}
	}

	/**
	 * Maps each toggle command to the matching board getter; an unknown command reads as false.
	 */
	protected boolean getToggle(String cmd) {
		if (TOGGLE_SHOW_LABELS.equals(cmd)) return board.getShowMapLabels();
		if (TOGGLE_OFF_BOARD_LIST.equals(cmd)) return board.isOffBoardListShown();
		if (TOGGLE_ACTION_BAR.equals(cmd)) return board.isActionbarShown();
		if (TOGGLE_ACTION_BAR_ON_TOP.equals(cmd)) return board.isActionbarOnTop();
		if (TOGGLE_TOOL_BAR.equals(cmd)) return board.isToolBarShown();
		if (TOGGLE_HIDE_DOT.equals(cmd)) return board.isDotHidden();
		if (TOGGLE_CHAT_AREA.equals(cmd)) return board.isChatAreaShown();
		if (TOGGLE_SCROLL_ZOOMS.equals(cmd)) return board.useScrollToZoom();
		if (TOGGLE_CONTROL_ON_TOP.equals(cmd)) return board.isGameControlAlwaysOnTop();
		if (TOGGLE_BOARD_FLOATING.equals(cmd)) return board.isBoardFloating();
		if (TOGGLE_LOG_FLOATING.equals(cmd)) return board.isLogFloating();
		if (TOGGLE_NOTES_FLOATING.equals(cmd)) return board.isNoteFloating();
		return false;
	}

	/**
	 * Counterpart of getToggle: it writes the check state back to the board, and an unknown
	 * command is ignored.
	 */
	protected void setToggle(String cmd, boolean b) {
		if (TOGGLE_SHOW_LABELS.equals(cmd)) board.setShowMapLabels(b);
		else if (TOGGLE_OFF_BOARD_LIST.equals(cmd)) board.setOffBoardListShown(b);
		else if (TOGGLE_ACTION_BAR.equals(cmd)) board.setActionbarShown(b);
		else if (TOGGLE_ACTION_BAR_ON_TOP.equals(cmd)) board.setActionbarOnTop(b);
		else if (TOGGLE_TOOL_BAR.equals(cmd)) board.setToolBarShown(b);
		else if (TOGGLE_HIDE_DOT.equals(cmd)) board.setDotHidden(b);
		else if (TOGGLE_CHAT_AREA.equals(cmd)) board.setChatAreaShown(b);
		else if (TOGGLE_SCROLL_ZOOMS.equals(cmd)) board.setUseScrollToZooms(b);
		else if (TOGGLE_CONTROL_ON_TOP.equals(cmd)) board.setGameControlAlwaysOnTop(b);
		else if (TOGGLE_BOARD_FLOATING.equals(cmd)) board.setBoardFloating(b);
		else if (TOGGLE_LOG_FLOATING.equals(cmd)) board.setLogFloating(b);
		else if (TOGGLE_NOTES_FLOATING.equals(cmd)) board.setNoteFloating(b);
	}

	/* ---------------- tool bar ---------------- */

	/**
	 * The floating tool bar. Its buttons send their commands to this menu.
	 */
	public JToolBar createToolBar() {
		// getToolbarItems runs here, after construction, so the menu items it takes tool tips from
		// are already loaded.
		JToolBar bar = UIUtil.createToolBarFromDefinitions(getToolbarItems(), this);
		bar.setName("Board Tools");
		return bar;
	}

	/**
	 * The tool bar entries (ToolbarItem), in groups: pieces, board tools, zoom and, after the
	 * third separator, the dice button (ACTION_ROLL_DICE).
	 */
	protected Vector getToolbarItems() {
		// Subclasses can override this, call it, and adjust the result with addToolbarItem,
		// removeToolbarItem and removeToolbarItemSeparator. Three separators split the groups, so
		// removing separator 3 joins the dice button to the zoom group.
		Vector vec = new Vector();
		addToolbarItem(vec, ACTION_ADD_PIECE, loadIcon("toolbar/AddPiece.gif"));
		addToolbarItem(vec, ACTION_LIST_OF_PIECES, loadIcon("toolbar/PieceList.gif"));
		addToolbarItem(vec, ACTION_REMOVE_UNIT, loadIcon("toolbar/Delete.gif"));
		addToolbarItemSeparator(vec);
		addToolbarItem(vec, ACTION_MINI_MAP, loadIcon("toolbar/MiniMap.gif"));
		addToolbarItem(vec, ACTION_RANGE_TRACKER, loadIcon("toolbar/RangeTracker.gif"));
		addToolbarItem(vec, ACTION_OVERLAY_LEGEND, loadIcon("toolbar/Legend.gif"));
		addToolbarItemSeparator(vec);
		addToolbarItem(vec, ACTION_ZOOM_IN, loadIcon("toolbar/ZoomIn.gif"));
		addToolbarItem(vec, ACTION_ZOOM_OUT, loadIcon("toolbar/ZoomOut.gif"));
		addToolbarItemSeparator(vec);
		addToolbarItem(vec, ACTION_ROLL_DICE, loadIcon("toolbar/Dice.gif"));
		return vec;
	}

	static ImageIcon loadIcon(String name) {
		try {
			return Util.loadImage(name, true);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * A button for a menu command; its tool tip is the text of the menu item with that command.
	 */
	protected void addToolbarItem(Vector vec, String cmd, ImageIcon icon) {
		JMenuItem item = MenuUtil.findActionItem(this, cmd);
		// If no menu item has cmd, the tool tip falls back to the command itself, e.g.
		// "ACTION_ROLL_DICE".
		addToolbarNonMenuItem(vec, cmd, item == null ? cmd : item.getText(), icon);
	}

	/**
	 * A button for a command with no menu item. Without an icon the tool tip is its label.
	 */
	protected void addToolbarNonMenuItem(Vector vec, String cmd, String tooltip, ImageIcon icon) {
		JButton btn = icon == null ? new JButton(tooltip) : new JButton(icon);
		btn.setToolTipText(tooltip);
		// The button is not focusable, so clicking it leaves keyboard focus where it was, such as
		// on the board.
		btn.setFocusable(false);
		vec.addElement(new ToolbarItem(btn, cmd));
	}

	/**
	 * Any component; a button gets cmd as its command and this menu as its listener.
	 */
	protected void addToolbarItem(Vector vec, String cmd, JComponent comp) {
		vec.addElement(new ToolbarItem(comp, cmd));
	}

	protected void addToolbarItemSeparator(Vector vec) {
		vec.addElement(new ToolbarItem(new JToolBar.Separator(), null));
	}

	/** Removes the entries with command cmd. */
	protected void removeToolbarItem(Vector vec, String cmd) {
		// Walks backwards so that removing an entry does not shift the next one into the slot just
		// checked. cmd must not be null; separators, whose command is null, never match.
		for (int i = vec.size() - 1; i >= 0; i--) {
			if (cmd.equals(((ToolbarItem)vec.elementAt(i)).getActionCommand())) {
				vec.removeElementAt(i);
			}
		}
	}

	/** Removes the n-th separator, counting from 1; nothing if there are fewer. */
	protected void removeToolbarItemSeparator(Vector vec, int n) {
		int count = 0;
		for (int i = 0; i < vec.size(); i++) {
			// The counter only advances on separators, because && skips ++count otherwise. With n
			// = 2, the first separator sets count to 1 and the second, reaching 2, is removed. An
			// n of 0 or less removes nothing.
			if (((ToolbarItem)vec.elementAt(i)).isSeparator() && ++count == n) {
				vec.removeElementAt(i);
				return;
			}
		}
	}

	/* ---------------- actions ---------------- */

	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		// only items of the shown popup act on the cell it was opened on
		BoardLocation loc = ae.getSource() instanceof JMenuItem ? popupLocation : null;
		// The cell is cleared on every action, so it is used at most once and a later action
		// cannot pick up a stale one.
		popupLocation = null;
		if (cmd == null) {
			return;
		}
		for (int i = 0; i < TOGGLES.length; i++) {
			if (TOGGLES[i].equals(cmd)) {
				// Toggle commands must come from buttons; the new state is whatever the check item
				// or button now shows.
				setToggle(cmd, ((AbstractButton)ae.getSource()).isSelected());
				return;
			}
		}
		try {
			if (ACTION_ADD_PIECE.equals(cmd)) {
				// A popup opened on a cell moves the add location there first; otherwise the
				// board's current add location is used.
				if (loc != null) {
					board.setAddPieceLocation(loc);
				}
				board.addPiece();
			} else if (cmd.startsWith(ACTION_ADD_TERRAIN)) {
				addTerrain(cmd.substring(ACTION_ADD_TERRAIN.length()), loc);
			} else if (ACTION_LIST_OF_PIECES.equals(cmd)) {
				board.showPiecesList();
			} else if (ACTION_REMOVE_UNIT.equals(cmd) || GameBoard.ACTION_DELETE.equals(cmd)) {
				// Both this class's remove command and the board's own delete command end here.
				board.deleteSelection();
			} else if (GameBoard.ACTION_COPY.equals(cmd)) {
				board.copy();
			} else if (GameBoard.ACTION_PASTE.equals(cmd)) {
				// loc is null for tool bar buttons and for menus that were not opened on the
				// board.
				board.paste(loc);
			} else if (ACTION_MINI_MAP.equals(cmd)) {
				board.showMiniMap();
			} else if (ACTION_ROLL_DICE.equals(cmd)) {
				board.showRollDiceDlg();
			} else if (ACTION_RANGE_TRACKER.equals(cmd)) {
				board.showRangeTracker();
			} else if (ACTION_OVERLAY_LEGEND.equals(cmd)) {
				board.showMapOverlayLegend();
			} else if (GameBoard.ACTION_EDIT_FILTER.equals(cmd)) {
				editFilter();
			} else if (ACTION_PROCESS_ORDERS.equals(cmd)) {
				ProcessOrdersFrame frame = new ProcessOrdersFrame(board.getGameController(),
						"Process Orders - " + board.getGamePanel().getChannelName());
				// The frame is registered with the game panel before it is shown.
				board.getGamePanel().addFloatingWindow(frame);
				frame.setVisible(true);
			} else if (ACTION_ALARMS.equals(cmd)) {
				// The alarm dialog is modal, so this call returns only after the dialog is closed.
				new AlarmListDlg(board.getFrame(), board.getGameController()).setVisible(true);
			} else if (ACTION_PLAYBACK.equals(cmd)) {
				board.getGamePanel().showRecordPanel();
			} else if (ACTION_CHANGE_BOARD_SIZE.equals(cmd)) {
				changeBoardSize();
			} else if (ACTION_SET_OVERLAY.equals(cmd)) {
				chooseOverlay();
			} else if (ACTION_CLEAR_OVERLAY.equals(cmd)) {
				board.setOverlayFilename(null, true);
			} else if (ACTION_BOARD_COLOR.equals(cmd)) {
				Color c = JColorChooser.showDialog(board, "Board Color", board.getBoardColor());
				// The chooser returns null on cancel, which leaves the colour unchanged; the same
				// holds for the line and text colours.
				if (c != null) board.setBoardColor(c);
			} else if (ACTION_LINE_COLOR.equals(cmd)) {
				Color c = JColorChooser.showDialog(board, "Line Color", board.getMapLineColor());
				if (c != null) board.setMapLineColor(c);
			} else if (ACTION_TEXT_COLOR.equals(cmd)) {
				Color c = JColorChooser.showDialog(board, "Text Color", board.getMapTextColor());
				if (c != null) board.setMapTextColor(c);
			} else if (ACTION_ZOOM_IN.equals(cmd)) {
				zoom(ZOOM_STEP);
			} else if (ACTION_ZOOM_OUT.equals(cmd)) {
				zoom(-ZOOM_STEP);
			} else if (ACTION_CENTER_DOT.equals(cmd)) {
				board.centerBoardOnDot();
			} else if (ACTION_CAPTURE_IMAGE.equals(cmd)) {
				captureImage();
			} else if (ACTION_PRINT.equals(cmd)) {
				print();
			} else if (ACTION_ROOM_DESC.equals(cmd)) {
				String desc = JOptionPane.showInputDialog(board, "Room description:", "Room Description",
						JOptionPane.QUESTION_MESSAGE);
				// Cancel returns null and changes nothing; an empty answer is still sent as the
				// description.
				if (desc != null) {
					GUB.getGUB().setRoomDescription(board.getGamePanel().getChannelName(), desc);
				}
			} else if (ACTION_SYNC.equals(cmd)) {
				board.syncBoard();
			} else if (ACTION_VERSION_CHECK.equals(cmd)) {
				board.versionCheck();
			} else if (ACTION_FEEDBACK.equals(cmd)) {
				GUB.createBugReport();
			}
		} catch (IOException e) {
			// An IOException from any branch above, such as from chooseOverlay, captureImage or
			// print, is reported with its message instead of propagating.
			JOptionPane.showMessageDialog(board, e.getMessage(), "Board", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Changes the cell size by delta, within MIN_CELL_SIZE and MAX_CELL_SIZE. */
	protected void zoom(int delta) {
		// Example: a cell size of 98 zoomed in by 5 gives 103, which is clamped to 100; a size of
		// 7 zoomed out gives 2, which is raised to 5.
		int size = Math.max(MIN_CELL_SIZE, Math.min(MAX_CELL_SIZE, board.getCellSize() + delta));
		board.setCellSize(size);
	}

	protected void changeBoardSize() {
		BoardLocation size = board.getBoardSize();
		// The prompt is prefilled with the current size as cols,rows, e.g. "42,30". Cancelling
		// returns null and leaves the board alone.
		String str = JOptionPane.showInputDialog(board, "Columns,Rows:", size.x + "," + size.y);
		if (str == null) {
			return;
		}
		BoardLocation newSize = parseSize(str);
		// On bad input the board keeps its size and only an error is shown.
		if (newSize == null) {
			JOptionPane.showMessageDialog(board, "Enter the size as two positive numbers, e.g. 42,30.",
					"Board Size", JOptionPane.ERROR_MESSAGE);
			return;
		}
		board.setBoardSize(newSize);
	}

	/** "cols,rows" as a board size; null unless both are positive numbers. */
	static BoardLocation parseSize(String str) {
		// split drops trailing empty strings, so "42," yields one part and is rejected, as
		// "42,30,1" is with three.
		String[] parts = str.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			// Spaces around each number are trimmed, so " 42 , 30 " gives 42 columns and 30 rows.
			// "0,30" fails the positive check and "a,30" fails the parse; both give null.
			BoardLocation size = new BoardLocation(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
			return size.x > 0 && size.y > 0 ? size : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Lets the user pick a map overlay from the game's library; the whole room gets it.
	 */
	protected void chooseOverlay() throws IOException {
		File lib = new File(GUB.getLibraryDir(board.getGamePlugin().getPluginId()));
		JFileChooser chooser = new JFileChooser(lib);
		if (chooser.showOpenDialog(board) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// Canonical paths resolve links and "..". The trailing separator stops a sibling folder
		// such as lib2 from passing as inside lib.
		String base = lib.getCanonicalPath() + File.separator;
		String path = chooser.getSelectedFile().getCanonicalPath();
		if (!path.startsWith(base)) {
			throw new IOException("The overlay must be a file in the library " + lib);
		}
		// The stored name is relative to the library and uses '/', so lib/maps/a.png becomes
		// "maps/a.png" on any platform.
		board.setOverlayFilename(path.substring(base.length()).replace(File.separatorChar, '/'), true);
	}

	/** Saves a picture of the board as a PNG file. */
	protected void captureImage() throws IOException {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(board) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		// The extension check ignores case: "Map.PNG" is kept as it is, while "map" is saved as
		// "map.png".
		if (!file.getName().toLowerCase().endsWith(".png")) {
			file = new File(file.getPath() + ".png");
		}
		writeImage(board, file);
	}

	/** Writes what the board shows to a PNG file. */
	public static void writeImage(BaseGameBoard board, File file) throws IOException {
		Image img = board.captureBoard();
		// ImageIO writes a BufferedImage, so the captured Image is drawn into one. The image must
		// be fully loaded, since a width or height of -1 makes the BufferedImage constructor
		// throw. TYPE_INT_RGB keeps no alpha.
		BufferedImage buf = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics g = buf.getGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		ImageIO.write(buf, "png", file);
	}

	protected void print() throws IOException {
		PrinterJob job = PrinterJob.getPrinterJob();
		// The board itself renders the pages.
		job.setPrintable(board);
		// printDialog returns false when the user cancels, and then nothing is printed.
		if (!job.printDialog()) {
			return;
		}
		// endPrint runs in finally, so the board leaves its print state even when printing fails.
		// A PrinterException is rewrapped so that actionPerformed reports it.
		try {
			board.startPrint();
			job.print();
		} catch (PrinterException e) {
			throw new IOException("Printing failed: " + e.getMessage());
		} finally {
			board.endPrint();
		}
	}

	/**
	 * Builds a named piece filter from a table of conditions and adds it to the plugin's filters.
	 */
	public void editFilter() {
		GameController gc = board.getGameController();
		GamePlugin plugin = board.getGamePlugin();
		final JDialog dlg = new JDialog(board.getFrame(), "New Piece Filter", true);
		// The dialog is modal, so setVisible below blocks until the dialog is disposed. The
		// one-element array lets the listener pass the OK result out of the anonymous class.
		final boolean[] ok = { false };
		JTextField name = new JTextField(20);
		final FilterConstructorTable table = new FilterConstructorTable(gc, plugin.getFilterManager().getFilterArray(),
				plugin.getColumnsList());
		JPanel top = new JPanel(new BorderLayout());
		top.add(new JLabel("Filter name: "), BorderLayout.WEST);
		top.add(name, BorderLayout.CENTER);
		dlg.getContentPane().add(top, BorderLayout.NORTH);
		dlg.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		dlg.getContentPane().add(UIUtil.getOkCancelButtons(dlg, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok[0] = "OK".equals(e.getActionCommand());
				// an invalid row is reported and the dialog stays open to mend it
				if (!ok[0] || table.checkForValidity())
					dlg.dispose();
			}
		}), BorderLayout.SOUTH);
		dlg.pack();
		dlg.setLocationRelativeTo(board);
		dlg.setVisible(true);
		if (!ok[0]) {
			return;
		}
		// A blank name is rejected only after the dialog has closed, so the conditions entered are
		// lost.
		if (name.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(board, "The filter needs a name.", "Piece Filter", JOptionPane.ERROR_MESSAGE);
			return;
		}
		Filter filter = table.constructedFilter();
		// A null filter from the table is reported, and nothing is added.
		if (filter == null) {
			JOptionPane.showMessageDialog(board, "The filter has no valid condition.", "Piece Filter", JOptionPane.ERROR_MESSAGE);
			return;
		}
		filter.setName(name.getText().trim());
		// The filter is added only after both checks pass, and it is named with the trimmed text.
		plugin.getFilterManager().addFilter(filter);
		// the new filter selects the pieces on the board that it matches
		Vector pieces = gc.getGamePieces(true);
		board.setSelectedGamePiece(gc.filterGamePiecesByFilter((GamePiece[])pieces.toArray(new GamePiece[0]), filter));
	}

	/**
	 * Lists the game's alarms, to add, edit and delete them.
	 */
	public static class AlarmListDlg extends JDialog implements ActionListener {
		AlarmController ac;
		GameController gc;
		/**
		 * The list shows the controller's alarms and is rebuilt by reload after each button
		 * action.
		 */
		DefaultListModel model = new DefaultListModel();
		JList list = new JList(model);

		public AlarmListDlg(Frame owner, GameController gc) {
			super(owner, "Alarms", true);
			this.gc = gc;
			ac = gc.getAlarmController();
			JPanel buttons = new JPanel();
			String[] labels = { "Add...", "Edit...", "Delete", "Close" };
			String[] cmds = { "ADD", "EDIT", "DELETE", "CLOSE" };
			for (int i = 0; i < labels.length; i++) {
				JButton btn = new JButton(labels[i]);
				btn.setActionCommand(cmds[i]);
				btn.addActionListener(this);
				buttons.add(btn);
			}
			getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			// reload fills the list before pack, so the dialog is sized to the alarms it shows.
			reload();
			pack();
			setLocationRelativeTo(owner);
		}

		void reload() {
			model.removeAllElements();
			List alarms = ac.getAlarms();
			for (int i = 0; i < alarms.size(); i++) {
				model.addElement(alarms.get(i));
			}
		}

		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			Alarm selected = (Alarm)list.getSelectedValue();
			if ("ADD".equals(cmd)) {
				AlarmDefinition[] defs = gc.getGamePlugin().getAlarmDefinitions();
				// With no alarm kinds, the Add button does nothing.
				if (defs.length == 0) {
					return;
				}
				// Passing the array makes JOptionPane offer the kinds as a choice with the first
				// one preselected; cancel returns null.
				AlarmDefinition def = (AlarmDefinition)JOptionPane.showInputDialog(this, "Kind of alarm:", "Add Alarm",
						JOptionPane.QUESTION_MESSAGE, null, defs, defs[0]);
				if (def != null) {
					Alarm alarm = def.createAlarm();
					// A new alarm is added only if its edit dialog exists and is not cancelled, so
					// a kind without an edit dialog can never be added here.
					if (edit(alarm)) {
						ac.addAlarm(alarm);
					}
				}
			} else if ("EDIT".equals(cmd) && selected != null) {
				edit(selected);
			} else if ("DELETE".equals(cmd) && selected != null) {
				ac.deleteAlarm(selected);
			} else if ("CLOSE".equals(cmd)) {
				dispose();
				// Returns before reload, because the dialog is already gone.
				return;
			}
			reload();
		}

		/** Shows the alarm's edit dialog; false if it was cancelled or the alarm has none. */
		boolean edit(Alarm alarm) {
			// The owner was passed in as a Frame, so this cast holds.
			AlarmEditDlg dlg = alarm.editDialog((Frame)getOwner(), ac);
			if (dlg == null) {
				return false;
			}
			dlg.setVisible(true);
			return !dlg.isCancelled();
		}
	}
}
