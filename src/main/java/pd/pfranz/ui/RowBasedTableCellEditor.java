/*
 * Acts as a table cell editor that hands each row to its own editor, taken from a list indexed by
 * row number. Rows with no entry fall back to a default editor. getTableCellEditorComponent picks
 * the editor for the row and stores it as the current one. The later value, stop, cancel, listener
 * and selection calls all go to that stored editor, so they follow whichever row was edited last.
 */
package pd.pfranz.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public class RowBasedTableCellEditor implements TableCellEditor
{
  /**
   * Slot i holds the editor for row i; a null slot or a row beyond the end of the list means the
   * default editor.
   */
  protected ArrayList editors = new ArrayList();
  protected TableCellEditor editor;
  protected TableCellEditor defaultEditor;
  
  public RowBasedTableCellEditor()
  {
    defaultEditor = new DefaultCellEditor(new JTextField());
  }

  public RowBasedTableCellEditor(TableCellEditor defaultEditor)
  {
    this.defaultEditor = defaultEditor;
  }

  /**
   * Replaces any editor already set for the row; add(3, e) on an empty list gives [null, null,
   * null, e].
   */
  public void add(int row, TableCellEditor editor)
  {
    editors.ensureCapacity(row+1);
    // Pad with empty slots so rows without an editor use the default
    while(editors.size() <= row)
      editors.add(null);
    editors.set(row, editor);
  }

  /**
   * Appends, so the editor serves the row whose number equals the list size before the call.
   */
  public void addEditor(TableCellEditor editor)
  {
    editors.add(editor);
  }

  /**
   * Until editing has started no row editor is stored, so the default editor answers.
   */
  public TableCellEditor getCurrentEditor()
  {
    if(editor == null)
      return defaultEditor;
    return editor;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, 
					       boolean isSelected, 
					       int row, 
					       int column)
  {
    System.out.println("RowBased: row = " + row + " num of editors = " + editors.size());
    editor = (row >= 0 && row < editors.size()) ? (TableCellEditor) editors.get(row) : null;
    if(editor == null)
    {
      System.out.println("RowBased: use default");
      editor = defaultEditor;
    }
    return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
  }
  
  public Object getCellEditorValue()
  {
      return getCurrentEditor().getCellEditorValue();
  }

  public boolean stopCellEditing()
  {
    return getCurrentEditor().stopCellEditing();
  }

  public void cancelCellEditing()
  {
    getCurrentEditor().cancelCellEditing();
  }

  public boolean isCellEditable(EventObject anEvent)
  {
    return editorForEvent(anEvent).isCellEditable(anEvent);
  }

  /**
   * isCellEditable is asked before an editor component is built, so the row comes from the event:
   * the row under the pointer for a mouse event, otherwise the lead selected row. A row of -1, or
   * one without an editor, gets the default.
   */
  private TableCellEditor editorForEvent(EventObject anEvent)
  {
    if(anEvent == null || !(anEvent.getSource() instanceof JTable))
      return getCurrentEditor();
    JTable table = (JTable) anEvent.getSource();
    int row = (anEvent instanceof MouseEvent)
      ? table.rowAtPoint(((MouseEvent) anEvent).getPoint())
      : table.getSelectionModel().getLeadSelectionIndex();
    TableCellEditor rowEditor = (row >= 0 && row < editors.size()) ? (TableCellEditor) editors.get(row) : null;
    return (rowEditor == null) ? defaultEditor : rowEditor;
  }
  
  /**
   * Registers only with the current editor, so the editor for the row must be chosen first for the
   * listener to reach it.
   */
  public void addCellEditorListener(CellEditorListener l)
  {
    getCurrentEditor().addCellEditorListener(l);
  }
  
  public void removeCellEditorListener(CellEditorListener l)
  {
    getCurrentEditor().removeCellEditorListener(l);
  }
  
  public boolean shouldSelectCell(EventObject anEvent)
  {
    return getCurrentEditor().shouldSelectCell(anEvent);
  }

}
