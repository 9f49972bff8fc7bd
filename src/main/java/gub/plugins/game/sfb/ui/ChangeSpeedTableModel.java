/*
 * Backs a three-column table of moving units for one impulse: label, current speed, and the speed
 * the unit's plot gives at that impulse plus one. Rows follow the order of the units list, which
 * is also the order used by getUnitAt and getUnitAttributes, so a row index picks the same unit in
 * all three. A null list behaves as an empty one.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.SpeedPlot;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ChangeSpeedTableModel extends AbstractTableModel
{
  static final String[] colNames = 
    {
      "Unit", "Current Speed", "New Speed"
    };

  /**
   * Held as passed in; getUnits returns this same list.
   */
  List units;
  int impulse;

  public ChangeSpeedTableModel(List units, int impulse)
  {
    this.units = units;
    this.impulse = impulse;
  }

  public String getColumnName(int col)
  {
    return colNames[col];
  }

  public int getColumnCount()
  {
    return colNames.length;
  }

  public int getRowCount()
  {
    if (units == null)
    {
      return 0;
    }

    return units.size();
  }

  public Object getValueAt(int row, int col)
  {
    SFBMovingGamePiece unit = (SFBMovingGamePiece)units.get(row);
    switch (col)
    {
      case 0:
        return unit.getLabel();
      case 1:
        return "" + unit.getCurrentSpeed();
      case 2:
        SpeedPlot plot = new SpeedPlot(unit.getSpeedPlot());
        // The lookup uses impulse + 1, so with impulse 4 the speed comes from getSpeed(5); an
        // Integer.MIN_VALUE result makes the cell show the current speed instead.
        int speed = plot.getSpeed(impulse + 1);
        if (speed == Integer.MIN_VALUE)
        {
          speed = unit.getCurrentSpeed();
        }
        return "" + speed;
    }

    return "";
  }

  public SFBMovingGamePiece getUnitAt(int row)
  {
    return (SFBMovingGamePiece) units.get(row);
  }

  public List getUnits()
  {
    return units;
  }
  
  /**
   * Builds a new Vector on each call, holding each unit's attribute object at that unit's row
   * index; it is empty, not null, when units is null.
   */
  public Vector getUnitAttributes()
  {
    Vector list = new Vector();
    
    if (units == null)
    {
      return list;
    }
    
    for (int i = 0; i < units.size(); i++)
    {
      SFBMovingGamePiece unit = (SFBMovingGamePiece)units.get(i);
      list.add(unit.getAttributeObject());
    }
    
    return list;
  }

  public int getImpulse()
  {
    return impulse;
  }
}
