package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.PaPanelUtil;
import gub.plugins.game.sfb.SSD;

import javax.swing.table.AbstractTableModel;

/**
 * The panel calculator's table: one row per PA panel group with its working panels, their
 * degradation and the energy stored at the start and at the end of the steps worked out. A group
 * holds up to (working panels x panel level - degradation) energy; a group switched off holds
 * none. Column 5 is the group's on/off switch.
 */
public class PanelEnergyTableModel extends AbstractTableModel {
	static final String[] columns = { "Group", "Panels", "Deg.", "Start Energy", "End Energy", "On" };
	static final int ON_COLUMN = 5;

	PanelGroupEnergy[] groups;

	public PanelEnergyTableModel(SSD ssd, PaPanelUtil.PanelGroup[] panelGroups) {
		groups = new PanelGroupEnergy[panelGroups.length];
		for (int i = 0; i < panelGroups.length; i++) {
			PanelGroupEnergy group = new PanelGroupEnergy();
			group.groupName = panelGroups[i].getName();
			group.on = panelGroups[i].getStatus() == PaPanelUtil.PANEL_ON;
			PaPanelUtil.Panel[] panels = PaPanelUtil.getPanels(ssd, panelGroups[i].getStartPanel(), panelGroups[i].getEndPanel());
			group.maxNumOfPanels = panels.length;
			for (int j = 0; j < panels.length; j++) {
				group.startEnergy += panels[j].getEnergy();
				// a panel degraded in all its boxes no longer works
				if (panels[j].getDegradation() < panels[j].getMaxDegradation()) {
					group.numOfPanels++;
					group.degradation += panels[j].getDegradation();
				}
			}
			group.endEnergy = group.startEnergy;
			groups[i] = group;
		}
	}

	public PanelGroupEnergy getGroup(int row) {
		return groups[row];
	}

	public void setEnergy(int row, int energy) {
		groups[row].endEnergy = energy;
		fireTableRowsUpdated(row, row);
	}

	public void setNumOfPanels(int row, int num) {
		groups[row].numOfPanels = num;
		fireTableRowsUpdated(row, row);
	}

	/** Every group's end energy back to its start energy. */
	public void resetEndEnergy() {
		for (int i = 0; i < groups.length; i++)
			groups[i].endEnergy = groups[i].startEnergy;
		fireTableDataChanged();
	}

	/** Copies of the groups as they are now. */
	public PanelGroupEnergy[] grabState() {
		PanelGroupEnergy[] state = new PanelGroupEnergy[groups.length];
		for (int i = 0; i < groups.length; i++)
			state[i] = groups[i].copy();
		return state;
	}

	/**
	 * Cuts the group's energy to what it holds at the level.
	 * @return the energy released
	 */
	public int changeLevel(int row, int level) {
		PanelGroupEnergy group = groups[row];
		int capacity = group.getCapacity(level);
		if (group.endEnergy <= capacity)
			return 0;
		int released = group.endEnergy - capacity;
		setEnergy(row, capacity);
		return released;
	}

	/**
	 * Stores as much of the energy as the group has room for at the level.
	 * @return the energy taken
	 */
	public int addEnergy(int row, int level, int energy) {
		PanelGroupEnergy group = groups[row];
		int taken = Math.min(Math.max(group.getCapacity(level) - group.endEnergy, 0), Math.max(energy, 0));
		if (taken > 0)
			setEnergy(row, group.endEnergy + taken);
		return taken;
	}

	public int getRowCount() {
		return groups.length;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int col) {
		return columns[col];
	}

	public Class getColumnClass(int col) {
		return col == ON_COLUMN ? Boolean.class : Object.class;
	}

	public Object getValueAt(int row, int col) {
		PanelGroupEnergy group = groups[row];
		switch (col) {
			case 0: return group.groupName;
			case 1: return group.numOfPanels + "/" + group.maxNumOfPanels;
			case 2: return "" + group.degradation;
			case 3: return "" + group.startEnergy;
			case 4: return "" + group.endEnergy;
			case 5: return Boolean.valueOf(group.on);
		}
		return "";
	}

	public boolean isCellEditable(int row, int col) {
		return col == ON_COLUMN;
	}

	public void setValueAt(Object value, int row, int col) {
		if (col == ON_COLUMN && value instanceof Boolean) {
			groups[row].on = ((Boolean)value).booleanValue();
			fireTableCellUpdated(row, ON_COLUMN);
		}
	}

	public static class PanelGroupEnergy {
		String groupName;
		boolean on;
		int numOfPanels;
		int maxNumOfPanels;
		int degradation;
		int startEnergy;
		int endEnergy;

		public String getGroupName() {
			return groupName;
		}

		public boolean isOn() {
			return on;
		}

		public int getNumOfPanels() {
			return numOfPanels;
		}

		public int getMaxNumOfPanels() {
			return maxNumOfPanels;
		}

		public int getEndEnergy() {
			return endEnergy;
		}

		int getCapacity(int level) {
			if (!on)
				return 0;
			return Math.max(numOfPanels * level - degradation, 0);
		}

		PanelGroupEnergy copy() {
			PanelGroupEnergy group = new PanelGroupEnergy();
			group.groupName = groupName;
			group.on = on;
			group.numOfPanels = numOfPanels;
			group.maxNumOfPanels = maxNumOfPanels;
			group.degradation = degradation;
			group.startEnergy = startEnergy;
			group.endEnergy = endEnergy;
			return group;
		}
	}
}
