/*
 * A table over `ExpendableTableModel` in which each data column edits its cell by choosing from a
 * list. The list for a row comes from the model's `getExpendableList`. A shared renderer draws
 * cells that the model marks as inverse with swapped foreground and background colours. The
 * plugin-and-boxes constructor also hands the table back to the model for use as its dialog
 * parent; the model-only constructor does neither that nor the editor setup.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;

public class ExpendableTable extends JTable
{
   TPUCellRenderrer cellRenderer;

   public ExpendableTable(SFBPlugin plugin, Vector expendableBoxes)
   {
      // Registering this table with the model lets its error dialogs centre on it.
      super(new ExpendableTableModel(plugin, expendableBoxes));

      ((ExpendableTableModel) getModel()).setTable(this);
      initEditors(expendableBoxes);
   }

   public ExpendableTable(ExpendableTableModel model)
   {
      super(model);
   }

   protected void initEditors(Vector boxes)
   {
      TableColumnModel colModel = getTableHeader().getColumnModel();
      DynamicListCellEditor cellEditor =
         new DynamicListCellEditor(new GetAmmo());
      // Starts at 1 so the Designator column stays without the list editor. All other columns
      // share one editor, and it asks for choices by row only.
      for (int j = 1; j < colModel.getColumnCount(); j++)
      {
         TableColumn col = colModel.getColumn(j);
         col.setCellEditor(cellEditor);
      }
   }

   class GetAmmo implements DynamicListCellEditor.ListChooser
   {
      public Object[] getList(int row, int col)
      {
         return ((ExpendableTableModel) getModel()).getExpendableList(row);
      }
   }

   public void setEditable(boolean b)
   {
      ((ExpendableTableModel) getModel()).setEditable(b);
   }

   public boolean isEditable()
   {
      return ((ExpendableTableModel) getModel()).isEditable();
   }

   public TableCellRenderer getCellRenderer(int row, int column)
   {
      // Built once around the default renderer of the first cell asked for, then reused for every
      // cell.
      if (cellRenderer == null)
      {
         cellRenderer =
            new TPUCellRenderrer(super.getCellRenderer(row, column));
      }
      return cellRenderer;
   }

   public class TPUCellRenderrer extends JLabel implements TableCellRenderer
   {
      TableCellRenderer wrappedRenderer;

      public TPUCellRenderrer(TableCellRenderer wrappedRenderer)
      {
         this.wrappedRenderer = wrappedRenderer;
         setOpaque(true);
      }

      public Component getTableCellRendererComponent(
         JTable table, Object value, boolean isSelected, boolean hasFocus,
         int row, int column)

      {
         // This reads the enclosing table's model rather than the `table` argument.
         ExpendableTableModel expModel =
            (ExpendableTableModel) getModel();
         Component comp =
            wrappedRenderer.getTableCellRendererComponent(
               table, value, isSelected, hasFocus, row, column);
         // Inverse cells are drawn by this label instead of the wrapped component, and they need a
         // non-null value for `toString`.
         if (expModel.isInverse(row, column))
         {
            comp = this;
            setText(value.toString());
            comp.setFont(table.getFont());
            // When focused, the normal colours are kept so the focused cell still stands out.
            if (!hasFocus)
            {
               comp.setForeground(table.getBackground());
               comp.setBackground(table.getForeground());
            }
            else
            {
               comp.setForeground(table.getForeground());
               comp.setBackground(table.getBackground());
            }
         }
         return comp;
      }
   }

}
