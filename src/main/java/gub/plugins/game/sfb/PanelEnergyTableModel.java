/*
 * Swing table model with one row per panel group, showing starting energy, degradation, energy to
 * add and their total. Rows are built from the groups array in order, and row i is paired with
 * groups[i] when capacity is computed, so the two must stay aligned. Capacity depends on the panel
 * level, which defaults to 0, so setPanelLevel must be called before edits or setAddTo, or
 * positive additions are refused or handed back. Only the Add To column can be edited, and only on
 * rows still marked editable. An edit over capacity is ignored, while setAddTo fills up to
 * capacity and returns the rest.
 */
package gub.plugins.game.sfb;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PanelEnergyTableModel extends AbstractTableModel {

    /**
     * Column order fixes the indexes used in getValueAt, setValueAt and the fireTableCellUpdated
     * calls: 1 is Starting, 2 is Deg., 3 is Add To and 4 is Total.
     */
    static final String[] columns = new String[]{"Group", "Starting", "Deg.", "Add To", "Total"};
    List panelGroups = new ArrayList();
    private int panelLevel;
    PaPanelUtil.PanelGroup[] groups;

    public PanelEnergyTableModel(PaPanelUtil.PanelGroup[] groups) {
        this.groups = groups;
        for (int i = 0; i < groups.length; i++) {
            // Every row starts with zero starting energy and zero addition.
            PanelEnergy panel = new PanelEnergy(groups[i].getName(), 0);
            panelGroups.add(panel);
        }
    }

    public int getRowCount() {

        if (panelGroups == null)
            return 0;
        return panelGroups.size();
    }//end getRowCount()

    public int getColumnCount() {
        return columns.length;
    }//end getColumnCount()

    public String getColumnName(int colIndex) {
        return columns[colIndex];
    }//end getColumnName()

    public Object getValueAt(int rowIndex, int columnIndex) {
        PanelEnergy energy = (PanelEnergy) panelGroups.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return energy.getGroup();
            case 1:
                return "" + energy.getStart();
            case 2:
                return "" + energy.getDegradation();
            case 3:
                return "" + energy.getAddTo();
            case 4:
                // Total is computed on read and never stored, which is why the setters also
                // refresh column 4.
                return "" + (energy.getStart() + energy.getAddTo());
        }
        return null;
    }//end getValueAt()

    /**
     * Only the Add To column is editable, so the new value always goes there.
     */
    public void setValueAt(Object obj, int rowIndex, int columnIndex) {
        PanelEnergy energy = (PanelEnergy) panelGroups.get(rowIndex);
        try {
            // The editor must supply a String, and anything that is not a String or does not parse
            // is dropped by the catch, so the cell keeps its old value. A value that puts start
            // plus addition over capacity is also ignored without notice, while negative values
            // are accepted.
            int current = (int) Integer.valueOf((String) obj).intValue();
            if (energy.getStart() + current <= getCapacity(rowIndex)) {
                energy.setAddTo(current);
                fireTableCellUpdated(rowIndex, columnIndex);
                fireTableCellUpdated(rowIndex, 4);
            }
        } catch (Throwable t) { //Don't add energy
        }
    }//end setValueAt()

    /**
     * Decide if the 4th column can be edited
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        PanelEnergy panel = (PanelEnergy) panelGroups.get(rowIndex);
        if (columnIndex == 3) {
            return panel.isEditable();
        }

        return false;
    }//end isCellEditable()

    /**
     * Setting the panel starting energies
     */
    public void setStartEnergy(int row, int energy) {
        PanelEnergy panel = (PanelEnergy) panelGroups.get(row);
        panel.setStart(energy);
        fireTableCellUpdated(row, 1);
        fireTableCellUpdated(row, 4);
    }

    /**
     * Setting how much energy to add to a panel. Returns the energy that did not fit under the
     * panel level
     */
    public int setAddTo(int row, int energy) {
        PanelEnergy panel = (PanelEnergy) panelGroups.get(row);
        // For example, with capacity 38, start 30 and a request of 10, the total of 40 exceeds 38,
        // so 8 is added and 2 is returned. A request that fits returns 0.
        if (panel.getStart() + energy <= getCapacity(row)) {
            panel.setAddTo(energy);
            fireTableCellUpdated(row, 3);
            fireTableCellUpdated(row, 4);
            energy = 0;
        } else {
            // Fill the panel up to its level and hand back the rest
            int added = Math.max(0, getCapacity(row) - panel.getStart());
            panel.setAddTo(added);
            fireTableCellUpdated(row, 3);
            fireTableCellUpdated(row, 4);
            energy -= added;
        }
        return energy;
    }

    /** The energy a group can hold: the level on each of its panels less the group's degradation. */
    int getCapacity(int row) {
        // For example, with level 6, a group covering panels 1 to 7 and degradation 4, capacity is
        // 6 × 7 − 4 = 38. While the level is still 0 the result is zero or negative, so any
        // positive addition is refused.
        return getPanelLevel() * (groups[row].getEndPanel() - groups[row].getStartPanel() + 1) - ((PanelEnergy) panelGroups.get(row)).getDegradation();
    }

    public int getAddTo(int row) {
        PanelEnergy panel = (PanelEnergy) panelGroups.get(row);
        return panel.getAddTo();
    }

    public void setDegradation(int row, int deg) {
        PanelEnergy panel = (PanelEnergy) panelGroups.get(row);
        panel.setDegradation(deg);
        fireTableCellUpdated(row, 2);
    }

    public void setEditable(int row, boolean editable) {
        PanelEnergy panel = (PanelEnergy) panelGroups.get(row);
        // Changes only whether the Add To cell accepts edits, and no table event is fired.
        panel.setEditable(editable);
    }

    /**
     * Sum of the additions across all rows, not counting starting energy.
     */
    public int getTotalEnergyAdded() {
        int energy = 0;
        for (int i = 0; i < panelGroups.size(); i++) {
            PanelEnergy panel = (PanelEnergy) panelGroups.get(i);
            energy += panel.getAddTo();
        }
        return energy;
    }

    public int getPanelLevel() {
        return panelLevel;
    }

    public void setPanelLevel(int panelLevel) {
        this.panelLevel = panelLevel;
    }

    /**
     * Row data in which start is the energy already on the group, addTo is the energy to be added
     * and degradation lowers capacity; rows stay editable until setEditable(false) is called.
     */
    public static class PanelEnergy {

        private String group;
        private int start;
        private int addTo;
        private int degradation;
        private boolean editable = true;

        public PanelEnergy(String name, int avail) {
            this.group = name;
            this.start = avail;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getAddTo() {
            return addTo;
        }

        public void setAddTo(int addTo) {
            this.addTo = addTo;
        }

        public int getDegradation() {
            return degradation;
        }

        public void setDegradation(int degradation) {
            this.degradation = degradation;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }
    }
}//end PanelEnergyTableModel
