/*
 * A modal "Damage Allocation" dialog for one ship piece that reads the ship's attached priority
 * list of piece ids and turns it into the data a DACAllocator needs. The SSDs come back in list
 * order, paired with their attributes or labels, and createDACAllocator hands them to an allocator
 * built from the ship's DAC table file. choosePriority can reorder that list first, and
 * getTotalInternals reports the typed hit count unless the dialog was cancelled.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.PriorityDlg;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.Frame;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextField;

public class DamageDlg extends JDialog {

    /**
     * Starts true, so wasCancelled is true and getTotalInternals gives 0 until some code sets it
     * false.
     */
    protected boolean cancelled = true;
    protected SSD ssd;
    protected GamePieceAttributes attribs;
    protected SFBPlugin plugin;
    protected JTextField totalInternals = new JTextField(5);

    public DamageDlg(Frame frame, GamePieceAttributes attribs, SFBPlugin plugin) {

        super(frame, "Damage Allocation", true);
        // The "SSD" attribute must hold an SSD, or this cast throws ClassCastException.
        ssd = (SSD) attribs.getAttribute("SSD");
        this.attribs = attribs;
        this.plugin = plugin;
    }

    public int getTotalInternals() {
        String t = totalInternals.getText();
        // A cancelled dialog yields 0 whatever the field holds.
        if (cancelled) {
            return 0;
        }
        if ((t == null) || (t.length() == 0)) {
            return 0;
        }
        // "7" gives 7, while " 7" or "7a" makes Integer.valueOf throw; the throw is swallowed and
        // 0 is returned.
        try {
            return Integer.valueOf(t).intValue();
        } catch (Throwable e) {
        }
        return 0;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public void choosePriority() {
        Vector priority = ((SFBShipGamePieceAttributes) attribs).getAttachedPriority();
        // With no list or only one ship there is no order to choose, so no dialog is shown.
        if ((priority == null) || (priority.size() <= 1)) {
            return;
        }
        PriorityDlg dlg = new PriorityDlg(Util.getFirstFrame(this), "Damage Priority List", plugin.getGameController(),
                priority);
        // The new order is stored only when the priority dialog is confirmed; cancelling keeps the
        // old order.
        if (!dlg.wasCancelled()) {
            ((SFBShipGamePieceAttributes) attribs).setAttachedPriority(dlg.getPriority());
        }
    }

    /**
     * Maps each listed ship's SSD to its attributes and skips pieces whose attributes are not ship
     * attributes; a missing list gives null, not an empty table.
     */
    public Hashtable getSSDHash() {
        Vector priority = ((SFBShipGamePieceAttributes) attribs).getAttachedPriority();
        Hashtable ssds = new Hashtable();

        if (priority == null) {
            return null;
        }
        for (int i = 0; i < priority.size(); i++) {
            GamePieceAttributes attr = plugin.getGameController().getGamePiece((String) priority.elementAt(i))
                    .getAttributeObject();
            if (attr instanceof SFBShipGamePieceAttributes) {
                ssds.put(((SFBShipGamePieceAttributes) attr).getSSD(), attr);
            }
        }
        return ssds;
    }

    /**
     * The vector keeps priority-list order, and DACAllocator's autoSelectHit scans ships in this
     * order, so the first listed ship takes a hit when boxes tie.
     */
    public Vector getSSDs() {
        Vector priority = ((SFBShipGamePieceAttributes) attribs).getAttachedPriority();
        Vector ssds = new Vector();

        if (priority == null) {
            return null;
        }
        for (int i = 0; i < priority.size(); i++) {
            GamePieceAttributes attr = plugin.getGameController().getGamePiece((String) priority.elementAt(i))
                    .getAttributeObject();
            if (attr instanceof SFBShipGamePieceAttributes) {
                ssds.addElement(((SFBShipGamePieceAttributes) attr).getSSD());
            }
        }
        return ssds;
    }

    /**
     * Maps each SSD to its piece label; DACAllocator passes this table to the hit-selection dialog
     * as ship names.
     */
    public Hashtable getSSDShipNames() {
        Vector priority = ((SFBShipGamePieceAttributes) attribs).getAttachedPriority();
        Hashtable ssdShipNames = new Hashtable();
        if (priority == null) {
            return null;
        }
        for (int i = 0; i < priority.size(); i++) {
            GamePieceAttributes attr = plugin.getGameController().getGamePiece((String) priority.elementAt(i))
                    .getAttributeObject();
            if (attr instanceof SFBShipGamePieceAttributes) {
                ssdShipNames.put(((SFBShipGamePieceAttributes) attr).getSSD(), attr.getLabel());
            }
        }
        return ssdShipNames;
    }

    public DACAllocator createDACAllocator() {

        String dacFile = ((SFBShipGamePieceAttributes) attribs).getDACFile();
        // Calling equals on the constant means a null file name falls through to the plain
        // DACAllocator.
        if ("pf_dac.table".equals(dacFile)) {
            return new PFDacAllocator(plugin.getDACFilePath(dacFile), getSSDs(), getSSDShipNames());
        }
        return new DACAllocator(plugin.getDACFilePath(dacFile), getSSDs(), getSSDShipNames());
    }
}
