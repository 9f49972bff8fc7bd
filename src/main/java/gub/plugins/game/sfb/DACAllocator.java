package gub.plugins.game.sfb;

import gub.GUB;
import gub.plugins.game.sfb.event.DamageEvent;
import gub.plugins.game.sfb.event.DamageListener;

import java.awt.Component;
import java.awt.Frame;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * Walks a damage allocation table one row per die roll, marks boxes on one or more SSDs and tells
 * damage listeners about each hit. SSDs are always searched in vector order.
 */
public class DACAllocator {

    /**
     * Wraps the single SSD and its label so the rest of the class always works on a vector of SSDs
     * and a label map keyed by SSD.
     */
    public DACAllocator(String filename, SSD ssd, String label) {

        // loadDAC must run before resetDAC, which sizes currentPos from the loaded table.
        loadDAC(filename);
        ssds = new Vector();
        ssds.addElement(ssd);
        shipNames = new Hashtable();
        shipNames.put(ssd, label);
        resetDAC();
    }

    /**
     * The vector and table are kept as passed, not copied. Their order decides which ship is
     * preferred when a hit is chosen automatically.
     */
    public DACAllocator(String filename, Vector ssds, Hashtable shipNames) {

        loadDAC(filename);
        this.shipNames = shipNames;
        this.ssds = ssds;
        resetDAC();
    }

    public int getNumOfDice() {

        return numOfDice;
    }

    public int getOffset() {

        return offset;
    }

    // reset DAC positions, box hits and cancelled hits
    public void resetDAC() {

        // With no table loaded (null or missing file, or only the dice line) there is nothing to
        // reset and currentPos stays null.
        if (boxes == null)
            return;

        // Allocated once, one position per table row, on the first reset after loading.
        if (currentPos == null)
            currentPos = new int[boxes.length];

        for (int i = 0; i < currentPos.length; i++)
            currentPos[i] = 0;

        for (int j = 0; j < boxes.length; j++) {
            for (int k = 0; k < boxes[j].length; k++)
                boxes[j][k].resetHits();
        }

        numOfInternals = 0;
        // A fresh vector makes hit types the player cancelled in a dialog allocatable again.
        cancelledHits = new Vector();
    }

    // load DAC data from a file
    public void loadDAC(String filename) {

        if (filename == null)
            return;

        try {
            // The first line is a single number; later lines are comma separated pairs of hit type
            // and maximum hits. Only a missing file is caught here; a non-numeric pair throws
            // NumberFormatException to the caller.
            DelimitedFile file = new DelimitedFile(filename, ",", false,GUB.loadFilesAsResource());
            file.readFile();

            // read 1st line of the file to extract number of dices
            // and offset
            if (file.getRowCount() > 0) {
                DelimitedLine line = file.getRow(0);
                try {
                    numOfDice = Integer.valueOf(line.toString()).intValue();
                    // The offset equals the dice count, so with "2" a roll of 2 maps to row 0 and
                    // a roll of 12 to row 10. If this line doesn't parse, both keep their earlier
                    // values.
                    offset = numOfDice;
                } catch (Throwable t) {
                    System.err.println("Bad DAC file " + filename);
                    t.printStackTrace();
                }
            }

            // read DAC data from 2nd line till the end
            if (file.getRowCount() > 1) {

                DelimitedLine line = file.getRow(1);
                // Each row is sized below from its own fields: "11,-1,5,1,3" has five fields and
                // gives two boxes.
                boxes = new DACBox[file.getRowCount() - 1][line.size() / 2];
            } else
                boxes = null;

            for (int i = 1; i < file.getRowCount(); i++) {

                DelimitedLine line = file.getRow(i);
                boxes[i - 1] = new DACBox[line.size() / 2];

                // Stopping at j + 1 < size drops an unpaired trailing field.
                for (int j = 0; j + 1 < line.size(); j += 2) {

                    int hitType = Integer.valueOf(line.getElementAt(j)).intValue();
                    int maxHits = Integer.valueOf(line.getElementAt(j + 1)).intValue();
                    boxes[i - 1][j / 2] = new DACBox(hitType, maxHits);
                }
            }
        } catch (FileNotFoundException e) {
            System.err.println("Couldn't find DAC file " + filename);
            e.printStackTrace();
        }
    }

    // add a listener to listen to hit allocated
    public void addDamageListener(DamageListener listener) {

        // Duplicates are ignored, so a listener is notified once per event.
        if (!vecListeners.contains(listener))
            vecListeners.addElement(listener);
    }

    // remove a listener
    public void removeDamageListener(DamageListener listener) {

        vecListeners.removeElement(listener);
    }

    public void setFrame(Frame frame) {

        this.frame = frame;
    }

    // find box by searching multiple SSDs
    protected SSD.Box[] findBoxesToHit(int hitType) {

        return MultiSSD.findBoxByHit(ssds, hitType, true);
    }

    protected void fireDamageListeners(int roll, int hitType, int hitOffset, SSD.Box box) {

        // Counted even with no listeners; the hit selection dialogs get this count plus one.
        numOfInternals++;
        if (vecListeners.size() == 0) {
            return;
        }

        DamageEvent e;

        // A negative roll, as armor hits send with -offset, is passed on as is. Other rolls are
        // row indexes and get the offset back: row 5 with offset 2 is reported as roll 7.
        if (roll < 0)
            e = new DamageEvent(roll, hitType, hitOffset, box);
        else
            e = new DamageEvent(roll + offset, hitType, hitOffset, box);

        for (int i = 0; i < vecListeners.size(); i++) {

            DamageListener listener = (DamageListener) vecListeners.elementAt(i);
            listener.hitAllocated(e);
        }
    }

    /**
     * Lets every listener know a series of allocations begins; endDamage closes it.
     */
    public void startDamage() {

        if (vecListeners.size() == 0)
            return;

        for (int i = 0; i < vecListeners.size(); i++) {

            DamageListener listener = (DamageListener) vecListeners.elementAt(i);
            listener.startDamage();
        }
    }

    public void endDamage() {

        if (vecListeners.size() == 0)
            return;

        for (int i = 0; i < vecListeners.size(); i++) {

            DamageListener listener = (DamageListener) vecListeners.elementAt(i);
            listener.endDamage();
        }
    }

    // allocate a hit
    public boolean allocateHit(int roll) {

        // From here roll is a row index. It must lie in offset..offset+rows-1, e.g. 2..12 for
        // offset 2 and 11 rows, or the array access fails.
        roll -= offset;

        // Armor is tried first on every call; while any remains, the table row is not consulted.
        if (allocateArmorHit())
            return true;

        // The position in each row persists between calls: a box that took a hit is tried again
        // next time, while a box that refused is skipped until resetDAC.
        while ((currentPos[roll] < boxes[roll].length) && !boxes[roll][currentPos[roll]].allocateHit(roll))
            // move to the next allocation
            currentPos[roll]++;

        // False means every box in the row refused the hit.
        if (currentPos[roll] < boxes[roll].length)
            return true;
        else
            return false;
    }

    /**
     * allocates a hit to armor
     *
     * @return true if there was a hit allocated, false if none could be allocated
     */
    public boolean allocateArmorHit() {
        SSD.Box[] result = findBoxesToHit(30);
        if (result == null || result.length == 0) {
            return false;
        }

        SSD.Box selected = null;
        int selectedOffset = -1;
        // Only boxes with an empty designation are taken, from the first SSD in order that has
        // one, and within a box the first slot not in state 2.
        for (int i = 0; i < result.length; i++) {
            if (SSD.isEmptyString(result[i].getDesignation())) {
                for (int index = 0; index < result[i].getMaxNumOfBoxes(); index++) {
                    if (result[i].getState(index) == 2)
                        continue;
                    selected = result[i];
                    selectedOffset = index;
                    break;
                }
                if (selectedOffset >= 0)
                    break;
            }
        }
        if (null==selected) {
            return false;
        }
        // Listeners are told before the slot is marked.
        fireDamageListeners(-1 * offset, 30, selectedOffset, selected);
        selected.markDestroyed(selectedOffset);
        return true;
    }

    /**
     * Contains all information for a damage allocation box (DAC): hit type absorbed,
     * maximum number of hits and number of times it was hit
     */
    class DACBox {
        /**
         * numHits counts hits this box took since the last reset; maxHits -1 means no cap.
         */
        int hitType, maxHits, numHits;

        public DACBox(int hitType, int maxHits) {

            this.hitType = hitType;
            this.maxHits = maxHits;
            numHits = 0;
        }

        public void resetHits() {

            numHits = 0;
        }

        // check whether this box can still absorb hits and has available
        // box to be destroyed in the SSD
        public boolean canBeHit() {

            // Checked first so a type the player cancelled is not offered again until resetDAC.
            if (cancelledHits.contains(new Integer(hitType)))
                return false;

            // Uncapped boxes only need a matching box on an SSD; the single-box rule below does
            // not apply to them.
            if (maxHits == -1)
                return boxAvailableOnSSD();

            if (numHits >= maxHits)
                return false;

            SSD.Box[] result = findBoxesToHit(hitType);
            if ((result == null) || (result.length == 0))
                return false;
            else if ((result.length == 1) && (result[0].getNumOfBoxes() == 1)) {

                // Refusing here makes DACAllocator.allocateHit move past this box in the row.
                if ((hitType == 24) || (hitType == 3)
                        || (hitType == 4))
                    // the last remaining box of these hit types is not hit here
                    return false;
                else
                    return true;
            } else {

                return true;
            }
        }

        protected boolean boxAvailableOnSSD() {

            SSD.Box[] result = findBoxesToHit(hitType);
            if ((result == null) || (result.length == 0))
                return false;
            else
                return true;
        }

        // allocate a hit to the damage track
        public boolean allocateHit(int roll) {

            if (!canBeHit())
                // this DAC box cannot be hit
                return false;

            // Not empty, because canBeHit has just found matches for this hit type.
            SSD.Box[] result = findBoxesToHit(hitType);
            if ((result.length == 1) && (result[0].getNumOfBoxes() == 1)) {

                // only a single box left; phasers still let the player choose
                SSD.BoxDefinition boxDef = SSD.getBoxDefinition(result[0].getKind());
                // Hit type 23 skips the dialog even on a phaser box.
                if ((boxDef != null) && (boxDef.isPhaser()) && (hitType != 23)) {

                    HitSelectDialog.HitResult markHitOn = HitSelectDialog.showHitSelection(frame, result, shipNames, hitType, numOfInternals + 1);
                    // Cancelling records the hit type so canBeHit refuses it until reset, and
                    // returns without counting a hit.
                    if (markHitOn.isCancelled()) {

                        Integer hit=new Integer(hitType);
                        if (!cancelledHits.contains(hit))
                               cancelledHits.addElement(hit);
                        return false;
                    }
                    // notify all damage listeners that have been attached
                    fireDamageListeners(roll, hitType, markHitOn.getHitOffset(), result[markHitOn.getHitBox()]);
                    // mark box to be destroyed on the SSD
                    result[markHitOn.getHitBox()].markDestroyed(markHitOn.getHitOffset());
                } else {

                    // notify all damage listeners that have been attached
                    fireDamageListeners(roll, hitType, -1, result[0]);
                    // mark box to be destroyed on the SSD
                    result[0].markDestroyed();
                    if (SSD.isHeavyWeapon(result[0].getKind())) {

                        // setFrame must have been called before this path. The message is parented
                        // to the frame's first component, or null when the frame has none.
                        Component c = null;
                        if (frame.getComponentCount() > 0)
                            c = frame.getComponent(0);
                        JOptionPane.showMessageDialog(c,
                                "Last " + SSD.getKindName(result[0].getKind()) + " has been hit!!", "Last " + SSD.getHitTypeName(hitType)
                                        + " Hit", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            } else {
                // determine automatically whenever possible
                HitSelectDialog.HitResult markHitOn = autoSelectHit(result);
                // No automatic choice: if every remaining slot shares the first slot's label,
                // result[0] is marked as a whole; otherwise the player picks.
                if (markHitOn.isCancelled()) {
                    boolean first = true;
                    String desig = null;
                    markHitOn = null;
                    int i = 0;
                    ssdloop: for (; i < result.length; i++) {
                        for (int index = 0; index < result[i].getMaxNumOfBoxes(); index++) {
                            if (result[i].getState(index) == 2)
                                continue;
                            // designation of 1st box is used as basis
                            if (first) {
                                // The reference label takes the kind of result[0], while later
                                // slots are labelled with their own kind.
                                desig = SSD.getLabel(result[0].getKind(), result[i].getDesignation(index), result[i].getFiringArc());
                                first = false;
                            }
                            if (!desig.equals(SSD.getLabel(result[i].getKind(), result[i].getDesignation(index), result[i].getFiringArc()))) {
                                markHitOn = HitSelectDialog.showHitSelection(frame, result, shipNames, hitType, numOfInternals + 1);
                                if (markHitOn.isCancelled()) {
                                    Integer hit=new Integer(hitType);
                                    if (!cancelledHits.contains(hit))
                                       cancelledHits.addElement(hit);
                                    return false;
                                }

                                // notify all damage listeners that have been attached
                                fireDamageListeners(roll, hitType, markHitOn.getHitOffset(), result[markHitOn.getHitBox()]);
                                // mark box to be destroyed on the SSD
                                result[markHitOn.getHitBox()].markDestroyed(markHitOn.getHitOffset());
                                break ssdloop;
                            }
                        }
                        if (markHitOn != null)
                            break;
                    }
                    // Reached only when the loop ran to the end, i.e. no label differed.
                    if (i >= result.length) {
                        // notify all damage listeners that have been attached
                        fireDamageListeners(roll, hitType, -1, result[0]);
                        // mark box to be destroyed on the SSD
                        result[0].markDestroyed();
                    }
                } else {
                    // notify all damage listeners that have been attached
                    fireDamageListeners(roll, hitType, markHitOn.getHitOffset(), result[markHitOn.getHitBox()]);
                    // mark box to be destroyed on the SSD
                    result[markHitOn.getHitBox()].markDestroyed(markHitOn.getHitOffset());
                }
            }
            // Only successful allocations count toward maxHits.
            numHits++;
            return true;
        }

        /**
         * attempt to automatically select which hit to mark, with priority given to hit to first ship
         *
         * @param boxes candidate boxes
         * @return the selected hit, or an empty result if none could be selected
         */
        protected HitSelectDialog.HitResult autoSelectHit(SSD.Box[] boxes) {

            List<DACHitMatch> sameHits = new ArrayList<DACHitMatch>();
            int i;
            int j;
            boolean processed = false;

            if ((boxes == null) || (boxes.length == 0)) {

                return new HitSelectDialog.HitResult();
            }

            int[] hits = boxes[0].getPossibleHits();
            if ((hits == null) || (hits.length == 0)) {
                return new HitSelectDialog.HitResult();
            }

            int kind;

            // With auto hull selection on, whole boxes of kind 11 or 5 are candidates (offset -1).
            // If none match, the generic rule further down applies.
            if (((hits[0] == 11) || (hits[0] == 5))
                    && (SFBPlugin.isAutoHullSelection())) {

                for (i = 0; i < boxes.length; i++) {

                    if (((boxes[i].getKind() == 11)
                            || (boxes[i].getKind() == 5))) {

                        sameHits.add(new DACHitMatch(boxes[i]));
                    }
                }
                if (sameHits.size() > 0)
                    processed = true;
            } else if ((hits[0] == 6) || (hits[0] == 17)
                    || (hits[0] == 12)) {

                // Same for whole boxes of kinds 189 to 191.
                for (i = 0; i < boxes.length; i++) {

                    if (((boxes[i].getKind() == 189) || (boxes[i].getKind() == 190) || (boxes[i]
                            .getKind() == 191))) {

                        sameHits.add(new DACHitMatch(boxes[i]));
                    }
                }

                if (sameHits.size() > 0)
                    processed = true;
            } else if ((hits[0] == 24) || (hits[0] == 3)
                    || (hits[0] == 4)) {

                int currentDesignation = 0;

                if (boxes[0].getFiringArc() != 0)
                    // no need to auto select for weapons with firing arcs
                    return new HitSelectDialog.HitResult();

                boolean first = true;

                // for all boxes of the same type, keep those with the highest
                // designation (lowest for hit type 3)
                for (i = 0; i < boxes.length; i++) {

                    for (j = 0; j < boxes[i].getMaxNumOfBoxes(); j++) {

                        if (boxes[i].getState(j) == 2)
                            // this box has already been hit
                            continue;

                        int val = 0;


                        try {

                            // A designation that is not a number counts as 0.
                            val = Integer.valueOf(boxes[i].getDesignation(j).trim()).intValue();
                        } catch (Throwable t) {

                            // do nothing with the throwable
                        }

                        if (boxes[i].getFiringArc() != 0)
                            //  need to select arc first, so return here if unable to do so
                            return new HitSelectDialog.HitResult();

                        // Ties are all kept, and a better value starts the list over. Designations
                        // 2, 4, 4 keep both 4s, or only the 2 for hit type 3.
                        if (first) {

                            DACHitMatch currentHit = new DACHitMatch(boxes[i], j);
                            sameHits.add(currentHit);
                            currentDesignation = val;
                            first = false;
                        } else if (val == currentDesignation)
                            sameHits.add(new DACHitMatch(boxes[i], j));
                        else if (val > currentDesignation) {

                            if (hits[0] != 3) {

                                sameHits = new ArrayList();
                                DACHitMatch currentHit = new DACHitMatch(boxes[i], j);
                                currentDesignation = val;
                                sameHits.add(currentHit);
                            }
                        } else if (hits[0] == 3) {

                            sameHits = new ArrayList();
                            DACHitMatch currentHit = new DACHitMatch(boxes[i], j);
                            currentDesignation = val;
                            sameHits.add(currentHit);
                        }
                    }
                }
                // Set even when the list is empty, which then ends in an empty result.
                processed = true;
            }

            if (!processed) {

                // get first item,
                kind = boxes[0].getKind();
                String desig = null;
                boolean first = true;

                for (i = 0; i < boxes.length; i++) {

                    if (kind != boxes[i].getKind())
                        // not all of the same type
                        return new HitSelectDialog.HitResult();

                    for (j = 0; j < boxes[i].getMaxNumOfBoxes(); j++) {

                        if (boxes[i].getState(j) == 2)
                            // already destroyed
                            continue;

                        if (first) {

                            desig = boxes[i].getDesignation(j);
                            first = false;
                        } else if (!desig.equals(boxes[i].getDesignation(j)))
                            // not all designations are the same
                            return new HitSelectDialog.HitResult();

                        sameHits.add(new DACHitMatch(boxes[i], j));
                    }
                }
            }

            DACHitMatch currentHit = null;

            // find the upper-left hit on the first ssd that has one
            for (j = 0; j < ssds.size(); j++) {

                SSD ssd = (SSD) ssds.elementAt(j);
                for (i = 0; i < sameHits.size(); i++) {
                    SSD.Box b = sameHits.get(i).getBox();
                    if (b.getSSD() != ssd) {
                        continue;
                    }

                    // first hit placed on ssd
                    if (currentHit == null) {
                        currentHit = sameHits.get(i);
                    }
                    // At the same box position, the lower slot offset wins.
                    if (sameHits.get(i).getX() == currentHit.getX() && sameHits.get(i).getY() == currentHit.getY()) {
                        if (sameHits.get(i).getOffset() < currentHit.getOffset()) {
                            currentHit = sameHits.get(i);
                        }
                    }
                    // A lower y wins; on the same y a lower x wins.
                    if ((sameHits.get(i).getX() < currentHit.getX() && sameHits.get(i).getY() <= currentHit.getY())
                            || sameHits.get(i).getY() < currentHit.getY()) {
                        currentHit = sameHits.get(i);
                    }
                }
                if (currentHit != null)
                    break;
            }

            if (currentHit != null) {
                // found 1st hit on a ship, now convert it to index
                for (j = 0; j < boxes.length; j++) {
                    // Matched by identity to turn the candidate back into an index into boxes.
                    if (boxes[j] == currentHit.getBox()) {
                        return new HitSelectDialog.HitResult(j, currentHit.getOffset());
                    }
                }
            }
            return new HitSelectDialog.HitResult();
        }
    }

    Vector vecListeners = new Vector();
    Vector cancelledHits = new Vector();
    DACBox[][] boxes = null;

    /**
     * A candidate hit: a box and a slot offset, with -1 when the box is chosen as a whole.
     */
    public static class DACHitMatch {

        public DACHitMatch(SSD.Box b) {
            box = b;
            offset = -1;
        }

        public DACHitMatch(SSD.Box b, int o) {
            box = b;
            offset = o;
        }

        public SSD.Box getBox() {
            return box;
        }

        public void setBox(SSD.Box box) {
            this.box = box;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }
        private SSD.Box box;
        private int offset;

        public String getDesignation() {
            return getBox().getDesignation(getOffset());
        }

        public int getX() {
            return getBox().getX();
        }

        public int getY() {
            return getBox().getY();
        }

    }

    int[] currentPos;
    Vector ssds;
    Hashtable shipNames;
    Frame frame;
    /**
     * numOfInternals counts hits fired since the last reset, armor included.
     */
    int offset, numOfDice, numOfInternals;
}
