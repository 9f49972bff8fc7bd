package gub.gp;

import java.awt.event.ActionEvent;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

/**
 * A piece that faces a side of its hex. It turns, slips (moves to a hex ahead and to the side
 * without turning) and moves straight ahead; each such step can be taken back. Facing 0 is
 * straight up and the facings count clockwise.
 */
public class FacingGamePiece extends GamePiece
{
	static final long serialVersionUID = 2390162810396637283L;

	/**
	 * Every command name starts with FACING_ACTION_. GamePieceMenu.updateState treats that prefix
	 * as owner only, so new commands must keep it.
	 */
	public static final String FACING_ACTION_GO_FORWARD = "FACING_ACTION_GO_FORWARD";
	public static final String FACING_ACTION_TURN_LEFT = "FACING_ACTION_TURN_LEFT";
	public static final String FACING_ACTION_TURN_RIGHT = "FACING_ACTION_TURN_RIGHT";
	public static final String FACING_ACTION_SLIP_LEFT = "FACING_ACTION_SLIP_LEFT";
	public static final String FACING_ACTION_SLIP_RIGHT = "FACING_ACTION_SLIP_RIGHT";
	public static final String FACING_ACTION_QUICK_LEFT = "FACING_ACTION_QUICK_LEFT";
	public static final String FACING_ACTION_QUICK_RIGHT = "FACING_ACTION_QUICK_RIGHT";
	public static final String FACING_ACTION_ABOUT_FACE = "FACING_ACTION_ABOUT_FACE";

	public FacingGamePiece()
	{
		super();
	}

	public FacingGamePiece(String name, String label)
	{
		super(name, label);
	}

	public FacingGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}

	protected GamePieceAttributes createAttributes()
	{
		return new FacingGamePieceAttributes(this);
	}

	FacingGamePieceAttributes facingAttribs()
	{
		return (FacingGamePieceAttributes) attribs;
	}

	public int getNumberOfFacings()
	{
		return facingAttribs().getNumberOfFacings();
	}

	public int getFacing()
	{
		return facingAttribs().getFacing();
	}

	public void setFacing(int facing)
	{
		facingAttribs().setFacing(facing);
	}

	/** The facing as a letter, "A" for facing 0. */
	public String getCurrentFacingString()
	{
		return facingAttribs().getFacingString(getFacing());
	}

	/** The image of the current facing: the pattern's '#' becomes the facing letter ('a' for 0). */
	public String getImageFilename()
	{
		String pattern = getImagePatternName();
		if (pattern == null)
			return null;
		// e.g. "ship#.png" at facing 3 becomes "shipd.png", which is then resolved against the
		// plugin directory.
		return getImageFilename(pattern.replace('#', (char) ('a' + getFacing())));
	}

	/** Whether a turn also takes the piece one hex ahead first. */
	protected boolean goStraightOnTurn(int numOfFacings)
	{
		return facingAttribs().getGoStraightOnTurn();
	}

	public void turnLeft(int numOfFacings)
	{
		turn(-numOfFacings);
	}

	public void turnRight(int numOfFacings)
	{
		turn(numOfFacings);
	}

	protected void turn(int change)
	{
		BoardLocation loc = getBoardLocation();
		// The step ahead uses the facing before the turn. A piece without a cell (no location or x
		// < 0) only turns.
		if (goStraightOnTurn(Math.abs(change)) && loc != null && loc.x >= 0)
			loc = HexMapUtil.moveOne(loc, getFacing());
		// setFacing wraps the sum, so with 6 facings a left turn from facing 0 ends at 5.
		move(loc, getFacing() + change);
	}

	/** Moves to the hex ahead and numOfFacings sides to the left, keeping the facing. */
	public void slipLeft(int numOfFacings)
	{
		moveToward(getFacing() - numOfFacings);
	}

	public void slipRight(int numOfFacings)
	{
		moveToward(getFacing() + numOfFacings);
	}

	public void moveStraight()
	{
		moveToward(getFacing());
	}

	protected void moveToward(int direction)
	{
		BoardLocation loc = getBoardLocation();
		if (loc == null || loc.x < 0)
			return;
		move(HexMapUtil.moveOne(loc, direction), getFacing());
	}

	/**
	 * One step of the piece, saved for a take back. A change of hex must be a legal move; a step
	 * off the map or refused is not made.
	 */
	protected boolean move(BoardLocation loc, int facing)
	{
		if (!canMove())
			return false;
		BoardLocation old = getBoardLocation();
		// It only counts as a move when the piece had a cell and the hex changes. A pure turn
		// skips the legal move check.
		boolean moving = loc != null && old != null && old.x >= 0 && !loc.equals(old);
		if (moving && !isLegalMove(old, loc))
			return false;
		// The location and facing are pushed before anything changes, so a take back restores
		// both. The group flag set during a drag is passed along.
		attribs.pushBoardLocationInfo(attribs.isGroupChange());
		if (moving) {
			setBoardLocation(loc);
			moveToFront();
		}
		setFacing(facing);
		return true;
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// With 6 facings half is 3, so quick turns go 2 sides and about face goes 3. With 5
		// facings, about face turns only 2.
		int half = getNumberOfFacings() / 2;
		if (FACING_ACTION_GO_FORWARD.equals(cmd))
			moveStraight();
		else if (FACING_ACTION_TURN_LEFT.equals(cmd))
			turnLeft(1);
		else if (FACING_ACTION_TURN_RIGHT.equals(cmd))
			turnRight(1);
		else if (FACING_ACTION_SLIP_LEFT.equals(cmd))
			slipLeft(1);
		else if (FACING_ACTION_SLIP_RIGHT.equals(cmd))
			slipRight(1);
		else if (FACING_ACTION_QUICK_LEFT.equals(cmd))
			turnLeft(half - 1);
		else if (FACING_ACTION_QUICK_RIGHT.equals(cmd))
			turnRight(half - 1);
		else if (FACING_ACTION_ABOUT_FACE.equals(cmd))
			turnLeft(half);
		else
			super.actionPerformed(e);
	}

	protected GamePiecePopupMenu createPopupMenu()
	{
		return new FacingGamePieceMenu(attribs);
	}

	/** The piece menu with the moves of a facing piece. */
	public static class FacingGamePieceMenu extends GamePiece.GamePieceMenu
	{
		public FacingGamePieceMenu(GamePieceAttributes attribs)
		{
			super(attribs);
			addSeparator();
			addItem("Move Straight", FACING_ACTION_GO_FORWARD);
			addItem("Turn Left", FACING_ACTION_TURN_LEFT);
			addItem("Turn Right", FACING_ACTION_TURN_RIGHT);
			addItem("Slip Left", FACING_ACTION_SLIP_LEFT);
			addItem("Slip Right", FACING_ACTION_SLIP_RIGHT);
			addItem("About Face", FACING_ACTION_ABOUT_FACE);
		}

		public javax.swing.event.MenuListener createMenuListener(javax.swing.JMenu menu)
		{
			return new SetState(menu, getGamePiece());
		}

		public static class SetState extends GamePiece.GamePieceMenu.SetState
		{
			public SetState(javax.swing.JMenu menu, GamePiece gp)
			{
				super(menu, gp);
			}
		}
	}
}
