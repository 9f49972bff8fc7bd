/*
 * Holds the table rows of the speed plot dialog. Each row is a Ship that keeps the plot and
 * impulse flag its unit had when the row was made, plus a working copy the dialog edits. The row
 * setters change only that working copy and fire a row update so the table redraws. The unit's
 * attributes are changed only by the dialog on OK. No cell is editable, since isCellEditable keeps
 * the AbstractTableModel default of false.
 */
package gub.plugins.game.sfb.ui;

import gub.Util;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The units of a speed plot dialog, one row (a Ship) each, with the plot each had when the dialog
 * opened and the plot being set. The plots are edited through the dialog's plot panel, not the
 * table.
 */
public class MultiSpeedPlotTableModel extends AbstractTableModel
{
	/**
	 * The order here must match the cases in getValueAt. Index 2 is the column getColumnClass
	 * reports as Boolean.
	 */
	static final String[] columns = { "Name", "MC(TM)", "Use Imp.", "Speed Plot" };

	/**
	 * The caller's list itself is kept, not a copy. Every element must be a Ship, or getShip
	 * throws ClassCastException.
	 */
	protected List ships;

	public MultiSpeedPlotTableModel(List ships)
	{
		this.ships = ships;
	}

	public List getShips()
	{
		return ships;
	}

	Ship getShip(int row)
	{
		return (Ship)ships.get(row);
	}

	/**
	 * Returns the value from when the row was built; later edits do not change it.
	 */
	public String getOriginalSpeedPlot(int row)
	{
		return getShip(row).getOriginalSpeedPlot();
	}

	public boolean isOriginalUsingImpulse(int row)
	{
		return getShip(row).isOriginalUsingImpulse();
	}

	public String getSpeedPlot(int row)
	{
		return getShip(row).getSpeedPlot();
	}

	public void setSpeedPlot(int row, String plot)
	{
		getShip(row).setSpeedPlot(plot);
		fireTableRowsUpdated(row, row);
	}

	public boolean isUsingImpulse(int row)
	{
		return getShip(row).isUsingImpulse();
	}

	public void setUsingImpulse(int row, boolean b)
	{
		getShip(row).setUsingImpulse(b);
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Read live from the unit's attributes; the row keeps no copy of the movement cost.
	 */
	public double getMovementCost(int row)
	{
		return getShip(row).getAttributes().getMovementCost();
	}

	public int getRowCount()
	{
		return ships.size();
	}

	public int getColumnCount()
	{
		return columns.length;
	}

	public String getColumnName(int column)
	{
		return columns[column];
	}

	public Class getColumnClass(int column)
	{
		// Boolean lets the table draw the Use Imp. column as a check box.
		return column == 2 ? Boolean.class : Object.class;
	}

	public Object getValueAt(int row, int column)
	{
		Ship ship = getShip(row);
		switch (column) {
			case 0: return ship.getAttributes().getLabel();
			// The cost goes through Util.round with 3, followed by the turn mode in brackets. A
			// null turn mode shows as the text "null".
			case 1: return "" + Util.round(ship.getAttributes().getMovementCost(), 3) + " (" + ship.getAttributes().getTurnMode() + ")";
			// Autoboxed to Boolean, which matches getColumnClass for column 2.
			case 2: return ship.isUsingImpulse();
			case 3: return ship.getSpeedPlot();
		}
		// Any column outside 0 to 3 shows an empty string.
		return "";
	}

	/**
	 * A unit in the dialog: its attributes, the plot and impulse use it had, and the ones set.
	 */
	public static class Ship
	{
		SFBMovingGamePieceAttributes attribs;
		String originalSpeedPlot;
		boolean originalUsingImpulse;
		String speedPlot;
		boolean usingImpulse;

		public Ship(SFBMovingGamePieceAttributes attribs)
		{
			this.attribs = attribs;
			// A null plot is stored as "", so the working plot starts non-null. It can still
			// become null through setSpeedPlot.
			originalSpeedPlot = attribs.getSpeedPlot() == null ? "" : attribs.getSpeedPlot();
			originalUsingImpulse = attribs.getUseImpulse();
			speedPlot = originalSpeedPlot;
			usingImpulse = originalUsingImpulse;
		}

		public SFBMovingGamePieceAttributes getAttributes()
		{
			return attribs;
		}

		public SFBMovingGamePiece getPiece()
		{
			return (SFBMovingGamePiece)attribs.getGamePiece();
		}

		public String getOriginalSpeedPlot()
		{
			return originalSpeedPlot;
		}

		public boolean isOriginalUsingImpulse()
		{
			return originalUsingImpulse;
		}

		public String getSpeedPlot()
		{
			return speedPlot;
		}

		public void setSpeedPlot(String plot)
		{
			speedPlot = plot;
		}

		public boolean isUsingImpulse()
		{
			return usingImpulse;
		}

		public void setUsingImpulse(boolean b)
		{
			usingImpulse = b;
		}
	}
}
