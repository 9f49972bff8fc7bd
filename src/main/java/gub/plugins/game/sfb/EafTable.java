package gub.plugins.game.sfb;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

/**
 * The table of an energy allocation form. It keeps the column widths last saved or set, and puts
 * them back when a turn is added; a turn column without a width of its own takes the width of the
 * last one.
 */
public class EafTable extends JTable
{
	/**
	 * Stays null until widths are set or saved; after that they are put back on every structure
	 * change.
	 */
	int[] widths;

	public EafTable(EafTableModel model, int[] widths)
	{
		super(model);
		setColumnWidths(widths);
	}

	/** Keeps the widths the columns have now. */
	public void saveWidths()
	{
		widths = getColumnWidths();
	}

	public int[] getColumnWidths()
	{
		TableColumnModel columns = getColumnModel();
		int[] result = new int[columns.getColumnCount()];
		for (int i = 0; i < result.length; i++)
			result[i] = columns.getColumn(i).getPreferredWidth();
		return result;
	}

	/** null leaves the widths as they are. */
	public void setColumnWidths(int[] widths)
	{
		// Extra widths beyond the column count are ignored.
		if (widths == null || widths.length == 0)
			return;
		this.widths = widths;
		TableColumnModel columns = getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++)
			columns.getColumn(i).setPreferredWidth(widths[Math.min(i, widths.length - 1)]);
	}

	public void tableChanged(TableModelEvent e)
	{
		super.tableChanged(e);
		// A structure change, such as a new turn column, makes JTable rebuild its columns at
		// default widths, so the widths are put back after super.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW && widths != null)
			setColumnWidths(widths);
	}
}
