package pd.pfranz.ui.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A table cell that is a button: clicking it ends the edit and runs the action. The cell's value
 * is the button's label, and is handed back unchanged.
 */
public class ButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	public interface Action
	{
		public void execute();
	}

	Action action;
	JButton button = new JButton();
	Object value;

	public ButtonEditor(Action action)
	{
		this.action = action;
		button.addActionListener(this);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		this.value = value;
		button.setText(value == null ? "" : value.toString());
		return button;
	}

	public Object getCellEditorValue()
	{
		return value;
	}

	public void actionPerformed(ActionEvent e)
	{
		fireEditingStopped();
		action.execute();
	}
}
