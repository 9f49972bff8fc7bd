/*
 * Translates between a ship's SSD panel boxes and per-panel Panel tallies, and converts panel
 * group lists to and from text. getPanels reads box states into Panel counts and snapshots them
 * with initStarts. Callers then change the counts, and setPanelDegradation writes back only the
 * panels whose counts differ from that snapshot. Panels are positional: array index j stands for
 * panel number numberPanelStart + j, so both methods must be given the same start.
 * createPanelGroups and createPanelGroupsString convert between PanelGroup arrays and a
 * comma-separated name-end string in which each group's start is implied by the previous group's
 * end.
 */
package gub.plugins.game.sfb;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

public class PaPanelUtil {
    /**
     * Shared result returned when the ship has no panel boxes at all.
     */
    public static Panel[] EMPTY_ARRAY = {};
    public static final int PANEL_ON = 1;
    public static final int PANEL_OFF = 0;

    public static final int PANEL_STANDARD_LEVEL = 1;
    public static final int PANEL_REINFORCED_LEVEL = 2;

    public static final int STANDARD_LEVEL = 6;
    public static final int REINFORCED_LEVEL = 10;

    /**
     * Build a list of Panel objects that are on the ship. All the boxes with the hit location of
     * PANEL()
     */
    public static Panel[] getPanels(SSD ssd, int numberPanelStart, int numberPanelEnd) {
        // Boxes are found by the panel hit location named in the comment above, and each box's
        // designations carry the panel numbers it belongs to.
        SSD.Box[] panelBoxes = ssd.findBoxByHit(31, false);
        int maxPanel = 0;
        Vector panels = new Vector<>();
        if ((panelBoxes == null) || (panelBoxes.length == 0)) {
            return EMPTY_ARRAY;
        }
        // An end of -1 means the last panel is derived from the largest numeric designation, with
        // non-numbers counting as 0. For example, designations 1, 2 and x give maxPanel 2, so a
        // start of 1 yields two blank panels.
        if (numberPanelEnd == -1) {
            // Find the max number in the designation field to get the max number of panels
            for (int i = 0; i < panelBoxes.length; i++) {
                String[] designations = panelBoxes[i].getDesignations().toArray(new String[0]);
                for (String str : designations) {
                    int num;
                    try {
                        num = (int) Integer.valueOf(str).intValue();
                    } catch (Throwable t) {
                        num = 0; // Not a number, so definitely not the max.
                    }
                    if (num > maxPanel) {
                        maxPanel = num;
                    }
                }
            }
            numberPanelEnd = maxPanel;
        }
        // Build the list of panels with blank states
        for (int i = numberPanelStart; i <= numberPanelEnd; i++) {
            panels.addElement(new Panel());
        }
        // Now go through the set and update the panel energy/degradations
        for (int i = 0; i < panelBoxes.length; i++) { // Through each box found with PANEL()
            String[] designations = panelBoxes[i].getDesignations().toArray(new String[0]);
            for (String str : designations) {
                int num;
                try {
                    num = (int) Integer.valueOf(str).intValue();
                } catch (Throwable t) {
                    num = 0; // Not a number, so not a panel in range.
                }
                // A box carrying several numeric designations in range contributes its slots to
                // each of those panels.
                if ((num >= numberPanelStart) && (num <= numberPanelEnd)) { // If it is our panel
                    // For all the boxes on the panel
                    for (int i2 = 0; i2 < panelBoxes[i].getMaxNumOfBoxes(); i2++) {
                        Panel panel = (Panel) panels.elementAt(num - numberPanelStart);
                        panel.incrementMaxDegradation();
                        if (panelBoxes[i].getState(i2) == 2) {
                            panel.incrementDegradation();
                        } else if (panelBoxes[i].getState(i2) == 3) {
                            panel.incrementEnergy();
                        }
                    }
                }
            }
        }
        // Now init the panels and copy into preferred data structure
        for (int i = 0; i < panels.size(); i++) {
            ((Panel) panels.elementAt(i)).initStarts();
        }
        Panel[] panel_array = new Panel[panels.size()];
        panels.copyInto(panel_array);
        return panel_array;
    }

    /**
     * Update the SSD according to the panel info
     */
    public static boolean setPanelDegradation(SSD ssd, int numberPanelStart, Panel[] panels) {
        boolean changed = false;
        // Returns false without touching the SSD on null input or a start below 1.
        if (ssd == null || panels == null || numberPanelStart < 1) {
            return false;
        }
        // Now go through the set and update the panel energy/degradations
        for (int j = 0; j < panels.length; j++) {
            // Unchanged panels are skipped, so their boxes keep whatever states they already hold.
            if (panels[j].getStartingDegradation() != panels[j].getDegradation()
                    || panels[j].getStartingEnergy() != panels[j].getEnergy()) {
                changed = true;
            } else {
                continue;
            }
            // Boxes are looked up by the panel's number as text and ordered with the SSD damage
            // comparator, and that order decides which boxes receive the degraded and energized
            // states first.
            SSD.Box[] panelBoxes = ssd.findBoxByHit(31, "" + (numberPanelStart + j), false);
            SortUtil.bubbleSort(panelBoxes, SSD.getDamageComparator());

            int maxBoxes = 0;
            // Now count the total number of boxes
            for (SSD.Box panelBox : panelBoxes) {
                maxBoxes += panelBox.getMaxNumOfBoxes();
            }
            int offSetPanel = 0;
            int offSetBox = 0;

            // The panel's slots are filled as one run across its boxes: the first degradation
            // slots get state 2, the next energy slots get state 3 and the rest get state 1. For
            // example, two three-slot boxes with degradation 1 and energy 2 become 2,3,3 and
            // 1,1,1. Counts beyond the available slots are dropped.
            for (int box = 0; box < maxBoxes; box++) {
                if (box < panels[j].getDegradation()) {
                    panelBoxes[offSetPanel].setState(offSetBox, 2);
                } else if (box < panels[j].getDegradation() + panels[j].getEnergy()) {
                    panelBoxes[offSetPanel].setState(offSetBox, 3);
                } else {
                    panelBoxes[offSetPanel].setState(offSetBox, 1);
                }

                // Moves on to the next box once the current one's slots are used up.
                offSetBox++;
                if (offSetBox >= panelBoxes[offSetPanel].getMaxNumOfBoxes()) {
                    offSetPanel++;
                    offSetBox = 0;
                }
            }
            panelBoxes = null; // Cleanup for garbage collection
        }
        return changed;
    }

    /**
     * Panel u5-7,u10,u11
     */
    public static PanelGroup[] createPanelGroups(String panelString) {
        // A null string gives null rather than an empty array.
        if (panelString == null) {
            return null;
        }
        Vector groups1 = StringSplitter.splitString(panelString, ",");
        Vector groups2 = new Vector<>();
        // Each group starts one past the previous group's end, beginning at panel 1, so only ends
        // need to be stored in the string. Element 0 of each dash-split part is the name and
        // element 1 is the end.
        int startPoint = 1;
        for (int i = 0; i < groups1.size(); i++) {
            Vector panel1 = StringSplitter.splitString((String) groups1.elementAt(i), "-");
            PanelGroup group1 = new PanelGroup();
            int endPoint;
            try {
                // For example, with u5-7,u10: u5 with end 7 covers panels 1 to 7, while u10 has no
                // element 1, so elementAt throws and that group covers 8 to 8.
                endPoint = (int) Integer.valueOf((String) panel1.elementAt(1)).intValue();
            } catch (Throwable t) {
                // A missing or non-numeric end makes the group end at its start.
                endPoint = startPoint; //Panels with only one selection
            }
            group1.setStartPanel(startPoint);
            group1.setEndPanel(endPoint);
            group1.setName((String) panel1.elementAt(0));
            group1.setStatus(PANEL_ON);
            startPoint = endPoint + 1;
            groups2.addElement(group1);
        }
        PanelGroup[] group_array = new PanelGroup[groups2.size()];
        groups2.copyInto(group_array);
        return group_array;
    }

    /**
     * Given a list of side ship system groups, create a string
     */
    public static String createPanelGroupsString(PanelGroup[] groups) {
        // Writes name-end for every group, single-panel ones included, so createPanelGroups on the
        // result rebuilds the same starts and ends; for example, u10 covering 8 to 8 is written
        // u10-8. Status is not written, so reparsed groups come back as PANEL_ON.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < groups.length; i++) {
            if (i > 0) {
                buf.append(',');
            }
            buf.append(groups[i].getName());
            buf.append('-');
            buf.append(groups[i].getEndPanel());
        }
        return buf.toString();
    }

    /**
     * Information about the panels
     */
    public static class Panel implements Serializable {
        static final long serialVersionUID = -4512560520160108303L;

        /**
         * Values captured by initStarts and compared in setPanelDegradation to detect edits.
         */
        int startingEnergy;
        int startingDegradation;
        /**
         * Total slots seen on the panel's boxes when filled by getPanels; no setter here checks
         * degradation or energy against it.
         */
        int maxDegradation;
        int degradation;
        int energy;

        public void initStarts() {
            startingEnergy = energy;
            startingDegradation = degradation;
        }

        public int getEnergy() {
            return energy;
        }

        public void setEnergy(int val) {
            energy = val;
        }

        public int getMaxDegradation() {
            return maxDegradation;
        }

        public void setMaxDegradation(int val) {
            maxDegradation = val;
        }

        public int getDegradation() {
            return degradation;
        }

        public void setDegradation(int val) {
            degradation = val;
        }

        public void incrementEnergy() {
            energy++;
        }

        public void decrementEnergy() {
            energy--;
        }

        public void incrementDegradation() {
            degradation++;
        }

        public void incrementMaxDegradation() {
            maxDegradation++;
        }

        public int getStartingEnergy() {
            return startingEnergy;
        }

        public int getStartingDegradation() {
            return startingDegradation;
        }

        public String getStartingString() {
            return "" + getStartingEnergy() + "e/" + getStartingDegradation() + "d";
        }

        public String toString() {
            return "" + getEnergy() + "e/" + getDegradation() + "d";
        }
    }

    /**
     * A named run of panels from startPanel to endPanel inclusive, with an on/off status that
     * starts as PANEL_ON.
     */
    public static class PanelGroup implements Serializable {
        static final long serialVersionUID = 7589929926294605075L;
        String name;
        int startPanel;
        int endPanel;
        int status = PANEL_ON;

        public PanelGroup() {
        }

        /**
         * Leaves startPanel at 0, since only createPanelGroups derives starts.
         */
        public PanelGroup(String name, int endPanel) {
            this.name = name;
            this.endPanel = endPanel;
        }

        /**
         * Copies the group through the serialization helper, which is why the class and all its
         * fields are serializable.
         */
        public PanelGroup cloneObject() {
            return (PanelGroup) StreamUtil.cloneViaSerialization(this);
        }

        public String getName() {
            return name;
        }

        public void setName(String val) {
            name = val;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int val) {
            status = val;
        }

        public int getStartPanel() {
            return startPanel;
        }

        public void setStartPanel(int val) {
            startPanel = val;
        }

        public int getEndPanel() {
            return endPanel;
        }

        public void setEndPanel(int val) {
            endPanel = val;
        }
    }

}
