package gub.plugins.game.sfb;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A ship's energy allocation form: a fixed list of lines and, for every turn played, the value
 * written on each line. Values are kept by the line's reference name ("Warp", "Movement",
 * "Weapon1", ...); a value may also be kept under a name no line shows, such as the speed plot at
 * the start and end of a turn. The totals TPA (power available), TPU (power used) and RPA
 * (reserve power left in the batteries) are worked out from the other lines of the same turn.
 * Turns are counted from 0; getCurrentTurn() is the last one started.
 */
public class Eaf implements Serializable
{
	static final long serialVersionUID = 8296347416508822061L;

	/** Power available this turn; adds to TPA. */
	public static final int AVAILABLE = 0;
	/** Power spent this turn; adds to TPU. */
	public static final int USED = 1;
	/** A record that is not summed, e.g. the phaser capacitor level. */
	public static final int INFO = 2;
	/** A total worked out from the other lines; cannot be edited. */
	public static final int TOTAL = 3;

	Vector lines = new Vector();
	Vector turns = new Vector();
	/**
	 * -1 means no game turn has been set; reset() puts it back to -1, and the table then numbers
	 * the columns from Turn 1.
	 */
	int turnOffset = -1;
	boolean duringTurn;

	/**
	 * A form without lines.
	 */
	public Eaf()
	{
	}

	/**
	 * The standard lines for the definition's form type, with the ship's weapon and non-weapon
	 * lines ("Weapon1", "Weapon2", ... and "NonWeapon1", ...) placed before the total power used.
	 */
	public Eaf(EafDefinition def)
	{
		int type = def.getEafType();
		// Pallet and module forms (types 10 and 11) get only the weapon and non-weapon lines and
		// TPU, with no TPA or RPA line.
		boolean pallet = (type == 10 || type == 11);
		boolean andromedan = (type == 2);
		boolean base = (type == 7 || type == 8);

		if (!pallet) {
			// Types 4 and 5 split the warp line into two or three engines; all of them still add
			// to TPA.
			if (type == 4 || type == 5) {
				addLine("LWarp", "Left Warp Engine", AVAILABLE);
				if (type == 5)
					addLine("CWarp", "Center Warp Engine", AVAILABLE);
				addLine("RWarp", "Right Warp Engine", AVAILABLE);
			} else
				addLine("Warp", "Warp Engine Power", AVAILABLE);
			addLine("Impulse", "Impulse Power", AVAILABLE);
			addLine("APR", "Reactor Power", AVAILABLE);
			addLine("Btty", "Battery Power Available", AVAILABLE);
			addLine("TPA", "Total Power Available", TOTAL);
			addLine("LifeSup", "Life Support", USED);
			addLine("AFC", "Fire Control", USED);
			if (!andromedan) {
				addLine("ActivateShields", "Activate Shields", USED);
				addLine("GenReinf", "General Reinforcement", USED);
				addLine("SpecReinf", "Specific Reinforcement", USED);
			}
			if (!base) {
				addLine("Movement", "Energy for Movement", USED);
				addLine("HET", "High Energy Turns", USED);
				addLine("EM", "Erratic Maneuvers", USED);
			}
			addLine("ECM", "ECM", USED);
			addLine("ECCM", "ECCM", USED);
			addLine("Tractor", "Tractor Beams", USED);
			addLine("Transporter", "Transporters", USED);
			addLine("PhaserCharge", "Recharge Phaser Capacitors", USED);
		}
		// Reference names follow the position in the definition's list, starting at Weapon1, so
		// values stay with a position rather than a weapon name.
		for (int i = 0; i < def.getWeaponLines().size(); i++)
			addLine("Weapon" + (i + 1), (String)def.getWeaponLines().elementAt(i), USED);
		for (int i = 0; i < def.getNonWeaponLines().size(); i++)
			addLine("NonWeapon" + (i + 1), (String)def.getNonWeaponLines().elementAt(i), USED);
		if (!pallet)
			addLine("Recharge", "Recharge Batteries", USED);
		addLine("TPU", "Total Power Used", TOTAL);
		if (!pallet) {
			addLine("PhaserCap", "Phaser Capacitor", INFO);
			addLine("PhaserCapUsed", "Phaser Capacitor Used", INFO);
			addLine("RPAdd", "Reserve Power Added", INFO);
			addLine("RPU", "Reserve Power Used", INFO);
			addLine("RPA", "Reserve Power Available", TOTAL);
		}
	}

	protected void addLine(String refName, String name, int kind)
	{
		lines.addElement(new Line(refName, name, kind));
	}

	public int getNumberOfLines()
	{
		return lines.size();
	}

	public Line getLine(int n)
	{
		return (Line)lines.elementAt(n);
	}

	/**
	 * The index of the line with this reference name, or -1.
	 */
	public int getLineNo(String refName)
	{
		for (int i = 0; i < lines.size(); i++)
			if (getLine(i).getRefName().equals(refName))
				return i;
		return -1;
	}

	public int getNumberOfTurns()
	{
		return turns.size();
	}

	/** The index of the last turn started, -1 before the first. */
	public int getCurrentTurn()
	{
		return turns.size() - 1;
	}

	/**
	 * Opens a new turn with every line blank. The turn is not under way until setDuringTurn(true)
	 * (the allocation has been submitted).
	 */
	public void startTurn()
	{
		// A new turn starts empty; nothing is carried over from the turn before.
		turns.addElement(new Hashtable());
		duringTurn = false;
	}

	/** True between submitting the allocation and starting the next turn. */
	public boolean getDuringTurn()
	{
		return duringTurn;
	}

	public void setDuringTurn(boolean b)
	{
		duringTurn = b;
	}

	/** The game turn of turn 0, or -1 while not set. */
	public int getTurnOffset()
	{
		return turnOffset;
	}

	public void setTurnOffset(int offset)
	{
		turnOffset = offset;
	}

	/**
	 * Drops every turn; the lines stay.
	 */
	public void reset()
	{
		turns.removeAllElements();
		duringTurn = false;
		turnOffset = -1;
	}

	public String getValue(String refName)
	{
		return getValue(refName, getCurrentTurn());
	}

	public String getCurrentValue(String refName)
	{
		return getValue(refName, getCurrentTurn());
	}

	public String getValue(int line)
	{
		return getValue(getLine(line).getRefName(), getCurrentTurn());
	}

	public String getValue(int line, int turn)
	{
		return getValue(getLine(line).getRefName(), turn);
	}

	/**
	 * The value written for the name in the given turn, null when nothing is written or there is
	 * no such turn. Totals are worked out: TPA adds the power available lines, TPU the power used
	 * lines, and RPA = battery power - battery power spent in the allocation + recharge + reserve
	 * power added - reserve power used, where the battery is spent only for what the other power
	 * does not cover.
	 */
	public String getValue(String refName, int turn)
	{
		// The turn is checked first, so with no turns even a total gives null rather than "0".
		if (turn < 0 || turn >= turns.size())
			return null;
		int lineNo = getLineNo(refName);
		// Only names of TOTAL lines are worked out. A name with no line, such as the speed plot,
		// or RPA on a pallet form, is read as stored.
		if (lineNo >= 0 && getLine(lineNo).getKind() == TOTAL) {
			double value;
			if (refName.equals("TPA"))
				value = sum(AVAILABLE, turn);
			else if (refName.equals("TPU"))
				value = sum(USED, turn);
			else {
				// Example: Warp 20, Impulse 1, APR 4, Btty 4 and 27 power used give otherPower 25
				// and spent min(4, 27 - 25) = 2. With Recharge 1 and RPU 1, RPA = 4 - 2 + 1 - 1 =
				// 2.
				double battery = number("Btty", turn);
				double otherPower = sum(AVAILABLE, turn) - battery;
				// The spend is held between 0 and the battery: nothing is drawn when the other
				// power covers the use, and never more than the battery holds.
				double spent = Math.min(battery, Math.max(0, sum(USED, turn) - otherPower));
				value = battery - spent + number("Recharge", turn) + number("RPAdd", turn) - number("RPU", turn);
			}
			// A total is always a string, so a blank turn shows "0".
			return format(value);
		}
		Object value = ((Hashtable)turns.elementAt(turn)).get(refName);
		return (value == null) ? null : value.toString();
	}

	/**
	 * Writes a value in the current turn; null clears it. Nothing is written before the first
	 * turn is started, nor on a total.
	 */
	public void setValue(String refName, String value)
	{
		// Before startTurn() a write is silently dropped.
		if (turns.size() == 0)
			return;
		int lineNo = getLineNo(refName);
		// Writes to totals are dropped, but a name with no line is still stored.
		if (lineNo >= 0 && getLine(lineNo).getKind() == TOTAL)
			return;
		Hashtable turn = (Hashtable)turns.elementAt(getCurrentTurn());
		if (value == null)
			turn.remove(refName);
		else
			turn.put(refName, value);
	}

	public void setValue(int line, String value)
	{
		setValue(getLine(line).getRefName(), value);
	}

	double sum(int kind, int turn)
	{
		double total = 0;
		for (int i = 0; i < lines.size(); i++)
			if (getLine(i).getKind() == kind)
				total += number(getLine(i).getRefName(), turn);
		return total;
	}

	double number(String refName, int turn)
	{
		return number((String)((Hashtable)turns.elementAt(turn)).get(refName));
	}

	/**
	 * The number a value starts with: "5.5i" gives 5.5, "4(2)" gives 4, blank or text gives 0.
	 */
	static double number(String value)
	{
		if (value == null)
			return 0;
		value = value.trim();
		int end = 0;
		// A '-' is taken only as the first character. "-", "" and "1.2.3" fail to parse and give
		// 0.
		while (end < value.length() && ("0123456789.".indexOf(value.charAt(end)) >= 0 || (end == 0 && value.charAt(0) == '-')))
			end++;
		try {
			return Double.parseDouble(value.substring(0, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Whole numbers without ".0", others rounded to 3 decimals. */
	static String format(double value)
	{
		// Example: 1.23456 becomes 1.235, and 2.0004 becomes 2, which is then shown as "2".
		value = Math.round(value * 1000) / 1000.0;
		if (value == Math.rint(value))
			return "" + (long)value;
		return "" + value;
	}

	/**
	 * One line of the form: the text shown, the name values are kept under, and how it counts.
	 */
	public static class Line implements Serializable
	{
		static final long serialVersionUID = -2216483917201174452L;

		String refName;
		String name;
		int kind;

		public Line(String refName, String name, int kind)
		{
			this.refName = refName;
			this.name = name;
			this.kind = kind;
		}

		public String getRefName()
		{
			return refName;
		}

		public String getName()
		{
			return name;
		}

		/** AVAILABLE, USED, INFO or TOTAL. */
		public int getKind()
		{
			return kind;
		}

		public boolean isEditable()
		{
			return kind != TOTAL;
		}

		public String toString()
		{
			return name;
		}
	}
}
