/*
 * Holds the attribute set of a ship piece: its defaults, the display text for some attributes, and
 * the costs, equipment and dialog class derived from a loaded ship definition. Loading a
 * definition through setShipDefFilename, loadShipDefinition or decode passes it to
 * processShipDefinition. That method installs the SSD and Eaf, copies properties through
 * ShipAttrConvertor and records base values. It then calls processSSD, which applies refits,
 * builds weapon status boxes, picks the damage dialog class, fills expendable racks and sets the
 * het bonus count. Parsed guard positions and misc notes are cached in fields that are cleared
 * when their source changes. Saving and restoring the board location also saves and moves the POS
 * and POT tracking counters.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.Util;
import gub.event.PieceEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceSelectInfo;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;
import gub.plugins.game.LibraryFileCache;
import gub.plugins.game.sfb.DamageDlg;
import gub.plugins.game.sfb.DeckCrewAction;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.PaPanelUtil;
import gub.plugins.game.sfb.ReinforcementDlg;
import gub.plugins.game.sfb.ReservePowerRecord;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableBoxDef;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.awt.Frame;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;

/**
 * <b>Summary:</b>
 * This class defines the game piece attributes for a ship piece
 * such as a single unit.
 */

public class SFBShipGamePieceAttributes extends SFBMovingGamePieceAttributes {
    static final long serialVersionUID = 3336762856189864397L;
    public static final String ENEEN_RACE = "Eneen";
    public static final String ANDRO_RACE = "Andromedan";
    public static final String ALUNDA_RACE = "Alunda";
    public static final String DRAGON_RACE = "Dragon";
    public static final String ORION_RACE = "Orion";

    /**
     * Ordered turn modes. processSSD shifts the base turn mode along this array by the summed
     * refit offset. For example, base "B" (index 2) with offset 1 becomes "C". A shift that would
     * pass "L" leaves the turn mode unchanged.
     */
    static final String[] TURN_MODES = {"AA", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"};

    /**
     * Values returned by getTurnStatus, chosen from the Eaf's turn count and during-turn flag.
     */
    public static final int START_OF_GAME = 1;
    public static final int DURING_EA = 2;
    public static final int DURING_TURN = 3;
    public static final int FIRST_EA = 4;
    public static final int UNDEFINED = -1;

    /**
     * Guard positions parsed from guard_assignments by processGuards. They are valid only while
     * guardPositioned is true. Both fields are transient, so after deserialization the flag is
     * false and the next isGuarded call parses again.
     */
    transient List<SSD.GuardPosition> guardPositions;
    transient boolean guardPositioned;
    /**
     * Only stored and returned through isAssignGuardLocked and setAssignGuardLocked.
     */
    transient boolean lockAssignGuard;
    /**
     * Cache of the split and trimmed msc_notes attribute, built by getMscNotes.
     * processShipDefinition sets it to null before copying new properties, so isXShip and isNimble
     * read the new definition's notes.
     */
    transient String[] mscNotes;
    /**
     * Passed to the definition's getImageFileDefinition when processShipDefinition installs the
     * SSD image.
     */
    boolean libraryBased = false;

    public SFBShipGamePieceAttributes() {
    }

    public SFBShipGamePieceAttributes(GamePiece gp) {
	super(gp);
    }

    /**
     * Initializes the attributes with their default values.
     */

    protected void initAttributes() {
	super.initAttributes();
	// Call super first so these defaults override any default of the same name set by the parent.
	setAttribute ("track_location", true);
        setAttribute ("drone_storage", new Vector());
        setAttribute ("shuttle_assignments", new Vector());
        setAttribute ("num_of_probes", new Integer(5));
        setAttribute ("num_of_hets", new Integer(1));
        setAttribute ("num_of_hets_left", new Integer(1));
        // Stored as "n-6". getBreakdown returns only the number before the dash, which is 5 here.
        setAttribute ("breakdown", "5-6");

        setAttribute ("num_of_tbombs", new Integer(0));
        setAttribute ("num_of_fake_tbombs", new Integer(0));
        setAttribute ("num_of_nsms", new Integer(0));

        // Boarding parties, commandos and heavy weapons squads are usually replaced by the
        // definition, which splits one "a+b+c" property into these three attributes.
        setAttribute ("boarding_parties", new Integer(12));
        setAttribute ("commandos", new Integer(0));
        setAttribute ("heavy_weapons_squads", new Integer(0));
        setAttribute ("crew_units", new Integer(0));
        setAttribute ("replacement_crew_units", new Integer(0));
        setAttribute ("deck_crews", new Integer(0));
	setAttribute ("size_class", new Integer(3));
        setAttribute ("panel_level", new Integer(1));
        setAttribute ("option_mounts", "");
        setAttribute ("doubling_status", "");
        setAttribute ("nwos", "");
        setAttribute ("apr*", "");
        setAttribute ("pot_id", "");
        setAttribute ("ss_id", "");
        setAttribute ("pot_ss_prefix", "");
        setAttribute ("shipDefFile", "");
        // guard_assignments and undo_damage are StringBuffers, read through getGuardAssignments
        // and getUndoDamage.
        setAttribute ("guard_assignments", new StringBuffer());
        setAttribute ("undo_damage", new StringBuffer());
        // Fully qualified class name that getDamageDlg instantiates by reflection.
        // processShipDefinition and processSSD may replace it depending on race and shield or
        // armor boxes.
        setAttribute ("DamageDlg", "gub.plugins.game.sfb.ReinforcementDlg");
        
        setAttribute ("imageDefFile", new ImageFileDefinition(null));
        setAttribute ("Eaf", new Eaf());
        setAttribute ("SSD", new SSD());
        // Comma separated names of hidden attributes, changed by hideDoublingStatus and
        // showDoublingStatus.
        setAttribute("hidden", "Eaf,speed_plot");
        
        // attached_to holds "id|label" entries joined by commas. attached_priority holds ids
        // joined by commas. setAttached writes both.
        setAttribute ("attached_to", "");
        setAttribute ("attached_priority", "");
        setAttribute ("unit_type", "Ship");
        setAttribute ("movement_cost", new Double(1.0));

        setAttribute ("scaling", new Double(1.0));
    }

    /**
     * This method is called to get all the information that is shown
     * as information about the unit on the game MAT and associated
     * reports.
     */
    public Vector getInfoColumns() {
	// Extends the parent's column list. panel_level is shown only for the Andromedan race, whose
	// panels replace shields.
	Vector vec =  super.getInfoColumns();
	vec.addElement ("speed_plot");
	vec.addElement ("ship_type");
	vec.addElement ("explosion_strength");
        vec.addElement ("option_mounts");
        vec.addElement ("doubling_status");
        vec.addElement ("nwos");
        vec.addElement ("apr*");
        vec.addElement ("SSD");
        vec.addElement ("attached_to");

        if (getRace() != null && ANDRO_RACE.equals (getRace()))
            vec.addElement ("panel_level");

        vec.addElement ("msc_notes");
	return vec;
    }

    /**
     * This method is called to get information that is always revealed
     * for all users and saved.
     */
    public Vector getRevealColumns() {
	Vector vec =  super.getRevealColumns();
        vec.addElement ("Eaf");
        return vec;
    }


    /**
     * For attached_to, only the labels are shown. For example, "p1|Alpha,p2|Beta" is shown as
     * "Alpha,Beta". An entry without '|' is skipped.
     */
    public String getFormattedAttribute (String name) {
        if ("attached_to".equals (name)) {
            String value = (String) getAttribute ("attached_to");
            Vector vec = StringSplitter.splitString (value, ",");
            StringBuffer buf = new StringBuffer();
            if (vec == null)
                return "";
            for (int i=0; i<vec.size(); i++) {
                String str = (String) vec.elementAt(i);
                if (str == null)
                    continue;
                int index = str.indexOf ('|');
                if (index < 0)
                    continue;
                String label = str.substring (index+1);
                if (i != 0)
                    buf.append (',');
                buf.append (label);
            }

            return buf.toString();
        }
        else if ("panel_level".equals (name)) {
            Integer obj = (Integer) getAttribute (name);
            if (obj == null)
                return "";

            // Panel level 1 is shown as "Standard" and 2 as "Reinforced". Any other stored number
            // is shown as "Off".
            switch (obj.intValue()) {
            case 1:
                return "Standard";
            case 2:
                return "Reinforced";
            default:
                return "Off";
            }
        }

	return super.getFormattedAttribute (name);
    }


    protected void changePiece (PieceEvent pe) {
	// The parent applies the change first. The slip and turn checks below then compare the old
	// location with the current facing.
	super.changePiece (pe);
	// Only board location changes of a shown piece that has a game piece are checked. A side-slip
	// takes precedence, so a move that is a slip never also reports a turn.
	if ("boardLocation".equals (pe.getAttribute()) && isShown() && getGamePiece() != null) {
            if (SFBPlugin.isSideSlip ((BoardLocation)pe.getOldValue(), (BoardLocation)pe.getNewValue(), getFacing()) ) {
		((SFBShipGamePiece) getGamePiece()).notifySlip ((BoardLocation) pe.getOldValue());
            }
	    else if (getSavedFacing() != getFacing ()) {
		((SFBShipGamePiece) getGamePiece()).notifyTurn ((BoardLocation) pe.getOldValue());
	    }
	}
    }

    /**
     * Returns the damage allocation table file. processSSD sets dragon_dac.table for the Dragon
     * race; otherwise the default below is used unless the definition supplies one.
     */
    public String getDACFile() {
        String filename = (String) getAttribute("dac_file");
        if (filename == null)
            filename = "ship_dac.table";
        return filename;
    }

    /**
     * Builds the dialog named by the DamageDlg attribute through its public (Frame,
     * GamePieceAttributes, SFBPlugin) constructor. Any failure is printed and falls through to a
     * plain ReinforcementDlg. Failures include a missing class, a missing constructor, an
     * exception in the constructor, or a class that is not a DamageDlg.
     */
    public DamageDlg getDamageDlg (Frame frame, GamePieceAttributes attribs, SFBPlugin plugin) {
        String className = (String) getAttribute ("DamageDlg");
        DamageDlg dlg = null;

        if (className == null)
            className = "gub.plugins.game.sfb.ReinforcementDlg";

	try {
            // Load the classes of the dialog constructor arguments
            Class frameClass = gub.Util.loadClass("java.awt.Frame");
            Class attribClass = gub.Util.loadClass("gub.gp.GamePieceAttributes");
            Class pluginClass = gub.Util.loadClass("gub.plugins.game.sfb.SFBPlugin");
            Class dlgClass = gub.Util.loadClass(className);
            // Find the (Frame, GamePieceAttributes, SFBPlugin) constructor
            Constructor cons = dlgClass.
                getConstructor(new Class[] { frameClass, attribClass, pluginClass });
            // Create the dialog
            dlg = (DamageDlg) cons.newInstance(new Object[] { frame, attribs, plugin });
            return dlg;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // default if anything goes wrong
        return new ReinforcementDlg (frame, attribs, plugin);
    }

    /**
     * Parses attached_to into GamePieceSelectInfo objects. For example, "a|Alpha,b|Beta" gives (a,
     * Alpha) and (b, Beta). Entries without '|' are dropped, and the label keeps anything after
     * the first '|'. Returns null, not an empty vector, when the splitter gives null.
     */
    public Vector getAttached() {
        String value = (String) getAttribute ("attached_to");
        Vector vec = StringSplitter.splitString (value, ",");
        Vector attachedTo = new Vector();
        if (vec == null)
            return null;

        for (int i=0; i<vec.size(); i++) {
            String str = (String) vec.elementAt(i);
            if (str == null)
                continue;

            // id|label
            int index = str.indexOf ('|');
            if (index < 0)
                continue;

            String id = str.substring (0, index);
            String label = str.substring (index+1);
            attachedTo.addElement (new GamePieceSelectInfo (id, label));
        }

        return attachedTo;
    }

    /**
     * Writes attached_to and attached_priority together so they list the same pieces. The priority
     * list starts with this piece's own id. For example, own id "s1" with [(a, Alpha), (b, Beta)]
     * stores "a|Alpha,b|Beta" and "s1,a,b". A null vector stores "" and "s1".
     */
    public void setAttached (Vector vec) {
        StringBuffer buf = new StringBuffer();
        StringBuffer bufPriority = new StringBuffer();
        bufPriority.append (getID());
        if (vec != null) {
            for (int i=0; i<vec.size(); i++) {
                GamePieceSelectInfo info = (GamePieceSelectInfo) vec.elementAt(i);
                if (i != 0)
                    buf.append (',');
                // also do this for the priority string
                bufPriority.append (',');
                bufPriority.append (info.getId());

                buf.append (info.getId());
                buf.append ('|');
                buf.append (info.getLabel());

            }
        }

        setAttribute ("attached_priority", bufPriority.toString());
        setAttribute ("attached_to", buf.toString());
    }

    /**
     * Returns the ids in priority order. A null or empty attached_priority gives just this piece's
     * id. If the splitter returns null, the list is rebuilt as own id followed by the ids in
     * attached_to.
     */
    public Vector getAttachedPriority() {
        String value = (String) getAttribute ("attached_priority");
        Vector vec = StringSplitter.splitString (value, ",");
        Vector attachedTo = new Vector();
        if (value == null || "".equals (value)) {
            attachedTo.addElement (getID());
            return attachedTo;
        }
        if (vec == null) {
            // build the priority list from this piece and the attached pieces
            attachedTo.addElement (getID());
            Vector attached = getAttached();
            if (attached == null)
                return attachedTo;

            for (int i=0; i<attached.size(); i++) {
                attachedTo.addElement (((GamePieceSelectInfo)attached.elementAt(i)).getId());
            }
            return attachedTo;
        }

        return vec;
    }

    /**
     * Counts the '|' characters in the undo buffer. For example, "x|y|" gives 2. A null or empty
     * buffer gives 0.
     */
    public int getUndoDamageCount() {
        StringBuffer buf = getUndoDamage();
        if (buf == null || buf.length() == 0)
            return 0;

        int count = 0;
        for (int i=0; i<buf.length(); i++) {
            if (buf.charAt (i) == '|')
                count++;
        }
        return (count);
    }

    public boolean isAssignGuardLocked() {
        return lockAssignGuard;
    }

    public void setAssignGuardLocked (boolean b) {
        lockAssignGuard = b;
    }

    /**
     * Guards set by the owner on another client arrive here, not through setGuardAssignments: they
     * too clear the parsed guard positions.
     */
    public void setAttribute (String name, Object value, boolean fireEvent) {
        // Reset after the parent stores the value. Values of any other name leave the cached guard
        // positions alone.
        super.setAttribute (name, value, fireEvent);
        if ("guard_assignments".equals (name))
            guardPositioned = false;
    }

    /**
     * Guard positions are parsed lazily; a change of guard_assignments clears the flag so the next
     * query reparses.
     */
    public boolean isGuarded (SSD.GuardPosition position) {
        if (!guardPositioned)
            processGuards();

        return guardPositions.contains (position);
    }

    /**
     * Sets the flag and rebuilds the list from the current guard_assignments through the current
     * SSD. The result depends on which SSD is installed when it runs.
     */
    protected void processGuards() {
        StringBuffer buf = getGuardAssignments();
        guardPositioned = true;
        guardPositions = getSSD().createGuardPositions (buf);
    }

    /**
     * Removes every group whose name starts with "TractorLink_". The names are read from a copy
     * because removeGroup may change the live vector from getGroups. The total movement cost is
     * then reset to the plain movement cost and the speed is recomputed.
     */
    public void resetTractorLinks() {
        String tractorGroup = "TractorLink_";
	Vector groups = getGroups();
        if (groups != null) {
            List list = new ArrayList();
            list.addAll (groups);

	    for (int i=0; i < list.size(); i++) {
		String link = (String) list.get(i);
		if (link.startsWith (tractorGroup)) {
		    removeGroup (link, true);
                }
	    }
	}
	setTotalMovementCost (getMovementCost());
        calcCurrentSpeed();
    }

    /**
     * Looks up the SSD box at the status box's exact x and y. Returns 0 when there is no SSD or no
     * box there; otherwise returns the direct-fire arc or the normal arc.
     */
    public int getFiringArc (SystemBoxStatus box, boolean directFire) {
	SSD ssd = getSSD();
	if (ssd == null)
	    return 0;

	SSD.Box ssdBox = ssd.findBoxByExactLocation (box.getX(), box.getY());
	if (ssdBox == null)
	    return 0;

	if (directFire)
	    return ssdBox.getDirectFiringArc();
	return ssdBox.getFiringArc();

    }

    public StringBuffer getGuardAssignments() {
        return (StringBuffer) getAttribute ("guard_assignments");
    }

    /**
     * Clears the parsed guard cache so the next isGuarded call parses the new assignments.
     */
    public void setGuardAssignments (StringBuffer buf) {
        setAttribute ("guard_assignments", buf);
        guardPositioned = false;
    }

    public StringBuffer getUndoDamage() {
        return (StringBuffer) getAttribute ("undo_damage");
    }

    public void setUndoDamage (StringBuffer buf) {
        setAttribute ("undo_damage", buf);
    }

    /**
     * Builds a new StringBuffer from the stored text with the new text appended, and stores that
     * buffer. For example, stored "a|" plus "b|" becomes a new buffer "a|b|". A null on either
     * side is treated as nothing to add.
     */
    public void addUndoDamage (StringBuffer buf) {
        StringBuffer origBuf = getUndoDamage();
        if (origBuf == null || buf == null)
            setUndoDamage (buf);
        StringBuffer newBuf;
        if (origBuf == null)
            newBuf = new StringBuffer();
        else
            newBuf = new StringBuffer (origBuf.toString());
        if (buf != null)
            newBuf.append (buf.toString());
        setUndoDamage (newBuf);
    }
    
    /**
     * Joins the given ids with commas. A null vector stores "", which getAttachedPriority reads
     * back as this piece's own id alone.
     */
    public void setAttachedPriority (Vector vec) {
        StringBuffer buf = new StringBuffer();
        if (vec != null) {
            for (int i=0; i<vec.size(); i++) {
                if (i != 0)
                    buf.append (',');
                buf.append ((String) vec.elementAt(i));
            }
        }
        setAttribute ("attached_priority", buf.toString());
    }

    /**
     * An explicit life_support_cost wins; -1 marks it as absent. Otherwise the cost follows size
     * class: 1 gives 3, 2 gives 1.5, 3 gives 1, 4 gives 0.5, and any other class gives 0. A stored
     * value of exactly -1 also falls back to the table.
     */
    public double getLifesupportCost() {
        double lifeSupportCost = getDoubleAttribute("life_support_cost", -1);
        if (lifeSupportCost != -1)
            return lifeSupportCost;

        switch (getSizeClass()) {
        case 1:
            return 3;
        case 2:
            return 1.5f;
        case 3:
            return 1.0f;
        case 4:
            return 0.5f;
        default:
            return 0;
        }
    }

    /**
     * An explicit shield_cost wins, with -1 meaning absent. Otherwise by size class: 1 gives 7, 2
     * gives 4, 3 gives 2, 4 and 5 give 1, and anything else gives 0. For example, the default size
     * class 3 costs 2.
     */
    public double getFullShieldCost() {
	double shieldCost = getDoubleAttribute("shield_cost", -1);
	if (shieldCost != -1)
	    return shieldCost;

	switch (getSizeClass()) {
        case 1:
	    return 7;
        case 2:
	    return 4;
        case 3:
	    return 2.0f;
        case 4:
	    return 1.0f;
        case 5:
	    return 1.0f;
        default:
	    return 0;
        }
    }

    /**
     * An explicit min_shield_cost wins, with -1 meaning absent. Otherwise by size class: 1 gives
     * 2, 2 and 3 give 1, 4 and 5 give 0.5, and anything else gives 0.
     */
    public double getMinimumShieldCost() {
	double shieldCost = getDoubleAttribute("min_shield_cost", -1);
	if (shieldCost != -1)
	    return shieldCost;

	switch (getSizeClass()) {
        case 1:
	    return 2;
        case 2:
	    return 1;
        case 3:
	    return 1.0f;
        case 4:
	    return 0.5f;
        case 5:
	    return 0.5f;
        default:
	    return 0;
        }
    }

    /**
     * Energy held per battery box: 5 for the Andromedan and Alunda races, 1 for every other race,
     * including a null race.
     */
    public double getBatteryCapacityPer() {
        if (ANDRO_RACE.equals (getRace()))
            return 5.0f;
        if (ALUNDA_RACE.equals (getRace()))
            return 5.0f;
        return 1.0f;
    }
    /**
     * Counts SSD boxes of kinds 18 and 96 and multiplies the count by the per-box capacity. For
     * example, three plus one boxes on an Alunda ship give 4 × 5 = 20. Without an SSD it returns
     * 0.
     */
    public double getMaxBatteryCapacity() {
        double energy = 0.0f;
        SSD ssd = getSSD();
        if (ssd == null)
            return 0;

        SSD.Box[] boxes = ssd.findBoxByKind (18, true);
        if (boxes != null)
            energy = boxes.length;

        boxes = ssd.findBoxByKind (96, true);
        if (boxes != null)
            energy += boxes.length;
        energy = energy * getBatteryCapacityPer();
        return energy;
    }

    /**
     * Checks in this order: no Eaf gives UNDEFINED, then during a turn gives DURING_TURN, then 0
     * turns gives START_OF_GAME, then 1 turn gives FIRST_EA, and anything else gives DURING_EA.
     * For example, 3 turns outside a turn gives DURING_EA.
     */
    public int getTurnStatus() {
        if (getEaf() == null ) {
            return UNDEFINED;
        }

	if (getEaf().getDuringTurn() ) {
            return DURING_TURN;
        }
	if (getEaf().getNumberOfTurns() == 0 && !getEaf().getDuringTurn() ) {
            return START_OF_GAME;
        }
	if (getEaf().getNumberOfTurns() == 1 && !getEaf().getDuringTurn() ) {
            return FIRST_EA;
        }
        return DURING_EA;
    }

    public String getOptionMounts() {
        return (String) getAttribute ("option_mounts");
    }

    public void setOptionMounts (String mounts) {
        setAttribute ("option_mounts", mounts);
    }

    public String getDoublingStatus() {
        return (String) getAttribute ("doubling_status");
    }

    public void setDoublingStatus (String status) {
        setAttribute ("doubling_status", status);
    }

    /**
     * Adds doubling_status to the hidden attribute list; showDoublingStatus removes it again.
     */
    public void hideDoublingStatus() {
        addHiddenAttribute ("doubling_status");
    }

    public void showDoublingStatus() {
        removeHiddenAttribute ("doubling_status");
    }

    public boolean getLibraryBased() {
	return libraryBased;
    }

    public void setLibraryBased (boolean b) {
	libraryBased = b;
    }

    public String getShipDefFilename() {
        return (String) getAttribute ("shipDefFile");
    }

    public void setColumnWidths (int[] widths) {
        setAttribute ("eaColumnWidths", widths);
    }

    public int[] getColumnWidths() {
        return (int[]) getAttribute ("eaColumnWidths");
    }

    /**
     * Reprocesses the SSD at once, so type, bpv, epv, movement cost and turn mode are rebuilt from
     * the base values plus the new refits.
     */
    public void setRefits (int[] refits) {
        setAttribute ("refits", refits);
        processSSD();
    }

    public int[] getRefits() {
        return (int[]) getAttribute ("refits");
    }

    /**
     * Loads from the plugin directory, using the global flag that decides whether files are read
     * as resources.
     */
    public void loadShipDefinition (String filename) {
        setShipDefFilename (filename, getPluginDir(), GUB.loadFilesAsResource());
    }

    /**
     * Exact fractions that ShipAttrConvertor uses in place of rounded decimal movement costs from
     * definition files.
     */
    public static final Double oneThird = new Double (1/3.0);
    public static final Double twoThird = new Double (2/3.0);
    public static final Double fiveSixth = new Double (5/6.0);
    public static final Double oneSixth = new Double (1/6.0);

    /**
     * Converts ship definition properties into attribute values. getAttrMap lets one property feed
     * several attributes. convertToAttr then parses the same source text once for each target
     * attribute.
     */
    public static class ShipAttrConvertor extends SimpleDefinition.Convertor {
	/**
	 * For example, crew_units maps to crew_units, deck_crews and replacement_crew_units. bpv and
	 * movement_cost map to a current and a base attribute, so processSSD can start again from the
	 * base value each time.
	 */
	public ArrayList getAttrMap (String attr) {
            if ("crew_units".equals (attr)) {
                ArrayList array = new ArrayList();
                array.add ("crew_units");
                array.add("deck_crews");
                array.add("replacement_crew_units");
                return array;
            }
            if ("boarding_parties".equals (attr)) {
                ArrayList array = new ArrayList();
                array.add ("boarding_parties");
                array.add("commandos");
                array.add("heavy_weapons_squads");
                return array;
            }
            if ("bpv".equals (attr)) {
                ArrayList array = new ArrayList();
                array.add ("bpv");
                array.add("epv");
                return array;
            }
            if ("movement_cost".equals (attr)) {
                ArrayList array = new ArrayList();
                array.add ("movement_cost");
                array.add("base_movement_cost");
                return array;
            }
            if ("turn_mode".equals (attr)) {
                ArrayList array = new ArrayList();
                array.add ("turn_mode");
                array.add("base_turn_mode");
                return array;
            }
	    return null;
        }

	public Object convertToAttr (String attr, Object obj) {
            // The panel text is turned into PanelGroup objects, so getPanelGroups can cast the
            // stored attribute directly.
            if ("pa_panels".equals (attr))
                return PaPanelUtil.createPanelGroups((String)obj);

            // Crew text has the form "crew+deck+replacement". crew_units takes the part before the
            // first '+'. For example, "12+2+1" gives 12.
            if ("crew_units".equals (attr)) {
                String str = (String) obj;
                if (str.indexOf ("+") >= 0)
                    str = str.substring (0, str.indexOf ("+"));
                return new Integer ((int) ValueUtil.getIntValue(str));
            }
            // Takes the part between the first and second '+', or 0 when there is no '+'. For
            // example, "12+2+1" gives 2 and "12" gives 0.
            if ("deck_crews".equals (attr)) {
                String str = (String) obj;
                if (str.indexOf ("+") >= 0)
                    str = str.substring (str.indexOf ("+") + 1);
                else
                    str = "0";
                if (str.indexOf ("+") >= 0)
                    str = str.substring (0, str.indexOf ("+"));
                return new Integer ((int) ValueUtil.getIntValue(str));
            }
            // Takes the part after the second '+', or 0 when there are fewer than two. For
            // example, "12+2+1" gives 1 and "12+2" gives 0.
            if ("replacement_crew_units".equals (attr)) {
                String str = (String) obj;
                if (str.indexOf ("+") >= 0)
                    str = str.substring (str.indexOf ("+") + 1);
                else
                    str = "0";
                if (str.indexOf ("+") >= 0)
                    str = str.substring (str.indexOf ("+") + 1);
                else
                    str = "0";
                return new Integer ((int) ValueUtil.getIntValue(str));
            }
            // The boarding text "parties+commandos+heavy weapons" is split the same way as the
            // crew text. For example, "10+2+1" gives 10 here, 2 for commandos and 1 for squads.
            if ("boarding_parties".equals (attr)) {
                String str = (String) obj;
                if (str.indexOf ("+") >= 0)
                    str = str.substring (0, str.indexOf ("+"));
                return new Integer ((int) ValueUtil.getIntValue(str));
            }
            if ("commandos".equals (attr)) {
                String str = (String) obj;
                if (str.indexOf ("+") >= 0)
                    str = str.substring (str.indexOf ("+") + 1);
                else
                    str = "0";
                if (str.indexOf ("+") >= 0)
                    str = str.substring (0, str.indexOf ("+"));
                return new Integer ((int) ValueUtil.getIntValue(str));
            }
            if ("heavy_weapons_squads".equals (attr)) {
                String str = (String) obj;
                if (str.indexOf ("+") >= 0)
                    str = str.substring (str.indexOf ("+") + 1);
                else
                    str = "0";
                if (str.indexOf ("+") >= 0)
                    str = str.substring (str.indexOf ("+") + 1);
                else
                    str = "0";
                return new Integer ((int) ValueUtil.getIntValue(str));
            }
            // The value text has the form "epv/bpv", and either part may carry a "label:" prefix.
            // epv keeps the text before '/' and then before ':'. For example, "120/125" gives an
            // epv of 120.
            if ("epv".equals (attr)) {
                String str = (String) obj;

                if (str.indexOf ("/") >= 0)
                    str = str.substring (0, str.indexOf("/"));
                if (str.indexOf (":") >= 0)
                    str = str.substring (0, str.indexOf(":"));
                return new Integer ((int) ValueUtil.getIntValue(str));
            }
            // bpv keeps the text after '/' and then after ':'. For example, "120/125" gives 125,
            // and "x:130" gives 130.
            if ("bpv".equals (attr)) {
                String str = (String) obj;

                if (str.indexOf ("/") >= 0)
                    str = str.substring (str.indexOf("/")+1);
                if (str.indexOf (":") >= 0)
                    str = str.substring (str.indexOf(":")+1);
                return new Integer ((int) ValueUtil.getIntValue(str));
            }
            if ("size_class".equals (attr)) {
                // Integer.valueOf throws NumberFormatException on text that is not an integer. The
                // exception is not caught here.
                return Integer.valueOf((String)obj);
            }
	    if ("num_of_hets".equals (attr)) {
                return Integer.valueOf((String)obj);
            }
	    if ("crew_units".equals (attr)) {
                return Integer.valueOf((String)obj);
            }
	    // An empty or missing cost gives null instead of a number. The getters then see no
	    // attribute and use the size-class table.
	    if ("shield_cost".equals (attr) || "min_shield_cost".equals (attr)) {
                String mc = (String) obj;
                if (mc == null)
                    return null;
                if ("".equals (mc))
                    return null;
                return Double.valueOf((String)obj);
            }

	    if ("life_support_cost".equals (attr)) {
                String mc = (String) obj;
                if (mc == null)
                    return null;
                if ("".equals (mc))
                    return null;
                return Double.valueOf((String)obj);
            }

	    if ("movement_cost".equals (attr) || "base_movement_cost".equals (attr)) {
                String mc = (String) obj;
                // "NA" or empty text gives a movement cost of 0.0.
                if (mc.equals ("NA") || mc.length() == 0)
                    return 0.0;

                // map rounded fractions to their exact values
                if (mc.startsWith ("0.17"))
                    return oneSixth;
                if (mc.startsWith ("0.3"))
                    return oneThird;
                if (mc.startsWith ("0.6"))
                    return twoThird;
                if (mc.startsWith ("0.83"))
                    return fiveSixth;
                return Double.valueOf((String)obj);
            }

            if ("scaling".equals (attr)) {
		System.out.println ("SFBShip scaling =" + obj);
		return Double.valueOf((String)obj);
	    }

	    // Attributes without a rule are stored exactly as the definition supplied them.
	    return obj;
	}
    }

    /**
     * One convertor is shared by all instances. It keeps no state, so sharing it is enough.
     */
    protected static ShipAttrConvertor convertor = new ShipAttrConvertor();

    /**
     * Rebuilds every value derived from the SSD. It starts from the base_* attributes recorded by
     * processShipDefinition, so calling it again after setRefits replaces earlier refit results
     * instead of adding to them. Does nothing when there is no SSD.
     */
    public void processSSD() {
	SSD ssd = getSSD();
	if (ssd == null)
	    return;

        int[] refits = getRefits ();
        if (refits != null) {

            StringBuffer buf = new StringBuffer (getBaseShipType());
            int bpv = getBaseBPV();
            int epv = getBaseEPV();
            double moveCost = getBaseMovementCost();
            int turnModeOffset = 0;

            // find any possible SD names
            for (int j=0; j<refits.length; j++) {
                SSD.RefitInfo info = ssd.getRefit (refits[j]);
                if (info == null)
                    continue;
                // get the prefix before the "-" if there is one
                String str = info.getDesignator();
                if (str.indexOf ("-") > 0)
                    buf = new StringBuffer (str.substring (0, str.indexOf ("-")));
            }
            
            // create final value by applying adjustments from refits
            for (int j=0; j<refits.length; j++) {
                SSD.RefitInfo info = ssd.getRefit (refits[j]);
                // applyRefit runs even when the refit number has no RefitInfo. Only the value sums
                // skip such entries.
                ssd.applyRefit (refits[j]);
                if (info == null)
                    continue;

                String str = info.getDesignator();
                // A designator with '-' anywhere, including at index 0, is never appended. One
                // with '-' at index 0 also never replaced the type in the first pass.
                if (str.indexOf ("-") < 0) {
                    buf.append (str);
                }
                bpv += info.getBpvCost();
                epv += info.getBpvCost();
                moveCost += info.getMoveCost();
                turnModeOffset += info.getTurnModeOffset();
            }

            String baseTurnMode = getBaseTurnMode();
            if (baseTurnMode != null) {
                for (int i=0; i<TURN_MODES.length; i++) {
                    if (baseTurnMode.equals (TURN_MODES[i]) && i + turnModeOffset < TURN_MODES.length) {
                        setTurnMode (TURN_MODES [i + turnModeOffset]);
                        break;
                    }
                }
            }
            // Stores the derived values, which replace the values copied from the definition.
            setBPV (bpv);
            setEPV (epv);
            setMovementCost (moveCost);
            setShipType (buf.toString());
        }

	// mark any extra refit boxes as destroyed
	ssd.markExtraRefitBoxesAsDestroyed();

	SSD.Box[] boxes;

        // setup system box statuses
        boxes = ssd.getWeaponBoxes (false);
	// Builds one status box per designation, so a box with two designations gives two statuses at
	// the same x and y. They are sorted with the weapon comparator before being stored.
	if (boxes != null) {
            // if any of the boxes support more than one designation
            // then split these up.
            ArrayList list = new ArrayList();
            System.out.println ("weapon boxes = " + boxes.length);
            for (int i=0; i<boxes.length; i++) {
                List<String> boxDesignations = boxes[i].getDesignations();
                // create a status for each designation
                for (Iterator iterator = boxDesignations.iterator(); iterator.hasNext();) {
                    String desig = (String) iterator.next();
                    SystemBoxStatus box = new SystemBoxStatus (boxes[i].getX(), boxes[i].getY(), boxes[i].getKind(), boxes[i].getFiringArc(), desig);
                    list.add (box);
                }
            }

            SortUtil.bubbleSort (list, SystemBoxStatus.getWeaponComparator());
            SystemBoxStatus[] statusBoxes = new SystemBoxStatus[list.size()];
            list.toArray (statusBoxes);
            setSystemBoxStatus (statusBoxes);
	}
        else if (getSystemBoxStatus() != null) {
            SystemBoxStatus[] statusBoxes = new SystemBoxStatus[0];
            setSystemBoxStatus (statusBoxes);
        }

        System.out.println ("race = " + getRace());
        // Every race except Andromedan uses shield boxes and expendables. Andromedan ships use the
        // panel setup in the else branch instead.
        if  (ANDRO_RACE.equals (getRace()) == false) {
            // get maximum strength shield and set up shield dialog based on max shield
            boxes = ssd.findBoxByHit (29, false);
            // Finds the highest numeric designation among the boxes found by hit 29. Designations
            // that are not numbers count as 0. A maximum of exactly 8 selects the LMC dialog
            // class.
            int maxShield = 0;
            if (boxes != null) {
                for (int i=0; i<boxes.length; i++) {
                    for (String str : boxes[i].getDesignations()) {
                        int num;
                        try {
                            num = Integer.valueOf(str).intValue();
                        } catch (Throwable e) {
                            num = 0;
                        }
                        if (num > maxShield)
                            maxShield = num;
                    }
                }
                
                if (maxShield == 8) {
                    setAttribute ("DamageDlg", "gub.plugins.game.sfb.LMCReinforcementDlg");
                }
                System.out.println ("maxShield = " + maxShield);
            }

            // if any of these boxes are at least the max shield then create a direction armor dialog instead
            boxes = ssd.findBoxByHit (30, false);
            // If any box found by hit 30 has a positive numeric designation that is at least
            // maxShield, the directional armor dialog is chosen. It overrides the LMC choice
            // above. With no hit-29 boxes, maxShield stays 0, so any positive designation
            // qualifies.
            if (boxes != null) {
                int i;
                for (i=0; i<boxes.length; i++) {
                    boolean found = false;
                    for (String str : boxes[i].getDesignations()) {
                        int num;
                        try {
                            num = Integer.valueOf(str).intValue();
                        } catch (Throwable e) {
                            num = 0;
                        }
                        if (num >= maxShield && num > 0) {
                            found = true;
                            break;
                        }
                    }
                    if (found)
                        break;
                }
                if (i < boxes.length)
                    setAttribute ("DamageDlg", "gub.plugins.game.sfb.DirArmorReinforcementDlg");
            }

            // Rebuilds empty racks from the SSD. Drone racks of kinds 38, 152, 153 or 154 are then
            // filled with default anti-drone ammunition up to their definition's container count.
            // A kind with no definition is skipped.
            setupExpendables();
            Vector droneRacks= getDroneRacks();
            for (int i=0; i<droneRacks.size(); i++) {
                ExpendableBox rack = (ExpendableBox) droneRacks.elementAt(i);
                if (rack.getBoxType() == 38 || rack.getBoxType() == 152 || rack.getBoxType() == 153 || rack.getBoxType() == 154) {
                    ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition (rack.getBoxType());
                    if (boxDef == null)
                        continue;
                    for (int j=0; j<boxDef.getMaxNumOfContainers(); j++) {
                        rack.addExpendable (SFBPlugin.createDefaultAntiDrone());
                    }
                }
                setDroneRacks (droneRacks);
            }

            // Every plasma rack is filled with default ammunition up to its definition's container
            // count.
            Vector plasmaRacks= getPlasmaRacks();
            for (int i=0; i<plasmaRacks.size(); i++) {
                ExpendableBox rack = (ExpendableBox) plasmaRacks.elementAt(i);
                ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition (rack.getBoxType());
                for (int j=0; j<boxDef.getMaxNumOfContainers(); j++) {
                    rack.addExpendable (SFBPlugin.createDefaultPlasmaRackAmmo());
                }
            }
            setPlasmaRacks (plasmaRacks);

        }
        else {
            System.out.println ("Andromedan race");
            // Runs only when no panel groups exist yet, for example when the definition did not
            // supply pa_panels. One group, "All", is built from the lowest to the highest numeric
            // designation of the kind-52 boxes.
            if (getAttribute ("pa_panels") == null) {
                // get the range of panel numbers
                boxes = ssd.findBoxByKind (52, false);
                int minPanel = Integer.MAX_VALUE;
                int maxPanel = 0;
                if (boxes != null) {
                    for (int i=0; i<boxes.length; i++) {
                        for (String str : boxes[i].getDesignations()) {
                            // A designation that is not a number counts as 0, which can lower
                            // minPanel to 0. For example, designations 1 to 6 give a group ending
                            // at 6 and starting at 1. No boxes leave maxPanel at 0, so no group is
                            // set.
                            int num;
                            try {
                                num = Integer.valueOf(str).intValue();
                            } catch (Throwable e) {
                                num = 0;
                            }
                            if (num > maxPanel)
                                maxPanel = num;
                            if (num < minPanel)
                                minPanel = num;
                        }
                    }
                }
                if (maxPanel > 0) {
                    // panels are in 1 block
                    PaPanelUtil.PanelGroup[] group = new PaPanelUtil.PanelGroup[1];
                    group[0] = new  PaPanelUtil.PanelGroup("All", maxPanel);
                    group[0].setStartPanel (minPanel);
                    setPanelGroups (group);
                }
            }
        }

        // Het bonus count: an X-ship that is neither nimble nor Orion gets 2. An X-ship that is
        // nimble or Orion gets 3. A nimble ship that is not an X-ship gets 2. Any other ship keeps
        // the count it already has.
        if (isXShip()) {
            if (!isNimble() && !ORION_RACE.equals(getRace()))
                setNumOfHetBonuses (2);
            else
                setNumOfHetBonuses (3);
        }
        else if (isNimble())
            setNumOfHetBonuses (2);

	// Resets the total movement cost to the movement cost that may have been adjusted by refits.
	setTotalMovementCost (getMovementCost());

        // hardwired
        if (DRAGON_RACE.equals (getRace()))
            setAttribute ("dac_file", "dragon_dac.table");
    }

    /**
     * Returns early when the same file is already set. Otherwise it records the name and loads the
     * file through the plugin's library cache. An IOException is printed, but the new file name
     * stays stored even though nothing was loaded.
     */
    public void setShipDefFilename (String filename) {
        if (filename != null && filename.equals(getShipDefFilename()))
            return;

        setAttribute ("shipDefFile", filename);

        Util.debug ("setDef = " + filename);
        System.out.println ("setDef filename = " + filename);
        System.out.println ("setDef pluginId = " + getPluginId());
	LibraryFileCache cache = GUB.getGameLibraryCache(getPluginId());
        try {
            ShipDefinition def = new ShipDefinition (cache.get(filename));
            def.setFilename (filename);
            processShipDefinition (def);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the single-argument version, but the definition is built directly from the file
     * name, the base directory and the resource flag, not through the library cache.
     */
    public void setShipDefFilename (String filename, String baseDir, boolean loadAsResource) {
        if (filename != null && filename.equals(getShipDefFilename()))
            return;

        setAttribute ("shipDefFile", filename);

        Util.debug ("setDef = " + filename);
        System.out.println ("setDef filename = " + filename);
        System.out.println ("setDef pluginId = " + getPluginId());

	ShipDefinition def = new ShipDefinition (filename, baseDir, loadAsResource);
	processShipDefinition (def);
    }

    protected void processShipDefinition (ShipDefinition def) {
        // The tournament flag is carried over from the SSD being replaced. There must already be
        // an SSD; initAttributes supplies an empty one.
        def.setPluginId (getPluginId());
	SSD ssd = def.getSSD();
	ssd.setTournamentShip (getSSD().getTournamentShip());
	setAttribute ("SSD", ssd);
	setAttribute ("Eaf", def.getEaf());
	if (def.getEncodedImage() != null) {
            // pass ImageDefinition
	    ssd.setImageFileDefinition (def.getImageFileDefinition(getLibraryBased()));
	}

	// Cleared before the property transfer, so the X-ship and nimble checks in processSSD read the
	// new msc_notes.
	mscNotes = null;

	def.transferPropsToAttrs (this, getExcludedTransferAttrs(), convertor);
	// Every het bonus starts as unused after a new definition is loaded.
	setNumOfHetBonusesLeft (getNumOfHetBonuses());

        if (ANDRO_RACE.equals (getRace()))
            setAttribute ("DamageDlg", "gub.plugins.game.sfb.PanelReinforcementDlg");

        // remember original values for refit processing later
	setAttribute ("base_bpv", new Integer (getIntAttribute ("bpv", 0)));
	setAttribute ("base_ship_type", getAttribute ("ship_type"));
	setAttribute ("base_epv", new Integer (getIntAttribute ("epv", 0)));

        // process refits
        processSSD();
    }

    /**
     * Rebuilds shuttle assignments, drone racks, plasma launchers and plasma racks from the
     * current SSD. It needs an SSD; processSSD calls it only after its own null check.
     */
    public void setupExpendables() {
	int[] types;
	Vector vec = new Vector ();
	SSD ssd = getSSD();

	// Each sub-box of a type-10 box becomes one "Shuttle" assignment, numbered from 1. For
	// example, one box with 2 sub-boxes gives Shuttle 1 and Shuttle 2.
	SSD.Box[] boxes = ssd.findBoxByType (10, true);
        int boxNum = 0;
	if (boxes != null) {
            for (int i=0; i<boxes.length; i++)
                for (int j=0; j<boxes[i].getNumOfBoxes(); j++) {
                    boxNum++;
                    vec.addElement (new ShuttleBoxAssignment (boxNum,"Shuttle"));
                }
        }

	// Fighter numbering starts again at 1. deck_crews is set to the number of type-11 boxes, not
	// sub-boxes. For example, two boxes of 3 give six assignments and a deck_crews of 2.
	boxes = ssd.findBoxByType (11, true);
        boxNum = 0;
	if (boxes != null) {

            for (int i=0; i<boxes.length; i++)
                for (int j=0; j<boxes[i].getNumOfBoxes(); j++) {
                    boxNum++;
                    vec.addElement (new ShuttleBoxAssignment (boxNum,"Fighter"));
                }
            setAttribute ("deck_crews", new Integer (boxes.length));
        }
        else
            setAttribute ("deck_crews", new Integer (0));

	setAttribute ("shuttle_assignments", vec);

        // setup drone tracks
	vec = new Vector ();
        // Drone racks are built for each box type of location 1, with one empty rack per
        // designation, and each type is sorted on its own.
        types = SSD.getBoxDefTypeForLocation ((short) 1);
        for (int j=0; j<types.length; j++) {
            boxes = ssd.findBoxByType (types[j], true);
            if (boxes != null) {
                Vector tmp = new Vector();
                // Within type 3, boxes of other kinds are sorted and added first. Kinds 38, 152,
                // 153 and 154 are sorted and added after them.
                if (types[j] == 3) {
                    // special processing to put the multi box expendables
                    // in the first locations
                    Vector tmp2 = new Vector();
                    for (int i=0; i<boxes.length; i++) {
                        List<String> boxDesignations = boxes[i].getDesignations();
                        // create empty trac for each designation
                        for (Iterator iterator = boxDesignations.iterator(); iterator.hasNext();) {
                            String desig = (String) iterator.next();
                            if (boxes[i].getKind() == 38 || boxes[i].getKind() == 152 || boxes[i].getKind() == 153 ||  boxes[i].getKind() == 154)
                                tmp.addElement (new ExpendableBox (boxes[i].getKind(), desig));
                            else
                                tmp2.addElement (new ExpendableBox (boxes[i].getKind(), desig));
                        }
                    }
                    SortUtil.bubbleSort (tmp2, ExpendableBox.getComparator());
                    for (int i=0; i<tmp2.size(); i++) {
                        // copy individually so that all the multi box drone tracks are in front
                        vec.addElement (tmp2.elementAt(i));
                    }
                }
                else {
                    for (int i=0; i<boxes.length; i++) {
                        List<String> boxDesignations = boxes[i].getDesignations();
                        // create empty trac for each designation
                        for (Iterator iterator = boxDesignations.iterator(); iterator.hasNext();) {
                            String desig = (String) iterator.next();
                            tmp.addElement (new ExpendableBox (boxes[i].getKind(), desig));
                        }
                    }
                }

                SortUtil.bubbleSort (tmp, ExpendableBox.getComparator());
                for (int i=0; i<tmp.size(); i++) {
                    vec.addElement (tmp.elementAt(i));
                }
            }
        }
        vec.trimToSize();
	setDroneRacks (vec);

        types = SSD.getBoxDefTypeForLocation ((short) 2);
	vec = new Vector ();
        int numOfPPTs;

        // Each launcher starts with 2 of numOfPPTs for an X-ship and 1 otherwise. The Eneen race
        // always gets 0.
        numOfPPTs = isXShip() ? 2 : 1;
        if (ENEEN_RACE.equals (getRace()))
            numOfPPTs = 0;

        for (int j=0; j<types.length; j++) {
            boxes = ssd.findBoxByType (types[j], true);
            if (boxes != null) {
                System.out.println ("Num Of PPTs = " + numOfPPTs);
                System.out.println ("Num Of Plasma Boxes = " + boxes.length);
                for (int i=0; i<boxes.length; i++) {
                    List<String> boxDesignations = boxes[i].getDesignations();
                    // create empty trac for each designation
                    for (Iterator iterator = boxDesignations.iterator(); iterator.hasNext();) {
                        String desig = (String) iterator.next();
                        vec.addElement (new PlasmaLauncher (boxes[i].getKind(), desig, numOfPPTs, numOfPPTs));
                    }
                }
            }
        }
        SortUtil.bubbleSort (vec, ExpendableBox.getComparator());
        vec.trimToSize();
        setPlasmaLaunchers (vec);

        // setup plasma rack
	vec = new Vector ();
        // Plasma racks are built from the box types of location 4, with one empty ExpendableBox
        // per designation, sorted together.
        types = SSD.getBoxDefTypeForLocation ((short) 4);
        for (int j=0; j<types.length; j++) {
            boxes = ssd.findBoxByType (types[j], true);
            if (boxes != null) {
                for (int i=0; i<boxes.length; i++) {
                    List<String> boxDesignations = boxes[i].getDesignations();
                    // create empty trac for each designation
                    for (Iterator iterator = boxDesignations.iterator(); iterator.hasNext();) {
                        String desig = (String) iterator.next();
                        vec.addElement (new ExpendableBox (boxes[i].getKind(), desig));
                    }
                }
            }
        }
        SortUtil.bubbleSort (vec, ExpendableBox.getComparator());
        vec.trimToSize();
	setPlasmaRacks (vec);
    }

    /**
     * If base_movement_cost was stored as text, it is parsed once and the Double is stored back.
     * Unparsable text gives 1.0. Any other type that fails the cast also gives 1.0.
     */
    public double getBaseMovementCost() {
        try {
            return getDoubleAttribute ("base_movement_cost", 0.0);
        }
        catch (ClassCastException cce) {
            if (getAttribute ("base_movement_cost") instanceof String) {
                Double mc = new Double (1.0);
                try {
                    mc = Double.valueOf(getStringAttribute ("base_movement_cost", "1.0"));
                } catch (Throwable e) {
                }
                setAttribute ("base_movement_cost", mc);
                return mc;
            }
        }
        return 1.0;
    }
    public String getBaseTurnMode() {
         return (String) getAttribute ("base_turn_mode");
    }

    public void setImageDefFilename (ImageFileDefinition imageFileDef) {
        setAttribute ("imageDefFile", imageFileDef);
    }

    public ImageFileDefinition getImageDefFilename() {
        return (ImageFileDefinition) getAttribute ("imageDefFile");
    }

    public void setPotSsPrefix (String prefix) {
        setAttribute ("pot_ss_prefix", prefix);
    }

    public String getPotSsPrefix() {
        return (String) getAttribute ("pot_ss_prefix");
    }

    public void setPotId (String id) {
        setAttribute ("pot_id", id);
    }

    public String getPotId () {
        return (String) getAttribute ("pot_id");
    }

    public void setSsId (String id) {
        setAttribute ("ss_id", id);
    }

    public String getSsId () {
        return (String) getAttribute ("ss_id");
    }

    public void setTrackLocation (boolean b) {
	setAttribute ("track_location", b);
    }

    public boolean getTrackLocation() {
	return ((Boolean) getAttribute ("track_location")).booleanValue();
    }

    /**
     * Keeps one slip or turn counter in line with a saved location. An empty id counts as no id. A
     * null location discards the counter if it is on the board. Otherwise an existing counter is
     * moved, and brought back with movePieceTo 2 if it is off the board. A counter that was
     * deleted is recreated under its old id, and a missing id makes a new counter. Returns the id
     * that may have changed.
     */
    protected final String restoreTrackingPiece (String id, BoardLocation loc, String type, String name) {
        if ("".equals (id)) {
            id = null;
        }

        System.out.println ("restoreTrackingPiece: id = " + id + " loc=" + loc + " type = " + type);
        if (loc == null) {
	    if (id != null && getGameController() != null) {
		GamePiece pc = getGameController().getGamePiece (id);
		if (pc != null && getGameController().isOnBoard (id))
		    getGameController().movePieceToDiscardPile (pc);
	    }
	}
        else if (getGameController() != null) {
            if (id != null) {
                // tracking piece exists
                GamePiece pc = getGameController().getGamePiece(id);
                if (pc != null) {
                    pc.setBoardLocation (loc);
                    // need to move the piece back if it's already off board
                    if (!getGameController().isOnBoard (id))
                        getGameController().movePieceTo (pc, 2);
                    pc.calcPositionFromBoardLocation();
                }
                else if (getGamePiece() != null) {
                    // id exists but piece was deleted
                    id = ((SFBShipGamePiece) getGamePiece()).createCounter(id, type, name);
                    pc = getGameController().getGamePiece(id);
                    pc.setBoardLocation(loc);
                    pc.calcPositionFromBoardLocation();
                }
            }
            else if (getGamePiece() != null) {
                // id isn't saved
                id = ((SFBShipGamePiece) getGamePiece()).createCounter("", type, name);
                GamePiece pc = getGameController().getGamePiece(id);
                pc.setBoardLocation(loc);
                pc.calcPositionFromBoardLocation();
            }
        }
        return id;
    }

    protected void restoreBoardLocationInfo (GamePieceAttributes.SavePositionInfo info) {
	super.restoreBoardLocationInfo (info);
	// A group change restores only the parent's position and leaves the counters alone.
	if (isGroupChange())
	   return;

 	// The info must come from getBoardLocationInfo, which always produces an
 	// SFBSaveShipPositionInfo.
 	SFBSaveShipPositionInfo shipMoveInfo = (SFBSaveShipPositionInfo) info;
	BoardLocation loc = shipMoveInfo.getSsLocation();
        String id = restoreTrackingPiece (getSsId(), loc, " Point of Slip", " POS");
        // The id is kept only when non-null, so a discarded counter's id stays stored for a later
        // restore.
        if (id != null)
            setSsId (id);

        loc = shipMoveInfo.getPotLocation();
        id = restoreTrackingPiece (getPotId(), loc, " Point of Turn", " POT");
        if (id != null)
            setPotId (id);
    }

    /**
     * A counter's location is recorded only when it is on the board. Otherwise it stays null, and
     * restoreBoardLocationInfo then discards the counter.
     */
    public GamePieceAttributes.SavePositionInfo getBoardLocationInfo() {
	BoardLocation ssLoc = null;
	BoardLocation turnLoc = null;
	if (getSsId() != null && getGameController() != null) {
	    GamePiece pc = getGameController().getGamePiece (getSsId());
	    if (getGameController().isOnBoard (getSsId()))
		ssLoc = pc.getBoardLocation();
	}
	if (getPotId() != null && getGameController() != null) {
	    GamePiece pc = getGameController().getGamePiece (getPotId());
	    if (getGameController().isOnBoard (getPotId()))
		turnLoc = pc.getBoardLocation();
	}
	System.out.println ("ssloc = " + ssLoc + " turnLoc=" + turnLoc);
	return new SFBSaveShipPositionInfo (getBoardLocation(), getFacing(), getNumOfMoves(), ssLoc, turnLoc, getNumOfImpulseMoves());
    }

    public double getScaling() {
	return getDoubleAttribute ("scaling", 1.0f);
    }
    
    public SSD getSSD() {
	return (SSD) getAttribute ("SSD");
    }

    public Eaf getEaf() {
	return (Eaf)getAttribute ("Eaf");
    }

    /**
     * Eaf values are changed in place, for example by markBttyUse, so listeners need this explicit
     * event.
     */
    public void fireEafChange() {
	firePieceChangeEvent ("Eaf");
    }

    /**
     * Syncs each status box with its SSD box. A designation in state 2 gets status -1. A negative
     * status whose designation is no longer in state 2 goes back to 0. One change event is fired
     * only when something changed.
     */
    public void updateSystemBoxStatus() {
        // mark systems that have been destroyed
        SystemBoxStatus[] boxes = getSystemBoxStatus();
	SSD ssd = getSSD();
        boolean dirty = false;

        if (ssd == null || boxes == null)
            return;

	for (int i=0; i<boxes.length; i++) {
	    SSD.Box box = ssd.findBoxByExactLocation (boxes[i].getX(), boxes[i].getY());
	    if (box != null) {
		if (box.getState (boxes[i].getDesignation()) == 2) {
                    boxes[i].setStatus ((short) -1);
                    dirty = true;
                }
                else if (boxes[i].getStatus() < 0 && box.getState (boxes[i].getDesignation()) != 2) {
                    boxes[i].setStatus ((short) 0);
                    dirty = true;
                }
            }
        }
        if (dirty)
            fireSystemBoxStatusChange();
    }

    public Vector getShuttleBoxAssignments() {
	return (Vector) getAttribute ("shuttle_assignments");
    }

    public void setShuttleBoxAssignments (Vector vec) {
	setAttribute ("shuttle_assignments", vec);
    }

    public void fireShuttleBoxAssignmentChange() {
	firePieceChangeEvent ("shuttle_assignments");
    }

    /**
     * Creates and stores an empty vector on first access, so callers never receive null.
     * getPlasmaStorage does the same for plasma_storage.
     */
    public Vector getDroneStorage() {
        if (getAttribute ("drone_storage") == null)
            setDroneStorage (new Vector());
	return (Vector) getAttribute ("drone_storage");
    }

    public void setDroneStorage (Vector vec) {
	setAttribute ("drone_storage", vec);
    }

    public void fireDroneStorageChange() {
	firePieceChangeEvent ("drone_storage");
    }

    public Vector getPlasmaStorage() {
        if (getAttribute ("plasma_storage") == null)
            setPlasmaStorage (new Vector());
	return (Vector) getAttribute ("plasma_storage");
    }

    public void setPlasmaStorage (Vector vec) {
	setAttribute ("plasma_storage", vec);
    }

    public void fireePlasmaStorageChange() {
	firePieceChangeEvent ("plasma_storage");
    }

    /**
     * Definition properties that processShipDefinition does not copy into attributes.
     */
    public Vector getExcludedTransferAttrs() {
	Vector vec = new Vector();
	vec.addElement ("refit_name");
	vec.addElement ("refit_settings");
	vec.addElement ("ssd_image");
	vec.addElement ("text_based");
	return vec;
    }

    public int getNumOfTBombs() {
	return getIntAttribute ("num_of_tbombs", 0);
    }

    public void setNumOfTBombs (int value) {
	setAttribute ("num_of_tbombs", new Integer (value));
    }

    public int getNumOfFakeTBombs() {
	return getIntAttribute ("num_of_fake_tbombs", 0);
    }

    public void setNumOfFakeTBombs (int value) {
	setAttribute ("num_of_fake_tbombs", new Integer (value));
    }

    public int getNumOfNSMs() {
	return getIntAttribute ("num_of_nsms", 0);
    }

    public void setNumOfNSMs (int value) {
	setAttribute ("num_of_nsms", new Integer (value));
    }

    public int getCrewUnits() {
	return getIntAttribute ("crew_units", 0);
    }

    public void setCrewUnits (int value) {
	setAttribute ("crew_units", new Integer (value));
    }

    public int getDeckCrews() {
	return getIntAttribute ("deck_crews", 0);
    }

    public void setDeckCrews (int value) {
	setAttribute ("deck_crews", new Integer (value));
    }

    public int getReplacementCrewUnits() {
	return getIntAttribute ("replacement_crew_units", 0);
    }

    public void setReplacementCrewUnits (int value) {
	setAttribute ("replacement_crew_units", new Integer (value));
    }

    public int getBoardParties() {
	return getIntAttribute ("boarding_parties", 0);
    }

    public void setBoardParties (int value) {
	setAttribute ("boarding_parties", new Integer (value));
    }

    public int getCommandos() {
	// The cast fails if commandos holds anything other than an Integer. A missing value gives 0.
	Integer value = (Integer) getAttribute ("commandos");
	if (value == null)
	    return 0;
	return (value.intValue());
    }

    public void setCommandos (int value) {
	setAttribute ("commandos", new Integer (value));
    }

    public int getHeavyWeaponsSquads() {
	Integer value = (Integer) getAttribute ("heavy_weapons_squads");
	if (value == null)
	    return 0;
	return (value.intValue());
    }

    public void setHeavyWeaponsSquads (int value) {
	setAttribute ("heavy_weapons_squads", new Integer (value));
    }

    public int getNumOfProbes() {
	return getIntAttribute ("num_of_probes", 0);
    }

    public void setNumOfProbes (int value) {
	setAttribute ("num_of_probes", new Integer (value));
    }

    public int getNumOfHetBonuses() {
	return getIntAttribute ("num_of_hets", 0);
    }

    public void setNumOfHetBonuses (int value) {
	setAttribute ("num_of_hets", new Integer (value));
    }

    public int getNumOfHetBonusesLeft() {
	return getIntAttribute ("num_of_hets_left", 0);
    }

    public void setNumOfHetBonusesLeft (int value) {
	setAttribute ("num_of_hets_left", new Integer (value));
    }

    /**
     * Reads the number before the dash. For example, "5-6" gives 5. A missing value or one that
     * cannot be parsed gives 6.
     */
    public int getBreakdown() {
	String value = (String) getAttribute ("breakdown");
	if (value == null)
	    return 6;
	Vector parts = StringSplitter.splitString (value, "-");
	try {
	    return Integer.valueOf((String)parts.elementAt(0)).intValue();
	} catch (Throwable e) {
	    return 6;
	}
    }

    public void setBreakdown (int value) {
	// Always stored as "n-6". For example, 4 becomes "4-6".
	setAttribute ("breakdown", "" + value + "-6");
    }

    public String getBaseShipType() {
	return (String) getAttribute ("base_ship_type");
    }

    public String getShipType() {
	return (String) getAttribute ("ship_type");
    }

    public void setShipType (String str) {
	setAttribute ("ship_type", str);
    }

    public int getBPV() {
	return getIntAttribute ("bpv", 0);
    }

    public int getBaseBPV() {
	return getIntAttribute ("base_bpv", 0);
    }

    public void setBPV (int value) {
	setAttribute ("bpv", new Integer (value));
    }

    public int getEPV() {
	return getIntAttribute ("epv", 0);
    }

    public int getBaseEPV() {
	return getIntAttribute ("base_epv", 0);
    }

    public void setEPV (int value) {
	setAttribute ("epv", new Integer (value));
    }

    public void setPanelLevel (int level) {
	setAttribute ("panel_level", new Integer (level));
    }

    public int getPanelLevel() {
	return getIntAttribute ("panel_level", 0);
    }

    /**
     * Each group is cloned, so changes to the copy leave the stored pa_panels untouched.
     */
    public PaPanelUtil.PanelGroup[] getPanelGroupsCopy() {
	PaPanelUtil.PanelGroup[] groups = getPanelGroups();
        PaPanelUtil.PanelGroup[] newGroups = new PaPanelUtil.PanelGroup[groups.length];
        for (int i=0; i<groups.length; i++) {
            newGroups[i] = groups[i].cloneObject();
        }
	return newGroups;
    }

    /**
     * Never returns null; a ship without panels gets an empty array.
     */
    public PaPanelUtil.PanelGroup[] getPanelGroups() {
        PaPanelUtil.PanelGroup[] groups = (PaPanelUtil.PanelGroup[]) getAttribute ("pa_panels");
        if (groups == null) {
            return new PaPanelUtil.PanelGroup[0];
        }
	return groups;
    }

    public void setPanelGroups (PaPanelUtil.PanelGroup[] groups) {
	setAttribute ("pa_panels", groups);
    }

    /**
     * True when any drone rack, plasma launcher or plasma rack exists, checked in that order.
     */
    public boolean hasSeekingWeapons () {
        Vector vec = getDroneRacks();
        if (vec != null && vec.size() > 0)
            return true;

        vec = getPlasmaLaunchers();
        if (vec != null && vec.size() > 0)
            return true;

        vec = getPlasmaRacks();
        if (vec != null && vec.size() > 0)
            return true;
        return false;
    }

    /**
     * Parsed once and cached. A single leading double quote is removed, the text is split on
     * commas, and each note is trimmed. For example, "\"X, N" gives ["X", "N"]. A missing
     * attribute gives an empty array.
     */
    public String[] getMscNotes() {
	if (mscNotes == null) {
	    String str = getStringAttribute ("msc_notes", null);
	    if (str == null) {
		mscNotes = new String[0];
	    }
	    else {
		if (str.startsWith ("\""))
		    str = str.substring (1);
		Vector parts = StringSplitter.splitString (str, ",");
		mscNotes = new String[parts.size()];
		parts.copyInto (mscNotes);

		for (int i=0; i<mscNotes.length; i++) {
		    mscNotes[i] = mscNotes[i].trim();
		}
	    }
	}
	return mscNotes;
    }

    /**
     * Matches a note that is exactly "N" after trimming; isXShip below does the same for "X".
     */
    public boolean isNimble() {
	String[] notes = getMscNotes();
	for (int i=0; i<notes.length; i++) {
	    if ("N".equals (notes[i]))
		return true;
	}
	return false;
    }

    public boolean isXShip() {
	String[] notes = getMscNotes();
	for (int i=0; i<notes.length; i++) {
	    if ("X".equals (notes[i]))
		return true;
	}
	return false;
    }

    /**
     * Records are stored as strings from convertToString. getReservePowerRecords rebuilds new
     * objects on every call, so changes to returned records are kept only when written back
     * through this setter.
     */
    public void setReservePowerRecords (List recs) {
        ArrayList list = new ArrayList();
        if (recs != null) {
            for (int i=0; i<recs.size(); i++) {
                ReservePowerRecord rec = (ReservePowerRecord) recs.get(i);
                list.add (rec.convertToString());
            }
        }
        setAttribute ("res_power_recs", list);
    }

    public List getReservePowerRecords() {
        List recs = (List) getAttribute ("res_power_recs");
        ArrayList list = new ArrayList();
        if (recs != null) {
            for (int i=0; i<recs.size(); i++) {
                String str = (String) recs.get(i);
                list.add (new ReservePowerRecord(str));
            }
        }
        return list;
    }

    /**
     * Stored as strings like the reserve power records. Each get returns newly built
     * DeckCrewAction objects.
     */
    public void setDeckCrewActions (List recs) {
        ArrayList list = new ArrayList();
        if (recs != null) {
            for (int i=0; i<recs.size(); i++) {
                DeckCrewAction rec = (DeckCrewAction) recs.get(i);
                list.add (rec.convertToString());
            }
        }
        setAttribute ("deck_crew_recs", list);
    }

    public List getDeckCrewActions() {
        List recs = (List) getAttribute ("deck_crew_recs");
        ArrayList list = new ArrayList();
        if (recs != null) {
            for (int i=0; i<recs.size(); i++) {
                String str = (String) recs.get(i);
                list.add (new DeckCrewAction(str));
            }
        }
        return list;
    }

    /**
     * Adds the amount to the current turn's PhaserCapUsed value, with a missing or unparsable
     * value read as 0. For example, 2.5 plus 1 stores "3.5". The change event follows.
     */
    public void markPhaserCapacitorUse (double amt) {
	Eaf eaf = getEaf();
	double i = 0;
	try {
	    i = Double.valueOf (eaf.getValue ("PhaserCapUsed", eaf.getCurrentTurn())).doubleValue();
	} catch (Throwable e) {}
	System.out.println ("markPhaserCapacitorUse: capUsed = " + i);
	i += amt;
	eaf.setValue ("PhaserCapUsed", ""+i);
	fireEafChange();
    }

    /**
     * Adds the amount to the current turn's RPU value in the same way, then fires the Eaf change.
     */
    public void markBttyUse (double amt) {
	Eaf eaf = getEaf();
	double i = 0;
	try {
	    i = Double.valueOf (eaf.getValue ("RPU", eaf.getCurrentTurn())).doubleValue();
	} catch (Throwable e) {}
	System.out.println ("markBttyUse: bttyUsed = " + i);
	i += amt;
	eaf.setValue ("RPU", ""+i);
	fireEafChange();
    }

    /**
     * Decodes a '|' separated string whose last two fields are the
     * ship definition file and the POT/SS prefix.
     */
    public boolean decode (String s, String pluginId) {
	// Needs at least two '|' separators. For example, "a|b|ship.def|XY" gives prefix "XY" and file
	// "ship.def", and the parent decodes "a|b". With only one '|', the last substring call throws.
	if (s.indexOf ("|") < 0)
	    return false;

	String prefix = s.substring (s.lastIndexOf ("|") + 1);
	s = s.substring (0, s.lastIndexOf("|"));
        String str = s.substring (s.lastIndexOf ("|") + 1);

	boolean ret = super.decode (s.substring (0, s.lastIndexOf ("|")), pluginId);

	// Runs after the parent decode, so loading the definition replaces any SSD and Eaf values the
	// parent set.
	setPotSsPrefix (prefix);
	loadShipDefinition (str);
	return ret;
    }

    /**
     * Adds the slip (POS) and turn (POT) counter locations to the saved position. Each is null
     * when that counter was not on the board.
     */
    public static class SFBSaveShipPositionInfo extends SFBMovingGamePieceAttributes.SFBSavePositionInfo {
	static final long serialVersionUID = 3658839409470715582L;

	BoardLocation ssLoc;
	BoardLocation turnLoc;

	public SFBSaveShipPositionInfo (BoardLocation loc, int facing, int numOfMoves, BoardLocation ssLoc, BoardLocation turnLoc, int numOfImpulseMoves) {
	    super (loc, facing, numOfMoves, numOfImpulseMoves);
	    this.ssLoc = ssLoc;
	    this.turnLoc = turnLoc;
	}

	public BoardLocation getSsLocation() {
	    return ssLoc;
	}

	public BoardLocation getPotLocation() {
	    return turnLoc;
	}
    }
}
