/*
 * Shows a Vector of `ExpendableBox` rows as a table. Column 0 is the box label, and column c holds
 * the box's expendable at index c-1. The column count is fixed at construction from the largest
 * container count among the defined boxes. Edits arrive through `setValueAt`, which removes an
 * entry or passes the change to `addDrone` or `setDrone`. Those two check the box definition's
 * total size, container size range and slot count, and show an error dialog on the table given to
 * `setTable`. The editable flag decides which cells can be edited and which render inverse;
 * `getExpendableList` supplies each row's choices.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ExpendableTableModel extends AbstractTableModel
{
   /**
    * These shared empties stand for an unfilled slot, as a list choice, a displayed value or a
    * wrapper whose definition is null.
    */
   public static final ExpendableTypeDef emptyDef = new ExpendableTypeDef();
   public static final DroneTypeWrapper emptyWrapper = new DroneTypeWrapper();
   public static final ExpendableTypeWrapper emptyExpWrapper =
      new ExpendableTypeWrapper();

   Vector boxes;
   int maxCols;
   boolean editable;
   JTable table;
   SFBPlugin plugin;

   public ExpendableTableModel(SFBPlugin plugin, Vector boxes)
   {
      this.boxes = boxes;
      this.plugin = plugin;
      calcMaxCol();
   }

   public SFBPlugin getPlugin()
   {
      return plugin;
   }

   public void setTable(JTable table)
   {
      this.table = table;
   }

   public ExpendableTypeWrapper[] getExpendableList(int row)
   {
      ExpendableBox box = getExpendableBox(row);
      ExpendableTypeWrapper[] result = null;
      // The plasma rack test comes first, so rack boxes get the rack list built by
      // `getPlasmaRackAmmo`.
      if (SSD.isPlasmaRackBox(box.getBoxType()))
      {
         return getPlasmaRackAmmo(box);
      }
      else if (SSD.isPlasmaBox(box.getBoxType()))
      {
         // Plasma boxes offer the empty choice first, followed by the box's own ammo.
         Vector vec = box.getAmmo();
         if (vec != null && vec.size() > 0)
         {
            result = new ExpendableTypeWrapper[vec.size() + 1];
            result[0] = emptyExpWrapper;
            for (int i = 0; i < vec.size(); i++)
            {
               result[i + 1] = new ExpendableTypeWrapper( (ExpendableTypeDef) vec.elementAt(i));
            }
         }
      }
      else
      {
         ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
         if (def != null)
         {
            ExpendableType expType = ExpendableType.getType(def.getExpendableType());
            try
            {
               // Other boxes load the library named by their definition's expendable type. A
               // failure to load leaves result null, so the single empty fallback below applies.
               DroneDefLibrary library = plugin.loadDroneLibrary(def.getExpendableType());
               Vector defs = library.getPossibleTypeDefs();
               ArrayList ammo = new ArrayList();
               ammo.add(emptyWrapper);
               result = new ExpendableTypeWrapper[defs.size() + 1];
               for (int i = 0; i < defs.size(); i++)
               {
                  ExpendableTypeDef typeDef = (ExpendableTypeDef) defs.elementAt(i);
                  boolean addToList = true;
                  // Filtering happens only when the expendable type is known: entries whose
                  // container exceeds the box's maximum container size are left out.
                  if (expType != null)
                  {
                     ContainerType container = expType.getContainerType(typeDef.getContainerType());
                     if (container.getSize() > def.getMaxContainerSize())
                        addToList = false;
                  }
                  if (addToList)
                  {
                     ammo.add(new DroneTypeWrapper(typeDef));
                  }
               }

               // This replaces the sized array above; the list's first entry is the empty drone
               // choice.
               result = (ExpendableTypeWrapper[]) ammo.toArray(new ExpendableTypeWrapper[0]);
            }
            catch (Throwable t)
            {
               t.printStackTrace();
            }

         }
      }
      // Undefined boxes, and plasma boxes with no ammo, fall back to a single empty entry of the
      // wrapper kind that `getValueAt` uses for that box.
      if (result == null)
      {
         result = new ExpendableTypeWrapper[1];
         if (SSD.isDroneBox(box.getBoxType()))
         {
            result[0] = emptyWrapper;
         }
         else
         {
            result[0] = emptyExpWrapper;
         }
      }
      return result;
   }

   protected DroneTypeWrapper[] getPlasmaRackAmmo(ExpendableBox box)
   {
      DroneDefLibrary lib = new DroneDefLibrary();
      try
      {
         // The rack library and its expendable type are always looked up under this fixed name,
         // whatever the box type. If loading fails, the result is a zero-length array with no
         // empty entry.
         lib = getPlugin().loadDroneLibrary("AlphaPlasmaRack");
      }
      catch (Throwable t)
      {
         t.printStackTrace();
         return new DroneTypeWrapper[0];
      }

      Vector vec = lib.getPossibleTypeDefs();
      ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(box.getBoxType());

      DroneTypeWrapper[] defs;
      if (vec == null)
         defs = new DroneTypeWrapper[1];
      else
      {
         ArrayList list = new ArrayList();
         for (int i = 0; i < vec.size(); i++)
         {
            ExpendableTypeDef def = (ExpendableTypeDef) vec.elementAt(i);
            ContainerType contType =
               ExpendableType.getType("AlphaPlasmaRack").getContainerType(def.getContainerType());
            if (contType != null)
            {
               // Definitions whose container type is unknown are skipped, as are those larger than
               // the box's maximum container size.
               if (contType.getSize() <= boxDef.getMaxContainerSize())
                  list.add(new DroneTypeWrapper(def));
            }
         }

         // One spare slot is reserved, so the empty choice comes last here. For example, three
         // fitting entries produce indices 0 to 2 plus the empty entry at index 3.
         defs = new DroneTypeWrapper[list.size() + 1];
         list.toArray(defs);
      }
      defs[defs.length - 1] = emptyWrapper;
      return defs;
   }

   protected void calcMaxCol()
   {
      // Computed only once, by the constructor, so later changes to the boxes do not widen the
      // table. Boxes without a definition add no columns.
      maxCols = 0;
      if (boxes == null)
         return;

      for (int i = 0; i < boxes.size(); i++)
      {
         ExpendableBox box = (ExpendableBox) boxes.elementAt(i);
         ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
         if (def != null)
         {
            // For a non-negative int, adding .5 and casting returns the count unchanged; for
            // example, 4 becomes 4.5 and then 4.
            maxCols = Math.max(maxCols, (int) (def.getMaxNumOfContainers() + .5));
            box = null;
         }
      }
   }

   protected int getMaxColumn(int row)
   {
      if (boxes == null)
         return 0;

      ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
      ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
      if (def == null)
         return 0;

      // A row's own editable limit. It can be smaller than `maxCols` when other boxes hold more
      // containers.
      return (int) (def.getMaxNumOfContainers() + .5);
   }

   public ExpendableBox getExpendableBox(int row)
   {
      return (ExpendableBox) boxes.elementAt(row);
   }

   /**
    * Unlike `getValueAt`, this method and the two after it use the column as the box's expendable
    * index as given, with no offset. An index at or beyond the count gives null or does nothing.
    */
   public ExpendableTypeDef getExpendableTypeDef(int row, int column)
   {
      ExpendableBox box = getExpendableBox(row);
      if (box == null)
         return null;
      if (box.getNumOfExpendables() <= column)
         return null;
      return box.getExpendable(column);
   }

   public void removeExpendableTypeDef(int row, int column)
   {
      ExpendableBox box = getExpendableBox(row);
      if (box == null)
         return;
      if (box.getNumOfExpendables() <= column)
         return;

      box.removeExpendable(column);
      fireTableRowsUpdated(row, row);
   }

   public void addExpendableTypeDef(int row, ExpendableTypeDef def)
   {
      ExpendableBox box = getExpendableBox(row);
      if (box == null)
         return;

      box.addExpendable(def);
      fireTableRowsUpdated(row, row);
   }

   public void setExpendableTypeDef(int row, int column, ExpendableTypeDef def)
   {
      ExpendableBox box = getExpendableBox(row);
      if (box == null)
         return;

      if (box.getNumOfExpendables() <= column)
      {
         // An index past the end appends to the box instead of setting a slot.
         box.addExpendable(def);
         fireTableRowsUpdated(row, row);
      }
      else
      {
         box.setExpendable(column, def);
         fireTableCellUpdated(row, column);
      }
   }

   public String getColumnName(int column)
   {
      if (column == 0)
         return "Designator";
      // Data columns are titled with their number, for example "1" and "2".
      return "" + column;
   }

   public int getColumnCount()
   {
      if (boxes == null)
         return 0;
      // One extra column for the Designator label.
      return maxCols + 1;
   }

   public int getRowCount()
   {
      if (boxes == null)
         return 0;

      return boxes.size();
   }

   public Object getValueAt(int row, int col)
   {
      ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
      if (col == 0)
      {
         return box.getLabel();
      }

      // With two expendables loaded, columns 1 and 2 show indices 0 and 1, and column 3 onward
      // shows the empty wrapper.
      if (col > box.getNumOfExpendables())
      {
         if (SSD.isDroneBox(box.getBoxType()))
            return emptyWrapper;
         return emptyExpWrapper;
      }

      if (SSD.isDroneBox(box.getBoxType()))
      {
         return new DroneTypeWrapper(box.getExpendable(col - 1));
      }
      return new ExpendableTypeWrapper(box.getExpendable(col - 1));
   }

   public boolean isCellEditable(int row, int col)
   {
      if (col == 0)
         return false;
      if (editable)
      {
         // Only while editable, and only from column 1 up to this row's own container count.
         if (col <= getMaxColumn(row))
            return true;
         return false;
      }
      return false;
   }

   public boolean isInverse(int row, int col)
   {
      if (col == 0)
         return false;
      // While editable, the cells beyond a row's capacity render inverse. For example, with
      // `maxCols` 6 and a row limit of 4, columns 5 and 6 render inverse.
      if (editable)
         return !isCellEditable(row, col);
      return false;
   }

   public void clearExpendables(int row)
   {
      ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
      // Removes from index 0 until the box is empty, then fires one row update.
      while (box.getNumOfExpendables() > 0)
         box.removeExpendable(0);
      fireTableRowsUpdated(row, row);
   }

   /**
    * Silent test with no dialogs. It checks total size and slot count, but not the minimum or
    * maximum container size.
    */
   public boolean isRoomForDrone(int row, ExpendableTypeDef typeDef)
   {
      ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
      ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
      if (typeDef == null)
         return false;

      if (def == null)
      {
         return false;
      }

      ExpendableType type = ExpendableType.getType(def.getExpendableType());
      ContainerType contType = ExpendableType.getType(def.getExpendableType()).getContainerType(typeDef.getContainerType());
      if (contType != null)
      {
         // The size test is skipped when the container type is unknown. For example, with total
         // size 6, 4 used and a container of 3, 6 < 7, so the result is false.
         if (def.getSize() < box.getTotalSizeUsed() + contType.getSize())
         {
            return false;
         }
      }
      // With a maximum of 4 containers and 4 already loaded, 5 > 4, so there is no room.
      if (box.getNumOfExpendables() + 1 > def.getMaxNumOfContainers())
         return false;
      return true;
   }

   /**
    * Checks the total size, then the maximum container size, then the minimum, then the slot
    * count. The first failure shows its dialog and returns false; on success the entry is appended
    * at the end of the box.
    */
   public boolean addDrone(int row, ExpendableTypeDef typeDef)
   {
      ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
      ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
      if (typeDef == null)
         return false;

      if (def == null)
      {
         return false;
      }

      ExpendableType type = ExpendableType.getType(def.getExpendableType());
      ContainerType contType = ExpendableType.getType(def.getExpendableType()).getContainerType(typeDef.getContainerType());
      // All three size checks are skipped when the container type is not found.
      if (contType != null)
      {
         if (def.getSize() < box.getTotalSizeUsed() + contType.getSize())
         {
            System.out.println("def.size = " + def.getSize() + ", box.used = " +
                               box.getTotalSizeUsed() + ", type.size = " +
                               contType.getSize());
            JOptionPane.showMessageDialog(
               table,
               "Drone/Missile selected will not fit in the rack. Not enough room",
               "Not Enough Room", JOptionPane.ERROR_MESSAGE);
            return false;
         }

         if (contType.getSize() > def.getMaxContainerSize())
         {
            JOptionPane.showMessageDialog(
               table,
               "Drone/Missile selected is too large for the rack. Too Large.",
               "Too Large to fit", JOptionPane.ERROR_MESSAGE);

            return false;
         }
         if (contType.getSize() < def.getMinContainerSize())
         {
            JOptionPane.showMessageDialog(
               table,
               "Drone/Missile selected is too small for the rack. Too small.",
               "Too Small to fit", JOptionPane.ERROR_MESSAGE);

            return false;
         }
      }


      if (box.getNumOfExpendables() + 1 > def.getMaxNumOfContainers())
      {
         JOptionPane.showMessageDialog(table,
                                       "Drone/Missile selected will not fit in the rack. Not more spaces left",
                                       "No Space Left", JOptionPane.ERROR_MESSAGE);
         return false;
      }

      box.addExpendable(typeDef);
      fireTableRowsUpdated(row, row);
      return true;
   }

   /**
    * Replaces the entry at table column col, which is box index col-1. There is no slot count
    * check because the count does not change. This method fires no event itself; `setValueAt`
    * does. A box with no definition returns false without a dialog.
    */
   public boolean setDrone(int row, int col, ExpendableTypeDef newTypeDef)
   {
      ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
      ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
      ExpendableTypeDef typeDef = box.getExpendable(col - 1);

      if (def != null)
      {
         ExpendableType type = ExpendableType.getType(def.getExpendableType());
         ContainerType oldContType = ExpendableType.getType(
            def.getExpendableType()).getContainerType(typeDef.getContainerType());
         float oldSize = 0;
         if (oldContType != null)
         {
            oldSize = oldContType.getSize();
         }

         ContainerType contType = ExpendableType.getType(
            def.getExpendableType()).getContainerType(newTypeDef.getContainerType());
         if (contType != null)
         {
            // The old container's size is freed first. For example, with total size 6, 6 used, an
            // old size of 2 and a new size of 3, 6 - 2 + 3 = 7 > 6, so the change is rejected.
            if (def.getSize() <
                box.getTotalSizeUsed() - oldSize + contType.getSize())
            {
               System.out.println("def.size = " + def.getSize() + ", oldSize" +
                  oldSize + ", box.used = " + box.getTotalSizeUsed() +
                  ", type.size = " + contType.getSize());

               JOptionPane.showMessageDialog(
                  table,
                  "Drone/Missile selected will not fit in the rack. Not enough room",
                  "Not Enough Room", JOptionPane.ERROR_MESSAGE);
               return false;
            }

            if (contType.getSize() > def.getMaxContainerSize())
            {
               System.out.println("container.size = " + contType.getSize() +
                  " Box Def max size = " + def.getMaxContainerSize());
               JOptionPane.showMessageDialog(
                  table,
                  "Drone/Missile selected is too large for the rack. Too Large.",
                  "Too Large to fit", JOptionPane.ERROR_MESSAGE);
               return false;
            }
            if (contType.getSize() < def.getMinContainerSize())
            {
               JOptionPane.showMessageDialog(
                  table,
                  "Drone/Missile selected is too small for the rack. Too small.",
                  "Too Small to fit", JOptionPane.ERROR_MESSAGE);

               return false;
            }
         }



         box.setExpendable(col - 1, newTypeDef);
         return true;
      }
      return false;
   }

   public void setValueAt(Object obj, int row, int col)
   {
      ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
      // The editor must supply an `ExpendableTypeWrapper`, or this cast throws; a null value
      // changes nothing.
      ExpendableTypeWrapper wrap = (ExpendableTypeWrapper) obj;
      if (wrap == null)
         return;
      ExpendableTypeDef def = wrap.getDef();

      if (def == null)
         def = emptyDef;
      // Choosing empty on a slot that is already unfilled does nothing.
      if (def.isEmpty() && col > box.getNumOfExpendables())
         return;

      if (def.isEmpty())
      {
         // Removing index col-1 shifts the later entries one column to the left.
         box.removeExpendable(col - 1);
         fireTableRowsUpdated(row, row);
      }
      else if (col > box.getNumOfExpendables())
      {
         // A drone picked past the filled slots is appended to the box, not placed in the chosen
         // column. With two loaded, a pick in column 4 appears in column 3.
         if (addDrone(row, def))
         {
            fireTableRowsUpdated(row, row);
         }
      }
      else
      {
         if (setDrone(row, col, def))
         {
            fireTableRowsUpdated(row, row);
         }
      }

   }

   public boolean isEditable()
   {
      return editable;
   }

   public void setEditable(boolean value)
   {
      editable = value;
   }

}
