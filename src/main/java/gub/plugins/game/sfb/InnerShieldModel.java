/*
 * Table model listing the shields from startingShield to endingShield with their strength, damage
 * and resulting internals. initArray takes the SSD boxes returned by MultiSSD.findBoxByHit with
 * 29. Each designation that parses to a number in range sets that shield's strength from the box
 * count. Damage comes from cell edits or setDamage. Internals are the damage beyond strength for
 * an active shield, or all damage for an inactive one. Subclasses can replace getBoxes,
 * createShield and createShieldArray.
 */
package gub.plugins.game.sfb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class InnerShieldModel extends AbstractTableModel {

	Vector shields = new Vector();
	Vector ssds;
	/**
	 * Inclusive range; an endingShield of -1 means the highest designation number found, and the
	 * defaults 7 and 8 give two rows.
	 */
	int startingShield;
	int endingShield;
	private boolean allowEditDamage;

	public InnerShieldModel(Vector ssds) {
		this(ssds, 7, 8);
	}

	public InnerShieldModel(Vector ssds, int startingShield, int endingShield) {
		this.startingShield = startingShield;
		this.endingShield = endingShield;
		this.ssds = ssds;
		this.initArray();
	}

	protected void initArray() {	
		SSD.Box[] boxes = getBoxes();

		int maxShield = 0;
		// With no boxes no rows are created, even for a fixed range.
		if (boxes == null || boxes.length == 0)
			return;

		for (int i=0; i<boxes.length; i++) {
			for (String str : boxes[i].getDesignations()) {
				int num;
				try {
					// Designations that are not numbers count as 0.
					num = Integer.valueOf(str);
				} catch (Throwable e) {
					num = 0;
				}
				if (num > maxShield)
					maxShield = num;
			}
		}

		if (endingShield == -1)
			endingShield = maxShield;

		// Row index is shield number minus startingShield, so with startingShield 7, shield 8 is
		// row 1. Shields with no matching box keep strength 0.
		for (int i = startingShield; i <= endingShield; i++)
			shields.addElement(createShield());

		for (int i=0; i<boxes.length; i++) {
			for (String str : boxes[i].getDesignations()) {
				int num;
				try {
					num = Integer.valueOf(str);
				} catch (Throwable e) {
					num = 0;
				}

				// Boxes that cannot be destroyed are skipped; a later box with the same number
				// overwrites the earlier strength.
				if (num >= startingShield && num <= endingShield && boxes[i].canBeDestroyed()) {
					Shield shield = (Shield)shields.elementAt(num - startingShield);
					shield.strength = boxes[i].getNumOfBoxes();
				}
			}
		}
	}

	protected SSD.Box[] getBoxes() {
		return MultiSSD.findBoxByHit(ssds, 29, false);
	}

	protected Shield createShield() {
		return new Shield();
	}

	protected Shield[] createShieldArray(int size) {
		return new Shield[size];
	}

	public String getColumnName(int column) {
		switch (column) {
			case 0: return "Active";
			case 1: return "Shield #";
			case 2: return "Strength";
			case 3: return "Damage";
			case 4: return "Internals";
		}

		return "";
	}

	public int getColumnCount() {
		return 5;
	}

	public int getRowCount() {
		if (shields == null)
			return 0;

		return shields.size();
	}

	public Object getValueAt(int row, int col) {
		Shield shield = (Shield)shields.elementAt(row);
		switch (col) {
			case 0: return new Boolean(shield.active);
			case 1: return new Integer(row + startingShield).toString();
			case 2: return new Integer(shield.strength).toString();
			case 3: return new Integer(shield.damage).toString();
			case 4: return new Integer(shield.getInternals()).toString();
		}
		return "";
	}

	public void setValueAt(Object obj, int row, int col) {
		Shield shield = (Shield)shields.elementAt(row);

		switch (col) {
			case 0: {
				try {
					Boolean b = (Boolean)obj;
					if (b != null) {
						shield.active = b;
						fireTableRowsUpdated(row, row);
					}
				} catch (Throwable e) {
				}
			}
			break;
			// Input that is not a number is swallowed and damage stays unchanged; an update event
			// fires only when the value changes.
			case 3: {
				try {
					String str = (String)obj;
					int value = Integer.valueOf(str);
					if (shield.damage != value) {
						shield.damage = value;
						fireTableRowsUpdated(row, row);
					}
				} catch (Throwable e) {
				}
			}
			break;
		}
	}

	public boolean isCellEditable(int row, int col) {
		// Only the Active and Damage columns are editable, and only while allowEditDamage is set.
		if (isAllowEditDamage() && (col == 3 || col == 0))
			return true;
		else
			return false;
	}
 
  /**
   * Returning Boolean for column 0 makes JTable draw a check box.
   */
  public Class getColumnClass(int column) {
    if (column == 0)
      return Boolean.class;
    return Object.class;
  }

	/**
	 * Ignores allowEditDamage; it fires an update only when the value changes.
	 */
	public void setDamage(int row, int damage) {
	Shield shield = (Shield)shields.elementAt(row);
		if (damage != shield.damage) {
			shield.damage = damage;
			fireTableRowsUpdated(row, row);
		}
	}

	/**
	 * Returns null when there are no shields; the array shares the model's Shield objects, so
	 * changing them changes the table.
	 */
	public Shield[] getShieldAllocation() {
		if (shields == null || shields.size() == 0)
			return null;

		Shield[] shieldArray = createShieldArray(shields.size());
		shields.copyInto(shieldArray);

		return shieldArray;
	}

	public int getTotalInternals() {
		int totalInternals = 0;
		for (int i=0; i<shields.size(); i++) {
			Shield shield = (Shield)shields.elementAt(i);
			totalInternals += shield.getInternals();
		}
		return totalInternals;
	}

	public class Shield {
		public boolean active = true;
		public int strength;
		public int damage;
		
		/**
		 * With strength 4 and damage 6, an active shield gives 2 and an inactive one 6; damage 3
		 * gives 0.
		 */
		public int getInternals() {
			if (!active)
				return damage;
				
			int internals = damage - strength;
			if (internals < 0)
				return 0;
			return internals;
		}
		
		/**
		 * Damage is clamped to the range 0 to strength, for example 6 on strength 4 gives 4.
		 */
		public int getShieldDamage() {
			if (!active)
				return 0;

			int shieldDamage = damage;
			if (shieldDamage < 0)
				return 0;
			if (shieldDamage > strength)
				return strength;
			return shieldDamage;
		}
		
		public int getRemainingShield() {
			if (!active)
				return strength;
				
			// Negative damage would exceed strength, hence the upper clamp.
			int shieldStrength = strength - damage;
			if (shieldStrength < 0)
				return 0;
			if (shieldStrength > strength)
				return strength;
			return shieldStrength;
		}
	}

    public int getStartingShield() {
        return startingShield;
    }

    /**
     * Does not rebuild the rows, but the Shield # column is derived from startingShield, so the
     * labels shift.
     */
    public void setStartingShield(int value) {
        this.startingShield = value;
    }

    public int getEndingShield() {
        return endingShield;
    }

    public void setEndingShield(int value) {
        this.endingShield = value;
    }
    
	public boolean isAllowEditDamage() {
		return allowEditDamage;
	}

	public void setAllowEditDamage(boolean allowEditDamage) {
		this.allowEditDamage = allowEditDamage;
	}

}
