/*
 * Builds one table row for each direct-fire weapon box of each SFBMovingGamePiece in the given
 * list. Each row keeps the weapon's WeaponsFire settings (firing flag, fired-as kind, mode, target
 * ID) and the target's attributes, from which the range is recomputed on every read. The JTable
 * edits rows through setValueAt, while other code drives the same rows through setWeaponFire,
 * clearFire and the bulk pair setWeaponsFire and getWeaponsFire. The bulk pair exchanges orders as
 * a map from piece ID to a list of WeaponsFire. Rows of one piece are added consecutively, which
 * getPieceList relies on when it drops repeated IDs.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.HexMapUtil;

/**
 * This class keeps track of which weapons are being fired and where they are
 * being fired.
 */
public class WeaponFireTableModel extends AbstractTableModel {

    /**
     * Column indexes used by getValueAt, setValueAt and the editors; colNames must list headers in
     * this same order, and getColumnCount returns 8 to match.
     */
    public static final int SELECTED_COLUMN = 0;
    public static final int SHIPNAME_COLUMN = 1;
    public static final int WEAPON_COLUMN   = 2;
    public static final int LASTFIRED_COLUMN = 3;
    public static final int FIREDAS_COLUMN  = 4;
    public static final int MODE_COLUMN     = 5;
    public static final int TARGET_COLUMN   = 6;
    public static final int RANGE_COLUMN    = 7;

    /**
     * Shared Boolean instances returned for the checkbox column.
     */
    static Boolean TRUE  = true;
    static Boolean FALSE = false;

    static String colNames[] = {"Fire", "Ship Name", "Weapon", "Last Fired",
				"Fired As", "Mode", "Target", "Range" };
    /**
     * Built once in init and never resized; the array is null only before init finishes.
     */
    ShipFireRowInfo rows[];
    GameController gc;

    public WeaponFireTableModel(GameController gc, Vector pieceList) {
	this.gc = gc;
	init(pieceList);
    }

    /**
     * Walks each piece's system boxes and adds a row for every box whose definition exists and is
     * direct fire. Entries that are not SFBMovingGamePiece, or that have no box status, are
     * skipped. Example: a ship with boxes of kinds A (direct fire), B (not direct fire) and A
     * again yields two rows, one per A box.
     */
    protected void init(Vector pieceList) {
	ArrayList l = new ArrayList();

	for (int i = 0; i < pieceList.size(); i++) {

	    if (!(pieceList.elementAt(i) instanceof SFBMovingGamePiece)) {
		continue;
	    }

	    SFBMovingGamePieceAttributes a = (SFBMovingGamePieceAttributes)
		((GamePiece) pieceList.elementAt(i))
		.getAttributeObject();
	    SystemBoxStatus boxes[] = a.getSystemBoxStatus();
	    if (boxes == null) {
		continue;
	    }

	    ShipFireRowInfo row = new ShipFireRowInfo();
	    for (int j = 0; j < boxes.length; j++) {
		SSD.BoxDefinition bd = SSD.getBoxDefinition(boxes[j].getKind());
		if ((bd == null) || !bd.isDirectFire()) {
		    continue;
		}
		row = new ShipFireRowInfo();
		row.attr = a;
		row.fire = new WeaponsFire(boxes[j]);
		// Each weapon starts out fired as its own kind; the Fired As editor may later change this
		// to another kind from the box definition.
		row.fire.setFiredAs(boxes[j].getKind());
		l.add(row);
	    }
	}

	rows = new ShipFireRowInfo[l.size()];
	l.toArray(rows);
    }

    /**
     * Returns one entry per piece, skipping a row whose ID equals the previous row's. This works
     * because init adds all rows of a piece before the next piece. Example: row IDs a, a, b give
     * entries a and b.
     */
    public GamePieceSelectInfo[] getPieceList() {
	ArrayList l = new ArrayList();
	if (rows != null) {
	    String lastID = null;
	    for (int i = 0; i < rows.length; i++) {
		if (lastID != null) {
		    if (lastID.equals(rows[i].attr.getID())) {
			continue;
		    }
		}
		l.add(new GamePieceSelectInfo(
			  rows[i].attr.getID(),
			  rows[i].attr.getLabel()));
		lastID = rows[i].attr.getID();
	    }
	}

	GamePieceSelectInfo gps[] = new GamePieceSelectInfo[l.size()];
	l.toArray(gps);
	return gps;
    }

    /**
     * True as soon as any row is marked firing, whether or not it has a target.
     */
    public boolean isWeaponFireSelected() {
	if (rows != null) {
	    for (int i = 0; i < rows.length; i++) {
		if (rows[i].fire != null) {
		    if (rows[i].fire.isFiring()) {
			return true;
		    }
		}
	    }
	}
	return false;
    }

    /**
     * Collects distinct box kinds over all rows in first-seen order. Example: row kinds 5, 3, 5
     * give [5, 3]. It uses the box kind, not the fired-as kind.
     */
    public int[] getWeaponList() {
	ArrayList l = new ArrayList();
	if (rows != null) {
	    for (int i = 0; i < rows.length; i++) {
		Integer kind = new Integer(rows[i].fire.getBox().getKind());
		if (!l.contains(kind)) {
		    l.add(kind);
		}
	    }
	}
	int ina[] = new int[l.size()];
	for (int i = 0; i < ina.length; i++) {
	    ina[i] = ((Integer) l.get(i)).intValue();
	}

	return ina;
    }

    /**
     * A row matches on both piece ID and SystemBoxStatus.equals; the first match's firing flag is
     * returned, and false if no row matches.
     */
    public boolean isWeaponFiring(String pieceID, SystemBoxStatus weapon) {
	if (rows != null) {
	    String lastID = null;
	    for (int i = 0; i < rows.length; i++) {
		if (rows[i].attr.getID().equals(pieceID)) {
		    if (rows[i].fire.box.equals(weapon)) {
			return rows[i].fire.isFiring();
		    }
		}
	    }
	}
	return false;
    }

    /**
     * Marks the first matching weapon as firing and points it at targetPiece, which must be
     * non-null. The Fire cell is only re-announced when the flag actually changes, while target
     * and range always are. With no matching row, nothing changes.
     */
    public void setWeaponFire(String pieceID, SystemBoxStatus weapon,
			      GamePiece targetPiece) {
	if (rows != null) {
	    String lastID = null;
	    for (int i = 0; i < rows.length; i++) {
		if (rows[i].attr.getID().equals(pieceID)) {
		    if (rows[i].fire.box.equals(weapon)) {
			if (!rows[i].fire.isFiring()) {
			    rows[i].fire.setFiring(true);
			    fireTableCellUpdated(i, SELECTED_COLUMN);
			}
			rows[i].fire.setTargetId(targetPiece.getID());
			rows[i].targetAttr =
			    targetPiece.getAttributeObject();
			fireTableCellUpdated(i, TARGET_COLUMN);
			fireTableCellUpdated(i, RANGE_COLUMN);
			return;
		    }
		}
	    }
	}
    }

    /**
     * Row must be a valid index; WeaponsFireTable uses this at setup to give each weapon its
     * starting mode.
     */
    public void setInitialWeaponMode(int row, String mode) {
	if (rows[row].fire == null) {
	    return;
	}
	rows[row].fire.setMode(mode);
	fireTableCellUpdated(row, MODE_COLUMN);
    }

    public void setInitialWeaponFiredAs(int row, int firedAs) {
	if (rows[row].fire == null) {
	    return;
	}
	rows[row].fire.setFiredAs(firedAs);
	fireTableCellUpdated(row, FIREDAS_COLUMN);
    }

    /**
     * Only the firing flags are reset; targets, modes and fired-as kinds stay, so re-checking Fire
     * restores the earlier settings.
     */
    public void clearFire() {
	if (rows == null) {
	    return;
	}
	for (int i = 0; i < rows.length; i++) {
	    if (rows[i].fire == null) {
		continue;
	    }
	    if (rows[i].fire.isFiring()) {
		rows[i].fire.setFiring(false);
		fireTableCellUpdated(i, SELECTED_COLUMN);
	    }
	}
    }

    // TableModel implementation

    public int getRowCount() {
	if (rows == null) {
	    return 0;
	}
	return rows.length;
    }

    public int getColumnCount() {
	return 8;
    }

    public String getColumnName(int col) {
	return colNames[col];
    }

    /**
     * Declaring Boolean for column 0 makes JTable render and edit it as a checkbox.
     */
    public Class getColumnClass(int col) {
	if (col == SELECTED_COLUMN) {
	    return Boolean.class;
	}
	return Object.class;
    }

    /**
     * Only Fire, Fired As, Mode and Target are editable; ship name, weapon, last fired and range
     * are derived from the row.
     */
    public boolean isCellEditable(int row, int col) {
	if (rows[row].fire == null) {
	    return false;
	}
	if ((col == FIREDAS_COLUMN) ||
	    (col == TARGET_COLUMN) ||
	    (col == SELECTED_COLUMN) ||
	    (col == MODE_COLUMN)) {
	    return true;
	}
	return false;
    }

    /**
     * The value type depends on the column: Boolean for Fire, a kind name String for Fired As, a
     * String for Mode and a GamePieceListInfo for Target.
     */
    public void setValueAt(Object value, int row, int col) {
	switch (col) {
	case SELECTED_COLUMN:
	    if (rows[row].fire == null) {
		return;
	    }
	    Boolean fireValue = (Boolean) value;
	    rows[row].fire.setFiring(fireValue.booleanValue());
	    fireTableCellUpdated(row, col);
	    break;
	case FIREDAS_COLUMN:
	    if (rows[row].fire == null) {
		return;
	    }
	    // The editor returns a kind name, which is mapped back to its int here; an unknown name
	    // yields null and leaves fired-as unchanged.
	    Integer firedAs = SSD.getKindInt(((String) value));
	    if (firedAs != null) {
		rows[row].fire.setFiredAs(firedAs.intValue());
		fireTableCellUpdated(row, col);
	    }
	    break;
	case MODE_COLUMN:
	    if (rows[row].fire == null) {
		return;
	    }
	    rows[row].fire.setMode((String) value);
	    break;
	case TARGET_COLUMN:
	    GamePieceListInfo gpi = (GamePieceListInfo) value;
	    // A null or empty choice clears both the target ID and attributes, so the Range column
	    // then shows an empty string.
	    if ((gpi == null) || (gpi.isEmpty())) {
		rows[row].targetAttr = null;
		rows[row].fire.setTargetId(null);
	    } else {

		/* If a target is set in row 0, and no targets are set in any
		 * other row, assume the player wants to assign the same target
		 * for all weapons. */
		if (row == 0) {
		    // Example: with rows 1 to 3 all untargeted, choosing a target in row 0 gives all four
		    // rows that target. If any row other than 0 already has a target, only row 0 changes.
		    boolean rowsOtherThanZeroContainsNull = true;
		    for (int i = 1; i < rows.length; i++) {
			if (rows[i].fire.getTargetId() != null) {
			    rowsOtherThanZeroContainsNull = false;
			    break;
			}
		    }

		    if (rowsOtherThanZeroContainsNull) {
			for (int i = 1; i < rows.length; i++) {
			    rows[i].targetAttr =
				(GamePieceAttributes)
				    gpi.getGamePiece().getAttributeObject();
			    rows[i].fire.setTargetId(gpi.getID());
			}
			fireTableRowsUpdated(1, rows.length);
		    }
		}


		// Row 0 gets its own target after any propagation, so it is set whether or not the other
		// rows were filled.
		rows[row].targetAttr =
		    (GamePieceAttributes)
		    gpi.getGamePiece().getAttributeObject();
		rows[row].fire.setTargetId(gpi.getID());
	    }
	    fireTableCellUpdated(row, col);
	    break;
	}
    }

    /**
     * Rows whose fire is null show empty strings, except the Fire column, which shows FALSE.
     */
    public Object getValueAt(int row, int col) {
	switch (col) {
	case SELECTED_COLUMN:
	    if (rows[row].fire == null) {
		return FALSE;
	    }
	    if (rows[row].fire.isFiring()) {
		return TRUE;
	    } else {
		return FALSE;
	    }
	case SHIPNAME_COLUMN:
	    return rows[row].attr.getLabel();
	case WEAPON_COLUMN:
	    if (rows[row].fire == null) {
		return "";
	    }
	    return rows[row].fire.getLabel();
	case LASTFIRED_COLUMN:
	    if (rows[row].fire == null) {
		return "";
	    }
	    return rows[row].fire.getLastFired();
	case FIREDAS_COLUMN:
	    if (rows[row].fire == null) {
		return "";
	    }
	    return SSD.getKindName(rows[row].fire.getFiredAs());
	case MODE_COLUMN:
	    if (rows[row].fire == null) {
		return "";
	    }
	    return rows[row].fire.getMode();
	case TARGET_COLUMN:
	    if (rows[row].fire == null) {
		return "";
	    }
	    // An unset target is reported as the shared GamePieceListInfo.EMPTY value, the same
	    // emptiness that setValueAt checks with isEmpty.
	    if (rows[row].fire.getTargetId() == null) {
		return GamePieceListInfo.EMPTY;
	    }
	    return new GamePieceListInfo(rows[row].targetAttr.getGamePiece());
	case RANGE_COLUMN:
	    if ((rows[row].fire == null) || (rows[row].targetAttr == null)) {
		return "";
	    }
	    // Computed with HexMapUtil.range from the current board locations on every read, so it
	    // follows pieces as they move.
	    return "" + HexMapUtil.range(
		rows[row].attr.getBoardLocation(),
		rows[row].targetAttr.getBoardLocation());

	}
	return "";
    }
    
    /**
     * Each incoming WeaponsFire replaces the fire of the first row with the same piece ID and an
     * equal box. Calling setSystemBox first makes it hold the row's own box and refreshes
     * lastFired from that box. A target ID that no longer resolves to a game piece is cleared.
     * Orders with no matching row are dropped, no table event is fired, and rows must already be
     * built.
     */
    public void setWeaponsFire(HashMap weaponOrders) {
	if (weaponOrders == null) {
	    return;
	}
	Iterator iter = weaponOrders.keySet().iterator();
	while (iter.hasNext()) {
	    String gpid = (String) iter.next();
	    ArrayList wos = (ArrayList) weaponOrders.get(gpid);
	    for (int i = 0; i < wos.size(); i++) {
		WeaponsFire wf = (WeaponsFire) wos.get(i);
		for (int j = 0; j < rows.length; j++) {
		    if (rows[j].fire == null ||
			!gpid.equals(rows[j].attr.getID()) ||
			!rows[j].fire.box.equals(wf.box)) {
			continue;
		    }
		    wf.setSystemBox(rows[j].fire.box);
		    rows[j].fire = wf;
		    if (wf.getTargetId() != null) {
			GamePiece gp = gc.getGamePiece(wf.getTargetId());
			if (gp == null) {
			    wf.setTargetId(null);
			} else {
			    rows[j].targetAttr = gp.getAttributeObject();
			}
		    }
		    break;
		}
	    }
	}
    }

    /**
     * Groups firing rows that have a target by piece ID, keeping row order. Example: rows (a,
     * firing, target t), (a, not firing), (b, firing, target t) give {a: [first], b: [third]}. The
     * lists hold the rows' own WeaponsFire objects, not copies.
     */
    public HashMap getWeaponsFire() {
	HashMap map = new HashMap();
	for (int i = 0; i < rows.length; i++) {
	    if (rows[i].fire == null || !rows[i].fire.isFiring() ||
		rows[i].fire.getTargetId() == null) {
		continue;
	    }
	    ArrayList os = (ArrayList)
		map.get(rows[i].attr.getID());
	    if (os == null) {
		os = new ArrayList();
		map.put(rows[i].attr.getID(), os);
	    }
	    os.add(rows[i].fire);
	}

	return map;
    }

    /**
     * Lets callers detect weapons marked firing without a target, which getWeaponsFire would
     * otherwise leave out.
     */
    public boolean hasFiringButNoTarget() {
	for (int i = 0; i < rows.length; i++) {
	    if (rows[i].fire != null && rows[i].fire.isFiring() &&
		rows[i].fire.getTargetId() == null) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Returns the box's own kind rather than the fired-as kind; the row's fire must be non-null.
     */
    public int getKind(int row) {
	return rows[row].fire.getBox().getKind();
    }

    /**
     * One table row: the firing ship's attributes, the target's attributes (null when untargeted)
     * and the weapon's fire settings.
     */
    static class ShipFireRowInfo {
	public SFBMovingGamePieceAttributes attr;
	public GamePieceAttributes targetAttr;
	public WeaponsFire fire;
    }

	/**
	 * A negative box status counts as destroyed; a missing fire or box counts as not destroyed.
	 */
	public boolean isBoxDestroyed(int row) {
		if ((rows[row].fire == null) || (rows[row].fire.getBox() == null)) {
			return false;
		}
		return rows[row].fire.getBox().getStatus() < 0;
	}
}
