package pd.pfranz.ui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * A table cell editor that picks the value from a list asked for each time a cell is edited, so
 * each row (or column) can offer its own choices.
 */
public class DynamicListCellEditor extends DefaultCellEditor
{
	public interface ListChooser
	{
		public Object[] getList(int row, int col);
	}

	ListChooser chooser;

	public DynamicListCellEditor(ListChooser chooser)
	{
		super(new JComboBox());
		this.chooser = chooser;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		JComboBox combo = (JComboBox)getComponent();
		// The list must be set before the super call, because that call selects the cell's current
		// value among the combo box's items.
		combo.setModel(new DefaultComboBoxModel(chooser.getList(row, column)));
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
}
