package gub.plugins.game.sfb;

import java.util.Vector;

/**
 * The outer shields (numbers 1 to 6) of a ship that also has the inner shields 7 and 8. Besides
 * the energy reinforcement each outer shield takes a VRF, reinforcement of its own that absorbs
 * damage the same way. What gets through shields 6, 1 and 2 reaches the forward inner shield, what
 * gets through 3, 4 and 5 the rear one.
 */
public class OuterShieldReinforcementModel extends ShieldReinforcementModel {
	/**
	 * Column index of the VRF column. getColumnCount adds one column to the parent's count for it,
	 * and the getters and setters check this index before passing on.
	 */
	static final int VRF = 6;

	public OuterShieldReinforcementModel(Vector ssds) {
		super(ssds);
	}

	/** Only the shield boxes numbered 1 to 6. */
	protected SSD.Box[] getBoxes() {
		SSD.Box[] boxes = super.getBoxes();
		if (boxes == null)
			return null;
		Vector vec = new Vector();
		for (int i = 0; i < boxes.length; i++) {
			// Only the first designation decides which shield a box is.
			int num = getNumber(boxes[i].getDesignation(0));
			if (num >= 1 && num <= 6)
				vec.addElement(boxes[i]);
		}
		SSD.Box[] result = new SSD.Box[vec.size()];
		vec.copyInto(result);
		return result;
	}

	protected Shield createShield() {
		return new OuterShield();
	}

	protected Shield[] createShieldArray(int size) {
		return new OuterShield[size];
	}

	public int getColumnCount() {
		return super.getColumnCount() + 1;
	}

	public String getColumnName(int column) {
		return column == VRF ? "VRF" : super.getColumnName(column);
	}

	public Object getValueAt(int row, int col) {
		if (col == VRF)
			return "" + ((OuterShield)shields.elementAt(row)).vrf;
		return super.getValueAt(row, col);
	}

	public boolean isCellEditable(int row, int col) {
		return col == VRF || super.isCellEditable(row, col);
	}

	/** The VRF takes a whole number of at least 0; anything else is ignored. */
	public void setValueAt(Object obj, int row, int col) {
		if (col != VRF) {
			super.setValueAt(obj, row, col);
			return;
		}
		try {
			int value = Integer.parseInt(obj.toString().trim());
			if (value < 0)
				return;
			((OuterShield)shields.elementAt(row)).vrf = value;
		} catch (RuntimeException e) {
			return;
		}
		// Reached only when the new VRF was stored.
		fireTableRowsUpdated(row, row);
	}

	/** Damage through the forward outer shields (6, 1 and 2). */
	public int getForwardDamage() {
		return getShieldInternals(6) + getShieldInternals(1) + getShieldInternals(2);
	}

	/** Damage through the rear outer shields (3, 4 and 5). */
	public int getRearDamage() {
		return getShieldInternals(3) + getShieldInternals(4) + getShieldInternals(5);
	}

	/** The damage through the shield with this number, 0 if the ship has no such shield. */
	int getShieldInternals(int shieldNumber) {
		// Rows run in shield order from startingShield. For example, with startingShield 1, shield
		// 6 is row 5. A number outside the rows counts as 0.
		int row = shieldNumber - startingShield;
		return (row < 0 || row >= shields.size()) ? 0 : getDamage(row);
	}

	public class OuterShield extends Shield {
		public int vrf;

		public int getVRF() {
			return vrf;
		}

		int getUnreinforcedDamage() {
			// Both reinforcements come off the damage, and the result never goes below 0. For
			// example, damage 10 with reinforcement 3 and VRF 4 leaves 3, and damage 5 leaves 0.
			return Math.max(damage - reinforcement - vrf, 0);
		}
	}
}
