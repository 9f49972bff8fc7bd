/*
 * Models a ship counter on the game board, with nearly all of its state held in the
 * SFBShipGamePieceAttributes object that createAttributes installs, so most methods only cast
 * attribs and delegate. Movement hooks create or move companion point-of-slip and point-of-turn
 * counters, and removePiece retires those counters with the ship. Expendable launches run from the
 * popup menu through promptForLaunchExpendables, which opens a launch dialog and then hands the
 * chosen selections to launchShuttles or the inherited launchExpendables. SSD boxes, their status
 * records and the undo-damage log are looked up or rewritten against the SSD the attributes
 * expose. The inner menu classes enable the owner-only submenus each time a menu appears.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.board.GameBoard;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.PaPanelUtil;
import gub.plugins.game.sfb.PanelManagementDlg;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBGamePanel;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.ui.DlgPanelCalculator;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.ui.JFileSaver;

/**
 * Every cast of attribs to SFBShipGamePieceAttributes in this class relies on createAttributes
 * having built that type, so a subclass that overrides createAttributes must still return a
 * SFBShipGamePieceAttributes or every delegating method will throw ClassCastException.
 */
public class SFBShipGamePiece extends SFBMovingGamePiece {
    /**
     * The two short names are appended to the ship label to name its companion counters; for a
     * ship labelled "Alpha", createCounter gives "Alpha POS" and "Alpha POT". The two longer type
     * names are what createRelatedCounter receives when it looks up the counter definition.
     */
    public final static String SS_NAME = " POS";
    public final static String POT_NAME = " POT";
    public final static String SS_TYPE_NAME = " Point of Slip";
    public final static String POT_TYPE_NAME = " Point of Turn";
    /**
     * These strings are set as action commands on the popup menu items and compared again in
     * SFBShipGamePieceMenu.actionPerformed, so the two places must use the same values.
     */
    public static final String PANEL_CALC = "PANEL_CALC";
    public static final String MANAGE_PANELS = "MANAGE_PANELS";
    public static final String PANELS_TO_REINFORCED = "PANELS_TO_REINFORCED";
    public static final String ATTACH_TRACTOR = "ATTACH_TRACTOR";
    public static final String RELEASE_TRACTOR = "RELEASE_TRACTOR";
    public static final String RESET_TRACTOR = "RESET_TRACTOR";
    /**
     * SHUTTLE and FIGHTER serve as expendable kinds, as launch counter-type suffixes in
     * launchShuttles and findShuttlePiece, and as library search kinds in getFighterTypes.
     */
    public static final String SHUTTLE = "Shuttle";
    public static final String FIGHTER = "Fighter";

    /**
     * The super constructor builds attribs through createAttributes, which is why the cast to the
     * ship attributes type holds here.
     */
    public SFBShipGamePiece(String name, String lbl, String shipDefFile) {
        super(name, lbl);
        ((SFBShipGamePieceAttributes) attribs).setShipDefFilename(shipDefFile);
    }

    public SFBShipGamePiece(GamePieceAttributes attribs) {
        super(attribs);
    }

    public SFBShipGamePiece() {
    }

    /**
     * Opens three views of this ship on the board's game panel: its SSD, its expendables and its
     * EAF. The panel must be an SFBGamePanel or the cast throws.
     */
    public void doubleClickAction() {
        SFBGamePanel frame = (SFBGamePanel) getGameBoard().getGamePanel();
        frame.showSsd(getAttributeObject());
        frame.showExpendable(getAttributeObject(), true, false);
        frame.showEaf(getAttributeObject(), true, false);
    }

    public void setupExpendables() {
        ((SFBShipGamePieceAttributes) attribs).setupExpendables();
    }

    /**
     * The tooltip is wrapped in html and body tags so Swing renders the bold labels; the
     * multi-piece line below leaves out that wrapper so several lines can be joined into one
     * tooltip.
     */
    public String getSinglePieceToolTipText() {
        StringBuffer buf = new StringBuffer();
        buf.append("<html><body><b>Unit Name: </b>");
        buf.append(getLabel());
        buf.append("<br><b>Speed: </b>" + getCurrentSpeed());
        buf.append("</body></html>");
        return buf.toString();
    }

    public String getMultiPieceToolTipTextLine() {
        StringBuffer buf = new StringBuffer();
        buf.append("<b>Unit Name: </b>");
        buf.append(getLabel());
        buf.append(" <b>Facing: </b>");
        buf.append(getCurrentFacingString());
        buf.append(" <b>Speed: </b>");
        buf.append(getCurrentSpeed());
        return buf.toString();
    }

    /**
     * remove piece from game, along with its point of turn and point of slip counters
     */
    @Override
    public boolean removePiece(final Component parent) {
        // The discarded flag is read before super.removePiece runs, so it reflects the ship's
        // state before this removal. If the ship was already discarded, its counters are removed
        // from the board; otherwise they are sent to the discard pile alongside it.
        boolean discard = false;
        if (getGameController() != null) {
            discard = getGameController().isDiscarded(getID());
        }

        // Companion counters are touched only when the ship itself was removed; a false result
        // leaves them where they are.
        boolean result = super.removePiece(parent);

        if (result) {
            GamePiece gp = null;
            if (getPotId() != null) {
                gp = getGameController().getGamePiece(getPotId());
            }
            if (gp != null) {
                if (discard) {
                    attribs.getGameController().removePieceFromBoard(gp);
                } else {
                    attribs.getGameController().movePieceToDiscardPile(gp);
                }
            }
            // gp is reset to null when there is no slip id, so the turn counter found above is
            // never handled a second time as the slip counter.
            if (getSsId() != null) {
                gp = getGameController().getGamePiece(getSsId());
            } else {
                gp = null;
            }
            if (gp != null) {
                if (discard) {
                    attribs.getGameController().removePieceFromBoard(gp);
                } else {
                    attribs.getGameController().movePieceToDiscardPile(gp);
                }
            }
        }

        return result;
    }

    /**
     * return string representation of any current doubling status of the ship
     */
    public String getDoublingStatus() {
        return ((SFBShipGamePieceAttributes) attribs).getDoublingStatus();
    }

    /**
     * set the string representation of current doubling status
     *
     * @param val
     */
    public void setDoublingStatus(String val) {
        ((SFBShipGamePieceAttributes) attribs).setDoublingStatus(val);
    }

    public void hideDoublingStatus() {
        ((SFBShipGamePieceAttributes) attribs).hideDoublingStatus();
    }

    public void showDoublingStatus() {
        ((SFBShipGamePieceAttributes) attribs).showDoublingStatus();
    }

    /**
     * return true if position is guarded
     *
     * @param pos
     */
    public boolean isGuarded(SSD.GuardPosition pos) {
        return ((SFBShipGamePieceAttributes) attribs).isGuarded(pos);
    }

    public int getTurnStatus() {
        return ((SFBShipGamePieceAttributes) attribs).getTurnStatus();
    }

    public SSD getSSD() {
        return ((SFBShipGamePieceAttributes) attribs).getSSD();
    }

    public Eaf getEaf() {
        return ((SFBShipGamePieceAttributes) attribs).getEaf();
    }

    /**
     * return the scaling factor
     */
    public double getScaling() {
        return ((SFBShipGamePieceAttributes) attribs).getScaling();
    }

    public String getPotSsPrefix() {
        return ((SFBShipGamePieceAttributes) attribs).getPotSsPrefix();
    }

    public String getRelatedCounterPrefix() {
        // A ship with an empty counter prefix falls back to its race name, so related counters are
        // looked up by race unless the attributes give a prefix.
        if ("".equals(getPotSsPrefix())) {
            return getRace();
        }
        return getPotSsPrefix();
    }

    /**
     * return vector of all designators of a particular kind
     *
     * @param kind
     * @return Vector
     */
    public Vector getDesignators(int kind) {
        // Returns null both when there is no SSD and when no box of this kind exists, so callers
        // cannot tell these cases from the result. Otherwise the vector holds each distinct
        // non-null designation in the order the boxes list them.
        if (getSSD() == null) {
            return null;
        }
        SSD.Box[] boxes = getSSD().findBoxByType(kind, (kind != 2) && (kind != 0x10));
        if ((boxes == null) || (boxes.length == 0)) {
            return null;
        }
        Vector vec = new Vector();
        for (int i = 0; i < boxes.length; ++i) {
            // set of unique designators
            for (int j = 0; j < boxes[i].getNumOfDesignations(); ++j) {
                // A designation already collected from an earlier box is skipped, so two boxes
                // sharing a designator add it only once.
                if ((boxes[i].getDesignation(j) != null) && !vec.contains(boxes[i].getDesignation(j))) {
                    vec.addElement(boxes[i].getDesignation(j));
                }
            }
        }
        return vec;
    }

    @Override
    public void fireAdd(int x, int y, String designator) {
        // The coordinates only gate the call: the designator is forwarded when an SSD box sits
        // exactly at (x, y), and nothing happens otherwise. getSSD must not be null here.
        SSD.Box ssdBox = getSSD().findBoxByExactLocation(x, y);
        if (ssdBox != null) {
            fireAdd(designator);
        }
    }

    @Override
    public void boltPlasma(int x, int y, String designator) {
        // Same rule as fireAdd: plasma is bolted by designator only when a box exists at exactly
        // (x, y).
        SSD.Box ssdBox = getSSD().findBoxByExactLocation(x, y);
        if (ssdBox != null) {
            boltPlasma(designator);
        }
    }

    /**
     * return the SSD box matching the expendable box's kind and designator
     *
     * @return Box
     */
    public SSD.Box getSSDBox(ExpendableBox expBox) {
        // Scans the SSD boxes of the expendable's box type and returns the first whose designation
        // list matches. An empty designation matches only an expendable with an empty designator,
        // and a non-empty one matches through SSD.sameDesignator. When a box's list yields no
        // match, hasDesignation is tried on that same box before moving on.
        SSD.Box[] boxes = getSSD().findBoxByKind(expBox.getBoxType(), false);
        SSD.Box box = null;
        String boxDesignator = null;
        if (boxes == null) {
            return null;
        }

        for (int i = 0; i < boxes.length; ++i) {
            List<String> boxDesignations = boxes[i].getDesignations();
            for (String desig : boxDesignations) {
                // For example, a box with designations ["", "A"] matches an expendable with
                // designator "A" through its second entry, and an expendable with no designator
                // through its first entry.
                if (SSD.isEmptyString(desig)) {
                    if (!SSD.isEmptyString(expBox.getDesignator())) {
                        continue;
                    } else {
                        box = boxes[i];
                    }
                } else if (SSD.sameDesignator(desig, expBox.getDesignator())) {
                    box = boxes[i];
                } else {
                    continue;
                }
                break;
            }
            // The first box that matches ends the search, so when several boxes match, the one
            // listed earliest wins.
            if (box != null) {
                return box;
            }
            // hasDesignation is the fallback for a box whose list walk found nothing, such as a
            // box with an empty designation list.
            if (boxes[i].hasDesignation(expBox.getDesignator())) {
                box = boxes[i];
                return box;
            }
        }
        return box;
    }

    @Override
    public SystemBoxStatus getSystemBox(ExpendableBox expBox) {
        // Finds the SSD box with the same matching rules as getSSDBox, then returns the
        // SystemBoxStatus entry for it. Null means either no SSD box matched or no status entry
        // sits at that box's position with the expendable's designator.
        SSD.Box[] boxes = getSSD().findBoxByKind(expBox.getBoxType(), false);
        SSD.Box box = null;
        String boxDesignator = null;
        if (boxes == null) {
            return null;
        }

        for (int i = 0; i < boxes.length; ++i) {
            List<String> boxDesignations = boxes[i].getDesignations();
            for (String desig : boxDesignations) {
                if (SSD.isEmptyString(desig)) {
                    if (!SSD.isEmptyString(expBox.getDesignator())) {
                        continue;
                    } else {
                        box = boxes[i];
                        boxDesignator = expBox.getDesignator();
                    }
                } else if (SSD.sameDesignator(desig, expBox.getDesignator())) {
                    box = boxes[i];
                    boxDesignator = expBox.getDesignator();
                } else {
                    continue;
                }
                break;
            }
            if (box != null) {
                break;
            }
            if (boxes[i].hasDesignation(expBox.getDesignator())) {
                box = boxes[i];
                break;
            }
        }
        if (box == null) {
            return null;
        }

        // Status entries are tied to SSD boxes by position, so an entry must have both the same x
        // and y as the box and a matching designation.
        SystemBoxStatus[] statusBoxes = getSystemBoxStatus();
        if (statusBoxes == null) {
            return null;
        }

        boolean updated = false;
        for (int i = 0; i < statusBoxes.length; ++i) {
            if ((statusBoxes[i].getX() == box.getX()) && (statusBoxes[i].getY() == box.getY())) {
                // When the box was found only through the hasDesignation fallback, boxDesignator
                // is still null here, so the comparison is made against null.
                if (SSD.sameDesignator(statusBoxes[i].getDesignation(), boxDesignator)) {
                    return statusBoxes[i];
                }
            }
        }
        return null;
    }

    @Override
    protected void markFired(ExpendableBox expBox, ExpendableTypeDef def) {
        // Nothing is recorded unless both the status entry and the SSD box are found; the box is
        // needed because its kind is stored as the "used as" value.
        SystemBoxStatus statusBox = getSystemBox(expBox);
        if (statusBox == null) {
            return;
        }

        SSD.Box box = getSSDBox(expBox);
        if (box == null) {
            return;
        }

        // The plugin's current turn and impulse are stamped on the status box, so each launch
        // records when the system was last used.
        SFBGameBoardAttributes.TurnImpulse turnImp = ((SFBPlugin) getGamePlugin()).getCurrentTurnImpulse();

        statusBox.setLastUsedImpulse(turnImp.impulse);
        statusBox.setLastUsedTurn(turnImp.turn);
        statusBox.setUsedAs(box.getKind());

        // The mode text uses the expendable type definition's string form, for example "Launch "
        // followed by whatever ExpendableTypeDef.toString returns.
        statusBox.setLastUsedMode("Launch " + def);

        statusBox.incrementUse();

        // Listeners are told about the change only after every field and the use count are
        // updated, so they never see a half-written record.
        fireSystemBoxStatusChange();
    }

    @Override
    public String getExpendableType(int kind, String designator) {
        // Returns the expendable type for the first box of this kind that lists the designator,
        // read from the box's definition by kind; null when there is no SSD, no designator, no
        // such box or no definition.
        if ((getSSD() == null) || (designator == null)) {
            return null;
        }

        SSD.Box[] boxes = getSSD().findBoxByType(kind, false);
        if ((boxes == null) || (boxes.length == 0)) {
            return null;
        }

        for (int i = 0; i < boxes.length; ++i) {
            for (int j = 0; j < boxes[i].getNumOfDesignations(); ++j) {
                // This match uses String.equals, unlike the SSD.sameDesignator comparison used
                // when matching expendable boxes, so designators must be spelled exactly as
                // stored.
                if (designator.equals(boxes[i].getDesignation(j))) {
                    SSD.BoxDefinition def = SSD.getBoxDefinition(boxes[i].getKind());
                    if (def == null) {
                        return null;
                    }
                    return def.getExpendableType();
                }
            }
        }
        return null;
    }

    public Vector getShuttleBoxAssignments() {
        return ((SFBShipGamePieceAttributes) attribs).getShuttleBoxAssignments();
    }

    public void setShuttleBoxAssignments(Vector vec) {
        ((SFBShipGamePieceAttributes) attribs).setShuttleBoxAssignments(vec);
    }

    public void fireShuttleBoxAssignmentChange() {
        ((SFBShipGamePieceAttributes) attribs).fireShuttleBoxAssignmentChange();
    }

    /**
     * get ships drone rack storage attribute
     *
     * @return DroneStorage, storage boxes in drone racks
     */
    public Vector getDroneStorage() {
        return ((SFBShipGamePieceAttributes) attribs).getDroneStorage();
    }

    /**
     * set ships drone rack storage attribute
     *
     * @param vec
     */
    public void setDroneStorage(Vector vec) {
        ((SFBShipGamePieceAttributes) attribs).setDroneStorage(vec);
    }

    public boolean isAssignGuardLocked() {
        return ((SFBShipGamePieceAttributes) attribs).isAssignGuardLocked();
    }

    public void setAssignGuardLocked(boolean b) {
        ((SFBShipGamePieceAttributes) attribs).setAssignGuardLocked(b);
    }

    @Override
    protected GamePiecePopupMenu createPopupMenu() {
        return new SFBShipGamePieceMenu(attribs);
    }

    @Override
    protected GamePieceAttributes createAttributes() {
        return new SFBShipGamePieceAttributes(this);
    }

    @Override
    protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
        return new SFBShipPromptDlg(frame, "Ship", gc, this);
    }

    public String getShipDefFilename() {
        return ((SFBShipGamePieceAttributes) attribs).getShipDefFilename();
    }

    public void setShipDefFilename(String filename) {
        ((SFBShipGamePieceAttributes) attribs).setShipDefFilename(filename);
    }

    public void setShipDefFilename(String filename, String baseDir, boolean loadAsResource) {
        ((SFBShipGamePieceAttributes) attribs).setShipDefFilename(filename, baseDir, loadAsResource);
    }

    public void setRefits(int[] refits) {
        ((SFBShipGamePieceAttributes) attribs).setRefits(refits);
    }

    public int[] getRefits() {
        return ((SFBShipGamePieceAttributes) attribs).getRefits();
    }

    public void processSSD() {
        ((SFBShipGamePieceAttributes) attribs).processSSD();
    }

    public void setTrackLocation(boolean b) {
        ((SFBShipGamePieceAttributes) attribs).setTrackLocation(b);
    }

    public boolean getTrackLocation() {
        return ((SFBShipGamePieceAttributes) attribs).getTrackLocation();
    }

    public String getOptionMounts() {
        return ((SFBShipGamePieceAttributes) attribs).getOptionMounts();
    }

    public void setOptionMounts(String mounts) {
        ((SFBShipGamePieceAttributes) attribs).setOptionMounts(mounts);
    }

    public Vector getAttachedPriority() {
        return ((SFBShipGamePieceAttributes) attribs).getAttachedPriority();
    }

    public Vector getAttached() {
        return ((SFBShipGamePieceAttributes) attribs).getAttached();
    }

    public void setAttached(Vector vec) {
        ((SFBShipGamePieceAttributes) attribs).setAttached(vec);
    }

    public int getUndoDamageCount() {
        return ((SFBShipGamePieceAttributes) attribs).getUndoDamageCount();
    }

    public StringBuffer getUndoDamage() {
        return ((SFBShipGamePieceAttributes) attribs).getUndoDamage();
    }

    public void setUndoDamage(StringBuffer buf) {
        ((SFBShipGamePieceAttributes) attribs).setUndoDamage(buf);
    }

    public int getBaseBPV() {
        return ((SFBShipGamePieceAttributes) attribs).getBaseBPV();
    }

    @Override
    public int getBPV() {
        return ((SFBShipGamePieceAttributes) attribs).getBPV();
    }

    @Override
    public void setBPV(int val) {
        ((SFBShipGamePieceAttributes) attribs).setBPV(val);
    }

    public int getBaseEPV() {
        return ((SFBShipGamePieceAttributes) attribs).getBaseEPV();
    }

    public int getEPV() {
        return ((SFBShipGamePieceAttributes) attribs).getEPV();
    }

    public void setEPV(int val) {
        ((SFBShipGamePieceAttributes) attribs).setEPV(val);
    }

    public String getBaseShipType() {
        return ((SFBShipGamePieceAttributes) attribs).getBaseShipType();
    }

    public String getShipType() {
        return ((SFBShipGamePieceAttributes) attribs).getShipType();
    }

    public void setShipType(String val) {
        ((SFBShipGamePieceAttributes) attribs).setShipType(val);
    }

    public void setPotId(String id) {
        ((SFBShipGamePieceAttributes) attribs).setPotId(id);
    }

    public String getPotId() {
        return ((SFBShipGamePieceAttributes) attribs).getPotId();
    }

    public void setSsId(String id) {
        ((SFBShipGamePieceAttributes) attribs).setSsId(id);
    }

    public String getSsId() {
        return ((SFBShipGamePieceAttributes) attribs).getSsId();
    }

    @Override
    public void slipLeft(int numOfFacings) {
        getBoardLocation();
        super.slipLeft(numOfFacings);
    }

    @Override
    public void slipRight(int numOfFacings) {
        getBoardLocation();
        super.slipRight(numOfFacings);
    }

    @Override
    public void turnRight(int numOfFacings) {
        getBoardLocation();
        super.turnRight(numOfFacings);
    }

    /**
     * turn left numOfFacings
     *
     * @param numOfFacings
     */
    @Override
    public void turnLeft(int numOfFacings) {
        getBoardLocation();
        super.turnLeft(numOfFacings);
    }

    /**
     * called when the ship has used a point of slip
     *
     * @param oldLocation use BoardLocation to create counter, if null then use current BoardLocation
     */
    public void notifySlip(BoardLocation oldLocation) {
        moveSlipCounter(oldLocation);
    }

    /**
     * called when the ship has used a point of turn
     *
     * @param oldLocation use BoardLocation to create counter, if null then use current BoardLocation
     */
    public void notifyTurn(BoardLocation oldLocation) {
        moveTurnCounter(oldLocation);
    }

    /**
     * called by notifySlip, creates or moves the point of slip counter
     */
    protected void moveSlipCounter(BoardLocation oldLocation) {
        SFBShipGamePieceAttributes shipAttribs = (SFBShipGamePieceAttributes) attribs;
        // When location tracking is off, no slip counter is created or moved.
        if (!shipAttribs.getTrackLocation()) {
            return;
        }

        // The id is saved even when it comes back empty, and the next call then tries to create
        // the counter again.
        String newId = createCounter(getSsId(), SS_TYPE_NAME, SS_NAME);
        setSsId(newId);
        if (newId.equals("")) {// unable to find the counter
            return;
        }

        GamePiece gp = getGameController().getGamePiece(newId);
        if (!getGameController().isOnBoard(newId)) {
            // A counter that exists but is not on the board is first moved onto it, and only then
            // positioned.
            getGameController().movePieceTo(gp, 2);
        }
        // A null old location means the counter marks the ship's current hex.
        if (oldLocation == null) {
            oldLocation = getBoardLocation();
        }
        // set the counters board location
        gp.setBoardLocation(oldLocation.x, oldLocation.y);
        // After setBoardLocation changes the board coordinates, the screen position is recomputed
        // from them so the counter is drawn in its new hex.
        gp.calcPositionFromBoardLocation();
    }

    /**
     * called by notifyTurn, creates or moves the point of turn counter
     */
    protected void moveTurnCounter(BoardLocation oldLocation) {
        SFBShipGamePieceAttributes shipAttribs = (SFBShipGamePieceAttributes) attribs;
        if (!shipAttribs.getTrackLocation()) {
            return;
        }
        GamePiece gp = getGameController().getGamePiece(shipAttribs.getPotId());
        // A ship that has no turn counter yet and is sitting still gets none; an existing counter
        // is still moved.
        if ((gp == null) && isSittingStill()) {
            return;
        }
        String newId = createCounter(getPotId(), POT_TYPE_NAME, POT_NAME);
        setPotId(newId);
        if (newId.equals("")) {// unable to find the counter
            return;
        }

        gp = getGameController().getGamePiece(newId);
        if (!getGameController().isOnBoard(newId)) {
            getGameController().movePieceTo(gp, 2);
        }
        if (oldLocation == null) {
            oldLocation = getBoardLocation();
        }

        // set the counters board location
        gp.setBoardLocation(oldLocation.x, oldLocation.y);
        gp.calcPositionFromBoardLocation();
    }

    public void resetTractorLinks() {
        ((SFBShipGamePieceAttributes) attribs).resetTractorLinks();
    }

    public String createCounter(String oldId, String type, String name) {
        SFBShipGamePieceAttributes shipAttribs = (SFBShipGamePieceAttributes) attribs;
        // Reuses oldId while a piece with that id still exists; an empty id or a vanished piece
        // makes a new counter from the related-counter definition. Returns "" when no definition
        // is found, and callers treat "" as "no counter".
        if (oldId.equals("") || (getGameController().getGamePiece(oldId) == null)) {
            GamePiece gp = createRelatedCounter(type);
            if (gp == null) {
                return ""; // unable to find the counter
            }
            gp.setStripeColor(getStripeColor());
            gp.setLabel(getLabel() + name);
            // A new counter is first placed at the ship's current location; moveSlipCounter and
            // moveTurnCounter then move it to the old location they were given.
            gp.setBoardLocation(getBoardLocation().x, getBoardLocation().y);
            getGameController().addPieceToBoard(gp);
            return gp.getID();
        }
        return oldId;
    }

    @Override
    public GamePieceInfo findRelatedCounter(String name) {
        SFBShipGamePieceAttributes shipAttribs = (SFBShipGamePieceAttributes) attribs;
        String prefix = shipAttribs.getPotSsPrefix();
        // With an empty prefix the inherited lookup is used; otherwise the definition is looked up
        // by the trimmed prefix, a single space and the trimmed name.
        if (prefix.equals("")) {
            return super.findRelatedCounter(name);
        }
        // For example, prefix " Fleet" and name " Point of Turn" give the key "Fleet Point of
        // Turn".
        GamePlugin.GamePieceDefinition def = getGamePlugin().getGamePieceDef(prefix.trim() + " " + name.trim());
        if (def == null) {
            return null;
        }
        return def;
    }

    public boolean isPirate() {
        // Ships of these three race names count as pirates, and the fighter lookups below pass a
        // null race for them instead of their own race.
        return ("Orion".equals(getRace()) || ("WYN".equals(getRace())) || ("General".equals(getRace())));
    }

    public java.util.List getFighterTypes() {
        String race = getRace();
        java.util.ArrayList types = new java.util.ArrayList();

        // With a null race the lists below hold full piece names, because type names alone would
        // not tell one race's entry from another's.
        if (isPirate()) {
            race = null;
        }

        // Library search kinds in order: every shuttle type the plugin lists, then "Fighter
        // Definition", "Shuttle" and "Fighter".
        java.util.List<String> allTypes = new java.util.ArrayList<String>();
        Iterator iter = SFBPlugin.getShuttleTypes().iterator();
        while (iter.hasNext()) {
            allTypes.add((String) iter.next());
        }
        allTypes.add("Fighter Definition");
        allTypes.add(SHUTTLE);
        allTypes.add(FIGHTER);

        for (String libType : allTypes) {
            List list = ((SFBPlugin) getGamePlugin()).findKindOfLibraryGamePieces(race, libType);
            if (list != null) {
                for (int i = 0; i < list.size(); ++i) {
                    SFBPlugin.LibraryGamePiece lgp = (SFBPlugin.LibraryGamePiece) list.get(i);
                    // A library entry is skipped when its type is already in the list, which
                    // avoids duplicates coming from different search kinds.
                    if (!types.contains(lgp.getType())) {
                        if (race == null) {
                            types.add(lgp.getPieceName());
                        } else {
                            types.add(lgp.getType());
                        }
                    }
                }
            }
        }

        GamePlugin.GamePieceDefinition[] pieces = getGameController().getGamePieceDefs();

        if (pieces != null) {
            for (int i = 0; i < pieces.length; ++i) {
                // Only shuttle-class piece definitions are considered, and when a race is set,
                // only those whose first breakdown equals that race.
                if (((race == null) || pieces[i].getFirstBreakdown().equals(race)) && pieces[i].getClassName().equals("gub.plugins.game.sfb.gp.SFBShuttleGamePiece")) {
                    String name = pieces[i].getPieceName();
                    // The piece name is split on spaces and a short type is taken from it. For
                    // example, "Race Heavy Drogue" gives "Heavy Drogue", "Race Assault Shuttle"
                    // gives "Assault", and "Race Shuttle" gives "Admin".
                    Vector parts = StringSplitter.splitString(name, " ");
                    if (race == null) {
                        types.add(name);
                    } else if ((parts.size() > 2) && "Drogue".equals(parts.get(parts.size() - 1))) {
                        StringBuffer buf = new StringBuffer();
                        for (int j = 1; j < parts.size(); ++j) {
                            if (j != 1) {
                                buf.append(" ");
                            }
                            buf.append(parts.get(j));
                        }
                        types.add(buf.toString());
                    } else if (parts.size() > 2) {
                        types.add(parts.elementAt(parts.size() - 2));
                    } else if (parts.size() == 2) {
                        String type = (String) parts.elementAt(parts.size() - 1);
                        if (SHUTTLE.equals(type)) {
                            type = "Admin";
                        }
                        types.add(type);
                    }
                }
            }
        }
        return types;
    }

    protected SFBShuttleGamePiece createLibraryFighter(String type) {
        // The library entry is cast to SFBPlugin.LibraryGamePiece and the piece it creates is cast
        // to SFBShuttleGamePiece, so entries of "Fighter Definition" kind are expected to build
        // shuttle pieces.
        GamePieceInfo info = findLibraryFighter(type);
        if (info == null) {
            return null;
        }
        return (SFBShuttleGamePiece) ((SFBPlugin.LibraryGamePiece) info).createGamePiece();
    }

    public GamePieceInfo findLibraryFighter(String type) {
        String race = getRace();

        if (isPirate()) {
            race = null;
        }

        // Only library pieces of the "Fighter Definition" kind are searched. The first entry
        // matches on its type, or, for a pirate ship whose race is null, also on its full piece
        // name.
        List list = ((SFBPlugin) getGamePlugin()).findKindOfLibraryGamePieces(race, "Fighter Definition");
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); ++i) {
            SFBPlugin.LibraryGamePiece lgp = (SFBPlugin.LibraryGamePiece) list.get(i);
            if ((race == null) && type.equals(lgp.getPieceName())) {
                return lgp;
            }
            if (type.equals(lgp.getType())) {
                return lgp;
            }
        }
        return null;
    }

    /**
     * The order here is the order in which findShuttlePiece tries the counter-type suffixes.
     */
    public static String[] shuttleCounterTypes = {"Shuttle", "Fighter"};

    public GamePieceInfo findShuttlePiece(String type) {
        // A library fighter wins first. Then, for "Shuttle" and then "Fighter", three names are
        // tried in turn: type plus suffix, the bare suffix, and the bare type. For example, type
        // "Heavy" tries " Heavy Shuttle", " Shuttle", " Heavy", then " Heavy Fighter", and so on.
        GamePieceInfo info = findLibraryFighter(type);
        if (info != null) {
            return info;
        }
        for (int i = 0; i < shuttleCounterTypes.length; ++i) {
            info = findRelatedCounter(" " + type + " " + shuttleCounterTypes[i]);
            if (info == null) {
                info = findRelatedCounter(" " + shuttleCounterTypes[i]);
            }
            if (info == null) {
                info = findRelatedCounter(" " + type);
            }
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    /**
     * Launch the selected shuttles or fighters and place them on the board
     */
    public void launchShuttles(ShuttleTargetSelection[] select, String counterType) {

        // A null selection array or a missing game controller makes the launch do nothing.
        if ((select == null) || (getGameController() == null)) {
            return;
        }
        String otherType;
        // The counter type the user picked is tried first and the other kind second, so a fighter
        // launch can still fall back to a shuttle counter.
        if (FIGHTER.equals(counterType)) {
            otherType = SHUTTLE;
        } else {
            otherType = FIGHTER;
        }
        for (int i = 0; i < select.length; ++i) {
            SFBShuttleGamePiece pc = null;
            System.out.println("launchShuttle: type = " + select[i].getType());
            pc = createLibraryFighter(select[i].getType());
            // In each pass three related counters are tried: type plus counter type, the bare
            // type, then the bare counter type. Stripe colour is set on the first counter found,
            // and the pass loop stops there.
            for (int j = 0; j < 2; ++j) {
                String currentType;
                if (j == 0) {
                    currentType = counterType;
                } else {
                    currentType = otherType;
                }
                if (pc == null) {
                    // The cast assumes related counters found under these names are shuttle
                    // pieces.
                    pc = (SFBShuttleGamePiece) createRelatedCounter(" " + select[i].getType() + " " + currentType);
                }
                if (pc == null) {
                    pc = (SFBShuttleGamePiece) createRelatedCounter(" " + select[i].getType());
                }
                if (pc == null) {
                    pc = (SFBShuttleGamePiece) createRelatedCounter(" " + currentType);
                }

                if (pc != null) {
                    pc.setStripeColor(getStripeColor());
                    break;
                }
            }
            if (pc == null) {
                // A selection for which no counter can be made aborts the rest of the launch with
                // an exception; ships earlier in the array remain on the board.
                throw new IllegalArgumentException("Unable to find type = <" + select[i].getType() + "> counterType = " + counterType);
            }
            // Each launched piece copies its label, facing, target, mission, bay, orders, racks
            // and speed from the selection, records this ship as its launcher, and starts on the
            // ship's hex.
            pc.setLabel(select[i].getName());
            pc.setFacing(select[i].getNumFacing());
            if (select[i].getTarget() != null) {
                pc.setTarget(select[i].getTarget().toString());
            }
            pc.setLaunchUnitId(getID());
            pc.setMission(select[i].getMission());
            pc.setShuttleBay(select[i].getBayNum());
            pc.setSpecialOrders(select[i].getSpecialInstructions());
            pc.setUnitType(counterType);
            pc.setShuttleType(select[i].getType());
            pc.setBoardLocation(getBoardLocation().x, getBoardLocation().y);
            pc.setActualSpeed(select[i].getSpeed());
            // The launch impulse is stored as the board's user-facing turn and impulse text, so
            // the board must be an SFBGameBoard.
            pc.setImpulseLaunched(((SFBGameBoard) getGameBoard()).getCurrentTurnImpulse().toUserString());
            pc.setDroneRacks(select[i].getDroneRacks());
            pc.setPlasmaRacks(select[i].getPlasmaRacks());
            pc.setPlasmaLaunchers(select[i].getPlasma());
            // Each new piece is added to the board, brought to the front and added to the board's
            // selection, so several launched pieces end up selected together.
            getGameController().addPieceToBoard(pc);
            pc.moveToFront();
            getGameBoard().addSelectedGamePiece(pc);
        }
    }

    public boolean isBoxTypeAvailable(int boxDefType) {
        // A ship without an SSD reports no box type as available, which also hides every
        // expendable kind in getKindOfExpendables.
        SSD ssd = getSSD();
        if (ssd == null) {
            return false;
        }
        return ssd.isBoxTypeAvailable(boxDefType);
    }

    public void undoDamage(int undoCount) {
        // A count of zero or more undoes entries on this ship only; a negative count is passed on
        // to each ship in the attached priority list.
        if (undoCount >= 0) {
            internalUndoDamage(undoCount);
            return;
        }
        // a negative count undoes all damage on every unit in the attached priority list
        Vector priority = getAttachedPriority();
        for (int i = 0; i < priority.size(); ++i) {
            // Ids in the priority list that do not resolve to a ship piece are skipped.
            GamePiece pc = getGameController().getGamePiece((String) priority.elementAt(i));
            if (pc instanceof SFBShipGamePiece) {
                ((SFBShipGamePiece) pc).internalUndoDamage(undoCount);
            }
        }
    }

    public String[] getMscNotes() {
        return ((SFBShipGamePieceAttributes) attribs).getMscNotes();
    }

    private void internalUndoDamage(int undoCount) {
        // The undo log is a "|"-separated string of damage entries, oldest first; an empty or
        // missing log and a count of zero change nothing.
        StringBuffer buf = getUndoDamage();
        if ((buf == null) || (buf.length() == 0)) {
            return;
        }
        if (undoCount == 0) {
            return;
        }
        SSD ssd = getSSD();
        if (ssd == null) {
            return;
        }
        // A negative count restores the whole log at once and leaves an empty log behind.
        if (undoCount < 0) {
            ssd.restoreDamage(buf.toString());
            buf = new StringBuffer();
        } else {
            // Empty pieces are dropped first, then the newest undoCount entries are restored and
            // the rest kept. For example, log "a|b|c|" with count 2 restores "b|c|" and keeps
            // "a|".
            Vector parts = StringSplitter.splitString(buf.toString(), "|");
            StringBuffer newBuf = new StringBuffer();
            for (int i = parts.size() - 1; i >= 0; --i) {
                String str = (String) parts.elementAt(i);
                if (str.length() == 0) {
                    parts.removeElementAt(i);
                }
            }
            for (int i = parts.size() - undoCount; i < parts.size(); ++i) {
                newBuf.append((String) parts.elementAt(i));
                newBuf.append("|");
            }
            ssd.restoreDamage(newBuf.toString());
            buf = new StringBuffer();
            for (int i = 0; i < parts.size() - undoCount; ++i) {
                buf.append((String) parts.elementAt(i));
                buf.append("|");
            }
        }
        // The SSD change event fires before the shortened log is stored, so listeners that read
        // the log during the event still see the old one.
        attribs.firePieceChangeEvent("SSD");
        setUndoDamage(buf);
    }

    /**
     * Builds the expendable kinds from the SSD box types available, in the same order and with the
     * same names as the Launch submenu, which must match the strings promptForLaunchExpendables
     * accepts.
     */
    @Override
    public String getKindOfExpendables()[] {
        ArrayList vec = new ArrayList();
        if (isBoxTypeAvailable(10)) {
            vec.add(SHUTTLE);
        }
        if (isBoxTypeAvailable(11)) {
            vec.add(FIGHTER);
        }
        if (isBoxTypeAvailable(3)) {
            vec.add("Drone");
        }
        if (isBoxTypeAvailable(2) || isBoxTypeAvailable(16)) {
            vec.add("Plasma");
        }
        if (isBoxTypeAvailable(13)) {
            vec.add("Plasma Rack");
        }
        if (isBoxTypeAvailable(4)) {
            vec.add("Missile");
        }
        if (isBoxTypeAvailable(15)) {
            vec.add("Mass Driver");
        }
        String result[] = new String[vec.size()];
        vec.toArray(result);
        return result;
    }

    /**
     * override to return true if handling type, false otherwise
     *
     * @param type
     * @return true if handling type, false otherwise
     */
    @Override
    public boolean promptForLaunchExpendables(String type) {
        // Returns true only when a dialog was shown and confirmed; cancelling, or a type not
        // listed here, returns false.
        Vector launchers = null;
        int boxType = -1;
        // Drones, missiles and mass drivers all draw from the drone racks and differ only in the
        // box type passed to the dialog.
        if (type.equals("Drone")) {
            launchers = getDroneRacks();
            boxType = 3;
        } else if (type.equals("Missile")) {
            launchers = getDroneRacks();
            boxType = 4;
        } else if (type.equals("Mass Driver")) {
            launchers = getDroneRacks();
            boxType = 15;
        } else if (type.equals("Plasma")) {
            launchers = getPlasmaLaunchers();
            boxType = 2;
        } else if (type.equals("Plasma Rack")) {
            launchers = getPlasmaRacks();
            boxType = 13;
        }
        // boxType stays -1 for any type that is not a seeking weapon, which sends the call on to
        // the shuttle branch.
        if (boxType != -1) {
            LaunchSeekingWeaponDlg dlg = new LaunchSeekingWeaponDlg(notifyFrame(), "Launch " + type + "(s) - " + getLabel(), this, launchers, boxType);
            if (dlg.wasCancelled()) {
                return false;
            }
            // Plasma racks launch plasma counters and mass drivers launch drone counters; other
            // types keep their own name as the counter type.
            String counterType = type;
            if ("Plasma Rack".equals(counterType)) {
                counterType = "Plasma";
            } else if ("Mass Driver".equals(counterType)) {
                counterType = "Drone";
            }
            launchExpendables(dlg.getTargetSelection(), counterType, boxType);
            return true;
        } else if (type.equals(SHUTTLE) || type.equals(FIGHTER)) {
            // Shuttles and fighters use the shuttle launch dialog with this ship's bay
            // assignments, and the confirmed selections are passed to launchShuttles.
            ShuttleLaunchDlg dlg = new ShuttleLaunchDlg(this, notifyFrame(), "Launch " + type + "(s) - " + getLabel(), getGameController(), getShuttleBoxAssignments(), type, getLabel());
            if (dlg.wasCancelled()) {
                return false;
            }
            launchShuttles(dlg.getTargetSelection(), type);
            return true;
        }
        return false;
    }

    @Override
    public void renderComponent(Graphics g, int offsetX, int offsetY) {
        // A null Graphics draws nothing, and a board set to hide ships skips drawing this piece.
        if (g == null) {
            return;
        }

        GameBoard gb = getGameBoard();
        if (gb != null) {
            SFBGameBoard board = (SFBGameBoard) gb;
            if (board.isHideShips()) {
                return;
            }
        }
        super.renderComponent(g, offsetX, offsetY);
    }

    /**
     * Builds the ship popup menu. The Launch, Tractor, PA Panel and Attach items are kept in
     * fields so show can enable them only for the piece's local owner.
     */
    public class SFBShipGamePieceMenu extends SFBMovingGamePieceMenu {

        JMenu launch;
        JMenu tractor;
        JMenu panel;
        JMenuItem attachTo;

        public SFBShipGamePieceMenu(GamePieceAttributes attribs) {
            super(attribs);
            JMenuItem menuItem;

            // attach to pod's and pallets
            menuItem = new JMenuItem("Attach Pod/Pallet...");
            // Action commands such as "ATTACH_TO", "LAUNCH", "TRACTOR" and "PANEL" are also how
            // SetState finds these items, so renaming one breaks its enable/disable handling.
            menuItem.addActionListener(new AttachTo());
            menuItem.setActionCommand("ATTACH_TO");
            attachTo = menuItem;
            add(menuItem);

            menuItem = new JMenuItem("Set Base Rotation Rate...");
            menuItem.addActionListener(new ChangeBaseRotation());
            add(menuItem);

            JMenu me = new JMenu("Ship Info Sheets");

            // ssd
            menuItem = new JMenuItem("SSD...");
            menuItem.addActionListener(new SSDSelected());
            me.add(menuItem);

            // eaf
            menuItem = new JMenuItem("EAF...");
            menuItem.addActionListener(new EafSelected());
            me.add(menuItem);

            add(me);

            // Tractor and Launch submenus are added only when the ship has an SSD; without one
            // their fields stay null and show skips them.
            SSD ssd = SFBShipGamePiece.this.getSSD();
            if (ssd != null) {
                // The PA Panel submenu is built only for the race named here.
                if ("Andromedan".equals(SFBShipGamePiece.this.getRace())) {
                    panel = new JMenu("PA Panel");
                    panel.setActionCommand("PANEL");

                    JMenuItem mi;
                    mi = new JMenuItem("Panel Management");
                    mi.setActionCommand(SFBShipGamePiece.MANAGE_PANELS);
                    mi.addActionListener(this);
                    panel.add(mi);

                    mi = new JMenuItem("Panel Calculator");
                    mi.setActionCommand(SFBShipGamePiece.PANEL_CALC);
                    mi.addActionListener(this);
                    panel.add(mi);

                    mi = new JMenuItem("Switch to Reinforced");
                    mi.setActionCommand(PANELS_TO_REINFORCED);
                    mi.addActionListener(this);
                    panel.add(mi);

                    if (panel.getItemCount() > 0) {
                        add(panel);
                    } else {
                        panel = null;
                    }
                }

                JMenu menu;
                menu = new JMenu("Tractor");
                tractor = menu;
                menu.setActionCommand("TRACTOR");
                JMenuItem mi;
                mi = new JMenuItem("Attach Tractor");
                mi.setActionCommand(ATTACH_TRACTOR);
                mi.addActionListener(this);
                menu.add(mi);
                mi = new JMenuItem("Release Tractor");
                mi.setActionCommand(RELEASE_TRACTOR);
                mi.addActionListener(this);
                menu.add(mi);
                mi = new JMenuItem("Reset Tractor Links");
                mi.setActionCommand(RESET_TRACTOR);
                mi.addActionListener(this);
                menu.add(mi);

                add(menu);

                // launch expendables
                menu = new JMenu("Launch");
                launch = menu;
                menu.setActionCommand("LAUNCH");
                // Launch entries follow the same box-type checks and order as
                // getKindOfExpendables.
                if (ssd.isBoxTypeAvailable(10)) {
                    menu.add(createLaunch(SHUTTLE, "(s)"));
                }
                if (ssd.isBoxTypeAvailable(11)) {
                    menu.add(createLaunch(FIGHTER, "(s)"));
                }
                if (ssd.isBoxTypeAvailable(3)) {
                    menu.add(createLaunch("Drone", "(s)"));
                }
                if (ssd.isBoxTypeAvailable(2) || ssd.isBoxTypeAvailable(16)) {
                    menu.add(createLaunch("Plasma", "(s)"));
                }
                if (ssd.isBoxTypeAvailable(13)) {
                    menu.add(createLaunch("Plasma Rack", "(s)"));
                }
                if (ssd.isBoxTypeAvailable(4)) {
                    menu.add(createLaunch("Missile", "(s)"));
                }
                if (ssd.isBoxTypeAvailable(15)) {
                    menu.add(createLaunch("Mass Driver", "(s)"));
                }

                // An empty Launch submenu is left out and its field nulled, so show does not try
                // to enable it.
                if (menu.getItemCount() > 0) {
                    add(menu);
                } else {
                    launch = null;
                }
                menu = null;
            }

            // expendables
            menuItem = new JMenuItem("Expendables...");
            // The Expendables item goes into the Ship Info Sheets submenu, which is already in the
            // popup, so it appears after SSD and EAF.
            menuItem.addActionListener(new ExpendableSelected());
            me.add(menuItem);
        }

        @Override
        public MenuListener createMenuListener(JMenu menu) {
            // Submenu listeners are ship-aware SetState instances, which re-enable the owner-only
            // items whenever a submenu is opened.
            return new SetState(menu, getGamePiece());
        }

        JMenuItem createLaunch(String name, String postfix) {
            JMenuItem menuItem = new JMenuItem(name + postfix + "...");
            menuItem.addActionListener(this);
            // The command is the launch prefix plus the plain kind name, and actionPerformed
            // strips the prefix to get back the type.
            menuItem.setActionCommand("SFB_LAUNCH_" + name);
            return menuItem;
        }

        JMenuItem createLaunch(String name) {
            JMenuItem menuItem = new JMenuItem(name + "...");
            menuItem.addActionListener(this);
            menuItem.setActionCommand("SFB_LAUNCH_" + name);
            return menuItem;
        }

        JMenuItem createLaunchMultiple(String name) {
            JMenuItem menuItem = new JMenuItem(name + "...");
            menuItem.addActionListener(this);
            menuItem.setActionCommand("SFB_LAUNCH_MULTI" + name);
            return menuItem;
        }

        @Override
        public void actionPerformed(ActionEvent e) {      
            // Import is handled here; every other command goes to the parent menu first and is
            // then checked against the ship-specific commands below.
            if (e.getActionCommand().equals("ACTION_IMPORT")) {
                JFileSaver jfs = new JFileSaver(".");
                jfs.setFileFilter(new ExtensionFilter(gpSelected.getGamePlugin().getPluginId()+"_piece",
                        gpSelected.getGamePlugin().getPluginName()+" Piece"));
                if (jfs.showOpenDialog(Util.getFirstFrame(gpSelected)) != 1) {
                    try {
                        GamePiece.importString(gpSelected,jfs.getTextToSave());
                        // After a successful import the user chooses whether to reset the energy
                        // allocation form.
                        int result = JOptionPane.showConfirmDialog(gpSelected, "Do you want to reset the EA?", "Reset Energy Allocation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (result == JOptionPane.YES_OPTION) {
                            ((SFBShipGamePiece)gpSelected).getEaf().reset();
                        }
                    } catch (LoadFailedException lfe) {
                        lfe.printStackTrace();
                        JOptionPane.showMessageDialog(gpSelected, lfe.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }else {
                super.actionPerformed(e);
            }
            if (e.getActionCommand().startsWith("SFB_LAUNCH_")) {
                // For example, "SFB_LAUNCH_Plasma Rack" passes "Plasma Rack" on to
                // promptForLaunchExpendables.
                String type = e.getActionCommand().substring("SFB_LAUNCH_".length());
                SFBShipGamePiece.this.promptForLaunchExpendables(type);
            } else if (e.getActionCommand().equals(PANEL_CALC)) {
                DlgPanelCalculator dlg = new DlgPanelCalculator((SFBShipGamePieceAttributes) SFBShipGamePiece.this.attribs);
                dlg.setVisible(true);
            } else if (e.getActionCommand().equals(MANAGE_PANELS)) {
                PanelManagementDlg dlg = new PanelManagementDlg(SFBShipGamePiece.this.notifyFrame(), SFBShipGamePiece.this.attribs, (SFBPlugin) SFBShipGamePiece.this.getGameController().getGamePlugin());
                dlg.setVisible(true);
            } else if (e.getActionCommand().equals(PANELS_TO_REINFORCED)) {
                SFBShipGamePiece.this.attribs.setAttribute("panel_level", new Integer(2));
            } else if (e.getActionCommand().equals(ATTACH_TRACTOR)) {
                ((SFBPlugin) SFBShipGamePiece.this.getGameController().getGamePlugin()).tractor(SFBShipGamePiece.this.notifyFrame(), SFBShipGamePiece.this);
            } else if (e.getActionCommand().equals(RELEASE_TRACTOR)) {
                ((SFBPlugin) SFBShipGamePiece.this.getGameController().getGamePlugin()).releaseTractor(SFBShipGamePiece.this.notifyFrame(), SFBShipGamePiece.this);
            } else if (e.getActionCommand().equals(RESET_TRACTOR)) {
                // Tractor links are cleared only after the user confirms with OK.
                int result = JOptionPane.showConfirmDialog(this, "Are you sure that you want to reset all tractor info?", "Reset Tractor Confirmation", JOptionPane.OK_CANCEL_OPTION);
                if (result == JOptionPane.OK_OPTION) {
                    SFBShipGamePiece.this.resetTractorLinks();
                }
            }
        }

        @Override
        public void show(Component invoker, int x, int y) {
            super.show(invoker, x, y);
            // Enabling is redone on every show, because ownership can change between showings.
            boolean isOwner = getGamePiece().isLocalOwner();
            if (launch != null) {
                launch.setEnabled(isOwner);
            }
            if (tractor != null) {
                tractor.setEnabled(isOwner);
            }
            if (attachTo != null) {
                attachTo.setEnabled(isOwner);
            }
            if (panel != null) {
                panel.setEnabled(isOwner);
            }
        }

        /**
         * Submenu form of the owner-only enabling; it finds its items by action command in the
         * menu it is attached to, and any item not found is simply skipped.
         */
        public class SetState extends SFBMovingGamePieceMenu.SetState {

            JMenu launch;
            JMenu tractor;
            JMenu panel;
            JMenuItem attachTo;

            public SetState(JMenu menu, GamePiece gp) {
                super(menu, gp);
                launch = (JMenu) UIUtil.findActionItem(menu.getMenuComponents(), "LAUNCH");
                tractor = (JMenu) UIUtil.findActionItem(menu.getMenuComponents(), "TRACTOR");
                panel = (JMenu) UIUtil.findActionItem(menu.getMenuComponents(), "PANEL");
                attachTo = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), "ATTACH_TO");
            }

            @Override
            public void menuSelected(MenuEvent e) {
                super.menuSelected(e);
                // Ownership is read from the enclosing menu's piece each time the submenu is
                // selected.
                boolean isOwner = SFBShipGamePieceMenu.this.getGamePiece().isLocalOwner();
                if (launch != null) {
                    launch.setEnabled(isOwner);
                }
                if (tractor != null) {
                    tractor.setEnabled(isOwner);
                }
                if (panel != null) {
                    panel.setEnabled(isOwner);
                }
                if (attachTo != null) {
                    attachTo.setEnabled(isOwner);
                }
            }
        }
    }
    
    public int energyReleased() {
        // Adds up the energy each panel holds beyond a combined total of 6. For example,
        // degradation 4 with energy 5 releases 3, while degradation 7 with energy 2 releases all
        // 2.
        PaPanelUtil.Panel panels[] = PaPanelUtil.getPanels(getSSD(), 1, -1);
        int released = 0;
        for (int i = 0; i < panels.length; i++) {
            if (panels[i].getDegradation() + panels[i].getEnergy() > 6) {
                if (panels[i].getDegradation() >= 6) {
                    released += panels[i].getEnergy();
                } else {
                    released += panels[i].getDegradation() + panels[i].getEnergy() - 6;
                }
            }
        }
        return released;
    }

    class AttachTo implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The dialog starts from the current attachment list, and the ship's list is replaced
            // only when the dialog is not cancelled.
            AttachToDlg dlg = new AttachToDlg(notifyFrame(), "Attach to " + getLabel(), getGameController(), ((SFBShipGamePieceAttributes) attribs).getAttached(), SFBShipGamePiece.this);
            if (!dlg.wasCancelled()) {
                setAttached(dlg.getAttached());
            }
        }
    }

    class SSDSelected implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens the SSD view alone, unlike doubleClickAction, which also opens the expendable
            // and EAF views.
            SFBGamePanel frame = (SFBGamePanel) getGameBoard().getGamePanel();
            frame.showSsd(getAttributeObject());
        }
    }

    class EafSelected implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens only the EAF view for this ship.
            SFBGamePanel frame = (SFBGamePanel) getGameBoard().getGamePanel();
            frame.showEaf(getAttributeObject());
        }
    }

    class ExpendableSelected implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens only the expendables view for this ship.
            SFBGamePanel frame = (SFBGamePanel) getGameBoard().getGamePanel();
            frame.showExpendable(getAttributeObject());
        }
    }

    class ChangeBaseRotation implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Only the local owner may change the rate; others get a message and no prompt.
            if (!isLocalOwner()) {
                JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can change the damage to this piece");
                return;
            }
            // The prompt is filled with the current base rotation rate, and cancelling the dialog
            // returns null, which leaves the rate as it was.
            String str = (String) JOptionPane.showInputDialog(notifyParentComponent(), "Enter the base rotation rate: ", "Rotation Rate", JOptionPane.PLAIN_MESSAGE, null, null, "" + SFBShipGamePiece.this.getBaseRotationRate());

            if (str == null) {
                return;
            }
            int damage;
            try {
                // Input that is not an integer is ignored without a message, and the rate is
                // unchanged.
                damage = Integer.valueOf(str).intValue();
            } catch (Throwable ex) {
                return;
            }
            setBaseRotationRate(damage);
        }
    }
}
