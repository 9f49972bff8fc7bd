package pd.pfranz.ui.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * A table cell editor for whole numbers. Text that is not an integer keeps the editor open with
 * a red border; the value handed to the model is an Integer. Subclasses change the number type
 * through parse.
 */
public class IntegerCellEditor extends DefaultCellEditor
{
	Object value;

	public IntegerCellEditor()
	{
		super(new JTextField());
		((JTextField)getComponent()).setHorizontalAlignment(JTextField.RIGHT);
	}

	protected Object parse(String text)
	{
		return Integer.valueOf(text.trim());
	}

	public boolean stopCellEditing()
	{
		try {
			value = parse((String)super.getCellEditorValue());
		} catch (NumberFormatException e) {
			((JTextField)getComponent()).setBorder(new LineBorder(Color.red));
			return false;
		}
		return super.stopCellEditing();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		this.value = null;
		((JTextField)getComponent()).setBorder(new LineBorder(Color.black));
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	public Object getCellEditorValue()
	{
		return value;
	}
}
