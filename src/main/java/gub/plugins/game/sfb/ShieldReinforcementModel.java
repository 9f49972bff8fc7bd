package gub.plugins.game.sfb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The shields of a ship (boxes whose first hit type is 29, numbered by designation) with the
 * damage against each and the energy put into reinforcing it. Row r is shield r + startingShield;
 * the shield numbers run from the lowest designation found to the highest. Reinforcement absorbs
 * damage first, then the shield boxes, and what is left gets through as internals.
 * <p>
 * Every column is text (Active shows On/Off) so the dialogs' text cell editors work on all of
 * them.
 */
public class ShieldReinforcementModel extends AbstractTableModel {
	static final int ACTIVE = 0, NUMBER = 1, STRENGTH = 2, REINFORCEMENT = 3, DAMAGE = 4, INTERNALS = 5;

	Vector shields = new Vector();
	Vector ssds;
	protected int startingShield;
	String internalName = "Internals";

	public ShieldReinforcementModel(Vector ssds) {
		this.ssds = ssds;
		initArray();
	}

	/**
	 * One row per shield number; a shield's strength is the intact systems numbered for it, over
	 * all its boxes. Designations that are not numbers count as 0.
	 */
	protected void initArray() {
		SSD.Box[] boxes = getBoxes();
		if (boxes == null || boxes.length == 0)
			return;

		// The first pass finds the range of shield numbers over every position of every box.
		// Numbers in between get a row even when no box names them.
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < boxes.length; i++) {
			for (int j = 0; j < boxes[i].getMaxNumOfBoxes(); j++) {
				int num = getNumber(boxes[i].getDesignation(j));
				min = Math.min(min, num);
				max = Math.max(max, num);
			}
		}
		// Only true when no box has any positions, in which case there are no rows.
		if (min > max)
			return;
		startingShield = min;
		for (int i = min; i <= max; i++)
			shields.addElement(createShield());

		for (int i = 0; i < boxes.length; i++) {
			for (int j = 0; j < boxes[i].getMaxNumOfBoxes(); j++) {
				// Positions in state 2 add nothing to strength; every other state adds one.
				if (boxes[i].getState(j) != 2)
					((Shield)shields.elementAt(getNumber(boxes[i].getDesignation(j)) - startingShield)).strength++;
			}
		}
	}

	static int getNumber(String designation) {
		try {
			return Integer.parseInt(designation.trim());
		} catch (NumberFormatException e) {
			// A designation that is not a number counts as shield 0, which stretches the range
			// down to 0.
			return 0;
		}
	}

	protected SSD.Box[] getBoxes() {
		if (ssds == null)
			return null;
		return MultiSSD.findBoxByHit(ssds, 29, false, true);
	}

	protected Shield createShield() {
		return new Shield();
	}

	/**
	 * Overridable together with createShield, so a subclass can use its own Shield type.
	 */
	protected Shield[] createShieldArray(int size) {
		return new Shield[size];
	}

	/** The heading of the last column, e.g. "Pass Thru" where the damage goes on to armor. */
	public void setInternalName(String name) {
		internalName = name;
		// A structure change makes the table rebuild its header with the new name.
		fireTableStructureChanged();
	}

	public String getColumnName(int column) {
		switch (column) {
			case ACTIVE: return "Active";
			case NUMBER: return "Shield #";
			case STRENGTH: return "Strength";
			case REINFORCEMENT: return "Reinforce";
			case DAMAGE: return "Damage";
			case INTERNALS: return internalName;
		}
		return "";
	}

	public int getColumnCount() {
		return 6;
	}

	public int getRowCount() {
		return shields.size();
	}

	public Object getValueAt(int row, int col) {
		Shield shield = (Shield)shields.elementAt(row);
		switch (col) {
			case ACTIVE: return shield.active ? "On" : "Off";
			// E.g. shields 1 to 6 give startingShield 1, so row 0 is shown as shield 1.
			case NUMBER: return "" + (row + startingShield);
			case STRENGTH: return "" + shield.strength;
			case REINFORCEMENT: return "" + shield.reinforcement;
			case DAMAGE: return "" + shield.damage;
			case INTERNALS: return "" + shield.getInternals();
		}
		return "";
	}

	/**
	 * Active takes a Boolean or text ("Off", "No", "False", "0" turn the shield off); Reinforce and
	 * Damage take whole numbers of at least 0. Anything else is ignored.
	 */
	public void setValueAt(Object obj, int row, int col) {
		Shield shield = (Shield)shields.elementAt(row);
		if (obj == null)
			return;
		if (col == ACTIVE) {
			String str = obj.toString().trim().toLowerCase();
			// Any other text, including unknown words, turns the shield on.
			shield.active = !(str.equals("off") || str.equals("no") || str.equals("false") || str.equals("0"));
		} else if (col == REINFORCEMENT || col == DAMAGE) {
			int value;
			try {
				value = Integer.parseInt(obj.toString().trim());
			} catch (NumberFormatException e) {
				return;
			}
			if (value < 0)
				return;
			if (col == REINFORCEMENT)
				shield.reinforcement = value;
			else
				shield.damage = value;
		} else {
			return;
		}
		fireTableRowsUpdated(row, row);
	}

	public boolean isCellEditable(int row, int col) {
		return col == ACTIVE || col == REINFORCEMENT || col == DAMAGE;
	}

	/** The damage of the row that gets past the shield. */
	public int getDamage(int row) {
		return ((Shield)shields.elementAt(row)).getInternals();
	}

	public int getStartingShield() {
		return startingShield;
	}

	/** The model's own shields in row order; null when the ship has none. */
	public Shield[] getShieldAllocation() {
		if (shields.size() == 0)
			return null;
		Shield[] array = createShieldArray(shields.size());
		// The array holds the model's own Shield objects, so changes made through it show in the
		// table.
		shields.copyInto(array);
		return array;
	}

	public int getTotalInternals() {
		int total = 0;
		for (int i = 0; i < shields.size(); i++)
			total += ((Shield)shields.elementAt(i)).getInternals();
		return total;
	}

	public class Shield {
		public boolean active = true;
		public int strength;
		public int damage;
		public int reinforcement;

		/** Damage left after the reinforcement. */
		int getUnreinforcedDamage() {
			// Reinforcement beyond the damage is not carried over to anything.
			return Math.max(damage - reinforcement, 0);
		}

		/**
		 * Damage beyond reinforcement and shield; an inactive shield lets everything through.
		 * E.g. strength 10, reinforcement 3, damage 15 give 2.
		 */
		public int getInternals() {
			if (!active)
				return damage;
			return Math.max(getUnreinforcedDamage() - strength, 0);
		}

		/** The shield boxes the damage destroys, 0 to strength; none on an inactive shield. */
		public int getShieldDamage() {
			if (!active)
				return 0;
			// E.g. strength 10, reinforcement 3, damage 15: 12 unreinforced, 10 shield boxes lost,
			// 2 internals, 0 remaining.
			return Math.min(getUnreinforcedDamage(), strength);
		}

		public int getRemainingShield() {
			return strength - getShieldDamage();
		}
	}
}
