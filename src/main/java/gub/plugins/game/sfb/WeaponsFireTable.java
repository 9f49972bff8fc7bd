/*
 * Shows a WeaponFireTableModel built from the controller's own pieces (getMyGamePieces(false)),
 * with list editors on the Target, Mode and Fired As columns. At construction each row also gets
 * the first mode from its box definition. The public methods after the editors forward directly to
 * the model. A wrapping renderer draws rows of destroyed boxes in red, leaving the checkbox column
 * to the default renderer.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePieceSelectInfo;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

public class WeaponsFireTable extends JTable {

    /**
     * The order matters: the model must exist before the editors find their columns and before
     * modes are read per row.
     */
    public WeaponsFireTable(SFBPlugin sfb) {
	createTableModel(sfb);
	initTableEditors(sfb);
	initWeaponModes();
    }

    protected void createTableModel(SFBPlugin sfb) {
	WeaponsFireTable.this.setModel(
	    new WeaponFireTableModel(sfb.getGameController(),
				     sfb.getGameController().
				     getMyGamePieces(false)));
    }

    protected void initTableEditors(SFBPlugin sfb) {
        WeaponFireTableModel wftm = getWeaponsFireModel();

        // Runs after the model is set, so the viewport is sized from the actual number of rows.
        setPreferredScrollableViewportSize(getPreferredSize());

	// Target
	TableColumn column = getTableHeader().getColumnModel().
	    getColumn(WeaponFireTableModel.TARGET_COLUMN);
	// The target choices are built once here from sfb.getTargets(false).
	column.setCellEditor(new ListCellEditor(GamePieceListInfo.
	    createGamePieceListInfo(sfb.getTargets(false))));

	// Mode
	column = getTableHeader().getColumnModel().
	    getColumn(WeaponFireTableModel.MODE_COLUMN);
	// DynamicListCellEditor asks ModeList for choices by row, so each weapon can offer its own
	// modes.
	column.setCellEditor(new DynamicListCellEditor(new ModeList()));

	// FiredAs
	column = getTableHeader().getColumnModel().
	    getColumn(WeaponFireTableModel.FIREDAS_COLUMN);
	column.setCellEditor(new DynamicListCellEditor(new FireAsList()));
    }

    /**
     * The box definition is non-null here because init only creates rows for kinds that have one.
     * Rows whose definition lists no modes keep a null mode.
     */
    protected void initWeaponModes() {
	WeaponFireTableModel wftm = getWeaponsFireModel();
	SSD.BoxDefinition bd;
	for (int i = 0; i < wftm.getRowCount(); i++) {
	    bd = SSD.getBoxDefinition(wftm.getKind(i));
	    String modes[] = bd.getModes();
	    if (modes != null && modes.length != 0) {
		wftm.setInitialWeaponMode(i, modes[0]);
	    }
	}
    }

    /**
     * A single blank choice used for kinds without a box definition.
     */
    static String EMPTY_LIST[] = { "" };

    class ModeList implements DynamicListCellEditor.ListChooser {
	public Object[] getList(int row, int column) {
	    WeaponFireTableModel wftm = getWeaponsFireModel();
	    SSD.BoxDefinition bd = SSD.getBoxDefinition(wftm.getKind(row));
	    if (bd == null) {
		return EMPTY_LIST;
	    }
	    return bd.getModes();
	}
    }

    class FireAsList implements DynamicListCellEditor.ListChooser {
	public Object[] getList(int row, int column) {
	    WeaponFireTableModel wftm = getWeaponsFireModel();
	    SSD.BoxDefinition bd = SSD.getBoxDefinition(wftm.getKind(row));
	    if (bd == null) {
		// Without a box definition, the only choice is the weapon's own kind name.
		String lst[] = { SSD.getKindName(wftm.getKind(row)) };
		return lst;
	    }
	    int fireas[] = bd.getFireAs();

	    // Kind names rather than ints are offered; setValueAt converts the chosen name back with
	    // SSD.getKindInt.
	    String lst[] = new String[fireas.length];
	    for (int i = 0; i < fireas.length; i++) {
		lst[i] = SSD.getKindName(fireas[i]);
	    }

	    return lst;
	}
    }

    public WeaponFireTableModel getWeaponsFireModel() {
        return (WeaponFireTableModel) getModel();
    }

    public GamePieceSelectInfo[] getPieceList() {
	return getWeaponsFireModel().getPieceList();
    }

    public int[] getWeaponList() {
	return getWeaponsFireModel().getWeaponList();
    }

    public void clearFire() {
	getWeaponsFireModel().clearFire();
    }

    public boolean isWeaponFiring(String pieceID, SystemBoxStatus weapon) {
	return getWeaponsFireModel().isWeaponFiring(pieceID, weapon);
    }

    public void setWeaponFire(
		String pieceID, SystemBoxStatus weapon,
		GamePiece targetPiece) {
	getWeaponsFireModel().setWeaponFire(pieceID, weapon, targetPiece);
    }

    public void setWeaponsFire(HashMap weaponOrders) {
	getWeaponsFireModel().setWeaponsFire(weaponOrders);
    }

    public HashMap getWeaponsFire() {
	return getWeaponsFireModel().getWeaponsFire();
    }

    /**
     * Created once and shared by every column except 0; it wraps the default renderer obtained for
     * whichever column is asked first.
     */
    TPUCellRenderrer cellRenderer;
    public TableCellRenderer getCellRenderer(int row, int column) {
	// Column 0 keeps the default checkbox renderer; other columns are
	// wrapped so rows of destroyed boxes are shown in red
	if (column == 0)
	{
		return super.getCellRenderer(row, column);
	}
	if (cellRenderer == null) {
	    cellRenderer = new TPUCellRenderrer(super.getCellRenderer(row,
	    		column));
	}
	return cellRenderer;
    }

    public class TPUCellRenderrer extends	JLabel implements
	    							TableCellRenderer {

	TableCellRenderer wrappedRenderer;

	public TPUCellRenderrer(TableCellRenderer renderer) {
	    wrappedRenderer = renderer;
	    setOpaque(true);
	}

	public Component getTableCellRendererComponent(		JTable table,
														Object value,
														boolean isSelected,
														boolean hasFocus,
														int row,
														int column) {
	    WeaponFireTableModel boxModel = (WeaponFireTableModel) table
		    			    								.getModel();
	    Component comp = wrappedRenderer.getTableCellRendererComponent(	table,
	    																value,
	    																isSelected,
	    																hasFocus,
	    																row,
	    																column);
		// A null value becomes "" so the toString call below cannot fail.
		if (value == null) {
			value = "";
		}
	    // For a destroyed box the wrapped component is swapped for this label with the same text
	    // and font. A focused cell shows the table background color on red, and other cells show
	    // red text on the table background. Rows of other boxes keep the wrapped component
	    // unchanged.
	    if (boxModel.isBoxDestroyed(row)) {
	    	comp = this;
	    	setText(value.toString());
		    comp.setFont(table.getFont());
		    if (hasFocus) {
		    	comp.setForeground(table.getBackground());
				comp.setBackground(Color.RED);
		    } else {
		    	comp.setForeground(Color.RED);
		    	comp.setBackground(table.getBackground());
		    }
	    }
	    return comp;
	}
    }
}
