package gub.plugins.game.sfb.gp;

import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.util.Vector;

/**
 * One shuttle bay of a unit in a shuttle launch dialog: the bay number (from 1) and its
 * assignment (the kind of shuttle or fighter, its mission and load), and, besides what every
 * launch row has (whether it launches, name, facing, target), the launched unit's speed, special
 * instructions and the weapons it is loaded with. The facing is " " until one is chosen.
 * Launching rows are numbered by index; -1 is a row that does not launch.
 */
public class ShuttleTargetSelection extends ShipTargetSelection
{
	/**
	 * A blank rather than null, so checkFacing in the table model rejects the row until a facing
	 * is picked, because it trims the facing.
	 */
	static final long serialVersionUID = -7016632451896025419L;

	int bayNum;
	ShuttleBoxAssignment box;
	int speed;
	String specialInstructions = "";
	Vector droneRacks;
	Vector plasmaRacks;
	Vector plasma;

	public ShuttleTargetSelection(int bayNum, ShuttleBoxAssignment box)
	{
		super("" + box.getBoxNum());	// as the Expendables window numbers the bays of a type
		this.bayNum = bayNum;
		this.box = box;
		// Defaults to 0 until setSpeed is called.
		facing = " ";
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

	/**
	 * The plasma racks the launched unit gets loaded; null until set.
	 */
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

	/**
	 * Writes the inherited designator field directly, so a launched shuttle can get a designator
	 * other than its box number.
	 */
	public void setDesignator(String designator)
	{
		this.designator = designator;
	}

	public int getSpeed()
	{
		return speed;
	}

	public void setSpeed(int speed)
	{
		this.speed = speed;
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
