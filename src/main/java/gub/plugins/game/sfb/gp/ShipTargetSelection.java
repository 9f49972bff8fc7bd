package gub.plugins.game.sfb.gp;

import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.io.Serializable;

import pd.pfranz.util.SortUtil;

/**
 * One launcher of a unit in a launch dialog: whether it launches, what (the expendable type),
 * under which name, facing (a letter, "D" unless changed), target and hex (for mass drivers),
 * with special orders. Launching rows are numbered by index in the order they were ticked; -1 is
 * a row that does not launch.
 */
public class ShipTargetSelection implements Serializable
{
	static final long serialVersionUID = 2281398402614719917L;

	/**
	 * A letter's position here is its numeric facing.
	 */
	static final String FACINGS = "ABCDEF";

	String designator;
	String name = "";
	boolean launch;
	/**
	 * -1 marks a row that does not launch.
	 */
	int index = -1;
	ExpendableTypeDef expendableTypeDef;
	/**
	 * The blossom dialog treats "D" as a facing not yet changed.
	 */
	String facing = "D";
	GamePieceSelectInfo target;
	String boardLocation;
	String note = "";
	boolean destroyed;
	String lastUsed = "";

	public ShipTargetSelection(String designator)
	{
		this.designator = designator;
	}

	/** Orders the selections by launch index. */
	public static SortUtil.Compare getSortCompare()
	{
		return new SortUtil.Compare() {
			public int compare(Object first, Object second)
			{
				// Ascending by index, so rows with -1 come before launching ones.
				return ((ShipTargetSelection)first).getIndex() - ((ShipTargetSelection)second).getIndex();
			}
		};
	}

	public String getDesignator()
	{
		return designator;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isLaunch()
	{
		return launch;
	}

	public void setLaunch(boolean launch)
	{
		this.launch = launch;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public ExpendableTypeDef getExpendableTypeDef()
	{
		return expendableTypeDef;
	}

	public void setExpendableTypeDef(ExpendableTypeDef def)
	{
		expendableTypeDef = def;
	}

	public String getFacing()
	{
		return facing;
	}

	public void setFacing(String facing)
	{
		this.facing = facing;
	}

	/** The facing as a number, A being 0; 0 for none. */
	public int getNumFacing()
	{
		// Case and spaces are ignored: "c" gives 2; a letter outside A-F gives 0, the same as A.
		return facing == null ? 0 : Math.max(0, FACINGS.indexOf(facing.trim().toUpperCase()));
	}

	public GamePieceSelectInfo getTarget()
	{
		return target;
	}

	public void setTarget(GamePieceSelectInfo target)
	{
		this.target = target;
	}

	/** The hex to launch into as typed, null for the launcher's own hex. */
	public String getBoardLocation()
	{
		return boardLocation;
	}

	public void setBoardLocation(String loc)
	{
		boardLocation = loc;
	}

	/** The special orders of the launched unit. */
	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public boolean isDestroyed()
	{
		return destroyed;
	}

	public void setDestroyed(boolean b)
	{
		destroyed = b;
	}

	/** When the launcher was used last, "turn.impulse" or "". */
	public String getLastUsed()
	{
		return lastUsed;
	}

	public void setLastUsed(String str)
	{
		lastUsed = str;
	}
}
