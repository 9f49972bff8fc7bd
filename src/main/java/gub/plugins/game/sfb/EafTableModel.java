package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

/**
 * An energy allocation form as a table: one row per line, column 0 the line's text and one column
 * per turn played, the last being the current turn. Only the current turn can be written, and only
 * until the allocation is submitted (the turn is under way); totals are never written.
 */
public class EafTableModel extends AbstractTableModel
{
	Eaf eaf;

	public EafTableModel(Eaf eaf)
	{
		this.eaf = eaf;
	}

	public Eaf getEaf()
	{
		return eaf;
	}

	public void setEaf(Eaf eaf)
	{
		this.eaf = eaf;
		// The new form may have a different number of turns, so the columns are rebuilt.
		fireTableStructureChanged();
	}

	/** Opens a new turn on the form; it gets a column of its own. */
	public void startTurn()
	{
		eaf.startTurn();
		fireTableStructureChanged();
	}

	public void setDuringTurn(boolean b)
	{
		eaf.setDuringTurn(b);
		// Only editability changes, so the columns can stay.
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		return eaf.getNumberOfLines();
	}

	public int getColumnCount()
	{
		return eaf.getNumberOfTurns() + 1;
	}

	/** "Turn n" counted from the form's turn offset (the game turn of its first turn). */
	public String getColumnName(int col)
	{
		if (col == 0)
			return "Energy Allocation";
		int offset = eaf.getTurnOffset();
		// Example: with offset 3, column 2 is "Turn 4". With offset -1, column 1 is "Turn 1".
		return "Turn " + ((offset < 0 ? 1 : offset) + col - 1);
	}

	public Object getValueAt(int row, int col)
	{
		if (col == 0)
			return eaf.getLine(row).getName();
		String value = eaf.getValue(row, col - 1);
		return value == null ? "" : value;
	}

	public boolean isCellEditable(int row, int col)
	{
		// Column 0 holds the line text. Only the last column, the current turn, qualifies.
		return col > 0 && col - 1 == eaf.getCurrentTurn() && !eaf.getDuringTurn() && eaf.getLine(row).isEditable();
	}

	/** A blank value clears the line; the totals of the turn are shown again. */
	public void setValueAt(Object value, int row, int col)
	{
		if (!isCellEditable(row, col))
			return;
		// The value is trimmed, and a blank value is passed as null, which removes it.
		String str = value == null ? "" : value.toString().trim();
		eaf.setValue(row, str.length() == 0 ? null : str);
		// Every row is refreshed because the totals on other rows depend on this cell.
		fireTableRowsUpdated(0, getRowCount() - 1);
	}
}
