/*
 * Builds and runs the Swing board for one game: the scrolling board view, its off-board list,
 * action bar, floating toolbar, popup menu and the red dot that marks where a new piece goes. A
 * GameBoardAttributes object holds the saved copy of the view settings, pieces, terrain, teams,
 * notes and properties. Most setters write to that object as well as to the inherited drawing
 * state, and the settingAttrib flag holds back board repaints during bulk changes. Piece, board,
 * terrain, plugin and generic-message events from the GameController arrive through the listener
 * methods and update mini maps, piece visibility and shared attributes. Selection is a current
 * piece plus a list, and each change is sent back out as a board event through the controller. Key
 * bindings and menu items all feed actionPerformed, which handles copy, paste, delete, mode
 * switches and the function-key selection groups, and otherwise passes the action on to each
 * selected piece.
 */
package gub.board;

import gub.GUB;
import gub.GUBUI;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.eventlog.EventLog;
import gub.board.list.BoardListEntry;
import gub.board.rtracker.RangeTrackerDlg;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.GamePluginEvent;
import gub.event.GamePluginListener;
import gub.event.GenericMessageEvent;
import gub.event.GenericMessageListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.event.TerrainEvent;
import gub.event.TerrainListener;
import gub.gd.GameDefinition;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceListManager;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;
import gub.team.TeamMenu;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.map.hex.HexMap;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.HexMapUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

/**
 * Listens to the controller's piece, board, plugin, generic-message and terrain events, to chat
 * colour property changes, and to its own menus, key actions and focus.
 */
public class GameBoard extends BaseGameBoard implements PropertyChangeListener, PieceListener, 
	  BoardListener, GamePluginListener, GenericMessageListener, ActionListener,
	  java.awt.event.FocusListener,
	  TerrainListener {

	/**
	 * Set through setStyle, which repaints only when the value actually changes.
	 */
	protected int imageStyle;
	/**
	 * Mode menu items use this prefix followed by the mode name, and actionPerformed strips the
	 * prefix to get the mode to request from the plugin.
	 */
	public static final String ACTION_SWITCH_TO_MODE = "ACTION_SWITCH_TO_MODE_";
	
	/**
	 * Bound to the hot-key mask plus C and V in addKeyStrokeBindings.
	 */
	public static final String ACTION_COPY = "ACTION_COPY";
	public static final String ACTION_PASTE = "ACTION_PASTE";
	
	public static final String ACTION_DELETE = "ACTION_DELETE";

	public static final short NO_CAPTURE = 0;
	public static final short CAPTURE_IMAGE = 1;
	public static final short CAPTURE_SVG = 2;
	public static final short CAPTURE_PRINT = 3;

	/**
	 * Each prefix gets a function-key index from 0 to 11 appended, so "ACTION_TABLE_F3" means F4.
	 * The _SET_ forms are bound with Ctrl added and store the current selection in a group. The
	 * plain forms recall that group.
	 */
	public static final String ACTION_TABLE = "ACTION_TABLE_F";
	public static final String ACTION_TABLE_SET = "ACTION_TABLE_SET_F";
	public static final String ACTION_EDIT_FILTER = "ACTION_EDIT_FILTER";
	public static final String ACTION_FUNCTION_BTN = "ACTION_FUNCTION_BTN";
	public static final String ACTION_SHIFT_TABLE = "ACTION_SHIFT_TABLE_F";
	public static final String ACTION_SHIFT_TABLE_SET = "ACTION_SHIFT_TABLE_SET_F";
	public static final String ACTION_ALT_TABLE = "ACTION_ALT_TABLE_F";
	public static final String ACTION_ALT_TABLE_SET = "ACTION_ALT_TABLE_SET_F";
	public static final String ACTION_ALT_SHIFT_TABLE = "ACTION_ALT_SHIFT_TABLE_F";
	public static final String ACTION_ALT_SHIFT_TABLE_SET = "ACTION_ALT_SHIFT_TABLE_SET_F";

	/**
	 * Sets the number of function keys bound and the length of each selection-group array, so
	 * index 0 is F1 and index 11 is F12.
	 */
	public static final int MAX_FUNCTION_KEYS = 12;


		/**
		 * Applies one facing move to each entry of the list. An entry can be a GamePiece or a
		 * GamePieceAttributes, which is looked up in the controller by its ID. Pieces that are not
		 * FacingGamePiece, nulls, and objects of other types are skipped.
		 */
		public static void movePieces(GameController gc, int direction, List pieces) {

				// A null or empty list is a no-op.
				if (pieces == null || pieces.size() == 0) {
						return;
				}
				for (int i = 0; i < pieces.size(); i++) {
						if (pieces.get(i) != null) {
								GamePiece gp = null;
								if (pieces.get(i) instanceof GamePieceAttributes) {
										GamePieceAttributes attribs = (GamePieceAttributes) pieces.get(i);
										gp = gc.getGamePiece(attribs.getID());
								} else if (pieces.get(i) instanceof GamePiece) {
										gp = (GamePiece) pieces.get(i);
								} else {
										continue;
								}
								if (gp != null &&
								    gp instanceof FacingGamePiece) {
										FacingGamePiece facing = (FacingGamePiece)gp;
										// The codes give different turn sizes from the piece's
										// facing count. With 6 facings, 0 and 2 turn one step left
										// or right, 6 and 8 turn 6/2-1 = 2 steps, and 7 turns 3
										// steps (half the facings). 1 moves straight, 3 and 5 slip
										// sideways, and -1 takes back the last move. Any other
										// code does nothing.
										switch (direction) {
										case -1:
												facing.takeBackMove();
												break;
										case 0:
												facing.turnLeft(1);
												break;
										case 6:
												facing.turnLeft(facing.getNumberOfFacings()/2-1);
												break;
										case 3:
												facing.slipLeft(1);
												break;
										case 1:
												facing.moveStraight();
												break;
										case 5:
												facing.slipRight(1);
												break;
										case 8:
												facing.turnRight(facing.getNumberOfFacings()/2-1);
												break;
										case 2:
												facing.turnRight(1);
												break;
										case 7:
												facing.turnLeft(facing.getNumberOfFacings()/2);
												break;
										}
								}
						}
				}
				
		}

	BevelBorder border;

	/**
	 * Swing Action stored in the board's ActionMap for each key binding. It carries its fixed
	 * command string, so the board can dispatch it without relying on the event's own command.
	 */
	public static class BoardAction extends AbstractAction {
		GameBoard board;
		String actionCommand;
		public BoardAction(GameBoard gb, String command) {
			board = gb;
			actionCommand = command;
			putValue(ACTION_COMMAND_KEY, command);
		}
		public void actionPerformed(ActionEvent e) {
			System.out.println("BoardAction: actionPerformed = " +
					    actionCommand);
			// Passes the stored command instead of e.getActionCommand(), so routing in
			// actionPerformed depends only on the bound name.
			board.actionPerformed(e, actionCommand);
		}
	}

	/**
	 * Wires the board to its controller. The order matters: attribs must exist before the setters
	 * read from it, and the scroller and zoom handler must exist before setUseScrollToZooms. The
	 * popup must exist before setToolBarShown creates the toolbar from it. Listeners are
	 * registered with the controller last, after the UI is complete.
	 */
	public GameBoard(GameController gc) {
		game = gc;

		// if a subclass changes the attributes object, it needs to do it before call this
		attribs = createAttributes();
		selectedPieceList= new ArrayList();

		// Turns on mouse and key event delivery to processMouseEvent and its key counterpart even
		// when no listener is attached, which the popup handling in processMouseEvent relies on.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
          	enableEvents(AWTEvent.KEY_EVENT_MASK);

		setAutoscrolls(true);

		try {
			// While this flag is set, repaintBoard does nothing, so the chain of map, size and
			// colour setters below does not redraw the board image many times. The finally block
			// clears the flag even if a setter throws.
			settingAttrib = true;
			setMap(getGameDefinition().getMap());

			setMapOverlay(attribs.getMapOverlay());
			setBoardSize(getGameDefinition().getBoardSize());
			setCellSize(attribs.getCellSize());
			setMapTextColor(attribs.getMapTextColor());
			setMapLineColor(attribs.getMapLineColor());
			setBoardColor(attribs.getBoardColor());
			setShowMapLabels(attribs.getShowMapLabels());
			// Runs after board size and cell size are known, because both feed the component's
			// computed size.
			setSizeBasedOnBoard();
		} finally {
			settingAttrib = false;
		}

		setBorder(border=new BevelBorder(BevelBorder.RAISED));
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);

		panel = new JPanel(new BorderLayout());
		actionbar = createActionBar(false);
          	popupTarget = this;

		popup = createPopupMenu();
		
		// The dot is three quarters of a cell, with integer division. A 40-pixel cell gives a
		// 30-pixel dot and a 10-pixel cell gives 7.
		int size = (getCellSize() * 3) / 4;
		dot = new GUBColorDot(Color.red, size, false);
		dot.setName(GUBS_DOTS_NAME);
		dot.setLocation(10,10);
		dot.setToolTipText("Use to position piece to be added.");
		// Aligns the dot's starting position at (10,10) to a board cell.
		dot.snapToBoardLocation();
        	add(dot);
		dot.setVisible(!isDotHidden());
		
		// Builds the off-board list from vecOffBoardPieces, which starts empty.
		offBoardPieces = createOffBoardPanel(vecOffBoardPieces);

		// The board is the scroller's view, so centerBoard and ZoomBoard work in board coordinates
		// through this scroller's viewport.
		scroller = new JScrollPane(this);

		panel.add("West", offBoardPieces);
		panel.add("Center", scroller);

        	// Added after mouseHandler, so for each mouse event both handlers run, mouseHandler
        	// first.
        	addMouseListener(new DragPiece());
		zoom = new ZoomBoard();
		setOffBoardListShown(attribs.isOffBoardListShown());
		setActionbarShown(attribs.isActionbarShown());
		setActionbarOnTop(attribs.isActionbarOnTop());
		setToolBarShown(attribs.isToolbarShown());
		setUseScrollToZooms(attribs.useScrollToZoom());

		// Registers this board with the controller, so events this board fires through the
		// controller also come back to its own listener methods.
		gc.addPieceListener(this);
		gc.addBoardListener(this);
		gc.addGamePluginListener(this);
		gc.addGenericMessageListener(this);
		gc.addTerrainListener(this);

		addKeyStrokeBindings();
		setFocusable(true);
		addFocusListener(this);
	}

	/**
	 * Every binding uses the key-release form (the final true), so an action fires once when the
	 * key is let go. Digits and keypad digits are bound to the same facing commands.
	 */
	protected void addKeyStrokeBindings() {
		addKeyStrokeBinding("ACTION_TAKE_BACK", KeyStroke.getKeyStroke(KeyEvent.VK_B, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("ACTION_SWITCH_PIECE", KeyStroke.getKeyStroke(KeyEvent.VK_S, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("ACTION_NEXT_PIECE", KeyStroke.getKeyStroke(KeyEvent.VK_ADD, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("ACTION_PREV_PIECE", KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, GUBUI.getHotKeyMask(), true));

		addKeyStrokeBinding("FACING_ACTION_GO_FORWARD", KeyStroke.getKeyStroke(KeyEvent.VK_8, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_GO_FORWARD", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_TURN_LEFT", KeyStroke.getKeyStroke(KeyEvent.VK_7, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_TURN_LEFT", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_TURN_RIGHT", KeyStroke.getKeyStroke(KeyEvent.VK_9, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_TURN_RIGHT", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, GUBUI.getHotKeyMask(), true));

		addKeyStrokeBinding("FACING_ACTION_SLIP_LEFT", KeyStroke.getKeyStroke(KeyEvent.VK_4, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_SLIP_LEFT", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_SLIP_RIGHT", KeyStroke.getKeyStroke(KeyEvent.VK_6, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_SLIP_RIGHT", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, GUBUI.getHotKeyMask(), true));

		addKeyStrokeBinding("FACING_ACTION_QUICK_LEFT", KeyStroke.getKeyStroke(KeyEvent.VK_1, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_QUICK_LEFT", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_QUICK_RIGHT", KeyStroke.getKeyStroke(KeyEvent.VK_3, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_QUICK_RIGHT", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, GUBUI.getHotKeyMask(), true));
		
		addKeyStrokeBinding("FACING_ACTION_ABOUT_FACE", KeyStroke.getKeyStroke(KeyEvent.VK_2, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding("FACING_ACTION_ABOUT_FACE", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, GUBUI.getHotKeyMask(), true));

		// Copy and paste use the hot-key mask with C and V.
		addKeyStrokeBinding(ACTION_COPY, KeyStroke.getKeyStroke(KeyEvent.VK_C, GUBUI.getHotKeyMask(), true), false);
		addKeyStrokeBinding(ACTION_PASTE, KeyStroke.getKeyStroke(KeyEvent.VK_V, GUBUI.getHotKeyMask(), true), false);

		// For each function key, the binding with Ctrl added stores the selection and the binding
		// without Ctrl recalls it. The same pattern repeats for Shift, Alt, and Alt+Shift.
		for (int i = 0; i < MAX_FUNCTION_KEYS; i++) {
			addKeyStrokeBinding(ACTION_TABLE_SET + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, KeyEvent.CTRL_MASK, true));
			addKeyStrokeBinding(ACTION_TABLE + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, 0, true));
			addKeyStrokeBinding(ACTION_SHIFT_TABLE_SET+i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, KeyEvent.SHIFT_MASK+KeyEvent.CTRL_MASK, true));
			addKeyStrokeBinding(ACTION_SHIFT_TABLE+i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, KeyEvent.SHIFT_MASK, true));
			if (i != 3 || KeyEvent.CTRL_MASK != GUBUI.getHotKeyMask()) { // F4 is left out when CTRL is the hot key mask
			addKeyStrokeBinding(ACTION_ALT_TABLE_SET+i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, KeyEvent.ALT_MASK+KeyEvent.CTRL_MASK, true));
			addKeyStrokeBinding(ACTION_ALT_TABLE+i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, KeyEvent.ALT_MASK, true));
			addKeyStrokeBinding(ACTION_ALT_SHIFT_TABLE_SET+i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, KeyEvent.ALT_MASK+KeyEvent.SHIFT_MASK+KeyEvent.CTRL_MASK, true));
			addKeyStrokeBinding(ACTION_ALT_SHIFT_TABLE+i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, KeyEvent.ALT_MASK+KeyEvent.SHIFT_MASK, true));
			}
		}
		
		// Runs last, so any key the plugin assigns replaces a binding made above.
		getGamePlugin().assignHotKeys(this);
	}

	protected void addKeyStrokeBinding(String command, KeyStroke ks) {
		addKeyStrokeBinding(command, ks, false);
	}

	/**
	 * Puts the command in the board's focused-component InputMap and maps it to a new BoardAction.
	 * Binding a second key to the same command replaces the ActionMap entry with an equivalent
	 * action.
	 */
	protected void addKeyStrokeBinding(String command, KeyStroke ks, boolean compFocus) {
		getInputMap().put(ks, command);
		getActionMap().put(command, new BoardAction(this, command));
	}


	/**
	 * Kept out of the constructor because showing the chat area goes through getGamePanel, which
	 * needs the board's game frame.
	 */
	public void initBoard() {
		setChatAreaShown(attribs.isChatAreaShown());
	}
	   
	/**
	 * Stores the value, then decides whether to announce it. Two nulls never fire. Two non-null
	 * values fire exactly when they differ, whatever the caller passed. A change between null and
	 * a value fires only if the caller asked for it. For example, a change from "a.map" to "b.map"
	 * fires even when fireEvent is false.
	 */
	protected void setSharedAttribute(String name, Object value, boolean fireEvent) {
		Object prevValue = getBoardAttributeObject().getSharedAttribute(name);
		getBoardAttributeObject().setSharedAttribute(name, value);
		if (prevValue == null && value == null) {
			fireEvent = false;
		} else if (value != null && prevValue != null) {
			fireEvent = !value.equals(prevValue);
		}
		if (fireEvent)
			fireBoardSetAttributeEvent(name, prevValue, value);
	}

	/**
	 * Reports another user's client version when the message names someone else, and the local
	 * version otherwise.
	 */
	public void genericMessageEvent(GenericMessageEvent ge) {
		if (ge.getType().equals("MsgNetClientVersion")) {
			String user = (String)ge.getNewValue();
			String version = (String)ge.getParameter();
			if (!user.equals(GUB.getGUB().getUserName())) {
				echoMessage("" + user + " is using version " + version + " of the client.", "Version Check");
			} else {
				echoMessage("You are using version " + version + " of the client.", "Version Check");
			}
		}
	}

	/**
	 * Same reporting as genericMessageEvent, but for plugin versions.
	 */
	public void pluginEvent(GamePluginEvent pe) {
		if (pe.getType().equals("MsgPluginVersion")) {
			String user = (String)pe.getNewValue();
			String version = (String)pe.getParameter();
			if (!user.equals(GUB.getGUB().getUserName())) {
				echoMessage("" + user + " is using version " + version + " of the plugin.", "Version Check");
			} else {
				echoMessage("You are using version " + version + " of the plugin.", "Version Check");
			}
		}
	}
		    
	/**
	 * Handles a piece click, and keeps the on-board component set in step when a piece changes
	 * location, joins or leaves a stack, or becomes hidden or unhidden.
	 */
	public void pieceEvent(PieceEvent pe) {
		if (pe.getType().equals("MsgPcClicked")) {
			System.out.println("MsgPcClicked: id = " + pe.getId());
			// For a click, the old value carries the Ctrl flag and the new value the Shift flag.
			Boolean isControlDown = (Boolean)pe.getOldValue();
			Boolean isShiftDown = (Boolean)pe.getNewValue();
			GamePiece gp = game.getGamePiece(pe.getId());
			boolean keyDown = false;
			if (isControlDown != null && isControlDown.booleanValue())
				keyDown = true;
			if (isShiftDown != null && isShiftDown.booleanValue())
				keyDown = true;
				// Ctrl-click toggles the piece in the selection. Any other click, Shift included,
				// replaces the selection with this single piece.
				if (isControlDown != null && isControlDown.booleanValue()) {
					if (isSelectedGamePiece(gp)) {
						removeSelectedGamePiece(gp);
					} else {
						addSelectedGamePiece(gp);
					}
				} else {
					setCurrentGamePiece(gp);
				}
		} else if (PieceEvent.PIECE_UPDATE.equals(pe.getType()) ||
				PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
			// A location change only needs the mini maps redrawn, because the piece moves itself.
			if ("boardLocation".equals(pe.getAttribute())) {
				updateMiniMap();
			} else if ("StackPiece".equals(pe.getAttribute())) {
				GamePiece gp = game.getGamePiece(pe.getId());
				if (gp != null) {
					String oldValue = (String)pe.getOldValue();
					String newValue = (String)pe.getNewValue();
					if (oldValue == null) {
						oldValue = "";
					}
					if (newValue == null) {
						newValue = "";
					}
					// A piece that leaves a stack (old value non-empty, new value empty) and is
					// still listed as on-board gets repositioned and added back as a board
					// component. Every other stack change, including joining a stack, removes it
					// from the board display.
					if ("".equals(oldValue) == false && "".equals(newValue) == true
							&& attribs.isOnBoardPiece(gp.getAttributeObject())) {
						gp.calcPositionFromBoardLocation();
						super.addPiece(gp);
						repaint();
					} else {
						super.removePiece(gp);
						repaint();
					}
				}
			} else if ("IsHidden".equals(pe.getAttribute())) {
				GamePiece gp = game.getGamePiece(pe.getId());
				if (gp != null) {
					Boolean oldValue = (Boolean)pe.getOldValue();
					Boolean newValue = (Boolean)pe.getNewValue();
					if (oldValue == null) {
						oldValue = new Boolean(false);
					}
					if (newValue == null) {
						newValue = new Boolean(false);
					}
					if (oldValue.booleanValue() == true && newValue.booleanValue() == false) { // unhiding the piece
						// Events caused locally are ignored for visibility, so only hide and
						// unhide changes from other clients add or remove the component here.
						if (gp.isLocal()) {
							return;
						}
						gp.calcPositionFromBoardLocation();
						super.addPiece(gp);
						repaint();
					} else { // hiding the piece
						if (gp.isLocal()) {
							return;
						}
						super.removePiece(gp);
						repaint();
					}
				}
			}
		}
	}

	/**
	 * Redraws the mini maps after piece additions and removals. Re-adds redraw only for remote
	 * events, and board loads only for local ones. Shared attribute changes, single or in a batch,
	 * are applied through updateSharedAttribute.
	 */
	public void boardEvent(BoardEvent e) {
		if ("MsgBoardPcAdded".equals(e.getType())) {
			updateMiniMap();
		} else if ("MsgBoardPcReAdded".equals(e.getType())) {
			if (e.isLocal() == false) {
				updateMiniMap();
			}
		} else if ("MsgBoardPcRemoved".equals(e.getType())) {
			updateMiniMap();
		} else if ("MsgBoardLoaded".equals(e.getType())) {
			if (e.isLocal()) {
				updateMiniMap();
			}
		} else if ("MsgBoardSetAttribute".equals(e.getType())) {
			updateSharedAttribute((String)e.getAttribute(), e.getNewValue());
		} else if ("MsgBoardSetAttributeList".equals(e.getType())) {
			// The batch form carries a map from attribute name to new value. Each entry is applied
			// one at a time.
			Map listOfAttribs = (Map)e.getNewValue();
			Iterator iter = listOfAttribs.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String)iter.next();
				updateSharedAttribute(key, listOfAttribs.get(key));
			}
		}
	}

	/**
	 * Applies a shared attribute that arrived from an event. It writes straight to the attribute
	 * object instead of calling setSharedAttribute, so no new MsgBoardSetAttribute event is fired
	 * from here.
	 */
	protected void updateSharedAttribute(String name, Object value) {
		getBoardAttributeObject().setSharedAttribute(name, value);
		System.out.println("updateSharedAttribute: name = " + name + " value = " + value);
		// A board-size change resizes the map model and the mini map, forces a full repaint, and
		// tells the user. An overlay change reloads the overlay and reports whether it was
		// cleared, applied, or not found.
		if ("board_size".equals(name)) {
			BoardLocation size = getBoardSize();
			getMap().setMapSize(size);
			updateMiniMapSize();
			repaintBoard(true);
			getGamePanel().message(1, "Board Size was changed to " + size.x + "," + size.y, "Board Size");
		} else if ("overlay_filename".equals(name)) {
			String filename = getOverlayFilename();
			try {
				loadOverlay();
				if (filename == null) {
					getGamePanel().message(1, "Overlay is cleared.", "Map Overlay");
				} else {
					getGamePanel().message(1, "Overlay " + filename + " applied.", "Map Overlay");
				}
			} catch (IOException ioex) {
				getGamePanel().message(1, "Overlay " + filename + " not found in your library to be applied.", "Map Overlay");
			}
		}
	}

	/**
	 * Only remote terrain updates are applied. Local ones are skipped, and an ID with no matching
	 * terrain piece is only logged.
	 */
	public void terrainEvent(TerrainEvent te) {
		if (te.isLocal()) {
			return;
		}
		if (te.getType().equals(TerrainEvent.UPDATE)) {
			TerrainPiece tp = getGameController().getTerrainPiece(te.getId());
			if (tp != null) {
				tp.changePiece(te);
			} else {
				java.lang.System.out.println("Somehow the terrain piece with ID " + te.getId() + " has vanished");
			}
		}
	}
	
	/**
	 * Uses the piece ID as both the old and the new value of the event.
	 */
	public void firePieceAuxilaryWindowSelected(String pieceId) {
		fireBoardEvent("MsgBoardAuxilaryPieceSelect", pieceId);
	}

	public void syncAllBoardAttributes() {
	}
	
	/**
	 * The board-list entry, team and initial-load methods below pass straight through to the
	 * attribute object. The team methods also refresh the team menu.
	 */
	public void addBoardListEntry(BoardListEntry entry) {
		attribs.addBoardListEntry(entry);
	}

	public void updateBoardListEntry(BoardListEntry entry) {
		attribs.updateBoardListEntry(entry);
	}

	public void updateBoardListEntry(String id, Object value) {
		attribs.updateBoardListEntry(id, value);
	}


	public void removeBoardListEntry(String id) {
		attribs.removeBoardListEntry(id);
	}

	public void removeAllBoardListEntries() {
		attribs.removeAllBoardListEntries();
	}

	public BoardListEntry getBoardListEntry(String id) {
		return attribs.getBoardListEntry(id);
	}

	/**
	 * updateTeamMenu uses teamMenu directly, so getTeamMenu must have created it before teams are
	 * added or removed.
	 */
	public void addTeam(String team) {
		attribs.addTeam(team);
		updateTeamMenu();
	}

	public void removeTeam(String team) {
		attribs.removeTeam(team);
		updateTeamMenu();
	}

	public boolean hasInitialLoadBeenDone() {
		return attribs.hasInitialLoadBeenDone();
	}

	public void markInitialLoadBeenDone() {
		attribs.setHasInitialLoadBeenDone(true);
	}

	/**
	 * Redraws every registered mini map, the mini map dialog included, with the plugin overlay and
	 * the current board image.
	 */
	public void updateMiniMap() {
		for (int i=0; i<miniMaps.size(); i++) {
			MiniMapUI ui = (MiniMapUI)miniMaps.elementAt(i);
			updateMiniMapUI(ui);
		}
	}

	protected void updateMiniMapUI(MiniMapUI ui) {
			getGamePlugin().overlayMiniMap(ui.getMap());

			ui.setBoardAsImage(GUB.getGUB().getUI().getBoardAsImage());

			ui.invalidate();
			ui.repaint();
	}

	/**
	 * Does nothing until the mini map dialog has been created.
	 */
	protected void updateMiniMapSize() {
		if (miniMap != null) {
			getMiniMapDlg().getMap().setMapSize(attribs.getBoardSize());
			updateMiniMap();
		}
	}
	
	/**
	 * Asks before deleting. An empty selection returns without a prompt. The selection is cleared
	 * whether the user confirms or declines.
	 */
	public void deleteSelection() {
		List list = getSelectedGamePieces();
		
		if (list == null || list.size() == 0) {
			return;
		}
		
		int result = JOptionPane.showConfirmDialog(this,
						"Are you sure you want to delete the selected pieces?",
						"Confirm Discard", JOptionPane.YES_NO_OPTION);
		
		if (result == JOptionPane.YES_OPTION) {
			for (int i = 0; i < list.size(); i++) { 
				GamePiece gp = (GamePiece)list.get(i);
									// remove from board
				gp.removePiece(false);
			}
		}
		clearSelectedGamePiece();		// clear the selection
	}

	public void actionPerformed(ActionEvent ae) {
		actionPerformed(ae, ae.getActionCommand());
	}
	/**
	 * Handles commands from menus, toolbar buttons and key bindings. Each function-key prefix
	 * passes its own group name, so the four groups stay separate. Unknown commands go to every
	 * piece in selectedPieceList, so a current piece that is not in that list does not receive
	 * them.
	 */
	public void actionPerformed(ActionEvent ae, String actionCommand) {
		System.out.println("GameBoard: Action = " + actionCommand);
		if (actionCommand == null) {
			return;
		}
		if (actionCommand.equals(ACTION_DELETE)) {
			deleteSelection();
		} else if (actionCommand.equals(ACTION_COPY)) {
			copy();
		} else if (actionCommand.equals(ACTION_PASTE)) {
			paste();
		} else if (actionCommand.equals("ACTION_SWITCH_PIECE")) {
			rotateStack();
		} else if (actionCommand.startsWith(ACTION_SWITCH_TO_MODE)) {
			// The mode name is cut from the event's own command, which for mode menu items is the
			// prefix followed by the mode.
			String mode = ae.getActionCommand().substring(ACTION_SWITCH_TO_MODE.length());
			getGamePlugin().requestSwitchMode(mode);
		} else if ("ACTION_LIST_OF_PIECES".equals(actionCommand)) {
			if (popup != null) {
				popup.actionPerformed(ae);
			}
		} else if (actionCommand.startsWith(GameBoard.ACTION_TABLE_SET)) {
        		processSetActionKey(GameBoard.ACTION_TABLE_SET, actionCommand, "selectionGroup");
		} else if (actionCommand.startsWith(GameBoard.ACTION_TABLE)) {
        		processActionKey(GameBoard.ACTION_TABLE, actionCommand, "selectionGroup");
		} else if (actionCommand.startsWith(GameBoard.ACTION_SHIFT_TABLE_SET)) {
        		processSetActionKey(GameBoard.ACTION_SHIFT_TABLE_SET, actionCommand, "shiftSelectionGroup");
		} else if (actionCommand.startsWith(GameBoard.ACTION_SHIFT_TABLE)) {
        		processActionKey(GameBoard.ACTION_SHIFT_TABLE, actionCommand, "shiftSelectionGroup");
		} else if (actionCommand.startsWith(GameBoard.ACTION_ALT_TABLE_SET)) {
        		processSetActionKey(GameBoard.ACTION_ALT_TABLE_SET, actionCommand, "altSelectionGroup");
		} else if (actionCommand.startsWith(GameBoard.ACTION_ALT_TABLE)) {
        		processActionKey(GameBoard.ACTION_ALT_TABLE, actionCommand, "altSelectionGroup");
		} else if (actionCommand.startsWith(GameBoard.ACTION_ALT_SHIFT_TABLE_SET)) {
        		processSetActionKey(GameBoard.ACTION_ALT_SHIFT_TABLE_SET, actionCommand, "altShiftSelectionGroup");
		} else if (actionCommand.startsWith(GameBoard.ACTION_ALT_SHIFT_TABLE)) {
        		processActionKey(GameBoard.ACTION_ALT_SHIFT_TABLE, actionCommand, "altShiftSelectionGroup");
		} else {
        		if (selectedPieceList == null || ae == null) {
					return;
				}

				// Held while iterating so the list is not changed mid-loop by other code that also
				// synchronizes on it.
				synchronized(selectedPieceList) {
					Iterator iter = selectedPieceList.iterator();
					while (iter.hasNext()) {
						GamePiece gp = (GamePiece)iter.next();
						gp.actionPerformed(ae);
					}
				}
        	}

	}

	/**
	 * Four parallel selection groups, one per modifier combination, each with a slot per function
	 * key holding piece ID strings. A slot is null when nothing is stored.
	 */
	protected Vector[] selectIds = new Vector[GameBoard.MAX_FUNCTION_KEYS];
	protected Vector[] shiftSelectIds = new Vector[GameBoard.MAX_FUNCTION_KEYS];
	protected Vector[] altShiftSelectIds = new Vector[GameBoard.MAX_FUNCTION_KEYS];
	protected Vector[] altSelectIds = new Vector[GameBoard.MAX_FUNCTION_KEYS];

	/**
	 * Returns null for an unknown group name, and callers then index into it without checking.
	 */
	public Vector[] getSelectionGroup(String prop) {
		if ("selectionGroup".equals(prop)) {
			return selectIds;
		} else if ("shiftSelectionGroup".equals(prop)) {
			return shiftSelectIds;
		} else if ("altSelectionGroup".equals(prop)) {
			return altSelectIds;
		} else if ("altShiftSelectionGroup".equals(prop)) {
			return altShiftSelectIds;
		}
		return null;
	}

	/**
	 * Rebuilds each slot from the board property "GameBoardPieceDlg:" + group + index, which
	 * stores the IDs joined by commas.
	 */
	protected void restoreSelectionGroups(String prop) {
		Vector[] ids = getSelectionGroup(prop);
		for (int i = 0; i < ids.length; i++) {
			String select = (String)getProperty("GameBoardPieceDlg:" + prop+i);
			if (select == null) {
				ids[i] = null;
			}
			ids[i] = StringSplitter.splitString(select, ",");
		}
	}
	
	protected void restoreSelectionGroups() {
		restoreSelectionGroups("selectionGroup");
		restoreSelectionGroups("shiftSelectionGroup");
		restoreSelectionGroups("altSelectionGroup");
		restoreSelectionGroups("altShiftSelectionGroup");
	}
	
	/**
	 * Recalls a stored group. Parsing "ACTION_TABLE_F3" with prefix "ACTION_TABLE_F" gives 3, so
	 * ids[3], the F4 group, becomes the selection. A suffix that does not parse makes the call
	 * return silently.
	 */
	public void processActionKey(String startsWith, String action, String prop) {
		Vector[] ids = getSelectionGroup(prop); 
		
		int num = 0;
		try {
			num = Integer.valueOf(action.substring(startsWith.length())).intValue();
		} catch (Throwable t) {
			return;
		}
		
		System.out.println("Read " + startsWith + ": Pressed F" + num);
				
		// The selection is cleared first, and unknown IDs in the group are dropped by
		// setSelectedGamePieceIds.
		clearSelectedGamePiece();
		setSelectedGamePieceIds(ids[num]);
	}
	
	/**
	 * Stores the current selection, the current piece included, in the numbered slot and saves it
	 * as a comma-joined board property so restoreSelectionGroups can rebuild it.
	 */
	public void processSetActionKey(String startsWith, String action, String prop) {
		Vector[] ids = getSelectionGroup(prop);
		int num = 0;
		try {
			num = Integer.valueOf(action.substring(startsWith.length())).intValue();
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}
				
		System.out.println("Set " + startsWith + ": Pressed F" + num);
				
		// An empty selection empties the slot and stores an empty property string.
		List pieces = getSelectedGamePieces();
		if (pieces == null || pieces.size() == 0) {
			ids[num] = null;
			setProperty("GameBoardPieceDlg:" + prop + num, "");
		} else {
			ids[num] = new Vector(pieces.size());
			for (int i = 0; i < pieces.size(); i++) {
				GamePiece gp = (GamePiece)pieces.get(i);
				ids[num].addElement(gp.getID());
				gp = null;
			}
			setProperty("GameBoardPieceDlg:" + prop + num, StringSplitter.join(ids[num],","));
		}
	}

	public void updateActionBar() {
	}
	
	/**
	 * Outside player mode, the plugin's player toolbar actions are passed to
	 * UIUtil.disableActionItems. In player mode it gets null. updateBoardMenu and
	 * updateBoardPopupMenu below follow the same pattern for the menu actions.
	 */
	public void updateToolBar() {
		Vector vec;
		if (getGamePlugin().isInPlayerMode() == false) {
			vec = (Vector)getGamePlugin().getPlayerToolbarActions();
		} else {
			vec = null;
		}
		UIUtil.disableActionItems(getFloatingToolbar().getComponents(), vec);
	}

	public void updateBoardMenu() {
		Vector vec;
		if (getGamePlugin().isInPlayerMode() == false) {
			vec = (Vector)getGamePlugin().getPlayerMenuActions();
		} else {
			vec = null;
		}
		UIUtil.disableActionItems(getMenu().getComponents(), vec);
	}

	public void updateBoardPopupMenu() {
		Vector vec;
		if (getGamePlugin().isInPlayerMode() == false) {
			vec = (Vector)getGamePlugin().getPlayerMenuActions();
		} else {
			vec = null;
		}
		UIUtil.disableActionItems(popup.getComponents(), vec);
	}

	/**
	 * Both checks ask the plugin about the board's own currentMode string.
	 */
	public final boolean inPlayerMode() {
		return getGamePlugin().isPlayerMode(getCurrentMode());
	}

	public final boolean inObserverMode() {
		return getGamePlugin().isObserverMode(getCurrentMode());
	}

	/**
	 * Action buttons are enabled in player mode and disabled in observer mode. A mode that is
	 * neither leaves them as they are.
	 */
	public void updatePieceListDlg() {
		if (getGamePlugin().isPlayerMode(getCurrentMode())) {
			if (getPieceDlg() != null) {
				getPieceDlg().setEnabledActionButtons(true);
			}
		} else if (getGamePlugin().isObserverMode(getCurrentMode())) {
			if (getPieceDlg() != null) {
				getPieceDlg().setEnabledActionButtons(false);
			}
		}
	}
	
	/**
	 * Nesting counter. While it is above zero, setParentForMsgs ignores new parents, so the
	 * component that took the lock stays the parent for messages.
	 */
	int lockParentComp = 0;
	public void lockParentComp() {
		++lockParentComp;
	}
	
	public void unlockParentComp() {
		--lockParentComp;
		// Extra unlock calls stop at zero, so unbalanced unlocks cannot leave the counter
		// negative.
		if (lockParentComp < 0) {
			lockParentComp = 0;
		}
	}
	
	public void setParentForMsgs(Component comp) {
		if (lockParentComp > 0) {
			return;
		}
		parentForMsgs = comp;
	}
	
	/**
	 * Returns the argument only when no message parent has been set.
	 */
	public Component getParentForMsgs(Component comp) {
		if (parentForMsgs == null) {
			return comp;
		}
		return parentForMsgs;
	}

	public Component notifyParentComponent() {
		return getParentForMsgs(this);
	}

	/**
	 * Finds the first Frame from the message parent, or from the board itself when no parent is
	 * set.
	 */
	public Frame notifyFrame() {
		return Util.getFirstFrame(getParentForMsgs(this));
	}

	public Frame getFrame() {
		return Util.getFirstFrame(this);
	}

	public String getOverlayFilename() {
		return attribs.getOverlayFilename();
	}
	/**
	 * Stores the name as a shared attribute, possibly firing an event, then loads the overlay. The
	 * name is stored before the load, so a load failure leaves the new name in place.
	 */
	public void setOverlayFilename(String str, boolean fireEvent) throws IOException {
		System.out.println("setOverlayFilenamne: filename = " + str);
		setSharedAttribute("overlay_filename", str, fireEvent);
		loadOverlay();
	}
	/**
	 * A null filename clears the overlay. Otherwise the name is resolved against the plugin's
	 * library directory. Library bytes are tried first, falling back to reading the resolved path
	 * on FileNotFoundException. Names ending in ".map" go through MapOverlay.loadMapOverlay, and
	 * anything else is read as a stream-serialized MapOverlay object. Any IOException is printed
	 * and rethrown to the caller.
	 */
	public void loadOverlay() throws IOException {
		MapOverlay overlay = null;
		String str = getOverlayFilename();
		System.out.println("loadOverlay: filename = " + str);
		if (str == null) {
			setMapOverlay(null);
		} else {
			try {
				String path = Util.getFullPath(GUB.getLibraryDir(getGamePlugin().getPluginId()), str, false);
				// A name that resolves outside the library directory, for example one climbing out
				// with "..", is rejected with an IOException before any bytes are read.
				if (!isInsideDir(String.valueOf(GUB.getLibraryDir(getGamePlugin().getPluginId())), path)) {
					throw new IOException("Overlay " + str + " is not in the library");
				}
				try {
					byte[] bytes = Util.getLibraryFile(getGamePlugin().getPluginId(), str);
					if (path.endsWith(".map")) {
						overlay = new MapOverlay();
						overlay.loadMapOverlay(bytes);
					} else {
						overlay = (MapOverlay)StreamUtil.streamByteArrayToObject(bytes, true);
						if (overlay == null) {
							throw new IOException("Problem creating map overlay");
						}
					}
				} catch (FileNotFoundException fnf) {
					if (path.endsWith(".map")) {
						overlay = new MapOverlay();
						overlay.loadMapOverlay(path);
					} else {
						overlay = (MapOverlay)StreamUtil.streamFileToObject(path, true);
					}
				}
				// Also copies the overlay into attribs through the overridden setMapOverlay.
				setMapOverlay(overlay);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				throw ioex;
			}
		}
	}

	/**
	 * Compares canonical files, so "." and ".." parts and links are resolved first. It then walks
	 * the path's parent chain looking for the base. With base "lib" and path "lib/maps/a.map", the
	 * walk reaches "lib" and returns true. With "lib/../x.map" the canonical path is outside "lib"
	 * and it returns false.
	 */
	private static boolean isInsideDir(String dir, String path) throws IOException {
		File base = new File(dir).getCanonicalFile();
		for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()) {
			if (f.equals(base)) {
				return true;
			}
		}
		return false;
	}

	public String getCurrentMode() {
		return currentMode;
	}

	/**
	 * Stores the mode, then refreshes the mode menu, piece dialog, toolbar, board menu and popup
	 * in that order so all of them reflect the new mode.
	 */
	public void setCurrentMode(String mode) {
		currentMode = mode;
		getModeMenu();
		updateActionBar();
		updatePieceListDlg();
		updateToolBar();
		updateBoardMenu();
		updateBoardPopupMenu();
	}

	public GameBoardPopupMenu createPopupMenu() {
		return new GameBoardPopupMenu(this);
	}

	/**
	 * Both this method and getFloatingToolbar build the toolbar from the popup, so the popup must
	 * exist first. getFloatingToolbar also caches it.
	 */
	protected JToolBar createFloatingToolbar() {
		return popup.createToolBar();
	}

	public JToolBar getFloatingToolbar() {
		if (toolBar == null) {
			toolBar = popup.createToolBar();
		}
		return toolBar;
	}
	
	public String getFloatingToolBarPosition() {
		return attribs.getFloatingToolBarPosition();
	}

	public void setFloatingToolBarPosition(String str) {
		attribs.setFloatingToolBarPosition(str);
	}

	public int getFloatingToolBarOrientation() {
		return attribs.getFloatingToolBarOrientation();
	}

	public void setFloatingToolBarOrientation(int value) {
		attribs.setFloatingToolBarOrientation(value);
	}

	/**
	 * Factory hooks called during construction: a subclass that overrides them sees a partly built
	 * board.
	 */
	public JComponent createOffBoardPanel(java.util.Vector pieces) {
		return new OffBoardPanel(pieces, getGameController());
	}

	public JComponent createActionBar(boolean onPiecesDlg) {
		return new GameBoardToolBar(this); 
	}

	/**
	 * Called from the constructor before any attribute has been applied, so it may use only the
	 * controller and plugin.
	 */
	public GameBoardAttributes createAttributes() {
		return new GameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
	}

	public MapOverlayLegend createMapOverlayLegend() {
		return new MapOverlayLegend(getGameBoardFrame(), "Legend - " + getGamePanel().getChannelName(), getMapOverlay());
	}

	/**
	 * The legend, mini map, dice and range tracker dialogs below are created lazily on first
	 * access and reused afterwards. Each show method also registers the window with the game panel
	 * as a floating window.
	 */
	public MapOverlayLegend getMapOverlayLegend() {
		if (legend == null) {
			legend = createMapOverlayLegend();
		}
		return legend;
	}

	public void showMapOverlayLegend() {
		if (getMapOverlayLegend() != null) {
			getGamePanel().addFloatingWindow(getMapOverlayLegend());
			getMapOverlayLegend().show();
      		getMapOverlayLegend().setMapOverlay(getMapOverlay());
			getMapOverlayLegend().invalidate();
			getMapOverlayLegend().repaint();
		}
	}

	public MiniMapDialog createMiniMapDlg() {
		return new MiniMapDialog(getGameBoardFrame(), "Mini Map - " + getGamePanel().getChannelName(), getGamePlugin());
	}

	/**
	 * Ignores null and duplicates. A newly added view is drawn right away.
	 */
	public void addMiniMap(MiniMapUI ui) {
		if (ui == null || miniMaps.contains(ui)) {
			return;
		}
		miniMaps.addElement(ui);
		updateMiniMapUI(ui);
	}

	public void removeMiniMap(MiniMapUI ui) {
		if (ui == null) {
			return;
		}
		miniMaps.removeElement(ui);
	}

	/**
	 * Creating the dialog also registers it as a mini map, so updateMiniMap redraws it.
	 */
	public MiniMapDialog getMiniMapDlg() {
		if (miniMap == null) {
			miniMap = createMiniMapDlg();
			addMiniMap(miniMap);
		}
		return miniMap;
	}

	public void showMiniMap() {
		if (getMiniMapDlg() != null) {
			getGamePanel().addFloatingWindow(getMiniMapDlg());
			getMiniMapDlg().show();
			getGamePlugin().overlayMiniMap(getMiniMapDlg().getMap());
			getMiniMapDlg().invalidate();
			getMiniMapDlg().repaint();
		}
	}

	public RollDiceDlg createRollDiceDlg() {
		return new RollDiceDlg(getGameBoardFrame(), getGameController());
	}

	public RollDiceDlg getRollDiceDlg() {
		if (rollDice == null) {
			rollDice = createRollDiceDlg();
		}
		return rollDice;
	}

	public void showRollDiceDlg() {
		if (getRollDiceDlg() != null) {
			getGamePanel().addFloatingWindow(getRollDiceDlg());
			getRollDiceDlg().show();
		}
	}

	public RangeTrackerDlg createRangeTrackerDlg() {
		return new RangeTrackerDlg(getGameBoardFrame(), "Range Tracker - " + getGamePanel().getChannelName(), getGameController());
	}

	public RangeTrackerDlg getRangeTrackerDlg() {
		if (rangeTracker == null) {
			rangeTracker = createRangeTrackerDlg();
		}
		return rangeTracker;
	}

	public void showRangeTracker() {
		if (getRangeTrackerDlg() != null) {
			getGamePanel().addFloatingWindow(getRangeTrackerDlg());
			getRangeTrackerDlg().show();
		}
	}

	/**
	 * Range trackers, alarms and split orientation live only in the attribute object, so they are
	 * saved with the board.
	 */
	public void setRangeTrackers(String kind, Vector vec) {
		attribs.setRangeTrackers(kind, vec);
	}

	public Vector getRangeTrackers(String kind) {
		return attribs.getRangeTrackers(kind);
	}

	public void setAlarms(ArrayList alarms) {
		attribs.setAlarms(alarms);
	}

	public ArrayList getAlarms() {
		return attribs.getAlarms();
	}

	public void setSplitHorizontal(boolean splitHorizontally) {
		attribs.setSplitHorizontal(splitHorizontally);
	}

	public boolean getSplitHorizontal() {
		return attribs.getSplitHorizontal();
	}

	/**
	 * Matches selected pieces by ID, not by identity, so a different object for the same piece
	 * still counts as selected.
	 */
	public boolean isSelectedGamePiece(GamePiece pc) {
		if (pc == null) {
			return false;
		}
		synchronized(selectedPieceList) {
			Iterator iter = selectedPieceList.iterator();
			while (iter.hasNext()) {
				GamePiece gp = (GamePiece)iter.next();
				if (pc.getID().equals(gp.getID())) {
					return true;
				}
			}
		}
		return currentPiece == pc; // covers a current piece that isn't in the selected list
	}

	/**
	 * When no current piece is set but exactly one piece is selected, that piece serves as the
	 * current one.
	 */
	public GamePiece getCurrentGamePiece() {
		if (currentPiece == null && selectedPieceList.size() == 1) {
			return (GamePiece)selectedPieceList.get(0);
		}
		return currentPiece;
	}

	public void setCurrentGamePiece(GamePiece pc) {
		setCurrentGamePiece(pc, false);
	}

	/**
	 * Makes the piece the only selection. Its own menu is inserted at the top of the board menu in
	 * place of the previous piece's menu, and old and new pieces are repainted. The full selection
	 * is announced as a list of IDs. A null piece leaves the selection empty.
	 */
	public void setCurrentGamePiece(GamePiece pc, boolean centerBoard) {
		if (currentPiece != null && pieceMenu != null) {
			menu.remove(pieceMenu);
		}
		GamePiece oldSelect = currentPiece;
		// The list is cleared before the new piece is added, so a single call always leaves at
		// most one selected piece.
		selectedPieceList.clear();
		currentPiece = pc;
		pieceMenu = null;
		if (pc != null) {
			selectedPieceList.add(pc);
		}
		if (currentPiece != null) {
			pieceMenu = currentPiece.getMenu();
			if (pieceMenu != null) {
				menu.insert(pieceMenu, 0);
			}
			repaintPiece(currentPiece);
		}
		if (oldSelect != null) {
			repaintPiece(oldSelect);
		}
		// Centering uses the piece's pixel location, so the board scrolls to bring it to the
		// middle of the viewport.
		if (centerBoard && currentPiece != null) {
			centerBoard(currentPiece.getLocation().x, currentPiece.getLocation().y);
		}
		Vector idList = new Vector();
		List list = getSelectedGamePieces();
		for (int i = 0; i < list.size(); i++) {
			GamePiece gp = (GamePiece)list.get(i);
			idList.add(gp.getID());
		}
		fireBoardEvent("MsgBoardSetPiecSelection", idList);
		repaint(); // for selection purposes
	}

	/**
	 * Adds the piece without changing the current piece, ignoring null and pieces already selected
	 * by ID, and fires an add event with the piece ID.
	 */
	public void addSelectedGamePiece(GamePiece pc) {
		if (pc == null) {
			return;
		}
		if (isSelectedGamePiece(pc)) {
			return;
		}
		selectedPieceList.add(pc);
		repaintPiece(pc);

		fireBoardEvent("MsgBoardAddPiecSelect", pc.getID());
	}

	/**
	 * Drops the piece from the selection by ID and, if it is the current piece, unsets that too.
	 * The remove event is fired even if the piece was not selected.
	 */
	public void removeSelectedGamePiece(GamePiece pc) {
		if (pc == null) {
			
			return;
		}
		if (currentPiece == pc) {
			currentPiece = null;
		}
		synchronized(selectedPieceList) {
			for (int i = 0; i < selectedPieceList.size(); i++) {
				GamePiece gp = (GamePiece)selectedPieceList.get(i);
				if (pc.getID().equals(gp.getID())) {
					selectedPieceList.remove(i);
					break;
				}
			}
		}
		repaintPiece(pc);

		fireBoardEvent("MsgBoardRemovePiecSelect", pc.getID());
	}

	public int getNumOfSelectedGamePieces() {
		if (selectedPieceList == null) {
			return 0;
		}
		return selectedPieceList.size();
	}

	/**
	 * Builds the attribute objects in the same order as getSelectedGamePieces.
	 */
	public List<GamePieceAttributes> getSelected() {
		ArrayList gpAttribs = new ArrayList();
		
		for (GamePiece gp : getSelectedGamePieces()) {
			gpAttribs.add(gp.getAttributeObject());
		}
		
		return gpAttribs;
	}
	
	/**
	 * Returns a new list each time: the selected pieces, plus the current piece at the end when no
	 * selected piece shares its ID. Callers can change the result without touching the selection.
	 */
	public List<GamePiece> getSelectedGamePieces() {
		ArrayList list = new ArrayList();
		list.addAll(selectedPieceList);
		if (currentPiece != null) {
			int i = 0;
			synchronized(selectedPieceList) {
				for (i = 0; i < selectedPieceList.size(); i++) {
					GamePiece gp = (GamePiece)selectedPieceList.get(i);
					if (currentPiece.getID().equals(gp.getID())) {
						break;
					}
				}
				if (i >= selectedPieceList.size()) {
					list.add(currentPiece);
				}
				return list;
			}
		}
		return list;
	}

	/**
	 * The old selection is captured before clearing so that each of those pieces can be repainted
	 * and its ID included in the clear event.
	 */
	public void clearSelectedGamePiece() {
		if (currentPiece != null && pieceMenu != null) {
			menu.remove(pieceMenu);
		}
		List list = getSelectedGamePieces();
		currentPiece = null;
		selectedPieceList.clear();
		Vector idList = new Vector();
		for (int i = 0; i < list.size(); i++) {
			GamePiece gp = (GamePiece)list.get(i);
			repaintPiece(gp);
			idList.add(gp.getID());
		}
		fireBoardEvent("MsgBoardClearPiecSelection", idList);
		repaint(); // just for selection
	}

	/**
	 * Static and keyed by plugin ID, so every board of the same plugin in this JVM shares one
	 * clipboard of exported piece strings.
	 */
	static HashMap clipBoard = new HashMap();

	public List getClipboard() {
		String id = getGamePlugin().getPluginId();
		return (List)clipBoard.get(id);
	}

	public void setClipboard(java.util.List list) {
		String id = getGamePlugin().getPluginId();
		clipBoard.put(id, list);
	}
		
	/**
	 * Exports only pieces owned by the local user or owned by "nobody", and replaces the clipboard
	 * even when that leaves it empty.
	 */
	public void copy() {
		List pieces = getSelectedGamePieces();
		List exports = new ArrayList();
		for (int i = 0; i < pieces.size(); i++) {
			GamePiece gp = (GamePiece)(pieces.get(i));
			if (gp.isLocalOwner() || "nobody".equals(gp.getOwner())) {
				exports.add(GamePiece.exportString(gp));
			}
		}
		setClipboard(exports);
	}

	public void paste() {
		paste(null);
	}

	/**
	 * Imports each clipboard string through the controller at the given location, which is null
	 * for the plain paste. A failing piece is printed and skipped, so the rest still paste.
	 */
	public void paste(BoardLocation loc) {
		List pieces = getClipboard();
		if (pieces != null) {
			for (int i = 0; i < pieces.size(); i++) {
				String str = (String)pieces.get(i);
				try {
					getGameController().importPieceOnBoard(loc, null, str);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clearing first fires a clear event for the old selection. The new pieces are then added and
	 * one set event carries all their IDs. The current piece is left unset.
	 */
	public void setSelectedGamePiece(java.util.List list) {
		if (list == null) {
			return;
		}
		clearSelectedGamePiece();
		selectedPieceList.addAll(list);
		Vector idList = new Vector();
		synchronized(selectedPieceList) {
			for (int i = 0; i < selectedPieceList.size(); i++) {
				GamePiece gp = (GamePiece)selectedPieceList.get(i);
				idList.add(gp.getID());
				repaintPiece(gp);
			}
		}
		fireBoardEvent("MsgBoardSetPiecSelection", idList);
    	}

	/**
	 * IDs with no matching piece are dropped. A null or empty list clears the selection.
	 */
	public void setSelectedGamePieceIds(java.util.List list) {
		ArrayList gps = new ArrayList();
		if (list != null) {
			for (int i = 0; i < list.size();i++) {
				GamePiece gp =getGameController().getGamePiece((String)list.get(i));
				if (gp != null) {
					gps.add(gp);
				}
			}
		}
		setSelectedGamePiece(gps);
	}

    /**
     * Runnable that gives focus to the board and then to the given piece, suitable for
     * invokeLater.
     */
    class RequestFocus implements Runnable {
    	GamePiece currentPiece;
    	public RequestFocus(GamePiece pc) {
    		currentPiece = pc;
    	}
    	public void run() {
        	GameBoard.this.requestFocus();
    		currentPiece.requestFocus();
    	}
    }

	/**
	 * Rotates each distinct location that holds a selected piece once, so two selected pieces in
	 * one hex do not rotate it twice.
	 */
	public void rotateStack() {
		List list = getSelectedGamePieces();
		HashSet locations = new HashSet();
		for (int i = 0; i < list.size(); i++) {
			GamePiece gp = (GamePiece)list.get(i);
			locations.add(gp.getBoardLocation());
		}
		Iterator iter = locations.iterator();
		while (iter.hasNext()) {
			BoardLocation loc = (BoardLocation)iter.next();
			rotateStack(loc);
		}
	}
	public void nextGamePiece() {
	}
	public void previousGamePiece() {
	}
	/**
	 * Brings the visible piece with the greatest depth, the bottom of the pile, to the front. With
	 * depths 0, 1, 2, the depth-2 piece becomes 0 and the others shift to 1 and 2, so repeated
	 * calls cycle through the stack. A pile of fewer than two pieces is left alone.
	 */
	public void rotateStack(BoardLocation loc) {
		int maxDepth = -1;
		boolean depthChanged = false;

		Vector pcs = (Vector)game.findGamePieceExistsByAttribute("boardLocation", loc, GameController.ON_BOARD_PILE);
		if (pcs == null || pcs.size() < 2) {
			return;
		}

		GamePiece bottomPiece = (GamePiece)pcs.elementAt(0);
		for (int i = 0; i < pcs.size(); i++) {
			GamePiece tmp = (GamePiece)pcs.elementAt(i);
			if (tmp.getDepth() > maxDepth && tmp.isShownOnBoard()) {
				maxDepth = tmp.getDepth();
				bottomPiece = tmp;
			}
			tmp = null;
		}

		moveToFront(bottomPiece);
	}

	/**
	 * Copies the personal notes and sub-notes, the floating window positions and the chat text
	 * styles into the attribute object so they are stored with it.
	 */
	public void saveStyles() {
		setNotes(getGameController().getPersonalNotes().getDocument());
		GameBoardAttributes.Note[] notes = getGameController().getPersonalNotes().getSubDocuments();
		attribs.clearSubNotes();
		for (int i = 0; i < notes.length; i++) {
			attribs.setNote(notes[i].getKey(), notes[i].getNote());
		}
		getGamePanel().saveFloatWindowPositions();
		attribs.setTextStyles(getGamePanel().getStyles());
	}

	/**
	 * Skipped while settingAttrib is set. Bulk updates call it once after clearing the flag.
	 */
	protected void repaintBoard(boolean resetImage) {
		if (settingAttrib == false) {
			super.repaintBoard(resetImage);
		}
	}

	/**
	 * Set during the constructor, setBoardAttributeObject and setCellSize to suppress intermediate
	 * repaints.
	 */
	boolean settingAttrib = false;
	/**
	 * Checked by addPiece(Frame): while true, adding through the plugin's piece selector is
	 * refused.
	 */
	boolean addingPiece = false;
	/**
	 * Swaps in a whole new attribute object, for example a restored game, and re-applies every
	 * view setting, log, note, colour and overlay from it. Each setter also writes back into the
	 * new object. A null object is ignored.
	 */
	public void setBoardAttributeObject(GameBoardAttributes obj) {
		if (obj == null) {
			return;
		}
		try {
			settingAttrib = true;
			attribs = obj;
			setCellSize(attribs.getCellSize());
			setBoardSize(attribs.getBoardSize());
			setMapOverlay(attribs.getMapOverlay());
			setMapTextColor(attribs.getMapTextColor());
			setMapLineColor(attribs.getMapLineColor());
			setBoardColor(attribs.getBoardColor());
			setShowMapLabels(attribs.getShowMapLabels());
			// Runs after setBoardSize, so the mini map gets the new board's size.
			updateMiniMapSize();
			setOffBoardListShown(attribs.isOffBoardListShown());
			setActionbarShown(attribs.isActionbarShown());
			setActionbarOnTop(attribs.isActionbarOnTop());
			setToolBarShown(attribs.isToolbarShown());
			setChatAreaShown(attribs.isChatAreaShown());
			setBoardFloating(attribs.isBoardFloating());
			setLogFloating(attribs.isLogFloating());
			setNoteFloating(attribs.isNoteFloating());
			setBackground(attribs.getBoardColor());

			if (attribs.getTextStyles() != null) {
				getGamePanel().setStyles(attribs.getTextStyles());
			}
			getGameController().getPersonalLog().setEventLog(attribs.getEventLog());
			getGameController().getPersonalNotes().setDocument(attribs.getNotes());
			getGameController().getPersonalNotes().clearSubDocuments();
			GameBoardAttributes.Note[] notes = attribs.getSubNotes();
			if (notes != null) {
				for (int i = 0; i < notes.length; i++) {
					getGameController().getPersonalNotes().setSubDocument(notes[i].getKey(), notes[i].getNote());
				}
			}
			if (attribs.getChatForeground() != null) {
				getGamePanel().setChatForeground(attribs.getChatForeground());
			}
			if (attribs.getChatBackground() != null) {
				getGamePanel().setChatBackground(attribs.getChatBackground());
			}
			// The piece list dialog is told about the restore later on the event thread, after
			// this method has finished swapping state.
			if (pieceListDlg != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						pieceListDlg.gameRestored();

					}
				});
			}
			// Overlay load failures are ignored here, so a missing overlay file does not stop the
			// restore.
			if (attribs.getOverlayFilename() != null) {
					try {
						loadOverlay();
					} catch (IOException e1) {}
			}
			restoreSelectionGroups();
		} finally {
			settingAttrib = false;
		}
		// One full repaint after the flag is cleared replaces all the repaints that were
		// suppressed.
		repaintBoard(true);
	}
	public GameBoardAttributes getBoardAttributeObject() {
		return attribs;
	}

	public EventLog getEventLog() {
		return attribs.getEventLog();
	}

	/**
	 * The personal log is pointed at the attribute object's event log again after the entries are
	 * removed.
	 */
	public void removeAllLogEntries() {
		attribs.removeAllEventLogs();
		getGameController().getPersonalLog().setEventLog(attribs.getEventLog());
	}

	/**
	 * These overrides update the drawing state in the superclass and record the same value in
	 * attribs, so saved boards keep it.
	 */
	public void setMapOverlay(MapOverlay o) {
		super.setMapOverlay(o);
		attribs.setMapOverlay(o);
	}

	public void setShowMapLabels(boolean show) {
		super.setShowMapLabels(show);
		attribs.setShowMapLabels(show);
	}

	public void setBoardColor(Color color) {
		super.setBoardColor(color);
		attribs.setBoardColor(color);
	}

	public void setMapLineColor(Color color) {
		super.setMapLineColor(color);
		attribs.setMapLineColor(color);
	}

	public void setMapTextColor(Color color) {
		super.setMapTextColor(color);
		attribs.setMapTextColor(color);
	}

	/**
	 * The two window types for game control depend on this flag, so an existing dialog is hidden,
	 * unregistered and rebuilt with the new type. It is shown again only if it was showing before.
	 */
	public void setGameControlAlwaysOnTop(boolean b) {
		boolean changed = b != isGameControlAlwaysOnTop();
		attribs.setGameControlAlwaysOnTop(b);

		if (getPieceDlg() != null) {
			boolean isShown = ((Window)getPieceDlg()).isShowing();
			((Window)getPieceDlg()).hide();
			getGamePanel().removeFloatingWindow((Window)getPieceDlg());
			pieceListDlg = createPieceDlg();
			if (isShown) {
				pieceListDlg.show();
			}
			getGamePanel().addFloatingWindow((Window)pieceListDlg);
			updateActionBar();
			updatePieceListDlg();
		}
	}

	public boolean isGameControlAlwaysOnTop() {
		return attribs.isGameControlAlwaysOnTop();
	}

	/**
	 * Stores the flag and shows or hides the dot to match.
	 */
	public void setDotHidden(boolean b) {
		attribs.setDotHidden(b);
		dot.setVisible(! b);
	}
	public boolean isDotHidden() {
		return attribs.isDotHidden();
	}
	/**
	 * BorderLayout moves the action bar to the North or South slot when it is shown. Nothing is
	 * added while it is hidden.
	 */
	public void setActionbarOnTop(boolean b) {
		attribs.setActionbarOnTop(b);
		if (b && isActionbarShown()) {
			panel.add("North", actionbar);
		}
		if (!b && isActionbarShown()) {
			panel.add("South", actionbar);
		}
		panel.validate();
	}

	public boolean isActionbarOnTop() {
		return attribs.isActionbarOnTop();
	}

	/**
	 * Adds or removes the off-board list in the West slot and revalidates.
	 */
	public void setOffBoardListShown(boolean b) {
		attribs.setOffBoardListShown(b);
		if (!b) {
			panel.remove(offBoardPieces);
			panel.validate();
		} else {
			panel.add("West", offBoardPieces);
			panel.validate();
		}
	}

	public boolean isOffBoardListShown() {
		return attribs.isOffBoardListShown();
	}

	/**
	 * Showing the bar places it according to the stored on-top flag.
	 */
	public void setActionbarShown(boolean b) {
		attribs.setActionbarShown(b);
		if (!b) {
			panel.remove(actionbar);
			panel.validate();
     		} else {
     			if (b && isActionbarOnTop()) {
				panel.add("North", actionbar);
				panel.validate();
			} else if (b && !isActionbarOnTop()) {
				panel.add("South", actionbar);
				panel.validate();
			}
		}
	}

	public boolean isActionbarShown() {
		return attribs.isActionbarShown();
	}

	public boolean isOpenGameControl() {
		return attribs.isOpenGameControl();
	}

	public void setOpenGameControl(boolean value) {
		attribs.setOpenGameControl(value);
	}

	/**
	 * With zoom on, the scroll pane's own wheel scrolling is turned off and ZoomBoard listens on
	 * the board. With zoom off, the wheel scrolls the board.
	 */
	public void setUseScrollToZooms(boolean b) {
		boolean change = attribs.useScrollToZoom() != b;
		attribs.setUseScrollToZooms(b);
		scroller.setWheelScrollingEnabled(! b);
		System.out.println("setUseScrollToZooms: flag = " + b);
		if (b) {
			addMouseWheelListener(zoom);
		} else {
			removeMouseWheelListener(zoom);
		}
	}

	public boolean useScrollToZoom() {
		return attribs.useScrollToZoom();
	}

	/**
	 * Creates the toolbar first if needed, so toolBar is never null here.
	 */
	public void setToolBarShown(boolean b) {
		getFloatingToolbar();
		attribs.setToolbarShown(b);
		toolBar.setVisible(b);
	}

	public boolean isToolBarShown() {
		return attribs.isToolbarShown();
	}

	/**
	 * Chat, board, log and note layout changes go through the game panel, and the setting is saved
	 * in attribs.
	 */
	public void setChatAreaShown(boolean b) {
		if (b) {
			getGamePanel().addMessagePanel();
		} else {
			getGamePanel().removeMessagePanel();
		}
		attribs.setChatAreaShown(b);
	}

	public boolean isChatAreaShown() {
		return attribs.isChatAreaShown();
	}

	public void setBoardFloating(boolean b) {
		attribs.setBoardFloating(b);
		getGamePanel().convertBoardToFloating(b);
	}
	public boolean isBoardFloating() {
		return attribs.isBoardFloating();
	}

	public void setLogFloating(boolean b) {
		attribs.setLogFloating(b);
		getGamePanel().convertLogToFloating(b);
	}

	public boolean isLogFloating() {
		return attribs.isLogFloating();
	}

	public void setNoteFloating(boolean b) {
		attribs.setNoteFloating(b);
		getGamePanel().convertNotesToFloating(b);
	}

	public boolean isNoteFloating() {
		return attribs.isNoteFloating();
	}

	public void setNotes(String str) {
		attribs.setNotes(str);
	}

	public void setNote(String key, String str) {
		attribs.setNote(key, str);
	}

	public String getNotes() {
		return attribs.getNotes();
	}
	public String getNote(String key) {
		return attribs.getNote(key);
	}
	public void changeNoteKey(String keyFrom, String keyTo) {
		attribs.changeNoteKey(keyFrom, keyTo);
	}

	/**
	 * The flag is passed to the controller, which decides what counts as visible.
	 */
	public Vector getGamePieces(boolean onlyVisible) {
		return game.getGamePieces(onlyVisible);
	}

	/**
	 * Recomputes each visible piece's pixel position from its board location, after the cell size
	 * changes.
	 */
	protected void repositionPieces() {
		Vector vecGamePieces = getGamePieces(true);

		if (vecGamePieces == null) {
			return;
		}

		for (int i = 0; i < vecGamePieces.size(); i++) {
			GamePiece gp = (GamePiece)vecGamePieces.elementAt(i);
			gp.calcPositionFromBoardLocation();
		}
	}

	/**
	 * Tells the plugin's selector dialog which board location was pressed, if that dialog exists.
	 */
	public void updateSelectorLocation(int x, int y) {
		BoardLocation loc = calcBoardLocation(x,y);
		if (getGamePlugin() != null && getGamePlugin().getSelectorDlg() != null) {
			getGamePlugin().getSelectorDlg().selectAddPosition(loc);
		}
	}

    	/**
    	 * True when any selected piece reports a hit at the pixel.
    	 */
    	protected boolean hitSelectedPieces(int x, int y) {
		synchronized(selectedPieceList) {
			Iterator iterator = selectedPieceList.iterator();
			while (iterator.hasNext()) {
				GamePiece gp = (GamePiece)iterator.next();
				if (gp.hit(x,y)) {
					return true;
				}
			}
        	}
        	return false;
    	}

    	/**
    	 * Returns the visible pieces whose hit test covers the pixel, or null when there are none
    	 * or the controller returns no pieces.
    	 */
    	protected GamePiece[] hitPieces(int x, int y) {
		Vector vecGamePieces = game.getGamePieces(true);
		Vector hits = new Vector();
		GamePiece[] hitPieces = null;


		if (vecGamePieces == null) {
	    		return null;
		}

		Util.debug("x = " + x + ", y = " + y);
		Util.debug("num of pieces = " + vecGamePieces.size());

		for (int i = 0; i < vecGamePieces.size(); i++) {
			GamePiece gp = (GamePiece)vecGamePieces.elementAt(i);
			if (gp.hit(x,y)) {
				hits.addElement(gp);
			}
		}

		if (hits.size() == 0) {
	    		return null;
		}

		hitPieces = new GamePiece[ hits.size() ];
		hits.copyInto(hitPieces);

		return hitPieces;
	}

	/**
	 * Does nothing when the size is unchanged. String ends are saved before the resize and moved
	 * back after it. The dot becomes 3/4 of the cell (40 gives 30), and pieces are repositioned.
	 * The board is repainted once at the end.
	 */
	public void setCellSize(int size) {
		int old = getCellSize();
		if (old == size) {
			return;
		}
		// The previous flag is restored instead of cleared, so calling this inside another bulk
		// update keeps that update's suppression.
		boolean curent = settingAttrib;
		try {
			settingAttrib = true;
			saveLocationStringEndPairs();
			super.setCellSize(size);
			attribs.setCellSize(size);
			size *= 3;
			size /= 4;
			if (dot != null) {
				dot.setDotSize(size);
			}
			resizeStringEndPairs(size);
			moveToSaveLocationStringEndPairs();
			
			repositionPieces();
		} finally {
			settingAttrib = curent;
		}
		repaintBoard(true);
	}

	/**
	 * Range rings are drawn only on hex maps, over the normal board painting.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getMap() instanceof HexMap) {
			drawHexRangeRings(g);
		}
	}
	
	/**
	 * Unions the bounding rectangles of every hex at exactly the given range from the location.
	 * Returns null when there are no such hexes.
	 */
	public Rectangle getHexRangeRingsRectangle(BoardLocation loc, int range) {
		List hexes = HexMapUtil.getHexesAtRange(loc, range);
		Rectangle result = null;
		pd.pfranz.map.Map map = getMap();
		for (int i = 0; i < hexes.size(); i++) {
			BoardLocation hexLoc = (BoardLocation)hexes.get(i);
			Rectangle rect = map.getBoundedRect(hexLoc);
			if (result != null) {
				Rectangle unionRect = new Rectangle();
				Rectangle.union(rect, result, unionRect);
				result = unionRect;
			} else {
				result = rect;
			}
		}
		return result;
	}
	
	/**
	 * For each on-board piece, fills in red every hex at each listed range radius. Ranges below 1
	 * are skipped.
	 */
	protected void drawHexRangeRings(Graphics g) {
		GameBoardAttributes attr = getBoardAttributeObject();
		Vector pieces = attr.getOnBoardPieces();
		if (pieces == null || pieces.size() == 0) {
			return;
		}
		for (int i = 0; i < pieces.size(); i++) {
			GamePieceAttributes gp = (GamePieceAttributes)pieces.get(i);
			List list = gp.getRangeRadiusList();
			if (list == null || list.size() == 0) {
				continue;
			}
			for (int j = 0; j < list.size(); j++) {
				Integer range = (Integer)list.get(j);
				if (range.intValue() < 1) {
					continue;
				}
				List hexes = HexMapUtil.getHexesAtRange(gp.getBoardLocation(), range.intValue());
				for (int k = 0; k < hexes.size(); k++) {
					getMap().fillCell(g, (BoardLocation)hexes.get(k), Color.red);
				}
			}
		}
	}

	/**
	 * Team changes are kept in attribs and refresh the team menu, which must already exist.
	 */
	public void addToTeam(String teamName, String playerName) {
		attribs.moveToTeam(teamName, playerName);
		updateTeamMenu();
	}
	
	public void removeFromTeam(String teamName, String playerName) {
		attribs.removeFromTeam(teamName, playerName);
		updateTeamMenu();
	}

	public boolean isOnTeam(String teamName, String playerName) {
		return attribs.isOnTeam(teamName, playerName);
	}
	public boolean isOnTeam(String teamName) {
		return attribs.isATeam(teamName);
	}
	public boolean sameTeam(String playerName1, String playerName2) {
		return attribs.sameTeam(playerName1, playerName2);
	}

	public String getTeamFrom(String playerName) {
		return attribs.getTeamFrom(playerName);
	}
	
	/**
	 * Checks against the current user name.
	 */
	public boolean isGameOwner() {
		return isGameOwner(GUB.getGUB().getUserName());
	}
	
	public boolean isGameOwner(String userName) {
		return attribs.isGameOwner(userName);
	}
	
	public void setGameOwner(String name) {
		attribs.setGameOwner(name);
	}
	
	public String getGameOwner() {
		return attribs.getGameOwner();
	}
	
	public List<String> getTeamList() {
		return attribs.getTeamList();
	}
	
	public void sendNotifyMessage(String str, String style) {
		getGamePlugin().sendMessage(str, style);
	}

	public void sendPrivateMessage(String str, String username, String style) {
		getGamePlugin().sendPrivateMessage(str, username, style);
	}
	
	/**
	 * Fires the change event only in player mode.
	 */
	public void setBoardSize(BoardLocation size) {
		setBoardSize(size, inPlayerMode());
	}
	/**
	 * The superclass is updated first, then "old" is read from attribs, which still holds the
	 * previous size. An unchanged size returns before attribs, the mini map or listeners are
	 * touched.
	 */
	public void setBoardSize(BoardLocation size, boolean fireEvent) {
		super.setBoardSize(size);
		BoardLocation old = getBoardSize();
		if (old != null && old.equals(size)) {
			return;
		}
		attribs.setBoardSize(size);
		updateMiniMapSize();
		if (fireEvent) {
			fireBoardSetAttributeEvent("board_size", old, size);
		}
	}

	public BoardLocation getBoardSize() {
		return attribs.getBoardSize();
	}
	
	public String getBoardId() {
		return attribs.getBoardId();
	}

	public void setBoardId(String id) {
		attribs.setBoardId(id);
	}

	/**
	 * Properties live in the attribute object, so they are saved with the board. The selection
	 * groups are kept here.
	 */
	public void setProperty(String name, Object obj) {
		attribs.setProperty(name, obj);
	}

	public Object getProperty(String name) {
		return attribs.getProperty(name);
	}

	public Object getProperty(String name, Object defaultValue) {
		return attribs.getProperty(name, defaultValue);
	}

	public GameController getGameController() {
		return game;
	}

	/**
	 * Adding or removing an expanded hex repositions the pieces at that location, because their
	 * offsets depend on whether the hex is expanded. Repeat calls return early.
	 */
	public void addExpandedHex(BoardLocation loc) {
		if (isExpandedHex(loc)) {
			return;
		}
		super.addExpandedHex(loc);
		adjustPiecesAt(loc);
		repaint();
	}
	public void removeExpandedHex(BoardLocation loc) {
		if (!isExpandedHex(loc)) {
			return;
		}
		super.removeExpandedHex(loc);
		adjustPiecesAt(loc);
		repaint();
	}
	public void adjustPiecesAt(BoardLocation loc) {
		Vector pcs = (Vector)game.findGamePieceExistsByAttribute("boardLocation", loc, GameController.ON_BOARD_PILE);
		if (pcs == null) {
			return;
		}
		for (int i = 0; i < pcs.size(); i++) {
			GamePiece pc = (GamePiece)pcs.elementAt(i);
			pc.calcPositionFromBoardLocation();
		}
	}

	/**
	 * Returns -1 when the controller finds no pieces there.
	 */
	public int getMaxDepth(BoardLocation loc) {
		Vector pcs = (Vector)game.findGamePieceExistsByAttribute("boardLocation", loc, GameController.ON_BOARD_PILE);
		if (pcs == null) {
			return -1;
		}

		int max = -1;
		for (int i = 0; i < pcs.size(); i++) {
			GamePiece pc = (GamePiece)pcs.elementAt(i);
			if (pc.getDepth() > max) {
				max = pc.getDepth();
			}
		}
		return max;
	}
	
	/**
	 * Null-tolerant lookups: each returns null as soon as the controller, plugin or frame is
	 * missing.
	 */
	public GamePlugin getGamePlugin() {
		if (game == null) {
			return null;
		}
		return game.getGamePlugin();
	}

	public GamePanel getGamePanel() {
		if (getGameFrame() == null) {
			return null;
		}
		return getGameFrame().getGamePanel();
	}

	public GameFrame getGameFrame() {
		if (game == null) {
			return null;
		}
		if (game.getGamePlugin() == null) {
			return null;
		}
		return game.getGamePlugin().getGameFrame();
	}

	/**
	 * The nearest JFrame that contains the board, or null when it is not in one.
	 */
	public javax.swing.JFrame getGameBoardFrame() {
		return (JFrame)javax.swing.SwingUtilities.getAncestorOfClass(javax.swing.JFrame.class, this);
	}
	
	public GameDefinition getGameDefinition() {
		if (game == null) {
			return null;
		}
		if (game.getGamePlugin() == null) {
			return null;
		}
		return game.getGamePlugin().getGameDefinition();
	}

	public void addPiece() {
		addPiece(notifyFrame());
	}

	/**
	 * Only a player can add pieces, and not while addingPiece is set. Otherwise an error dialog is
	 * shown over the message parent.
	 */
	public void addPiece(Frame frame) {
		if (getGamePlugin().isInPlayerMode() && addingPiece == false) {
			game.getGamePlugin().selectPiece(frame);
		} else {
			JOptionPane.showMessageDialog(notifyParentComponent(), "Only Players can add a piece to the board", "Add Piece Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Selects each child GamePiece whose bounds lie wholly inside the board's current selection
	 * rectangle, adding to the existing selection.
	 */
	public void selectPieces(java.awt.Rectangle rect) {
		int numOfComps = getComponentCount();
		for (int i = 0; i < numOfComps; i++) {
			Component comp = getComponent(i);
			if (SwingUtilities.isRectangleContainingRectangle(getSelectionRect(), comp.getBounds())) {
				if (comp instanceof GamePiece) {
					addSelectedGamePiece((GamePiece)comp);
				}
			}
		}
	}

	/**
	 * Look-and-feel errors are ignored, so a bad name leaves the current look.
	 */
	public void changeUI(String ui) {
		try {
			UIManager.setLookAndFeel(ui);
			SwingUtilities.updateComponentTreeUI(this);
			SwingUtilities.updateComponentTreeUI(popup);
		} catch (Throwable e1) {
		}
	}

	public List getDefaultColumns() {
		return getGamePlugin().getDefaultColumns();
	}
	
	/**
	 * Records chat foreground and background colour changes in attribs.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
              if (evt.getPropertyName().equals("foreground")) {
                      attribs.setChatForeground((Color)evt.getNewValue());
              } else if (evt.getPropertyName().equals("background")) {
                      attribs.setChatBackground((Color)evt.getNewValue());
              }
      }

	public void fireBoardEvent(BoardEvent pe) {
		game.fireBoardEvent(pe);
	}
	/**
	 * The two-argument form uses the value as both the old and the new value.
	 */
	public void fireBoardEvent(String evt, Object val) {
		fireBoardEvent(new BoardEvent(this, evt, val, val));
	}
	public void fireBoardEvent(String evt, Object oval, Object nval) {
		fireBoardEvent(new BoardEvent(this, evt, oval, nval));
	}
	public void fireBoardEvent(String eventType, String attribute, Object oldValue, Object newValue) {
		BoardEvent ev = new BoardEvent(this, eventType, oldValue, newValue);
		ev.setAttribute(attribute);
		fireBoardEvent(ev);
	}
	public void fireBoardSetAttributeEvent(String attribute, Object oldValue, Object newValue) {
		fireBoardEvent("MsgBoardSetAttribute", attribute, oldValue, newValue);
	}
	public void addBoardListener(BoardListener li) {
		game.addBoardListener(li);
	}
	public void removeBoardListener(BoardListener li) {
		game.removeBoardListener(li);
	}
/**
 * Rubber-band selection and dot placement. A double-click on the board with Shift adds a piece at
 * the click. A double-click without Shift moves the dot to the click. Press, drag and release
 * select the pieces inside the rectangle.
 */
class MouseHandler extends MouseAdapter implements Serializable, MouseMotionListener {
		Point anchor;
		public void mouseClicked(MouseEvent ae) {
		  	if (ae.getSource() == popupTarget && ae.getClickCount() > 1) {
	            if (ae.isShiftDown()) {
					setAddPiecePoint(ae.getX(), ae.getY());
		  	    	addPiece();
	            } else {
		            // Centers the dot on the click point, then snaps it to a cell.
		            dot.setLocation(ae.getX()-dot.getSize().width/2, ae.getY()-dot.getSize().height/2);
					dot.snapToBoardLocation();
		            dot.repaint();
                }   
            }   
	    	super.mouseClicked(ae);
    	}
		/**
		 * Popup-trigger presses do not start a selection rectangle.
		 */
		public void mousePressed(MouseEvent e) {
			if (!e.isPopupTrigger()) {
				anchor = new Point(e.getX(), e.getY());
				setSelectionRect(new Rectangle(e.getX(), e.getY(), 1, 1));
			}
		}
		public void setSelectionRect(Rectangle rect) {
			GameBoard.this.setSelectionRect(rect);
		}
		public Rectangle getSelectionRect() {
			return GameBoard.this.getSelectionRect();
		}
		public void updateSelectionRect(int x, int y, int width, int height) {
			GameBoard.this.updateSelectionRect(x,y,width,height);
		}
		/**
		 * Builds a normalized rectangle from the anchor and the mouse. Anchor (50,80) with the
		 * mouse at (20,100) gives x 20, y 80, width 30, height 20. Movement with no anchor, before
		 * a press or after a release, is ignored.
		 */
		protected void updateSelect(MouseEvent e) {
			if (anchor != null) {
				int maxX = java.lang.Math.max(e.getX(), anchor.x);
				int maxY = java.lang.Math.max(e.getY(), anchor.y);
				int minX = java.lang.Math.min(e.getX(), anchor.x);
				int minY = java.lang.Math.min(e.getY(), anchor.y);
				updateSelectionRect(minX, minY, maxX-minX, maxY-minY);
			}

		}
		public void mouseMoved(MouseEvent e) {
			updateSelect(e);
		}

		public void mouseDragged(MouseEvent e) {
			updateSelect(e);
		}

		/**
		 * Release replaces the whole selection with the pieces inside the rectangle, then drops
		 * the rectangle and repaints.
		 */
		public void mouseReleased(MouseEvent e) {
			if (getSelectionRect() != null) {
				GameBoard.this.clearSelectedGamePiece(); // maybe shift-click could toggle selection-ness
				GameBoard.this.selectPieces(getSelectionRect());
				setSelectionRect(null);
				GameBoard.this.repaint();
			}
			anchor = null;
		}
	}

	/**
	 * A popup trigger shows the board popup and returns, so mouse listeners never see that event.
	 */
	protected void processMouseEvent(MouseEvent ae) {
  		if (ae.isPopupTrigger()) {
	    		popup.show(popupTarget, ae.getX(), ae.getY());
	    		return;
		}
		super.processMouseEvent(ae);
	}

  	/**
  	 * Repaints only when the style actually changes.
  	 */
  	public void setStyle(int newStyle) {

   		if (newStyle != imageStyle) {
			imageStyle = newStyle;
      			repaint();
		}
	}
	public int getStyle() {
		return imageStyle;
	}

	public JComponent getUserInterface() { 
		return panel;
	}

	public JComponent getActionBar() {
		return actionbar;
	}

	public GameBoardPopupMenu getPopupMenu() {
		return popup;
	}
	
	/**
	 * Built once from a separate popup instance, so this menu and the board popup are distinct
	 * components.
	 */
	public JMenu getMenu() {
		if (menu == null) {
			menu = createPopupMenu().createMenu();
			menu.setText("Board");
			menu.setMnemonic('B');
		}
		return menu;
	}

	/**
	 * Created once, then relabelled on every call so it matches the current mode.
	 */
	public JMenu getModeMenu() {
		if (modeMenu == null) {
			modeMenu = createModeMenu();
			modeMenu.setMnemonic('M');
		}
		updateModeMenu();
		return modeMenu;
	}

	/**
	 * Creates one placeholder item for each mode except one, since the current mode has no switch
	 * entry. updateModeMenu sets the real text and commands.
	 */
	public JMenu createModeMenu() {
		java.util.Vector vec = getGamePlugin().getModes();
		JMenu menu = new JMenu("Menu");
		for (int i = 0; i < vec.size() - 1; i++) {
			JMenuItem mi = new JMenuItem("Switch to ");
			mi.setActionCommand(ACTION_SWITCH_TO_MODE);
			mi.addActionListener(this);
			menu.add(mi);
		}

		return menu;
	}

	/**
	 * Reuses existing items in order for each mode other than the current one, then removes extra
	 * items. With modes Observer, Player and GM in Observer mode, the items read "Switch to Player
	 * Mode" and "Switch to GM Mode".
	 */
	public void updateModeMenu() {
		java.util.Vector vec = getGamePlugin().getModes();
		JMenu menu = modeMenu;
		int pos = 0;
		menu.setText("" + getCurrentMode() + " Mode");
		for (int i = 0; i < vec.size(); i++) {
			String mode = (String)vec.elementAt(i);
			if (mode.equals(getCurrentMode())) {
				continue;
			}
			JMenuItem mi;
			if (pos >= menu.getItemCount()) {
				mi = new JMenuItem();
			} else {
				mi = menu.getItem(pos);
			}
			mi.setText("Switch to " + mode + " Mode");
			mi.setActionCommand(ACTION_SWITCH_TO_MODE+mode);
			pos++;
		}
		while (pos < menu.getItemCount()) {
			menu.remove(pos);
		}
	}
	public JMenu getTeamMenu() {
		if (teamMenu == null) {
			teamMenu = createTeamMenu();
			teamMenu.setMnemonic('T');
		}
		updateTeamMenu();
		return teamMenu;
	}

	public TeamMenu createTeamMenu() {
		TeamMenu menu = new TeamMenu("Team", game);
		return menu;
	}

	/**
	 * Throws if getTeamMenu has not yet created the menu.
	 */
	public void updateTeamMenu() {
		teamMenu.updateFromBoard();
	}

	/**
	 * Removes pieces from the controller before removing the board components.
	 */
	public void removeAllPieces() {
		game.removeAllPieces();
		super.removeAllPieces();
	}
	
	public void setWindowPosition(String name, Rectangle rect) {
		attribs.setWindowPosition(name, rect);
	}

	/**
	 * A saved position whose top-left corner is off screen, within 5 pixels, is reset to (0,0). On
	 * a 1920-wide screen, x = 1918 gives 1923 > 1920, so it moves.
	 */
	public Rectangle getWindowPosition(String name) {
		Rectangle rect = attribs.getWindowPosition(name);
		if (rect != null) {
			Toolkit tk = Toolkit.getDefaultToolkit();
			Dimension screen = tk.getScreenSize();
			if ((rect.x + 5) > screen.width || (rect.y + 5) > screen.height) {
				rect.x = 0;
				rect.y = 0;
			}
		}
		return rect;
	}

	public Rectangle getViewPortRect() {
		return scroller.getViewport().getViewRect();
	}
	/**
	 * Shifts the point by half the viewport and clamps at 0. With an 800x600 viewport, (1000,200)
	 * becomes (600,-100), clamped to (600,0), and that rectangle is scrolled into view.
	 */
	public void centerBoard(int x, int y) {
		JViewport viewport = scroller.getViewport();
		Rectangle dim = viewport.getBounds();
		x -= dim.width /2;
		y -= dim.height /2;
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		dim.x = x;
		dim.y = y;
		scrollRectToVisible(dim);
	}

	/**
	 * Centers on the middle of the dot, not its corner.
	 */
	public void centerBoardOnDot() {
		Rectangle dotDim = dot.getBounds();
		int x = dotDim.x + dotDim.width/2;
		int y = dotDim.y + dotDim.height/2;
		centerBoard(x, y);
	}

	/**
	 * The first call creates, shows and registers the dialog. Later calls just show it and bring
	 * it forward.
	 */
	public void showPiecesList() {
		if (pieceListDlg == null) {
			pieceListDlg = createPieceDlg();
			pieceListDlg.show();
			getGamePanel().addFloatingWindow((Window)pieceListDlg);
			updateActionBar();
			updatePieceListDlg();
		} else {
			pieceListDlg.show();
			pieceListDlg.moveToFront();
		}
	}

	/**
	 * Always-on-top mode gets a dialog owned by the board's frame. Otherwise a standalone frame is
	 * used, and a failure to load its icon is ignored.
	 */
	public GameControlUI createPieceDlg() {
		if (isGameControlAlwaysOnTop()) {
			return new GameBoardPieceDlg(getFrame(), getGameController(), "Piece List/Game Control - " + getGamePanel().getChannelName());
		}

		GameBoardPieceFrame win = new GameBoardPieceFrame(getGameController(), "Piece List/Game Control - " + getGamePanel().getChannelName());
		try {
			ImageIcon img = Util.loadImage("icons/listicon.gif", true);
			win.setIconImage(img.getImage());
		} catch (Throwable con) {}

		return win;
	}

	public void updateTitle() {
		if (getPieceDlg() != null) {
			getPieceDlg().setTitle("Piece List/Game Control - " + getGamePanel().getChannelName());
		}
	}

	public GameControlUI getPieceDlg() {
		return pieceListDlg;
	}

	public void setHomeDir(String s) {
		strHomeDir = s;
	}

	public boolean getDropCenter() {
		return dropCenter;
	}

	public void setDropCenter(boolean dropCenter) {
		this.dropCenter = dropCenter;
		Util.debug("GameBoard.setDropCenter( " + dropCenter + " )");
	}

	/**
	 * Saves the game panel defaults, then the attribute defaults.
	 */
	public void saveDefaults() {
		getGamePanel().saveDefaults();
		attribs.saveDefaults();
	}

	/**
	 * Adds the piece to the off-board list and records it in attribs, passing false to addPiece. A
	 * piece with a negative x location is placed at the add position. It is frozen during
	 * placement and its previous frozen state is restored.
	 */
	public void addOffBoard(GamePiece gp) {

		((GamePieceListManager)offBoardPieces).addPiece(gp);
		attribs.addPiece(gp.getAttributeObject(), false);
		if (gp.getBoardLocation().x < 0) {
			boolean b = gp.isFrozen();
			try {
				gp.setIsFrozen(true);
				setPieceLocationForAdd(gp);
			} finally {
				gp.setIsFrozen(b);
			}
		}
	}

	/**
	 * Uses a pending add location once and then clears it. Otherwise it centers the piece on the
	 * dot and snaps it. A 20-pixel piece with a 30-pixel dot at (100,100) goes to (105,105) before
	 * snapping.
	 */
	protected void setPieceLocationForAdd(GamePiece gp) {
		if (addPieceLocation == null) {
			int x = dot.getLocation().x + dot.getSize().width/2 - gp.getSize().width/2;
			int y = dot.getLocation().y + dot.getSize().height/2 - gp.getSize().height/2;
			gp.setLocation(x, y);
			gp.snapToBoardLocation();
		} else {
			gp.setBoardLocation(addPieceLocation);
			gp.calcPositionFromBoardLocation();
			addPieceLocation = null;
		}
	}

	public Component add(Component c) {
		return super.add(c);
	}

	public void setAddPieceLocation(BoardLocation loc) {
		addPieceLocation = loc;
	}

	/**
	 * Returns the pending location, or the cell under the center of the dot.
	 */
	public BoardLocation getAddPieceLocation() {
		if (addPieceLocation != null) {
			return addPieceLocation;
		}

		int x = dot.getLocation().x + dot.getSize().width/2;
		int y = dot.getLocation().y + dot.getSize().height/2;
		return calcBoardLocation(x, y);
	}

	public void setAddPiecePoint(Point pt) {
		setAddPiecePoint(pt.x, pt.y);
	}

	public void setAddPiecePoint(int x, int y) {
		setAddPieceLocation(calcBoardLocation(x, y));
	}

	/**
	 * Records the piece in attribs. A negative x means it has no location yet, so it is placed at
	 * the add position while frozen. Otherwise its pixels are recomputed from its board location.
	 * Only pieces shown on the board become components.
	 */
	public void addPiece(GamePiece gp) {
		attribs.addPiece(gp.getAttributeObject());
		if (gp.getBoardLocation().x < 0) {
			boolean b = gp.isFrozen();
			gp.setIsFrozen(true);
			setPieceLocationForAdd(gp);
			gp.setIsFrozen(b);
		} else {
			gp.calcPositionFromBoardLocation();
		}
		if (gp.isShownOnBoard()) {
			super.addPiece(gp);
		}
	}

  public void replacePieceAttribute(GamePieceAttributes piece,
      GamePieceAttributes replaceWith) {
    attribs.replacePieceAttribute(piece, replaceWith);
  }
  
	/**
	 * Removes the piece from whichever view holds it, on-board components or the off-board list,
	 * then drops it from attribs in every case.
	 */
	public void removePiece(GamePiece c) {
		GamePiece gp = (GamePiece)c;
		if (attribs.isOnBoardPiece(gp.getAttributeObject())) {
			super.removePiece(c);
		} else if (attribs.isOffBoardPiece(gp.getAttributeObject())) {
			((GamePieceListManager)offBoardPieces).removePiece(gp);
		}
		attribs.removePiece(gp.getAttributeObject());
	}
	
	/**
	 * Builds a terrain piece by reflection from the class name in its attributes. The class needs
	 * a public constructor taking TerrainPieceAttributes. Any failure is printed and gives null,
	 * as does a null input or a missing class name.
	 */
	public static TerrainPiece createTerrainPiece(TerrainPieceAttributes attribs) {
		if (attribs == null) {
			return null;
		}

		String className = attribs.getPieceClassName();

		if (className == null) {
			return null;
		}

		try {
			Class clazz = Util.loadClass(className);

			Constructor con = clazz.getConstructor(new Class[] { TerrainPieceAttributes.class } );
			TerrainPiece piece = (TerrainPiece) con.newInstance(new Object[] { attribs });

			return piece;
		}

		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Can not find class " + className);
			return(null);
		}
	}

	/**
	 * Terrain is recorded in attribs first, then in the superclass drawing state. Replace and
	 * remove follow the same order.
	 */
	public void addTerrain(TerrainPiece tp) {
		attribs.addTerrain(tp.getAttributes());
		super.addTerrain(tp);
	}

	public void replaceTerrainAttribute(TerrainPieceAttributes piece, TerrainPieceAttributes replaceWith) {
		attribs.replaceTerrainAttribute(piece, replaceWith);
		super.replaceTerrainAttribute(piece, replaceWith);
	}

	public void removeTerrain(TerrainPiece tp) {
		attribs.removeTerrain(tp.getAttributes());
		super.removeTerrain(tp);
	}

	/**
	 * Moves only the attribute record to the discard pile.
	 */
	public void addToDiscard(GamePiece gp) {
		attribs.movePieceToDiscard(gp.getAttributeObject());
	}

	public void syncBoard() {
		game.syncEverything();
	}

	public void versionCheck() {
		getGameController().requestVersionInfo();
	}

	public void echoMessage(String str, String style) {
		if (game.getGamePlugin() != null) {
			game.getGamePlugin().echoMessage(str, style);
		}
	}

	public void resetGamePieceId() {
		attribs.resetGamePieceId();
	}

	/**
	 * After the superclass moves the piece's component to the front, the depths at its location
	 * are renumbered to match.
	 */
	public void moveToFront(GamePiece gp) {
		super.moveToFront(gp);
		adjustDepths(gp);
	}

	/**
	 * Puts the piece at depth 0 and renumbers the other visible pieces at its location 1, 2, ...
	 * in their old depth order, then sets each piece's drawing position to its new index. Depths
	 * 0, 1, 2 with the depth-2 piece moved give 0 for it and 1, 2 for the others. Hidden pieces
	 * keep their depth.
	 */
	public void adjustDepths(GamePiece gp) {
		BoardLocation loc = gp.getBoardLocation();

		Vector sortPieces = new Vector();
		int maxDepth = 0;
		boolean depthChanged = false;

		Vector pcs = (Vector)game.findGamePieceExistsByAttribute("boardLocation", loc, GameController.ON_BOARD_PILE);
		if (pcs == null || pcs.size() < 2) {
			return;
		}

		// maxDepth starts at 0, so only non-negative depths are collected below. Any visible piece
		// with a negative depth is left out of the renumbering.
		for (int i = 0; i < pcs.size(); i++) {
			GamePiece tmp = (GamePiece)pcs.elementAt(i);
			if (tmp.getDepth() > maxDepth && tmp.isShownOnBoard()) {
				maxDepth = tmp.getDepth();
			}
		}

		// Gathers pieces by depth from 0 to the maximum. Pieces sharing a depth keep the
		// controller's order.
		for (int depth = 0; depth <= maxDepth; depth++) {
			for (int i = 0; i < pcs.size(); i++) {
				GamePiece tmp = (GamePiece)pcs.elementAt(i);
				if (tmp.getDepth() == depth && tmp.isShownOnBoard()) {
					sortPieces.addElement(tmp);
				}
			}
		}


		int index = sortPieces.indexOf(gp);

		if (index < 0) {
			Util.debug("Couldn't find piece!!!!");
			return;
		}

		sortPieces.removeElement(gp);
		sortPieces.insertElementAt(gp, 0);

		for (int i = 0; i < sortPieces.size(); i++) {
			GamePiece tmp = (GamePiece)sortPieces.elementAt(i);
			if (tmp.getDepth() != i) {
				depthChanged = true;
			}
			tmp.setDepth(i);

			setPiecePosition(tmp, i);
		}
	}

	/**
	 * Closes gaps in the depths of pieces at a location that are not in a stack, keeping their
	 * order. Depths 0, 3, 5 become 0, 1, 2. Unlike adjustDepths, it also counts hidden pieces and
	 * does not reposition components.
	 */
	public void reCalcDepth(BoardLocation loc) {
		Vector sortPieces = new Vector();
		int maxDepth = 0;
		boolean depthChanged = false;

		Vector pcs = (Vector)game.findGamePieceExistsByAttribute("boardLocation", loc, GameController.ON_BOARD_PILE);

		pcs = game.filterGamePiecesByFilter((GamePiece[])pcs.toArray(new GamePiece[0]), new Filter(true) {
			public boolean isSelected(GamePiece gp) {
				return gp.inStack() == false;
			}
		});

		if (pcs == null || pcs.size() == 0) {
			return;
		}

		for (int i = 0; i < pcs.size(); i++) {
			GamePiece tmp = (GamePiece)pcs.elementAt(i);
			if (tmp.getDepth() > maxDepth) {
				maxDepth = tmp.getDepth();
			}
		}

		for (int depth = 0; depth <= maxDepth; depth++) {
			for (int i = 0; i < pcs.size(); i++) {
				GamePiece tmp = (GamePiece)pcs.elementAt(i);
				if (tmp.getDepth() == depth) {
					sortPieces.addElement(tmp);
				}
			}
		}

		for (int i = 0; i < sortPieces.size(); i++) {
			GamePiece tmp = (GamePiece)sortPieces.elementAt(i);
			if (tmp.getDepth() != i) {
				depthChanged = true;
			}
			tmp.setDepth(i);
		}
	}

	public long getNextId() {
		return attribs.getNextId();
	}

	public long getCurrentId() {
		return attribs.getCurrentId();
	}

	public long getTerrainNextId() {
		return attribs.getTerrainNextId();
	}

	public long getCurrentTerrainId() {
		return attribs.getCurrentTerrainId();
	}

	private Hashtable hashComponents = new Hashtable();
    
	/**
	 * Every view updated by updateMiniMap, including the mini map dialog once created.
	 */
	Vector miniMaps = new Vector();
	
	MiniMapDialog miniMap;
	RollDiceDlg rollDice;
	MapOverlayLegend legend;
	RangeTrackerDlg rangeTracker;
	
	/**
	 * Component used as the parent for messages. Null means the board itself.
	 */
	Component parentForMsgs;

	transient JMenu menu;
	transient JMenu modeMenu;
	transient TeamMenu teamMenu;

	transient JMenu pieceMenu;
	/**
	 * Starts in Observer mode until setCurrentMode is called.
	 */
	transient String currentMode = "Observer";

	/**
	 * May be null, or may be outside selectedPieceList. getSelectedGamePieces merges the two.
	 */
	GamePiece currentPiece;
	/**
	 * Locked by the iterating methods in this class while they walk the list. Pieces are matched
	 * by ID.
	 */
	List<GamePiece> selectedPieceList;

	/**
	 * Volatile, so a value set on one thread is seen by getDropCenter on another.
	 */
	private volatile boolean dropCenter = true;
	boolean cleanedUp;
	boolean dirtyMap;

	JPanel panel;
	JComponent actionbar;
	GameBoardPopupMenu popup;
	JComponent offBoardPieces; 
	JToolBar toolBar;

	/**
	 * Component the popup menu is shown over. The constructor sets it to the board itself.
	 */
	Component popupTarget;
	JScrollPane scroller;
	ZoomBoard zoom;

	MouseHandler mouseHandler = new MouseHandler();

	/**
	 * Component name given to the dot, so the dot can be told apart from pieces among the board's
	 * children.
	 */
	public static final String GUBS_DOTS_NAME = "<GUB's Dot>";
	GUBColorDot dot;
	static int DOT_OFFSET = 5;

	GameController game;

	GameControlUI pieceListDlg;

	String strHomeDir = null;

	/**
	 * The persistent state of this board. Replaced only through setBoardAttributeObject.
	 */
	protected GameBoardAttributes attribs = null;

	Vector vecDiscardedPieces = new Vector();
	Vector vecOffBoardPieces = new Vector();

	static int idStrings = 0;

	/**
	 * A one-shot placement target set by a Shift double-click or setAddPieceLocation and consumed
	 * by setPieceLocationForAdd.
	 */
	BoardLocation addPieceLocation;

	/**
	 * Wheel zoom. A unit-scroll notch changes the cell size by 1 and a block-scroll notch by 5,
	 * with wheel-up enlarging. Sizes outside 5 to 100 are ignored, so with a cell of 98, two
	 * notches up give 100 and three give 101, which is rejected.
	 */
	class ZoomBoard  implements MouseWheelListener {
		public void mouseWheelMoved(MouseWheelEvent e) {
			int notches = e.getWheelRotation();
			System.out.println("ZoomBoard: notches = " + notches + " use Scroll = " + useScrollToZoom());
			if (useScrollToZoom() == false) {
				return;
			}
			if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
				int cellSize = getCellSize();
				cellSize = cellSize + (-1*notches);
				if (cellSize >= 5 && cellSize <= 100) {
					changeCellSize(e, cellSize);
				}
			} else {
				int cellSize = getCellSize();
				cellSize = cellSize + (-5*notches);
				if (cellSize >= 5 && cellSize <= 100) {
					changeCellSize(e, cellSize);
				}
			}
		}

		/**
		 * Keeps the board point under the mouse at the same screen spot. With the view at (100,0)
		 * and the mouse at (300,50), the offset is (200,50). If the board grows from 1000 to 1100
		 * pixels wide, the scale is 1.1, the mouse point becomes (330,55), and the new view
		 * position is (130,5).
		 */
		void changeCellSize(MouseWheelEvent e, int cellSize) {
			Point ptViewPos = scroller.getViewport().getViewPosition();
			Point ptMouse = e.getPoint();

			// keep it on the same screen pos
			Point pt = new Point();
			pt.x = ptMouse.x - ptViewPos.x; // pt = point current under mouse in viewport
			pt.y = ptMouse.y - ptViewPos.y;

			Point oldBoardSize = calcBoardSize();
			setCellSize(cellSize); // expand/shrink board to 'mouse biased' size

			// figure out the pixel that was under the mouse
			Point newBoardSize = calcBoardSize();

			// figure out the viewpos we should use to keep target mouse under
			Point ptNewViewPos = new Point();
			Point ptNewMouse = new Point();

			// The scale uses only the width ratio and is applied to both axes.
			double scale = (double)newBoardSize.x / (double)oldBoardSize.x;

			ptNewMouse.x = (int)((double)ptMouse.x * scale);
			ptNewMouse.y = (int)((double)ptMouse.y * scale);

			ptNewViewPos.x = ptNewMouse.x - pt.x;
			ptNewViewPos.y = ptNewMouse.y - pt.y;

			// Clamped at 0 so the view never scrolls past the top-left corner.
			if (ptNewViewPos.x < 0) ptNewViewPos.x = 0;
			if (ptNewViewPos.y < 0) ptNewViewPos.y = 0;

			scroller.getViewport().setViewPosition(ptNewViewPos);
		}

	}

	/**
	 * Second mouse listener on the board. Its press handler updates the selector's add position
	 * and records the press point.
	 */
	class DragPiece extends MouseAdapter {

		private List<GamePiece> gps = null;
		private int startX;
		private int startY;
		
		public void mouseDragged(MouseEvent e) {
			if (gps == null) {
				return;
			}
			Point pt = getLocation();
			for (GamePiece gp : gps) {
				gp.setLocation(pt.x+(e.getX()-startX), pt.y+(e.getY()-startY));
			}
			startX = e.getX();
			startY = e.getY();
		}

		public void mouseMoved(MouseEvent e) {
			if (gps == null) {
				return;
			}
			Point pt = getLocation();
			for (GamePiece gp : gps) {
				gp.setLocation(pt.x+(e.getX()-startX), pt.y+(e.getY()-startY));
			}
			startX = e.getX();
			startY = e.getY();
		}

		public void mousePressed(MouseEvent e) {
			updateSelectorLocation(e.getX(), e.getY());
			
			startX = e.getX();
			startY = e.getY();
		}
		/**
		 * Snaps and repaints any pieces held by this handler, then releases them.
		 */
		public void mouseReleased(MouseEvent e) {
			if (gps != null) {
				for (GamePiece gp : gps) {
					gp.snapToBoardLocation();
					repaintPiece(gp);
				}
				gps = null;
			}
		}
	}
	/**
	 * The focus handlers only log focus changes.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		System.out.println("GameBoard: focusGained");
	}
	@Override
	public void focusLost(FocusEvent e) {
		System.out.println("GameBoard: focusLost");
	}
}
