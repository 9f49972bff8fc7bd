package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;

/**
 * Visibility of a ship in a campaign board.
 * 
 * 
 */
public class ShipVisibility implements Serializable {
    /**
     * Integer.MIN_VALUE in ranges marks a range that is not defined.
     */
    private String id, name;
    private int[] ranges;
    
    /**
     * Nulls sort after non-null entries; otherwise by name. A null name throws.
     */
    static final SortUtil.Compare byShipName = new SortByName();
    static class SortByName implements SortUtil.Compare {
        public int compare(Object obj1, Object obj2) {
            ShipVisibility entry1 = (ShipVisibility) obj1;
            ShipVisibility entry2 = (ShipVisibility) obj2;

            if (obj1 != null && obj2 == null) {
                return -1;
            }
            
            if (obj1 == null && obj2 != null) {
                return 1;
            }

            if (obj1 == obj2) {
                return 0;
            }
            
            return entry1.getName().compareTo(entry2.getName());
        }
    }
    
    /**
     * Return sorting instance by name.
     * @return sorting instance by name
     */
    public static SortUtil.Compare getCompare() { 
        return byShipName; 
    };
    
    /**
     * Returns a new copy of a list of dynamically created ShipVisibility objects
     * @return a new copy of a list of dynamically created ShipVisibility objects
     */
    public static List getShipList(GameController gc) {
        ArrayList list = new ArrayList();
        // Every piece must be a UnitGamePiece and the board an SFBCampaignGameBoard, or the casts
        // throw.
        Vector gps = gc.getGamePieces(false);
        SFBCampaignGameBoard board = (SFBCampaignGameBoard)gc.getGameBoard();
        for (int i=0; i<gps.size(); i++) {
            UnitGamePiece gp = (UnitGamePiece)gps.get(i);
            ShipVisibility vis = new ShipVisibility(gp.getID(), gp.getLabel(), gp.getVisibility()); 
            // The piece's visibility array is fitted to the board's range count. When the lengths
            // already match, that array is kept as is, without a copy.
            vis.setNumOfRanges(board.getNumOfRanges());
            list.add(vis);
        }
        return list;
    }

    /**
     * Updates the common ShipVisibility objects in a list with the ones found in an updating list.
     * @param mainList <code>List</code> - list to be updated
     * @param updateFrom <code>List</code> - list to update from
     */
    public static void updateShipList(List mainList, List updateFrom) {
        if (mainList==null || updateFrom==null)
            return;
        for (int i=0; i<updateFrom.size(); i++) {
            // Matching uses equals, i.e. name only; the matched entry then shares the other's
            // ranges array.
            int index = mainList.indexOf(updateFrom.get(i));
            if (index>=0) {
                ShipVisibility toShipType = (ShipVisibility)mainList.get(index);
                ShipVisibility fromShipType = (ShipVisibility)updateFrom.get(i);
                toShipType.setRanges(fromShipType.getRanges());
            }
        }
    }

    /**
     * Creates a new ShipVisibility object with the specified number of ranges. 
     * 
     */
    public ShipVisibility(int numOfRanges) {
        setNumOfRanges(numOfRanges);
    }

    /**
     * Creates a new ShipVisibility object with the specified number of ranges. 
     * @param id
     * @param name
     * @param numOfRanges <code>int</code> - number of ranges
     */
    public ShipVisibility(String id, String name, int numOfRanges) {
        this.id = id;
        this.name = name;
        setNumOfRanges(numOfRanges);
    }

    /**
     * Creates a new ShipVisibility object with the specified ranges. 
     * @param id
     * @param name
     * @param ranges
     */
    public ShipVisibility(String id, String name, int[] ranges) {
        this.id = id;
        this.name = name;
        this.ranges = ranges;
    }
    
    /**
     * Change the number of ranges controlled by this ship visibility rules.
     * 
     * @param num <code>int</code> - new number of ranges
     */
    public void setNumOfRanges(int num) {
        // New slots, on creation or growth, start undefined (Integer.MIN_VALUE); shrinking drops
        // the trailing ranges.
        if (ranges==null) {
            ranges = new int[num];
            for (int i=0; i<num; i++) {
                ranges[i] = Integer.MIN_VALUE;
            }
        } else if (num>ranges.length) {
            int[] tmp = new int[num];
            System.arraycopy(ranges, 0, tmp, 0, ranges.length);
            for (int i=ranges.length; i<num; i++) {
                tmp[i] = Integer.MIN_VALUE;
            }
            ranges = tmp;
        } else if (num<ranges.length) {
            int[] tmp = new int[num];
            System.arraycopy(ranges, 0, tmp, 0, num);
            ranges = tmp;
        }
    }
    
    /**
     * Getter for the id.
     * 
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Setter for the id.
     * 
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getter for the name.
     * 
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for the name.
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the visible range for range num.
     * 
     * @return visible range, or <code>Integer.MIN_VALUE</code> if not defined
     */
    public int getRange(int rangeNum) {
        // Null ranges or an index past the end both read as undefined.
        if (ranges!=null && rangeNum<ranges.length)
            return ranges[rangeNum];
        return Integer.MIN_VALUE;
    }

    /**
     * Set the visible range for range num
     * @param rangeNum <code>int</code> number of range to set
     * @param range <code>int</code> visible range for range num
     */
    public void setRange(int rangeNum, int range) {
        // No bounds check; null ranges or an index outside the array throws.
        ranges[rangeNum] = range;
    }
    
    /**
     * Getter for the ranges.
     * 
     * @return ranges
     */
    public int[] getRanges() {
        return ranges;
    }

    /**
     * Setter for the ranges.
     * 
     * @param ranges
     */
    public void setRanges(int[] ranges) {
        this.ranges = ranges;
    }

    /**
     * Check is a range is defined
     * @param rangeNum range to check
     * @return <code>true</code> if defined, <bold>false</bold> if not
     */
    public boolean isRangeDefined(int rangeNum) {
        return getRange(rangeNum)!=Integer.MIN_VALUE;
    }
    
    /**
     * Process a string that contains ship visibilities.
     * 
     * @param str <code>String</code> - string in CSV format
     * @param gc <code>GameController</code> - used to look up the piece by name
     */
    public void processCSVString(String str, GameController gc) {
        // Format "name,r0,r1,...". Empty fields leave that range unchanged, values are trimmed,
        // and unparsable values are ignored.
        Vector parts = StringSplitter.processCSVLine(str);
        name = (String)parts.get(0);
        if (parts.size()>1) {
	        for (int i=0; i<ranges.length && i+1<parts.size(); i++) {
	            String strRange = (String)parts.get(i+1);
	            if (!"".equals(strRange)) {
		            try {
		                ranges[i] = Integer.valueOf(strRange.trim());
		            } catch (Throwable t) {
		            }
	            }
	        }
        }
        
        // now search for the game piece name
        Vector gps = gc.findGamePieceExistsByAttribute("Label", name, GameController.ALL_PILES);
        if (gps.size()==0) {
            throw new IllegalArgumentException("No Piece with the name of \"" + name + "\"");
        }
        id = ((GamePiece)gps.get(0)).getID();
    }

    /**
     * Generate a CSV string that holds the ranges visibilities.
     * 
     * @return CSV string that holds the ranges visibilities.
     */
    public String getCSVString() {
    		// Undefined ranges are written as empty fields: {3, MIN_VALUE, 5} gives "name,3,,5",
    		// which processCSVString reads back unchanged. Null ranges give "name,".
    		StringBuffer buf = new StringBuffer();
    		buf.append(name);
    		if (ranges!=null) {
	        for (int i=0; i<ranges.length; i++) {
	            buf.append(',');
	            if (ranges[i]!=Integer.MIN_VALUE)
	            		buf.append(ranges[i]);
	        }
    		} else {
    			buf.append(",");
    		}
        return buf.toString();
    }
    
    /**
     * Set the name from the GC
     * @param gc
     */
    public void updateName(GameController gc) {
        // If the piece no longer exists, the stored name is kept.
        GamePiece gp = gc.getGamePiece(id);
        if (gp!=null)
            name = gp.getLabel();
    }

    /**
     * Compare the values of this object to another object to see if they are the same.
     * Only the name is used for the comparision.
     * 
     * @param obj <code>Object</code> - object to compare to
     */
    public boolean equals(Object obj) {
        // Only the name counts; this object's name must not be null.
        if (obj!=null && obj instanceof ShipVisibility)
            return name.equals(((ShipVisibility)obj).name);
        return false;
    }
    
    /**
     * Generate a CSV string that holds the ranges visibilities.
     * 
     * @return CSV string that holds the ranges visibilities.
     */
    public String createCSVString(GameController gc) {
        // The name is refreshed first so the CSV holds the current label, which processCSVString
        // uses to find the piece again.
        updateName(gc);
        return getCSVString();
    }
}
