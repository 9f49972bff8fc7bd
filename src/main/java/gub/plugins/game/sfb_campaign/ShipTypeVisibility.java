package gub.plugins.game.sfb_campaign;

import gub.plugins.game.sfb.MasterShipChart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;

/**
 * Visibility of a ship type in a campaign board.
 * 
 * 
 */
public class ShipTypeVisibility implements Serializable {
	/** Serialization ID */
	static final long serialVersionUID = -3919414846580040430L;
	/** race */
    private String race;
    /** ship type */
    private String type;
    /** ranges */
    private int[] ranges;
    /** sorting string */
    transient String compareStr;
    
    /**
     * Nulls sort after non-null entries; otherwise by race, then ship type. A null race or type
     * throws.
     */
    static final SortUtil.Compare byRaceAndShipType = new SortByRaceAndShipType();
    static class SortByRaceAndShipType implements SortUtil.Compare {
        public int compare(Object obj1, Object obj2) {
            ShipTypeVisibility entry1 = (ShipTypeVisibility) obj1;
            ShipTypeVisibility entry2 = (ShipTypeVisibility) obj2;

            if (obj1 != null && obj2 == null) {
                return -1;
            }
            
            if (obj1 == null && obj2 != null) {
                return 1;
            }

            if (obj1 == obj2) {
                return 0;
            }
            
            int result = entry1.getRace().compareTo(entry2.getRace());
            if (result!=0) {
                return result;
            }
            
            return entry1.getType().compareTo(entry2.getType());
        }
    }
    
    /**
     * Return sorting instance by race then ship type.
     * @return sorting instance by race then ship type
     */
    public static SortUtil.Compare getCompare() { return byRaceAndShipType; };
    
    /**
     * Returns a new copy of a list of dynamically created ShipTypVisibility objects
     * @return a new copy of a list of dynamically created ShipTypVisibility objects
     */
    public static List getShipTypeList(int numOfRanges) {
        // One entry per chart entry, every range starting at 0.
        ArrayList list = new ArrayList();
        Vector entries = MasterShipChart.getMasterShipChart().getAllEntries();
        for (int i=0; i<entries.size(); i++) {
            MasterShipChart.Entry entry = (MasterShipChart.Entry)entries.elementAt(i);
            list.add(new ShipTypeVisibility(entry.getRace(), entry.getShipType(), numOfRanges));
        }
        return list;
    }

    /**
     * Updates the common ShipTypeVisibility objects in a list with the ones found in an updating list.
     * @param mainList <code>List</code> - list to be updated
     * @param updateFrom <code>List</code> - list to update from
     */
    public static void updateShipTypeList(List mainList, List updateFrom) {
        // A null list on either side makes this a no-op.
        if (mainList==null || updateFrom==null)
            return;
        for (int i=0; i<updateFrom.size(); i++) {
            // Matching uses equals, i.e. race and type only.
            int index = mainList.indexOf(updateFrom.get(i));
            if (index>=0) {
                ShipTypeVisibility toShipType = (ShipTypeVisibility)mainList.get(index);
                ShipTypeVisibility fromShipType = (ShipTypeVisibility)updateFrom.get(i);
                // The ranges array is shared, not copied, so later changes through either object
                // show in both.
                toShipType.setRanges(fromShipType.getRanges());
            }
        }
    }
    
    /**
     * Creates a new ShipTypeVisibility object with the specified number of ranges. 
     * 
     */
    public ShipTypeVisibility(int numOfRanges) {
        // Race and type stay null, giving the compare string "null,null".
        ranges = new int[numOfRanges];
        updateCompareString();
    }

    /**
     * Creates a new ShipTypeVisibility object with the specified number of ranges. 
     * @param race
     * @param type
     * @param numOfRanges <code>int</code> - number of ranges
     */
    public ShipTypeVisibility(String race, String type, int numOfRanges) {
        this.race = race;
        this.type = type;
        ranges = new int[numOfRanges];
        updateCompareString();
    }
    
    /**
     * Generates and updates the compare string
     */
    protected void updateCompareString() {
        // For example "Fed,CA"; a null field appears as "null".
        compareStr = ""+race + ',' +type;
    }
    
    /**
     * Returns the compare string for sorting.
     * 
     * @return compare string
     */
    public String getCompareString() {
        // compareStr is transient, so it is null after deserialization and is rebuilt here on
        // first use.
        if (compareStr==null)
            updateCompareString();
        return compareStr;
    }
    
    /**
     * Getter for property race.
     * 
     * @return race
     */
    public String getRace() {
        return race;
    }

    /**
     * Setter for property race.
     * 
     * @param race
     */
    public void setRace(String race) {
        this.race = race;
        updateCompareString();
    }

    /**
     * Getter for property type.
     * 
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * Setter for property type.
     * 
     * @param type new visibility type
     */
    public void setType(String type) {
        this.type = type;
        updateCompareString();
    }

    /**
     * Getter for property ranges.
     * 
     * @return ranges
     */
    public int[] getRanges() {
        return ranges;
    }

    /**
     * Setter for property ranges.
     * 
     * @param ranges
     */
    public void setRanges(int[] ranges) {
        // Stores the reference without copying.
        this.ranges = ranges;
    }

    /**
     * Get the visible range for range num
     * 
     * @param num - number of range to check
     * @return visible range for range num
     */
    public int getRange(int num) {
        // An index past the end returns Integer.MIN_VALUE; a negative index throws.
        if (num>=ranges.length)
            return Integer.MIN_VALUE;
        return ranges[num];
    }
    
    /**
     * Set the visible range for range num
     * @param num <code>int</code> number of range to set
     * @param range <code>int</code> visible range for range num
     */
    public void setRange(int num, int range) {
        // No bounds check; an index outside the array throws.
        ranges[num] = range;
    }
    
    /**
     * Change the number of ranges controlled by this shipType visibility rules.
     * 
     * @param num <code>int</code> - new number of ranges
     */
    public void setNumOfRanges(int num) {
        // Growing pads new slots with 0; shrinking drops the trailing ranges.
        if (num>ranges.length) {
            int[] tmp = new int[num];
            System.arraycopy(ranges, 0, tmp, 0, ranges.length);
            ranges = tmp;
        } else if (num<ranges.length) {
            int[] tmp = new int[num];
            System.arraycopy(ranges, 0, tmp, 0, num);
            ranges = tmp;
        }
    }

    /**
     * Process a string that contains range visibilities.
     * 
     * @param str <code>String</code> - string in CSV format
     */
    public void processCSVString(String str) {
        // Format "race,type,r0,r1,...". Fewer than two fields throws. Unparsable fields and those
        // past the end of the line keep their old value, and extra fields are ignored.
        Vector parts = StringSplitter.processCSVLine(str);
        race = (String)parts.get(0);
        type = (String)parts.get(1);
        for (int i=0; i<ranges.length && i+2<parts.size(); i++) {
            try {
                ranges[i] = Integer.valueOf((String)parts.get(i+2));
            } catch (Throwable t) {
            }
        }
        updateCompareString();
    }

    /**
     * Generate a CSV string that holds the range visibilities.
     * 
     * @return CSV string that holds the range visibilities.
     */
    public String getCSVString() {
        // Inverse of processCSVString: race "Fed", type "CA", ranges {3,5} give "Fed,CA,3,5".
        StringBuffer buf = new StringBuffer(race + "," + type);
        for (int i=0; i<ranges.length; i++) {
            buf.append(",");
            buf.append(ranges[i]);
        }
        return buf.toString();
    }

    /**
     * Compare the values of this object to another object to see if they are the same.
     * Only the race and ship type are part of the comparision; the ranges are not.
     * 
     * @param obj <code>Object</code> - object to compare to
     */
    public boolean equals(Object obj) {
        // Only race and type count; two objects with different ranges are equal.
        if (obj==null)
            return false;
        if (obj instanceof ShipTypeVisibility) {
            ShipTypeVisibility vis = (ShipTypeVisibility)obj;
            return getCompareString().equals(vis.getCompareString());
        }
        return false;
    }
}
