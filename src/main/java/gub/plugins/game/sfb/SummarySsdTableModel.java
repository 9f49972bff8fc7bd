/*
 * Feeds a JTable with one row per box of an SSD, reading the box array again on every call, so
 * rows follow whichever SSD was set last. The boxes column shows only the maximum count in
 * definition mode and "current/max" otherwise; it is the one editable column, and only in
 * definition mode.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

/**
 * One row per summary box of a text SSD. In definition mode the box count can be edited; in play
 * the count shows the systems left out of the total.
 */
public class SummarySsdTableModel extends AbstractTableModel
{
	static final String[] COLUMNS = { "Type", "Designation", "Arc", "Boxes", "Hit On", "Section" };
	/**
	 * Must stay the index of "Boxes" in COLUMNS, since isCellEditable relies on it.
	 */
	static final int BOXES_COLUMN = 3;

	SSD ssd;
	boolean definitionMode;

	public SummarySsdTableModel(TextSSD ssd, boolean definitionMode)
	{
		this.ssd = ssd;
		this.definitionMode = definitionMode;
	}

	public void setSsd(SSD ssd)
	{
		this.ssd = ssd;
		fireTableDataChanged();
	}

	public void updateSummary()
	{
		fireTableDataChanged();
	}

	SSD.Box getBox(int row)
	{
		return ssd.getBoxes()[row];
	}

	public int getRowCount()
	{
		// With no SSD or no box array the table is empty instead of failing.
		if((ssd == null) || (ssd.getBoxes() == null))
			return 0;

		return ssd.getBoxes().length;
	}

	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	public String getColumnName(int column)
	{
		return COLUMNS[column];
	}

	public Object getValueAt(int row, int column)
	{
		SSD.Box box = getBox(row);

		switch(column)
		{
			case 0: return box.getKindName();
			case 1: return box.getDesignation();
			case 2: return SSD.getFiringArcString(box.getFiringArc());
			// For example, 2 current boxes of a maximum of 4 show as "2/4".
			case 3: return definitionMode ? ("" + box.getMaxNumOfBoxes()) : (box.getNumOfBoxes() + "/" + box.getMaxNumOfBoxes());
			case 4:
				StringBuilder builder = new StringBuilder();
				int[] hits = box.getPossibleHits();

				for(int i = 0; i < hits.length; i++)
				{
					if(i > 0)
						builder.append(", ");

					String name = SSD.getHitTypeName(hits[i]);

					// A hit type without a name shows as its number.
					builder.append((name == null) ? ("" + hits[i]) : name);
				}

				return builder.toString();
			// A negative section shows as blank.
			case 5: return (box.getSection() < 0) ? "" : ("" + box.getSection());
		}

		return "";
	}

	public boolean isCellEditable(int row, int column)
	{
		return definitionMode && (column == BOXES_COLUMN);
	}

	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			// No column check is needed because isCellEditable only allows the boxes column.
			getBox(row).setMaxNumOfBoxes(Integer.parseInt(value.toString().trim()));
			fireTableRowsUpdated(row, row);
		}
		catch(NumberFormatException e)
		{
			// not a number: the count stays
		}
	}
}
