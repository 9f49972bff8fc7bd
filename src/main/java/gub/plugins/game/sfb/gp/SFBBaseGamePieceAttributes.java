package gub.plugins.game.sfb.gp;

import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;

import java.util.Vector;

import pd.pfranz.util.StringSplitter;

/**
 * Attributes every SFB counter has: its race, the kind of unit it is, its BPV, its electronic
 * warfare (ECM/ECCM) as allocated, as loaned by other units and in total, and whether it sits
 * still or moves in reverse. The ECM/ECCM allocated stays hidden from the other players until it
 * is revealed at the start of the turn.
 */
public class SFBBaseGamePieceAttributes extends FacingGamePieceAttributes
{
	static final long serialVersionUID = -5061735302683839161L;

	public static final String RACE = "race";
	public static final String UNIT_TYPE = "unit_type";
	public static final String EW_STATUS = "ew_status";
	public static final String LOANED_EW = "loaned_ew";
	/**
	 * Not stored. getAttribute works it out on each read.
	 */
	public static final String TOTAL_EW = "total_ew";

	public SFBBaseGamePieceAttributes()
	{
		super();
	}

	public SFBBaseGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}

	protected void initAttributes()
	{
		super.initAttributes();
		setAttribute(RACE, "");
		setAttribute(UNIT_TYPE, "");
		setAttribute(EW_STATUS, "0/0");
		setAttribute(LOANED_EW, "0/0");
		// The allocated EW starts hidden, so other players see "?" as the total.
		hideEWStatus();
	}

	public Vector getInfoColumns()
	{
		Vector vec = super.getInfoColumns();
		// Added after the superclass columns, in this order.
		vec.addElement(UNIT_TYPE);
		vec.addElement(RACE);
		vec.addElement(TOTAL_EW);
		return vec;
	}

	/** The total ECM/ECCM is worked out from the allocated and the loaned one. */
	public Object getAttribute(String name)
	{
		if (TOTAL_EW.equals(name))
			return getTotalEWStatus();
		return super.getAttribute(name);
	}

	/**
	 * Decodes "image pattern|race" (a pieces-file definition); the race may be left out.
	 */
	public boolean decode(String value, String pluginId)
	{
		boolean ret = super.decode(value, pluginId);
		Vector parts = StringSplitter.splitString(value, "|");
		// A missing or blank race part leaves the current race as it is.
		if (parts != null && parts.size() > 1 && ((String)parts.elementAt(1)).trim().length() > 0)
			setRace(((String)parts.elementAt(1)).trim());
		return ret;
	}

	public String getRace()
	{
		return getStringAttribute(RACE, "");
	}

	public void setRace(String race)
	{
		setAttribute(RACE, race);
	}

	/** "Ship", "Shuttle", "Fighter", "Drone", "Plasma", ... as the filters test it. */
	public String getUnitType()
	{
		return getStringAttribute(UNIT_TYPE, "");
	}

	public void setUnitType(String type)
	{
		setAttribute(UNIT_TYPE, type);
	}

	public int getBPV()
	{
		// "bpv" has no constant and is not set in initAttributes, so a new counter reports 0.
		return getIntAttribute("bpv", 0);
	}

	public void setBPV(int value)
	{
		setAttribute("bpv", new Integer(value));
	}

	/** ECM/ECCM allocated, as "ecm/eccm". */
	public String getEWStatus()
	{
		return getStringAttribute(EW_STATUS, "0/0");
	}

	public void setEWStatus(String status)
	{
		setAttribute(EW_STATUS, status);
	}

	public void hideEWStatus()
	{
		addHiddenAttribute(EW_STATUS);
	}

	public void showEWStatus()
	{
		removeHiddenAttribute(EW_STATUS);
	}

	/** ECM/ECCM loaned to the unit, as "ecm/eccm". */
	public String getLoanedEWStatus()
	{
		return getStringAttribute(LOANED_EW, "0/0");
	}

	public void setLoanedEWStatus(String status)
	{
		setAttribute(LOANED_EW, status);
	}

	/**
	 * The allocated and the loaned ECM/ECCM added, e.g. "4/2" and "3/0" give "7/2"; "?" while the
	 * allocated one is hidden from this player.
	 */
	public String getTotalEWStatus()
	{
		// A local piece gets the real total even while its allocation is hidden.
		if (isHiddenAttribute(EW_STATUS) && !isLocal())
			return "?";
		int[] ew = parseEW(getEWStatus());
		int[] loaned = parseEW(getLoanedEWStatus());
		return (ew[0] + loaned[0]) + "/" + (ew[1] + loaned[1]);
	}

	/** "ecm/eccm" as two numbers; a missing or bad number counts as 0. */
	static int[] parseEW(String str)
	{
		int[] result = new int[2];
		if (str == null)
			return result;
		int index = str.indexOf('/');
		// Only the first '/' splits. "1/2/3" gives 1 and 0 because "2/3" is not a number, and "5"
		// alone gives 5 and 0.
		String[] parts = index < 0 ? new String[] { str } : new String[] { str.substring(0, index), str.substring(index + 1) };
		for (int i = 0; i < parts.length; i++)
		{
			try
			{
				result[i] = Integer.parseInt(parts[i].trim());
			}
			catch (NumberFormatException nfe)
			{
			}
		}
		return result;
	}

	public boolean isSittingStill()
	{
		return getBooleanAttribute("sitting_still", false);
	}

	public void setSittingStill(boolean b)
	{
		// An unchanged value is not written again.
		if (b != isSittingStill())
			setAttribute("sitting_still", Boolean.valueOf(b));
	}

	public boolean isMovingInReverse()
	{
		return getBooleanAttribute("moving_in_reverse", false);
	}

	public void setMovingInReverse(boolean b)
	{
		if (b != isMovingInReverse())
			setAttribute("moving_in_reverse", Boolean.valueOf(b));
	}

	/**
	 * The heading of a facing in degrees on the screen, clockwise from the right: facing 0
	 * (straight up) is -90.
	 */
	public double getAngleBasedOnFacing(int facing)
	{
		// With 6 facings, facing 1 gives -30 and facing 3 gives 90, straight down.
		return facing * 360.0 / getNumberOfFacings() - 90;
	}
}
