package gub.gp.editor;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Table cell editor for a facing (an Integer, 0 up and counting clockwise): the player picks a
 * facing letter, "A" for 0. Named by the "facing" column description of GamePlugin.
 */
public class FacingCellEditor extends DefaultCellEditor
{
	static final String[] FACINGS = { "A", "B", "C", "D", "E", "F" };

	public FacingCellEditor()
	{
		super(new JComboBox(FACINGS));
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		JComboBox box = (JComboBox) getComponent();
		// Values above 5 wrap, e.g. 7 selects "B". A value that is not an Integer shows "A".
		box.setSelectedIndex(value instanceof Integer ? ((Integer) value).intValue() % FACINGS.length : 0);
		return box;
	}

	public Object getCellEditorValue()
	{
		// Returns the chosen index, 0 for "A" up to 5 for "F".
		return Integer.valueOf(((JComboBox) getComponent()).getSelectedIndex());
	}
}
