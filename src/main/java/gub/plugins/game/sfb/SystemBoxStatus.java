package gub.plugins.game.sfb;

import java.io.Serializable;

import pd.pfranz.util.SortUtil;

/**
 * The fire status of one weapon of a ship: the SSD box it stands for (position, kind, arc and one
 * designation), whether it is destroyed and when and how it was last used. Kept in the piece
 * attributes, so it travels with a saved game.
 */
public class SystemBoxStatus
    implements Serializable
{
	/**
	 * Instances are serialized into saved games. Changing this value makes saves already holding
	 * them unreadable.
	 */
	static final long serialVersionUID = 3870521932265412181L;

	/**
	 * Orders by kind, then designation, then position.
	 */
	static final SortUtil.Compare weaponComparator = new SortUtil.Compare()
	{
		public int compare(Object first, Object second)
		{
			SystemBoxStatus a = (SystemBoxStatus)first;
			SystemBoxStatus b = (SystemBoxStatus)second;

			if(a.kind != b.kind)
				return a.kind - b.kind;

			// getDesignation turns null into "", so boxes without a designation sort first instead
			// of failing.
			int result = a.getDesignation().compareTo(b.getDesignation());

			if(result != 0)
				return result;

			// Among equal kinds and designations, boxes are ordered by row, then column.
			if(a.y != b.y)
				return a.y - b.y;

			return a.x - b.x;
		}
	};

	int x;
	int y;
	int kind;
	int firingArc;
	String designation;
	/**
	 * 0 when working, below 0 when the box is destroyed.
	 */
	short status;
	/**
	 * -1 means never used; getLastUsedTurnImpulse tests for it.
	 */
	int lastUsedTurn = -1;
	int lastUsedImpulse = -1;
	/**
	 * Stays -1 until setUsedAs is called.
	 */
	int usedAs = -1;
	String lastUsedMode;
	int numOfUses;

	public SystemBoxStatus(int x, int y, int kind, int firingArc, String designation)
	{
		this.x = x;
		this.y = y;
		this.kind = kind;
		this.firingArc = firingArc;
		this.designation = designation;
	}

	public static SortUtil.Compare getWeaponComparator()
	{
		return weaponComparator;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getKind()
	{
		return kind;
	}

	public int getFiringArc()
	{
		return firingArc;
	}

	public String getDesignation()
	{
		return (designation == null) ? "" : designation;
	}

	/**
	 * Kind name, designation and arc, as SSD.getLabel builds them.
	 */
	public String getLabel()
	{
		// Passes the raw designation, which may be null, unlike getDesignation.
		return SSD.getLabel(kind, designation, firingArc);
	}

	public short getStatus()
	{
		return status;
	}

	public void setStatus(short status)
	{
		this.status = status;
	}

	/**
	 * -1 until the weapon is first used.
	 */
	public int getLastUsedTurn()
	{
		return lastUsedTurn;
	}

	public void setLastUsedTurn(int turn)
	{
		lastUsedTurn = turn;
	}

	public int getLastUsedImpulse()
	{
		return lastUsedImpulse;
	}

	public void setLastUsedImpulse(int impulse)
	{
		lastUsedImpulse = impulse;
	}

	/**
	 * "turn.impulse" of the last use, e.g. "3.12", or "" when never used.
	 */
	public String getLastUsedTurnImpulse()
	{
		if(lastUsedTurn < 0)
			return "";

		return lastUsedTurn + "." + lastUsedImpulse;
	}

	/**
	 * The kind the weapon was last used as.
	 */
	public void setUsedAs(int kind)
	{
		usedAs = kind;
	}

	public void setLastUsedMode(String mode)
	{
		lastUsedMode = mode;
	}

	public void incrementUse()
	{
		numOfUses++;
	}
}
