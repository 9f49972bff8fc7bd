package gub.plugins.game.sfb;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;
import gub.event.BoardEvent;
import gub.event.PieceEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceLink;
import gub.plugins.game.sfb.SFBGameBoardAttributes.TurnImpulse;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;
import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import pd.pfranz.ui.tabwin.TabWindow;
import pd.sgbeal.ui.UIUtils;

/**
 * The SFB board. It keeps the turn and impulse among the shared attributes of the board, so all
 * players see the same one; every change of it reaches every client's board listeners as a
 * "MsgBoardSetAttribute" event for TURN_IMPULSE. On such a change each client brings its own
 * moving pieces to the speed their plot gives for the new impulse. The action bar gets the
 * impulse buttons, and the board draws the seeking weapons' arrows and the tractor links.
 */
public class SFBGameBoard extends GameBoard
{
	public static final String TURN_IMPULSE = "SFB.turnImpulse";
	/** Shared attribute per player: EA_SUBMITTED + user name is TRUE once his EAF is in. */
	static final String EA_SUBMITTED = "SFB.eaSubmitted.";

	static final String ACTION_PREV_IMPULSE = "SFB_PREV_IMPULSE";
	static final String ACTION_NEXT_IMPULSE = "SFB_NEXT_IMPULSE";
	static final String ACTION_ACTIVITY = "SFB_ACTIVITY";
	static final String ACTION_FIRE = "SFB_FIRE";
	static final String ACTION_CANCEL = "SFB_CANCEL";
	static final String ACTION_WEAPONS = "SFB_WEAPONS";

	// made by createActionBar, which runs inside the super constructor: no initializers here
	JButton activityButton;
	JButton fireButton;
	JButton cancelButton;

	// the local player's pending impulse action, never saved
	ImpulseAction myImpulseAction;
	ImpulseAction.TextOrder myImpulseTextOrder;

	public SFBGameBoard(GameController gc)
	{
		super(gc);
	}

	public GameBoardAttributes createAttributes()
	{
		return new SFBGameBoardAttributes(SFBPlugin.PLUGIN_ID);
	}

	public GameBoardPopupMenu createPopupMenu()
	{
		return new SFBGameBoardPopupMenu(this);
	}

	SFBGameBoardAttributes getSFBAttributes()
	{
		// Relies on the attribute object being the one createAttributes makes.
		return (SFBGameBoardAttributes)getBoardAttributeObject();
	}

	SFBPlugin getSFBPlugin()
	{
		return (SFBPlugin)getGamePlugin();
	}

	public void initBoard()
	{
		super.initBoard();
		showTurnImpulse();
	}

	public void setBoardAttributeObject(GameBoardAttributes obj)
	{
		super.setBoardAttributeObject(obj);
		// A replaced attribute object may hold another turn, so the display is brought up to date.
		showTurnImpulse();
	}

	// ----- turn and impulse

	public TurnImpulse getCurrentTurnImpulse()
	{
		TurnImpulse ti = (TurnImpulse)getBoardAttributeObject().getSharedAttribute(TURN_IMPULSE);
		// Before any turn is stored this is turn 1, impulse 0; a new object is made on each call.
		return ti == null ? new TurnImpulse(1, 0) : ti;
	}

	/** The impulse within the turn, counted from 0. */
	public int getCurrentImpulse()
	{
		return getCurrentTurnImpulse().impulse;
	}

	public boolean isFirstImpulse()
	{
		return getCurrentImpulse() == 0;
	}

	/** The impulses of the game are numbered from 0 (turn 1, first impulse) on. */
	public static int getImpulseNumber(TurnImpulse ti)
	{
		return (ti.turn - 1) * SFBPlugin.NUM_OF_IMPULSES + ti.impulse;
	}

	public static TurnImpulse getTurnImpulse(int impulseNumber)
	{
		// Inverse of getImpulseNumber; with N impulses a turn, number N + 2 gives turn 2, impulse
		// 2, and number 0 gives turn 1, impulse 0.
		return new TurnImpulse(impulseNumber / SFBPlugin.NUM_OF_IMPULSES + 1, impulseNumber % SFBPlugin.NUM_OF_IMPULSES);
	}

	/** The number of the impulse after the current one. */
	public int getNextImpulse()
	{
		return getImpulseNumber(getCurrentTurnImpulse()) + 1;
	}

	/**
	 * Moves every player's board to the impulse of that number and tells it in the chat; nothing
	 * happens if the board is there already.
	 */
	public void gotoImpulse(int impulseNumber)
	{
		TurnImpulse ti = getTurnImpulse(impulseNumber);
		// The negative check cannot be left to getTurnImpulse, since Java division truncates
		// toward zero: -1 gives turn 1, impulse -1 there instead of failing.
		if (impulseNumber < 0 || ti.equals(getCurrentTurnImpulse()))
			return;
		setCurrentTurnImpulse(ti, false);
		getSFBPlugin().echoImpulse();
	}

	public void nextImpulse()
	{
		gotoImpulse(getNextImpulse());
	}

	/** Goes back one impulse, but not before the first impulse of the game. */
	public void previousImpulse()
	{
		// This is the current number minus one; on the first impulse of the game it is -1 and
		// nothing changes. Unlike gotoImpulse, nothing is echoed here by this client.
		int number = getNextImpulse() - 2;
		if (number >= 0)
			setCurrentTurnImpulse(getTurnImpulse(number), false);
	}

	/**
	 * With updateOnly the turn and impulse are only stored and shown here; otherwise they change
	 * for all players and the pieces follow.
	 */
	public void setCurrentTurnImpulse(TurnImpulse turnImp, boolean updateOnly)
	{
		if (updateOnly)
		{
			// Bypasses the board's setSharedAttribute, so no board event runs impulseChanged here
			// and the display has to be refreshed by hand.
			getBoardAttributeObject().setSharedAttribute(TURN_IMPULSE, turnImp);
			showTurnImpulse();
		}
		else
			setSharedAttribute(TURN_IMPULSE, turnImp, true);
	}

	public void boardEvent(BoardEvent e)
	{
		super.boardEvent(e);
		if ("MsgBoardSetAttribute".equals(e.getType()) && TURN_IMPULSE.equals(e.getAttribute()))
		{
			// The old value can be null when the turn is set for the first time.
			impulseChanged((TurnImpulse)e.getOldValue());
			// a local change is echoed by whoever made it
			if (!e.isLocal())
				getSFBPlugin().echoImpulse();
		}
		else if ("MsgBoardSetAttributeList".equals(e.getType()) && ((Map)e.getNewValue()).containsKey(TURN_IMPULSE))
			showTurnImpulse();
	}

	/**
	 * Shows the new impulse and puts the local player's moving pieces on it: each takes the speed
	 * its plot gives for the impulse and has not moved in it yet (unless it does not move in it).
	 * A new turn also starts the pieces' move count again. No segment of the new impulse is
	 * resolved yet.
	 */
	protected void impulseChanged(TurnImpulse old)
	{
		// Cleared first, so no segment carried over from the last impulse counts as resolved in
		// this one.
		setLastSegment(null);
		showTurnImpulse();
		TurnImpulse ti = getCurrentTurnImpulse();
		// A null old value, as on the first set, counts as a new turn, so the move counts start
		// again.
		boolean newTurn = old == null || old.turn != ti.turn;
		Vector pieces = getGameController().getMyGamePieces(true);
		for (int i = 0; i < pieces.size(); i++)
		{
			if (!(pieces.elementAt(i) instanceof SFBMovingGamePiece))
				continue;
			SFBMovingGamePiece gp = (SFBMovingGamePiece)pieces.elementAt(i);
			int speed = getPlottedSpeed(gp.getSpeedPlot(), ti.getUserImpulse());
			// Integer.MIN_VALUE means no plot or one that does not parse; such a piece keeps the
			// speed it has.
			if (speed != Integer.MIN_VALUE && speed != gp.getActualSpeed())
				gp.setActualSpeed(speed);
			if (newTurn && gp.getNumOfMoves() != 0)
				gp.setNumOfMoves(0);
		}
		// Must run after the speeds are set, since it reads each piece's current speed to decide
		// which pieces still move in this impulse.
		clearMovedFlag();
	}

	/** The speed of the plot on the impulse (1 to 32), Integer.MIN_VALUE for none or a bad plot. */
	static int getPlottedSpeed(String plot, int userImpulse)
	{
		if (plot == null || plot.trim().length() == 0)
			return Integer.MIN_VALUE;
		try
		{
			return new SpeedPlot(plot).getSpeed(userImpulse);
		}
		catch (NumberFormatException nfe)
		{
			return Integer.MIN_VALUE;
		}
	}

	/** Puts the turn and impulse on the tool bar and on the impulse chart. */
	protected void showTurnImpulse()
	{
		TurnImpulse ti = getCurrentTurnImpulse();
		if (getPopupMenu() instanceof SFBGameBoardPopupMenu)
		{
			((SFBGameBoardPopupMenu)getPopupMenu()).setCurrentTurn(ti.getUserTurn());
			((SFBGameBoardPopupMenu)getPopupMenu()).setCurrentImpulse(ti.getUserImpulse());
		}
		if (getGamePanel() instanceof SFBGamePanel)
			((SFBGamePanel)getGamePanel()).setImpulse(ti.getUserImpulse());
	}

	public String getLastSegment()
	{
		return getSFBAttributes().getLastSegment();
	}

	public void setLastSegment(String segment)
	{
		getSFBAttributes().setLastSegment(segment);
	}

	public ImpulseAction getMyImpulseAction()
	{
		return myImpulseAction;
	}

	public void setMyImpulseAction(ImpulseAction action)
	{
		myImpulseAction = action;
	}

	public ImpulseAction.TextOrder getMyImpulseTextOrder()
	{
		return myImpulseTextOrder;
	}

	public void setMyImpulseTextOrder(ImpulseAction.TextOrder order)
	{
		myImpulseTextOrder = order;
	}

	public int getImpulseUI()
	{
		return getSFBAttributes().getImpulseUI();
	}

	/** A board property "SFB.noFire" set to TRUE skips the fire step of the impulse. */
	public boolean isNoFire()
	{
		return Boolean.TRUE.equals(getProperty("SFB.noFire"));
	}

	// ----- energy allocation and movement

	public void submitEa()
	{
		setSharedAttribute(EA_SUBMITTED + GUB.getGUB().getUserName(), Boolean.TRUE, true);
	}

	public boolean isEaSubmitted(String owner)
	{
		return Boolean.TRUE.equals(getBoardAttributeObject().getSharedAttribute(EA_SUBMITTED + owner));
	}

	public void clearEaSubmits()
	{
		// The keys are copied first, because setSharedAttribute below may change the map while it
		// is walked.
		Object[] names = getBoardAttributeObject().getSharedAttributes().keySet().toArray();
		for (int i = 0; i < names.length; i++)
		{
			// Only flags still TRUE are set to FALSE, so the ones already cleared send no update
			// again; the rest of the key is the user name.
			if (((String)names[i]).startsWith(EA_SUBMITTED) && isEaSubmitted(((String)names[i]).substring(EA_SUBMITTED.length())))
				setSharedAttribute((String)names[i], Boolean.FALSE, true);
		}
	}

	/**
	 * The local player's moving pieces have not moved in the impulse yet; those whose speed gives
	 * no move in it count as moved.
	 */
	public void clearMovedFlag()
	{
		int impulse = getCurrentTurnImpulse().getUserImpulse();
		Vector pieces = getGameController().getMyGamePieces(true);
		for (int i = 0; i < pieces.size(); i++)
		{
			if (!(pieces.elementAt(i) instanceof SFBMovingGamePiece))
				continue;
			SFBMovingGamePiece gp = (SFBMovingGamePiece)pieces.elementAt(i);
			if (gp.getNumOfImpulseMoves() != 0)
				gp.setNumOfImpulseMoves(0);
			// A piece whose speed gives no move in this impulse counts as moved, so
			// haveAllUnitsMoved does not wait on it.
			boolean moved = !SFBPlugin.doesSpeedMoveThisImpulse(gp.getCurrentSpeed(), impulse, SFBPlugin.NUM_OF_IMPULSES);
			if (moved != gp.getMovedThisTurn())
				gp.setMovedThisTurn(moved);
		}
	}

	public boolean haveAllUnitsMoved()
	{
		return getUnmovedUnits().size() == 0;
	}

	/** The moving pieces on the board, of all players, that have still to move in the impulse. */
	public Vector getUnmovedUnits()
	{
		Vector result = new Vector();
		// All players' pieces are checked, while clearMovedFlag resets only the local player's.
		Vector pieces = getGameController().getGamePieces(true);
		for (int i = 0; i < pieces.size(); i++)
		{
			if (pieces.elementAt(i) instanceof SFBMovingGamePiece && !((SFBMovingGamePiece)pieces.elementAt(i)).getMovedThisTurn())
				result.addElement(pieces.elementAt(i));
		}
		return result;
	}

	/**
	 * The different current speeds that move on the current impulse, lowest first, of the moving
	 * pieces of a kind: "Ship",
	 * "Shuttle" (shuttles and fighters), "Seeking Weapon" or "" (any other moving piece).
	 * nimble and xShip are 1 for only those that are, 2 for only those that are not, 3 for all.
	 */
	public List getCurrentSpeeds(boolean onlyVisible, String kind, int nimble, int xShip)
	{
		List speeds = new ArrayList();
		Vector pieces = getGameController().getGamePieces(onlyVisible);
		for (int i = 0; i < pieces.size(); i++)
		{
			if (!(pieces.elementAt(i) instanceof SFBMovingGamePiece))
				continue;
			SFBMovingGamePiece gp = (SFBMovingGamePiece)pieces.elementAt(i);
			// The impulse is 0-based, so it is shifted by one for doesSpeedMoveThisImpulse.
			if (!kind.equals(getKind(gp)) || !matches(nimble, gp.isNimble()) || !matches(xShip, gp.isXShip())
					|| !SFBPlugin.doesSpeedMoveThisImpulse(gp.getCurrentSpeed(), getCurrentImpulse() + 1, SFBPlugin.NUM_OF_IMPULSES))
				continue;
			Integer speed = new Integer(gp.getCurrentSpeed());
			// Each speed is listed once; the sort then gives them lowest first.
			if (!speeds.contains(speed))
				speeds.add(speed);
		}
		Collections.sort(speeds);
		return speeds;
	}

	static String getKind(GamePiece gp)
	{
		if (gp instanceof SFBShipGamePiece)
			return "Ship";
		if (gp instanceof SFBShuttleGamePiece)
			return "Shuttle";
		if (gp instanceof SFBSeekingWeaponGamePiece)
			return "Seeking Weapon";
		return "";
	}

	static boolean matches(int flag, boolean value)
	{
		// Any flag other than 1 or 3 acts as 2; for example flag 2 with a true value gives false.
		return flag == 3 || (flag == 1) == value;
	}

	// ----- windows and display

	public boolean isImpChartWindowPopup()
	{
		return getSFBAttributes().isImpChartWindowPopup();
	}

	public void setImpChartWindowPopup(boolean b)
	{
		getSFBAttributes().setImpChartWindowPopup(b);
		convertWindows(SFBGamePanel.IMPULSE_CHART, b);
	}

	public boolean isSsdWindowPopup()
	{
		return getSFBAttributes().isSsdWindowPopup();
	}

	public void setSsdWindowPopup(boolean b)
	{
		getSFBAttributes().setSsdWindowPopup(b);
		convertWindows(SFBGamePanel.SSD, b);
	}

	public boolean isEafWindowPopup()
	{
		return getSFBAttributes().isEafWindowPopup();
	}

	public void setEafWindowPopup(boolean b)
	{
		getSFBAttributes().setEafWindowPopup(b);
		convertWindows(SFBGamePanel.EAF, b);
	}

	public boolean isExpendableWindowPopup()
	{
		return getSFBAttributes().isExpendableWindowPopup();
	}

	public void setExpendableWindowPopup(boolean b)
	{
		getSFBAttributes().setExpendableWindowPopup(b);
		convertWindows(SFBGamePanel.EXPENDABLES, b);
	}

	public boolean isSquadronWindowPopup()
	{
		return getSFBAttributes().isSquadronWindowPopup();
	}

	public void setSquadronWindowPopup(boolean b)
	{
		getSFBAttributes().setSquadronWindowPopup(b);
		convertWindows(SFBGamePanel.SQUADRONS, b);
	}

	public boolean isWeaponStatusWindowPopup()
	{
		return getSFBAttributes().isWeaponStatusWindowPopup();
	}

	public void setWeaponStatusWindowPopup(boolean b)
	{
		getSFBAttributes().setWeaponStatusWindowPopup(b);
		convertWindows(SFBGamePanel.WEAPON_STATUS, b);
	}

	void convertWindows(String kind, boolean popup)
	{
		if (getGamePanel() instanceof SFBGamePanel)
			((SFBGamePanel)getGamePanel()).convertWindows(kind, popup);
	}

	public boolean isSuppressWaiting()
	{
		return getSFBAttributes().isSuppressWaiting();
	}

	public void setSuppressWaiting(boolean b)
	{
		getSFBAttributes().setSuppressWaiting(b);
	}

	public boolean isSuppressMovementEcho()
	{
		return getSFBAttributes().isSuppressMovementEcho();
	}

	public void setSuppressMovementEcho(boolean b)
	{
		getSFBAttributes().setSuppressMovementEcho(b);
	}

	/** Board property "SFB.hideShips" set to TRUE leaves the ships undrawn. */
	public boolean isHideShips()
	{
		return Boolean.TRUE.equals(getProperty("SFB.hideShips"));
	}

	public boolean isHideShuttles()
	{
		return Boolean.TRUE.equals(getProperty("SFB.hideShuttles"));
	}

	/**
	 * Redraws the arrows and tractor links when they may have changed, and echoes the moves of the
	 * moving pieces unless the player turned that off.
	 */
	public void pieceEvent(PieceEvent pe)
	{
		super.pieceEvent(pe);
		// Arrows and tractor links follow piece locations, groups and targets, so any change of
		// those, or a removal, redraws the board.
		if ("boardLocation".equals(pe.getAttribute()) || "groups".equals(pe.getAttribute()) || "target_id".equals(pe.getAttribute())
				|| PieceEvent.PIECE_REMOVE.equals(pe.getType()))
			repaint();
		// Only location changes are echoed, and not at all when the player has turned movement
		// echo off.
		if (isSuppressMovementEcho() || !PieceEvent.PIECE_CHANGE.equals(pe.getType()) || !"boardLocation".equals(pe.getAttribute()))
			return;
		GamePiece gp = getGameController().getGamePiece(pe.getId());
		// A piece moved off the board gets no echo.
		if (gp instanceof SFBMovingGamePiece && getGameController().isOnBoard(gp.getID()))
			echoMessage(gp.getLabel() + " moves to " + gp.getAttributeObject().getFormattedAttribute("full_location"), SFBPlugin.MOVEMENT_STYLE);
	}

	/** A table of the moving units on the board: owner, kind, hex, speed, turn mode, moved. */
	public void showFleetInfoDlg()
	{
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Unit", "Owner", "Kind", "Hex", "Speed", "Turn Mode", "Moved" }, 0);
		Vector pieces = getGameController().getGamePieces(true);
		for (int i = 0; i < pieces.size(); i++)
		{
			if (!(pieces.elementAt(i) instanceof SFBMovingGamePiece))
				continue;
			SFBMovingGamePiece gp = (SFBMovingGamePiece)pieces.elementAt(i);
			model.addRow(new Object[] { gp.getLabel(), gp.getOwner(), getKind(gp), gp.getAttributeObject().getFormattedAttribute("full_location"),
					new Integer(gp.getCurrentSpeed()), gp.getTurnMode(), gp.getMovedThisTurn() ? "Yes" : "No" });
		}
		JTable table = new JTable(model);
		table.setEnabled(false);
		JDialog dlg = new JDialog(notifyFrame(), "Fleet Info - " + getCurrentTurnImpulse().toUserString(), false);
		dlg.getContentPane().add(new JScrollPane(table));
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.pack();
		UIUtils.centerDialog(dlg);
		dlg.setVisible(true);
	}

	/** Saves a picture of the board as snapshots/<room>_<turn>.<impulse>.png in the GUB folder, and GIFs of the SSDs on show. */
	public void takeSnapshot()
	{
		// A missing panel or room name gives an empty prefix; '#' becomes a space and the name is
		// trimmed, so "#sfb" yields "sfb_" plus the turn key.
		String room = getGamePanel() == null ? "" : getGamePanel().getChannelName();
		File file = new File(new File(GUB.getRootDir(), "snapshots"),
				(room == null ? "" : room.replace('#', ' ').trim()) + "_" + getCurrentTurnImpulse().toEventKey() + ".png");
		try
		{
			// The snapshots folder is made first, as the image is written straight into it.
			file.getParentFile().mkdirs();
			GameBoardPopupMenu.writeImage(this, file);
			// The SSDs on show are captured beside it, each noted in the room's log.
			if (getGamePanel() instanceof SFBGamePanel)
				for (Object win : ((SFBGamePanel)getGamePanel()).getWindows(SFBGamePanel.SSD).values())
					((MultishipSSDPanel)((TabWindow)win).getComponent()).captureAllSSDs(file.getParent(), getGamePanel());
			echoMessage("Snapshot saved to " + file.getPath(), SFBPlugin.GAME_PIECE_STYLE);
		}
		catch (IOException ioe)
		{
			echoMessage("Snapshot not saved: " + ioe.getMessage(), SFBPlugin.GAME_PIECE_STYLE);
		}
	}

	public void setArrowColor(Color color)
	{
		getSFBAttributes().setArrowColor(color);
		repaint();
	}

	/** Draws an arrow from each seeking weapon to its target and a line along each tractor link. */
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Painting can come before the plugin or its controller is ready, and then only the plain
		// board is drawn.
		if (!(getGamePlugin() instanceof SFBPlugin) || getGamePlugin().getGameController() == null)
			return;
		// A copy of the graphics keeps the color and stroke off the caller's context; it is
		// disposed even if drawing throws.
		Graphics2D g2 = (Graphics2D)g.create();
		try
		{
			g2.setColor(getSFBAttributes().getArrowColor());
			g2.setStroke(new BasicStroke(2));
			List links = getSFBPlugin().getSeekingWeaponList();
			for (int i = 0; i < links.size(); i++)
				drawLink(g2, (GamePieceLink)links.get(i), true);
			links = getSFBPlugin().getTractorList();
			for (int i = 0; i < links.size(); i++)
				drawLink(g2, (GamePieceLink)links.get(i), false);
		}
		finally
		{
			g2.dispose();
		}
	}

	void drawLink(Graphics2D g, GamePieceLink link, boolean arrow)
	{
		GamePiece from = link.getFrom();
		GamePiece to = link.getTo();
		// A link is drawn only if both ends exist and are on the board.
		if (from == null || to == null || !getGameController().isOnBoard(from.getID()) || !getGameController().isOnBoard(to.getID()))
			return;
		Point p1 = getCenterOfBoardLocation(from.getBoardLocation());
		Point p2 = getCenterOfBoardLocation(to.getBoardLocation());
		// Equal centers would give a zero-length line and no direction for the arrowhead.
		if (p1 == null || p2 == null || p1.equals(p2))
			return;
		g.drawLine(p1.x, p1.y, p2.x, p2.y);
		if (!arrow)
			return;
		// The arrowhead is two strokes back from the target, each turned π/7 from the reverse
		// direction; pointing right (angle 0) they run at π - π/7 and π + π/7.
		double angle = Math.atan2(p2.y - p1.y, p2.x - p1.x);
		// Integer division: a cell size under 3 gives strokes of length 0.
		int size = getCellSize() / 3;
		for (int side = -1; side <= 1; side += 2)
		{
			double a = angle + Math.PI - side * Math.PI / 7;
			g.drawLine(p2.x, p2.y, p2.x + (int)(size * Math.cos(a)), p2.y + (int)(size * Math.sin(a)));
		}
	}

	// ----- the action bar

	/** The plain action bar with the impulse buttons added. */
	public JComponent createActionBar(boolean onPiecesDlg)
	{
		JComponent bar = super.createActionBar(onPiecesDlg);
		// A bar that is not a tool bar comes back as it is, without the impulse buttons.
		if (!(bar instanceof JToolBar))
			return bar;
		JToolBar toolBar = (JToolBar)bar;
		ActionListener listener = new ImpulseButtons();
		toolBar.addSeparator();
		addButton(toolBar, "Prev Imp", ACTION_PREV_IMPULSE, "Go back one impulse", listener);
		addButton(toolBar, "Next Imp", ACTION_NEXT_IMPULSE, "Go on to the next impulse", listener);
		JButton activity = addButton(toolBar, "Activity", ACTION_ACTIVITY, "Ask all players for their impulse activity", listener);
		JButton fire = addButton(toolBar, "Fire", ACTION_FIRE, "Ask all players for their fire", listener);
		JButton cancel = addButton(toolBar, "Cancel", ACTION_CANCEL, "Take back the request for the next impulse", listener);
		addButton(toolBar, "Weapons", ACTION_WEAPONS, "The fire of the weapons of your units", listener);
		// Cancel stays off until enableCancelButton turns it on.
		cancel.setEnabled(false);
		// Only the main bar's buttons are kept; those on the pieces dialog are never switched by
		// setButtonsEnabled or the cancel methods.
		if (!onPiecesDlg)
		{
			activityButton = activity;
			fireButton = fire;
			cancelButton = cancel;
		}
		return bar;
	}

	JButton addButton(JToolBar bar, String label, String cmd, String tip, ActionListener listener)
	{
		JButton btn = new JButton(label);
		btn.setActionCommand(cmd);
		btn.setToolTipText(tip);
		// Not focusable, so a click leaves the keyboard focus where it was.
		btn.setFocusable(false);
		btn.addActionListener(listener);
		bar.add(btn);
		return btn;
	}

	class ImpulseButtons implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			SFBPlugin plugin = getSFBPlugin();
			String cmd = e.getActionCommand();
			if (ACTION_PREV_IMPULSE.equals(cmd))
				plugin.previousImpulse();
			else if (ACTION_NEXT_IMPULSE.equals(cmd))
				plugin.nextImpulse();
			else if (ACTION_ACTIVITY.equals(cmd))
				plugin.activityDecision();
			else if (ACTION_FIRE.equals(cmd))
				plugin.fireDecision();
			else if (ACTION_CANCEL.equals(cmd))
				plugin.cancelNextImpulse();
			else if (ACTION_WEAPONS.equals(cmd) && getGamePanel() instanceof SFBGamePanel)
				((SFBGamePanel)getGamePanel()).showWeaponStatus();
		}
	}

	public void enableActivityFireButtons()
	{
		setButtonsEnabled(true);
	}

	public void disableActivityFireButtons()
	{
		setButtonsEnabled(false);
	}

	void setButtonsEnabled(boolean b)
	{
		// Null until createActionBar has made the main bar; the fire button is set at the same
		// time, so one check covers both.
		if (activityButton != null)
		{
			activityButton.setEnabled(b);
			fireButton.setEnabled(b);
		}
	}

	public void enableCancelButton()
	{
		if (cancelButton != null)
			cancelButton.setEnabled(true);
	}

	public void disableCancelButton()
	{
		if (cancelButton != null)
			cancelButton.setEnabled(false);
	}
}
