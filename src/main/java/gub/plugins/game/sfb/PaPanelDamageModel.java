package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

/**
 * The PA panels of one panel group (panels startPanel to endPanel of the SSD), one row each with
 * its degradation and stored energy. A panel holds at most currentLevel points of degradation
 * plus energy. Changes stay in the model until PaPanelUtil.setPanelDegradation writes them back.
 */
public class PaPanelDamageModel extends AbstractTableModel {
	static final String[] columns = { "Panel #", "Deg.", "Energy" };

	int startPanel;
	/**
	 * Stays 0 until setCurrentLevel is called. Until then allocateEnergy stores nothing and energy
	 * edits above 0 are refused.
	 */
	int currentLevel;
	PaPanelUtil.Panel[] panels;

	public PaPanelDamageModel(SSD ssd, int startPanel, int endPanel) {
		this.startPanel = startPanel;
		panels = PaPanelUtil.getPanels(ssd, startPanel, endPanel);
	}

	public int getStartPanel() {
		return startPanel;
	}

	public void setCurrentLevel(int level) {
		currentLevel = level;
	}

	/** The model's own panels; changes to them show after a table event. */
	public PaPanelUtil.Panel[] getPanelAllocation() {
		return panels;
	}

	public void setPanelAllocation(PaPanelUtil.Panel[] panels) {
		this.panels = panels;
		fireTableDataChanged();
	}

	/** Every panel back to the energy and degradation it started with. */
	public void reset() {
		for (int i = 0; i < panels.length; i++) {
			panels[i].setEnergy(panels[i].getStartingEnergy());
			panels[i].setDegradation(panels[i].getStartingDegradation());
		}
		fireTableDataChanged();
	}

	public int getTotalEnergy() {
		int total = 0;
		for (int i = 0; i < panels.length; i++)
			total += panels[i].getEnergy();
		return total;
	}

	public int getTotalDegradation() {
		int total = 0;
		for (int i = 0; i < panels.length; i++)
			total += panels[i].getDegradation();
		return total;
	}

	/**
	 * Stores energy point by point in the panels below the level: an empty panel first, else the
	 * least filled one.
	 * @return the energy that found no room
	 */
	public int allocateEnergy(int energy) {
		while (energy > 0) {
			int select = -1;
			for (int i = 0; i < panels.length; i++) {
				// Degradation and energy both count toward the level. A panel at or over it gets
				// nothing.
				int used = panels[i].getDegradation() + panels[i].getEnergy();
				if (used >= currentLevel)
					continue;
				if (used == 0) {
					select = i;
					break;
				}
				// Strict less-than keeps the lowest index among equally filled panels. For
				// example, at level 6 with used 2, 0, 3 and 3 energy, the units go to the second,
				// the second, then the first panel, ending at 3, 2, 3.
				if (select == -1 || used < panels[select].getDegradation() + panels[select].getEnergy())
					select = i;
			}
			if (select == -1)
				break;
			panels[select].incrementEnergy();
			energy--;
		}
		// The event fires even when nothing was stored.
		fireTableDataChanged();
		return energy;
	}

	public int getRowCount() {
		return panels.length;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int col) {
		return columns[col];
	}

	public Object getValueAt(int row, int col) {
		switch (col) {
			// Row 0 is panel startPanel.
			case 0: return "" + (row + startPanel);
			case 1: return "" + panels[row].getDegradation();
			case 2: return "" + panels[row].getEnergy();
		}
		return "";
	}

	public boolean isCellEditable(int row, int col) {
		return col == 1 || col == 2;
	}

	/**
	 * Degradation may run from 0 to the panel's boxes; energy from 0 to what the level leaves
	 * beside the degradation. Other values are ignored.
	 */
	public void setValueAt(Object obj, int row, int col) {
		int value;
		try {
			value = Integer.parseInt(obj.toString().trim());
		} catch (Throwable t) {
			return;
		}
		PaPanelUtil.Panel panel = panels[row];
		if (value < 0)
			return;
		// Energy is bounded by what the level leaves beside the degradation. For example, level 6
		// and degradation 2 allow energy up to 4.
		if (col == 1 && value <= panel.getMaxDegradation())
			panel.setDegradation(value);
		else if (col == 2 && value + panel.getDegradation() <= currentLevel)
			panel.setEnergy(value);
		else
			return;
		// Only a stored value fires an event.
		fireTableRowsUpdated(row, row);
	}
}
