package pd.pfranz.ui;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A table that keeps its column widths when the model's structure changes (which makes a JTable
 * rebuild its columns at default width). The widths start as given and follow the user's
 * dragging of the column borders.
 */
public class ColumnWidthSaverTable extends JTable
{
	int[] widths;

	public ColumnWidthSaverTable(TableModel model, int[] widths)
	{
		super(model);
		// Cloned so that dragging updates this copy and never the caller's array.
		this.widths = widths.clone();
		applyWidths();
	}

	void applyWidths()
	{
		// Extra widths or extra columns are ignored; columns past the array keep their default
		// width.
		for (int i = 0; i < widths.length && i < getColumnCount(); i++)
			getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
	}

	public void tableChanged(TableModelEvent e)
	{
		// Called first so the columns are rebuilt before the saved widths are applied to them.
		super.tableChanged(e);
		// Null while JTable's constructor runs.
		if (widths != null && e.getFirstRow() == TableModelEvent.HEADER_ROW)
			applyWidths();
	}

	public void columnMarginChanged(ChangeEvent e)
	{
		super.columnMarginChanged(e);
		// Only a drag in the header counts, not the widths a layout hands out.
		if (widths == null || getTableHeader() == null || getTableHeader().getResizingColumn() == null)
			return;
		for (int i = 0; i < widths.length && i < getColumnCount(); i++)
			widths[i] = getColumnModel().getColumn(i).getWidth();
	}
}
