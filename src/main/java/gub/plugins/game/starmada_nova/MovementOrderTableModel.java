/*
 * Backs a Swing table with one row per ship, each row a MovementOrder built from that ship's
 * attributes. Unit, engine and speed are read from the attributes. The order text and three flags
 * are editable and are stored on the MovementOrder. The cost is recomputed from the current text
 * every time its cell is read, so an order that breaks a rule shows "Illegal" in place of a
 * number.
 */
package gub.plugins.game.starmada_nova;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.security.InvalidParameterException;

import javax.swing.table.AbstractTableModel;

public class MovementOrderTableModel extends AbstractTableModel {

    MovementOrder[] orders;
    static String[] columnNames = {"Unit","Engine", "Speed", "Order", "Cost", "Flip", "Active Sensor", "Evasive"};
    
    public MovementOrderTableModel(GamePieceAttributes[] attribs) {
        setGamePieces(attribs);
    }
    /**
     * A null array leaves zero rows. Any other call rebuilds every MovementOrder, so edited orders
     * and flags are replaced by fresh values from the attributes.
     */
    public void setGamePieces(GamePieceAttributes[] attribs) {
        if (attribs == null) {
            orders = null;
        }
        else {
            orders = new MovementOrder[attribs.length];
            for (int i=0; i<orders.length; i++) {
                orders[i] = new MovementOrder(attribs[i]);
            }
            this.fireTableDataChanged();
        }
    }

    public int getRowCount() {
        if (orders == null) {
            return 0;
        }
        return orders.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Class getColumnClass(int col) {
        // Columns 5 to 7 report Boolean, so JTable draws them as check boxes.
        if (col > 4) {
            return Boolean.class;
        }
        return String.class;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only the order text and the three flags can be edited; unit, engine, speed and cost are
        // read-only.
        if (col == 3 || col > 4) {
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object val, int row, int col) {
        MovementOrder order = orders[row];
        if (col == 3) {
            order.setMovementOrders((String)val);
        }
        else if (col > 4) {
            Boolean bool = (Boolean)val;
            if (col == 5) {
                order.setFlip(bool);
            }
            else if (col == 6) {
                order.setActiveSensor(bool);
            }
            else if (col == 7) {
                order.setEvasiveAction(bool);
            }
        }
        // Redrawing the row makes the cost column call getOrderCost again with the newly entered
        // text.
        fireTableRowsUpdated(row, row);
    }
    
    public Object getValueAt(int row, int col) {
        MovementOrder order = orders[row];
        
        switch (col) {
        case 0:
            return order.getAttrs().getLabel();
        case 1:
            return((StarmadaShipGamePieceAttributes) order.getAttrs()).getCurrentEngine();
        case 2:
            return ((StarmadaShipGamePieceAttributes)order.getAttrs()).getCurrentSpeed();
        case 3:
            return order.getMovementOrders();
        case 4:
            // A rule break from getOrderCost is logged with its message. Any other exception, such
            // as NumberFormatException from unreadable text, prints a stack trace; both show
            // "Illegal".
            try {
                return order.getOrderCost();
            }
            catch (InvalidParameterException fe) {
                System.err.println("Illegal Move <"+order.getMovementOrders()+"> : " + fe.getMessage());
                return "Illegal";
            }
            catch (Exception e) {
                e.printStackTrace();
                return "Illegal";
            }
        case 5:
            return order.isFlip();
        case 6:
            return order.isActiveSensor();
        case 7:
            return order.isEvasiveAction();
        }
        return "";
    }
    
}
