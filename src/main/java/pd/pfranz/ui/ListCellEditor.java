package pd.pfranz.ui;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * A table cell editor that picks the value from a fixed list.
 */
public class ListCellEditor extends DefaultCellEditor
{
	public ListCellEditor(Object[] items)
	{
		// The list is fixed at construction and shared by every cell this editor edits.
		super(new JComboBox(items));
	}

	public ListCellEditor(Vector items)
	{
		super(new JComboBox(items));
	}
}
