/*
 * Adapts a Vector of ExpendableEntry objects to a JTable and edits the entries in place. Column 0
 * is the count and column 1 the description, and both are shown as strings. A null Vector gives a
 * table with no rows or columns.
 */
package gub.plugins.game.sfb_campaign;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ExpendableEntryTableModel extends AbstractTableModel
{
	public static final int NUM_COLUMN = 0;

	public static final int DESC_COLUMN = 1;

	public ExpendableEntryTableModel(Vector vec)
	{
		this.vec = vec;
	}

	public void addEntry()
	{
		vec.addElement(new ExpendableEntry());
		// The new row is last, so its insertion is reported at size minus one; with three entries
		// before the add, the new row is index 3.
		fireTableRowsInserted(vec.size() - 1, vec.size() - 1);
	}

	public void deleteEntry(int index)
	{
		vec.removeElementAt(index);
		fireTableRowsDeleted(index, index);
	}

	public Vector getEntries()
	{
		return vec;
	}

	@Override
    public String getColumnName(int column)
	{
		if (column == NUM_COLUMN)
			return "# Of Item";
		else if (column == DESC_COLUMN)
			return "Description";
		return "";
	}

	@Override
    public int getColumnCount()
	{
		if (vec == null)
			return 0;
		return 2;
	}

	@Override
    public int getRowCount()
	{
		if (vec == null)
			return 0;
		return vec.size();
	}

	@Override
    public Object getValueAt(int row, int col)
	{
		ExpendableEntry entry = (ExpendableEntry) vec.elementAt(row);
		if (col == NUM_COLUMN)
			return "" + entry.getNumOfItem();
		else if (col == DESC_COLUMN)
		{
			if (entry.getDescription() == null)
				return "";
			return entry.getDescription();
		}
		return null;
	}

	@Override
    public boolean isCellEditable(int row, int col)
	{
		return true;
	}

	@Override
    public void setValueAt(Object obj, int row, int col)
	{
		ExpendableEntry entry = (ExpendableEntry) vec.elementAt(row);
		if (col == NUM_COLUMN)
		{
			try
			{
				// Text that is not an integer is ignored and the old count is kept; for example,
				// "abc" typed over 5 leaves 5.
				int num = Integer.valueOf((String) obj);
				entry.setNumOfItem(num);
			}
			catch (Throwable t)
			{
			}
		}
		else if (col == DESC_COLUMN)
		{
			entry.setDescription((String) obj);
		}
	}

	Vector vec;
}
