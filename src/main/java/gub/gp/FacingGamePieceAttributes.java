package gub.gp;

import pd.pfranz.map.BoardLocation;

/**
 * Attributes of a piece that faces one of the sides of its cell: facing 0 is straight up and the
 * facings count clockwise.
 */
public class FacingGamePieceAttributes extends GamePieceAttributes
{
	static final long serialVersionUID = 8816373216394102512L;

	/**
	 * These are attribute keys in the piece's saved and shared state. Renaming one stops values
	 * stored under the old name from being found.
	 */
	public static final String FACING = "facing";
	public static final String SAVED_FACING = "saved_facing";
	public static final String NUMBER_OF_FACINGS = "number_of_facings";
	public static final String GO_STRAIGHT_ON_TURN = "go_straight_on_turn";

	public FacingGamePieceAttributes()
	{
		super();
	}

	public FacingGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}

	protected void initAttributes()
	{
		super.initAttributes();
		setAttribute(FACING, new Integer(0));
		setAttribute(SAVED_FACING, new Integer(0));
	}

	public java.util.Vector getInfoColumns()
	{
		java.util.Vector vec = super.getInfoColumns();
		vec.addElement(FACING);
		return vec;
	}

	/** The location columns also show the facing letter, e.g. "0304 B". */
	public Object getAttribute(String name)
	{
		if (FULL_LOCATION.equals(name))
			return formatLocation(getBoardLocation()) + " " + getFacingString(getFacing());
		if (SAVED_FULL_LOCATION.equals(name))
			return formatLocation(getSavedBoardLocation()) + " " + getFacingString(getSavedFacing());
		return super.getAttribute(name);
	}

	public int getNumberOfFacings()
	{
		return getIntAttribute(NUMBER_OF_FACINGS, 6);
	}

	public int getFacing()
	{
		return getIntAttribute(FACING, 0);
	}

	/** Any number is taken modulo the number of facings, so -1 is the last facing. */
	public void setFacing(int facing)
	{
		// A piece whose facing is frozen (is_facing_frozen) keeps the facing it has.
		if (getBooleanAttribute("is_facing_frozen", false))
			return;
		int n = getNumberOfFacings();
		// Java's % keeps the sign, and the second + n brings negatives into range. With 6 facings,
		// -1 gives 5 and 7 gives 1.
		facing = ((facing % n) + n) % n;
		if (facing != getFacing())
			setAttribute(FACING, new Integer(facing));
	}

	/** The facing the piece had when it arrived in its current location. */
	public int getSavedFacing()
	{
		// With no saved facing, the current one is returned.
		return getIntAttribute(SAVED_FACING, getFacing());
	}

	/** The facing kept with the previous location is the one the piece left it with. */
	protected void savePreviousPosition(BoardLocation old)
	{
		super.savePreviousPosition(old);
		setAttribute(SAVED_FACING, new Integer(getFacing()));
	}

	public String getFacingString(int facing)
	{
		// Facing 0 gives "A" and 1 gives "B". These are upper case, unlike the image letters.
		return String.valueOf((char) ('A' + facing));
	}

	public boolean getGoStraightOnTurn()
	{
		return getBooleanAttribute(GO_STRAIGHT_ON_TURN, false);
	}

	public SavePositionInfo getBoardLocationInfo()
	{
		return new FacingSavePositionInfo(getBoardLocation(), getFacing());
	}

	protected void restoreBoardLocationInfo(SavePositionInfo info)
	{
		super.restoreBoardLocationInfo(info);
		// The facing is restored only from a FacingSavePositionInfo. A plain SavePositionInfo
		// restores only the location.
		if (info instanceof FacingSavePositionInfo)
			undoAttribute(FACING, new Integer(((FacingSavePositionInfo) info).getFacing()));
	}

	/** A location and facing saved for a take back. */
	public static class FacingSavePositionInfo extends GamePieceAttributes.SavePositionInfo
	{
		static final long serialVersionUID = -1837702516411963367L;

		int facing;

		public FacingSavePositionInfo(BoardLocation loc, int facing)
		{
			super(loc);
			this.facing = facing;
		}

		public int getFacing()
		{
			return facing;
		}
	}
}
