/*
 * Supplies a ship table in which each row shows the ship's label, its movement cost with turn
 * mode, and both its original and its current impulse-use flag and speed plot side by side. Rows
 * come from the ships list held by MultiSpeedPlotTableModel. The column constants are positions in
 * the columns array, so the two must stay in step.
 */
package gub.plugins.game.sfb.ui;

import gub.Util;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;

import java.util.List;

public class ChangeMultiSpeedPlotTableModel extends MultiSpeedPlotTableModel
{
  public final int NAME_COLUMN = 0;
  public final int MOVEMENT_COST = 1;
  public final int INITIAL_USE_IMPULSE = 2;
  public final int INITIAL_SPEED_PLOT = 3;
  public final int USE_IMPULSE = 4;
  public final int SPEED_PLOT = 5;

  public final String[] columns = 
    { "Name", "MC(TM)", "Initial Use Imp.", "Initial Speed Plot", "Use Imp.", "Speed Plot"
    };


  public ChangeMultiSpeedPlotTableModel(List ships)
  {
    super(ships);
  }

  public int getColumnCount()
  {
    return columns.length;
  }

  public String getColumnName(int column)
  {
    return columns[column];
  }

  public Class getColumnClass(int columnIndex)
  {
    Class retValue;

    // Reporting Boolean for the two impulse-use columns lets JTable's default renderer draw them
    // as check boxes.
    if ((columnIndex == USE_IMPULSE) || (columnIndex == INITIAL_USE_IMPULSE))
    {
      retValue = Boolean.class;
    }
    else
    {
      retValue = Object.class;
    }

    return retValue;
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    Ship ship = (Ship) ships.get(rowIndex);
    switch (columnIndex)
    {
    case NAME_COLUMN:
      return ship.getPiece().getLabel();
    case MOVEMENT_COST:
      // The cast assumes every ship's piece is an SFBMovingGamePiece; the cell reads the cost
      // passed to Util.round with 3, then the turn mode in parentheses.
      SFBMovingGamePiece moving = (SFBMovingGamePiece) ship.getPiece();
      return "" + Util.round(moving.getMovementCost(), 3) 
             + " (" + moving.getTurnMode() + ")";
    case INITIAL_USE_IMPULSE:
      return ship.isOriginalUsingImpulse();
    case INITIAL_SPEED_PLOT:
      return ship.getOriginalSpeedPlot();
    case USE_IMPULSE:
      return ship.isUsingImpulse();
    case SPEED_PLOT:
      return ship.getSpeedPlot();
    }

    // Any column index outside the six gets an empty string.
    return "";
  }
}
