package gub.plugins.game.sfb.gp;

import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

/**
 * One shuttle bay of a unit in a shuttle launch dialog: the bay number (from 1) and its
 * assignment (the kind of shuttle or fighter, its mission and load), and for the launch whether
 * it launches, name, facing (a letter, " " for none yet), speed, target, special instructions and
 * the weapons the launched unit is loaded with.
 * Launching rows are numbered by index; -1 is a row that does not launch.
 */
public class ShuttleTargetSelection implements Serializable
{
	static final long serialVersionUID = -7016632451896025419L;

	static final String FACINGS = "ABCDEF";

	int bayNum;
	ShuttleBoxAssignment box;
	String designator;
	String name = "";
	boolean launch;
	int index = -1;
	ExpendableTypeDef expendableTypeDef;
	String facing = " ";
	int speed;
	GamePieceSelectInfo target;
	String specialInstructions = "";
	Vector droneRacks;
	Vector plasmaRacks;
	Vector plasma;

	public ShuttleTargetSelection(int bayNum, ShuttleBoxAssignment box)
	{
		this.bayNum = bayNum;
		this.box = box;
		designator = "" + box.getBoxNum();	// as the Expendables window numbers the bays of a type
	}

	/** Orders the selections by launch index. */
	public static SortUtil.Compare getSortCompare()
	{
		return new SortUtil.Compare() {
			public int compare(Object first, Object second)
			{
				return ((ShuttleTargetSelection)first).getIndex() - ((ShuttleTargetSelection)second).getIndex();
			}
		};
	}

	public int getBayNum()
	{
		return bayNum;
	}

	public ShuttleBoxAssignment getBoxAssignment()
	{
		return box;
	}

	/** "Shuttle" or "Fighter", the kind of bay. */
	public String getBoxType()
	{
		return box.getBoxType();
	}

	/** The kind of shuttle or fighter in the bay, e.g. "Admin". */
	public String getType()
	{
		return box.getKind();
	}

	public String getMission()
	{
		return box.getMission();
	}

	/** The drone racks (ExpendableBox) the launched unit gets loaded; null for none. */
	public Vector getDroneRacks()
	{
		return droneRacks;
	}

	public void setDroneRacks(Vector racks)
	{
		droneRacks = racks;
	}

	public Vector getPlasmaRacks()
	{
		return plasmaRacks;
	}

	public void setPlasmaRacks(Vector racks)
	{
		plasmaRacks = racks;
	}

	/** The plasma launchers (PlasmaLauncher) the launched unit gets loaded; null for none. */
	public Vector getPlasma()
	{
		return plasma;
	}

	public void setPlasma(Vector launchers)
	{
		plasma = launchers;
	}

	public String getDesignator()
	{
		return designator;
	}

	public void setDesignator(String designator)
	{
		this.designator = designator;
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
		return facing == null ? 0 : Math.max(0, FACINGS.indexOf(facing.trim().toUpperCase()));
	}

	public int getSpeed()
	{
		return speed;
	}

	public void setSpeed(int speed)
	{
		this.speed = speed;
	}

	public GamePieceSelectInfo getTarget()
	{
		return target;
	}

	public void setTarget(GamePieceSelectInfo target)
	{
		this.target = target;
	}

	public String getSpecialInstructions()
	{
		return specialInstructions;
	}

	public void setSpecialInstructions(String str)
	{
		specialInstructions = str;
	}
}
