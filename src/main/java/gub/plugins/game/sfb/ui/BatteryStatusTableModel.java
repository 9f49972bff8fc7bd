/*
 * A two-row table model for a battery. The Power row shows the stored power at start and at end;
 * the Space row shows the capacity minus each of those. Values are returned as strings, and the
 * setters notify listeners of the cells they change.
 */
package gub.plugins.game.sfb.ui;

import javax.swing.table.AbstractTableModel;

public class BatteryStatusTableModel extends AbstractTableModel {
  static String []colNames = { "Kind", "Start", "End" };
  private double startBatteryPower, endBatteryPower, batteryCapacity;

  public BatteryStatusTableModel( double capacity, double start, double end ) {
    startBatteryPower = start;
    endBatteryPower = end;
    batteryCapacity = capacity;
  }

  public int getRowCount() {
    return 2;
  }

  public int getColumnCount() {
    return colNames.length;

  }

  public String getColumnName( int colIndex ) {
    return colNames[ colIndex ];
  }

  /**
   * For example, with capacity 5 and start 3, Space/Start shows "2.0". Any row or column outside
   * the table gives "".
   */
  public Object getValueAt( int rowIndex, int columnIndex ) {
    switch ( rowIndex ) {
    case 0:
      switch ( columnIndex ) {
      case 0:
        return "Power";
      case 1:
        return "" + getStartBatteryPower();
      case 2:
        return "" + getEndBatteryPower();
      }
      break;
    case 1:
      switch ( columnIndex ) {
      case 0:
        return "Space";
      case 1:
        return "" + ( getBatteryCapacity() - getStartBatteryPower() );
      case 2:
        return "" + ( getBatteryCapacity() - getEndBatteryPower() );
      }
      break;
    }
    return "";
  }

  public double getStartBatteryPower() {
    return startBatteryPower;
  }

  /**
   * The Space row depends on the start value, so cells in both rows of the Start column are
   * refreshed.
   */
  public void setStartBatteryPower( double startBatteryPower ) {
    this.startBatteryPower = startBatteryPower;
    fireTableCellUpdated( 0, 1 );
    fireTableCellUpdated( 1, 1 );
  }

  public double getEndBatteryPower() {
    return endBatteryPower;
  }

  public void setEndBatteryPower( double endBatteryPower ) {
    this.endBatteryPower = endBatteryPower;
    fireTableCellUpdated( 0, 2 );
    fireTableCellUpdated( 1, 2 );
  }

  public double getBatteryCapacity() {
    return batteryCapacity;
  }

  /**
   * Capacity feeds both Space cells, so the whole table is redrawn.
   */
  public void setBatteryCapacity( double batteryCapacity ) {
    this.batteryCapacity = batteryCapacity;
    fireTableDataChanged();
  }
}
