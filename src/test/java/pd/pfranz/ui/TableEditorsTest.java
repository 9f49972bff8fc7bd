/*
 * Exercises the table cell editors. The integer and double editors accept or refuse text when
 * editing stops, and the dynamic list editor builds its combo choices for each row separately. The
 * button editor runs its action and ends editing without changing the cell. ColumnWidthSaverTable
 * keeps preferred widths when the model's columns are replaced.
 */
package pd.pfranz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import pd.pfranz.ui.editor.DoubleCellEditor;
import pd.pfranz.ui.editor.IntegerCellEditor;
import pd.pfranz.ui.table.ButtonEditor;

public class TableEditorsTest {
	/**
	 * A two-row, two-column model shared by the editor tests; the button test edits column 1, so
	 * the value 'a' at row 0 is what must survive.
	 */
	JTable table = new JTable(new DefaultTableModel(new Object[][] { { "1", "a" }, { "2", "b" } },
		new Object[] { "n", "s" }));

	@Test
	public void numberEditorsRefuseTextThatIsNoNumber() {
		IntegerCellEditor ints = new IntegerCellEditor();
		JTextField field = (JTextField)ints.getTableCellEditorComponent(table, "1", false, 0, 0);
		// A leading letter makes the text no number, so stopCellEditing returns false and editing
		// stays open; the surrounding spaces tried next are accepted and trimmed to 7.
		field.setText("x7");
		assertFalse(ints.stopCellEditing());
		field.setText(" 7 ");
		assertTrue(ints.stopCellEditing());
		assertEquals(Integer.valueOf(7), ints.getCellEditorValue());

		DoubleCellEditor doubles = new DoubleCellEditor();
		field = (JTextField)doubles.getTableCellEditorComponent(table, "1", false, 0, 0);
		field.setText("2.5");
		assertTrue(doubles.stopCellEditing());
		assertEquals(Double.valueOf(2.5), doubles.getCellEditorValue());
	}

	@Test
	public void dynamicListAsksForEachRowsChoices() {
		DynamicListCellEditor editor = new DynamicListCellEditor(new DynamicListCellEditor.ListChooser() {
			public Object[] getList(int row, int col) {
				// Row 0 offers two choices and every other row one, so the differing item counts
				// below show that the chooser is asked again at each edit.
				return row == 0 ? new Object[] { "A", "B" } : new Object[] { "C" };
			}
		});
		JComboBox combo = (JComboBox)editor.getTableCellEditorComponent(table, "B", false, 0, 1);
		assertEquals(2, combo.getItemCount());
		assertEquals("B", combo.getSelectedItem());
		combo = (JComboBox)editor.getTableCellEditorComponent(table, "C", false, 1, 1);
		assertEquals(1, combo.getItemCount());
	}

	@Test
	public void buttonCellRunsItsActionAndKeepsTheValue() {
		final int[] runs = { 0 };
		ButtonEditor editor = new ButtonEditor(new ButtonEditor.Action() {
			public void execute() {
				runs[0]++;
			}
		});
		table.getColumnModel().getColumn(1).setCellEditor(editor);
		assertTrue(table.editCellAt(0, 1));
		((JButton)table.getEditorComponent()).doClick(0);
		assertEquals(1, runs[0]);
		assertFalse(table.isEditing());
		assertEquals("a", table.getValueAt(0, 1));
	}

	@Test
	public void columnWidthsSurviveAStructureChange() {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "a", "b" }, 1);
		ColumnWidthSaverTable t = new ColumnWidthSaverTable(model, new int[] { 20, 200 });
		assertEquals(200, t.getColumnModel().getColumn(1).getPreferredWidth());
		// Replacing the column identifiers fires a structure change that rebuilds the columns; the
		// widths 20 and 200 given to the constructor must then be applied again.
		model.setColumnIdentifiers(new Object[] { "x", "y" });
		assertEquals(20, t.getColumnModel().getColumn(0).getPreferredWidth());
		assertEquals(200, t.getColumnModel().getColumn(1).getPreferredWidth());
	}
}
