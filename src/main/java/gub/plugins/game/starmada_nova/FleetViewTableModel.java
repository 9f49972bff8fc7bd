/*
 * Feeds a Swing table one row per game piece in the fleet, with columns for label, speed, hull,
 * engine, shield and weapons. Every column except the label casts the row's attributes to
 * StarmadaShipGamePieceAttributes, so each piece must be of that type. The hull and weapons cells
 * are built as HTML, which lets the hull cell break onto a second line.
 */
package gub.plugins.game.starmada_nova;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import javax.swing.table.AbstractTableModel;

public class FleetViewTableModel extends AbstractTableModel {

    GamePieceAttributes[] attrs;

    static String[] columnNames = { "Unit", "Speed", "Hull", "Engine", "Shield", "Weapons" };

    public FleetViewTableModel(GamePieceAttributes[] attribs) {
        setGamePieces(attribs);
    }

    public void setGamePieces(GamePieceAttributes[] attribs) {
        // Replaces the rows wholesale; a null array gives zero rows.
        attrs = attribs;
    }

    @Override
    public int getRowCount() {
        if (attrs == null) {
            return 0;
        }

        return attrs.length;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Object getValueAt(int row, int col) {
        switch (col) {
            case 0:
                return attrs[row].getLabel();
            case 1:
                return ((StarmadaShipGamePieceAttributes) attrs[row]).getCurrentSpeed();
            case 2:
                // Joins the hull track with "/" and adds its sum on a second line: {3, 2, 1} shows
                // "3/2/1", then "Total = 6".
                int[] current = ((StarmadaShipGamePieceAttributes) attrs[row]).getHullTrack();
                int total = 0;
                StringBuilder builder = new StringBuilder();
                builder.append("<html>");

                for (int i = 0; i < current.length; i++) {
                    if (i > 0) {
                        builder.append("/");
                    }

                    builder.append(current[i]);
                    total += current[i];
                }

                builder.append("<br>Total = ");
                builder.append(total);
                builder.append("</html>");

                return builder.toString();
            case 3:
                return ((StarmadaShipGamePieceAttributes) attrs[row]).getCurrentEngine();
            case 4:
                return ((StarmadaShipGamePieceAttributes) attrs[row]).getCurrentShield();
            case 5:
                // Each battery shows as "Btty", the weapon type of its first mode, " : " and its
                // arc summary, with batteries separated by "/"; a null battery array gives an
                // empty cell.
                BatteryWeaponTracking[] weapons = ((StarmadaShipGamePieceAttributes) attrs[row]).getWeaponBatteries();

                if (weapons == null) {
                    return "";
                }

                builder = new StringBuilder();
                builder.append("<html>");

                for (int i = 0; i < weapons.length; i++) {
                    if (i > 0) {
                        builder.append("/");
                    }

                    builder.append("Btty ");
                    builder.append(weapons[i].getModes()[0].getWeaponType());
                    builder.append(" : ");
                    builder.append(weapons[i].createArcSummary());
                }

                builder.append("</html>");

                return builder.toString();
        }

        // Columns outside 0 to 5 show an empty string.
        return "";
    }
}
