/*
 * Extends a battery weapon with two per-arc arrays, last fired and weapon status, and converts it
 * to and from text. toString writes a "Last Fired:" line and a "Weapon Status:" line of
 * slash-separated numbers, followed by the battery's own text. The single-string factory parses
 * that layout back, and the array factories apply these conversions element by element.
 * Constructing from a plain battery copies its arcs, battery and modes and sizes both arrays to
 * the arc count.
 */
package gub.plugins.game.starmada_nova;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class BatteryWeaponTracking extends ShipCardDefinition.BatteryWeapon {

    static final long serialVersionUID = 166493632042543L;

    public static int UNDESTROYED = 0;
    public static int DAMAGED = 1;
    public static int DESTROYED = 2;

    private int[] lastFired;
    
    private int[] weaponStatus;
    
    /**
     * Wraps each battery in a tracker built by the copying constructor; a null input array gives
     * null.
     */
    public static BatteryWeaponTracking[] createBatteryWeaponTrackingArray(ShipCardDefinition.BatteryWeapon[] bttys) {
        if (bttys == null) {
            return null;
        }

        BatteryWeaponTracking[] tracks = new BatteryWeaponTracking[bttys.length];

        for (int i = 0; i < bttys.length; i++) {
            tracks[i] = new BatteryWeaponTracking(bttys[i]);
        }

        return tracks;
    }

    
    /**
     * Parses each string with the single-string factory, so an element is null when its text held
     * no battery header line.
     */
    public static BatteryWeaponTracking[] createBatteryWeaponTrackingArray(String[] bttys) {
        if (bttys == null) {
            return null;
        }

        BatteryWeaponTracking[] tracks = new BatteryWeaponTracking[bttys.length];

        for (int i = 0; i < bttys.length; i++) {
            tracks[i] = createBatteryWeaponTrackingArray(bttys[i]);
        }

        return tracks;
    }
    
    /**
     * Inverse of the String[] factory: each tracker's toString output can be parsed back by it.
     */
    public static String[] createBatteryWeaponTrackingStringArray(BatteryWeaponTracking[] bttys) {
        if (bttys == null) {
            return null;
        }

        String[] tracks = new String[bttys.length];

        for (int i = 0; i < bttys.length; i++) {
            tracks[i] = bttys[i].toString();
        }

        return tracks;
    }

    /**
     * Lines are trimmed and sorted by whether they contain a colon. Colon-free lines starting with
     * ">>" add a weapon mode to the current battery, or are dropped if no battery has been read
     * yet; other colon-free lines are battery headers. Colon lines starting with "Last Fired:" or
     * "Weapon Status:" are split on "/", so "Last Fired: 2/0/1" gives {2, 0, 1}. Any other colon
     * line is ignored, and a non-numeric entry throws NumberFormatException.
     */
    public static BatteryWeaponTracking createBatteryWeaponTrackingArray(final String str) {
        final StringTokenizer lineTokenizer = new StringTokenizer(str, "\n");
        StringBuilder letters = new StringBuilder();
        int[] fired = new int[0];
        int[] status = new int[0];
        ShipCardDefinition.BatteryWeapon btty = null;
        BatteryWeaponTracking tracker = null;

        while (lineTokenizer.hasMoreTokens()) {
            String line = lineTokenizer.nextToken();
            line = line.trim();
            
            int index = line.indexOf(":");
            
            if (index < 0) {
                if (line.startsWith(">>")) {
                    if (btty != null) {
                        btty.addWeaponMode(line.substring(2).trim());
                    }
                    
                    continue;
                }
                
                // A new header first turns the battery read so far into a tracker, then starts the
                // next one.
                if (btty != null) {
                    tracker = new BatteryWeaponTracking(btty);
                    tracker.setLastFired(fired);
                    tracker.setWeaponStatus(status);
                }

                btty = ShipCardDefinition.BatteryWeapon.createBatteryWeapon(line);
                
                continue;
            }

            if (line.startsWith("Last Fired:")) {
                StringTokenizer numTokenizer = new StringTokenizer(line.substring("Last Fired:".length()).trim(), "/");
                List<String> numbers = new ArrayList<String>();
                
                while (numTokenizer.hasMoreTokens()) {
                    numbers.add(numTokenizer.nextToken().trim());
                }
                
                fired = new int[numbers.size()];
                
                for (int i = 0; i < numbers.size(); i++) {
                    fired[i] = Integer.valueOf(numbers.get(i));
                }
                
                continue;
            }
            else if (line.startsWith("Weapon Status:")) {
                StringTokenizer numTokenizer = new StringTokenizer(line.substring("Weapon Status:".length()).trim(), "/");
                List<String> numbers = new ArrayList<String>();
                
                while (numTokenizer.hasMoreTokens()) {
                    numbers.add(numTokenizer.nextToken().trim());
                }
                
                status = new int[numbers.size()];
                
                for (int i = 0; i < numbers.size(); i++) {
                    status[i] = Integer.valueOf(numbers.get(i));
                }
            }
        }

        // The returned tracker is built from the last header read, with the arrays parsed so far
        // replacing the zeroed ones the constructor made; with no header line the result is null.
        if (btty != null) {
            tracker = new BatteryWeaponTracking(btty);
            tracker.setLastFired(fired);
            tracker.setWeaponStatus(status);
        }

        return tracker;
    }

    /**
     * Empty arrays let toString run, writing the two labels with no numbers.
     */
    public BatteryWeaponTracking() {
        setLastFired(new int[0]);
        setWeaponStatus(new int[0]);
    }
    
    public BatteryWeaponTracking(ShipCardDefinition.BatteryWeapon wpn) {
        copyWeaponInfo(wpn);

        // Without arcs both arrays stay null.
        if (getArcsOfWeapon() != null) {
            int[] arr = new int[getArcsOfWeapon().length];
            setLastFired(arr);
            arr = new int[getArcsOfWeapon().length];
            setWeaponStatus(arr);
        }
    }

    protected void copyWeaponInfo(ShipCardDefinition.BatteryWeapon wpn) {
        setArcsOfWeapon(wpn.getArcsOfWeapon());
        setBattery(wpn.getBattery());
        setModes(wpn.getModes());
    }

    @Override
    public String toString() {
        // For lastFired {1, 0} and weaponStatus {0, 2} this writes "Last Fired: 1/0", a newline,
        // "Weapon Status: 0/2", a newline, then the battery's own text.
        StringBuilder builder = new StringBuilder();
        builder.append("Last Fired: ");
        
        for (int i = 0; i < lastFired.length; i++) {
            if (i > 0) {
                builder.append("/");
            }
            builder.append(lastFired[i]);
        }
        
        builder.append("\nWeapon Status: ");
        for (int i = 0; i < weaponStatus.length; i++) {
            if (i > 0) {
                builder.append("/");
            }
            builder.append(weaponStatus[i]);
        }
        
        builder.append("\n");
        
        builder.append(super.toString());
        
        return builder.toString();
    }


    public int[] getLastFired() {
        return lastFired;
    }


    public void setLastFired(int[] lastFired) {
        this.lastFired = lastFired;
    }


    public int[] getWeaponStatus() {
        return weaponStatus;
    }


    public void setWeaponStatus(int[] weaponStatus) {
        this.weaponStatus = weaponStatus;
    }
}
