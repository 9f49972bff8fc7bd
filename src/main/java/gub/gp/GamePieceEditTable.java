/*
 * Shows a list of GamePieceAttributeEditor rows as an attribute and value table. The inner model
 * reads headings and values from the rows and writes edits back into them. getCellEditor and
 * getCellRenderer choose the editor and renderer for each value cell by row, and callers read or
 * set entered values by attribute name.
 */
package gub.gp;

import gub.GameController;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A two column table (attribute, value) in which the values of a new piece are entered. Each row
 * is a GamePieceAttributeEditor and is edited with the editor of its column description.
 */
public class GamePieceEditTable extends JTable
{
	GameController gc;
	List editors;

	public GamePieceEditTable(GameController gc, List editors)
	{
		this.gc = gc;
		this.editors = editors;
		setModel(new EditModel());
		setRowSelectionAllowed(false);
	}

	GamePieceAttributeEditor getEditor(int row)
	{
		return (GamePieceAttributeEditor) editors.get(row);
	}

	GamePieceAttributeEditor findEditor(String attribute)
	{
		for (int i = 0; i < editors.size(); i++) {
			// This is a linear search, and when two rows share a name the first one wins.
			if (getEditor(i).getAttributeName().equals(attribute))
				return getEditor(i);
		}
		return null;
	}

	/** The value entered for attribute; null when the table has no such row. */
	public Object getAttributeValue(String attribute)
	{
		GamePieceAttributeEditor ed = findEditor(attribute);
		return ed == null ? null : ed.getValue();
	}

	public void setAttributeValue(String attribute, Object value)
	{
		GamePieceAttributeEditor ed = findEditor(attribute);
		if (ed != null) {
			// The value is stored on the row directly rather than through setValueAt, so the table
			// must be told to repaint or it keeps showing the old value.
			ed.setValue(value);
			((AbstractTableModel) getModel()).fireTableDataChanged();
		}
	}

	public TableCellEditor getCellEditor(int row, int column)
	{
		if (column == 1) {
			// When a row's description gives no editor, the cell falls back to JTable's default
			// editor for the column.
			TableCellEditor ed = getEditor(row).getTableCellEditor();
			if (ed != null)
				return ed;
		}
		return super.getCellEditor(row, column);
	}

	public TableCellRenderer getCellRenderer(int row, int column)
	{
		// The type is looked up for every column but used only for column 1. A null type leaves
		// the value cell with JTable's usual renderer.
		Class type = getEditor(row).getColumnDescription().getColumnType();
		if (column == 1 && type != null)
			return getDefaultRenderer(type);
		return super.getCellRenderer(row, column);
	}

	class EditModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return editors.size();
		}

		public int getColumnCount()
		{
			return 2;
		}

		public String getColumnName(int column)
		{
			return column == 0 ? "Attribute" : "Value";
		}

		public Object getValueAt(int row, int column)
		{
			return column == 0 ? getEditor(row).getHeading() : getEditor(row).getValue();
		}

		public boolean isCellEditable(int row, int column)
		{
			return column == 1;
		}

		public void setValueAt(Object value, int row, int column)
		{
			if (column == 1)
				getEditor(row).setValue(value);
		}
	}
}
