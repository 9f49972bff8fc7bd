package gub.plugins.game.sfb.expendable;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for displaying and editing information for drones stored in a shuttle bay.
*/
public class DroneStorageTableModel extends AbstractTableModel
{
   public static final ExpendableTypeDef emptyDef = new ExpendableTypeDef();
   public static final DroneTypeWrapper emptyWrapper = new DroneTypeWrapper();
   /**
    * Each drone type takes two columns: the even one holds the count and the odd one the type.
    * Cell (row, col) maps to index row*width + col/2. With width 3, column 4 maps to index row*3 +
    * 2.
    */
   Vector storage; // set of expendable type definitions
   Vector typeStorage; // number of each type combined with definitions
   int width; // number of drones types to display per row
   boolean editable; // true if you can set a type

   public DroneStorageTableModel(Vector droneStorage, int width)
   {
      this.width = width;
      storage = droneStorage;
      processStorage();
   }

   /**
    * Expands the counts back into one entry per drone. {A x2, B x1} gives A, A, B.
    */
   protected Vector getStorage()
   {
      Vector storage = new Vector();

      for(int i = 0; i < typeStorage.size(); i ++)
      {
         TypeOfDrones type = (TypeOfDrones)typeStorage.elementAt(i);
         for(int j = 0; j < type.getNum(); j ++)
            storage.addElement(type.getTypeDef());
      }

      return storage;
   }

   /**
    * Combines the storage vector into typeStorage by type definition and
    * notifies listeners when the counts have changed.
    */
   protected void processStorage()
   {
      int origSize = 0;
      if(typeStorage != null)
         origSize = typeStorage.size();
      else
         typeStorage = new Vector();
      Vector newTypeStorage = new Vector();
      // With no storage vector, the grouped list is left as it was and no notice is sent.
      if(storage == null)
         return;

      for(int i = 0; i < storage.size(); i ++)
      {
         TypeOfDrones type = new TypeOfDrones((ExpendableTypeDef)storage.elementAt(i));
         // Grouping relies on TypeOfDrones.equals, which compares the definitions.
         if(newTypeStorage.contains(type) == true)
            ((TypeOfDrones)newTypeStorage.elementAt(newTypeStorage.indexOf(type))).
               incrementNum();
         else
            newTypeStorage.addElement(type);
      }

      // Check to see if we need to send notifications
      boolean changed = false;
      // Listeners are notified only when some type's count or the number of types differs from
      // before.
      for(int i = 0; i < newTypeStorage.size(); i ++)
      {
         int total = 0;
         TypeOfDrones type = (TypeOfDrones)newTypeStorage.elementAt(i);
         for(int j = 0; j < typeStorage.size(); j ++)
         {
            TypeOfDrones oldType = (TypeOfDrones)typeStorage.elementAt(j);
            if(type.getTypeDef().equals(oldType.getTypeDef()) == true)
               total += oldType.getNum();
         }
         if(total != type.getNum())
         {
            changed = true;
            break;
         }
      }
      if(changed == false && newTypeStorage.size() != typeStorage.size())
         changed = true;
      if(changed == true)
      {
         typeStorage = newTypeStorage;
         notifyChanges(origSize, typeStorage.size());
      }
   }

   /**
    * Works in rows, not types. If the row count grows, the old rows are updated and the extra rows
    * inserted. If it shrinks, the rest are updated and the surplus deleted.
    */
   protected void notifyChanges(int origSize, int newSize)
   {
      int oldNumOfRows = calcRowCount(origSize);
      int numOfRows = calcRowCount(newSize);
      int oldNotifyRows = oldNumOfRows;
      int notifyRows = numOfRows;
      if(oldNotifyRows < 0) oldNotifyRows = 0;
      if(notifyRows < 0) notifyRows = 0;
      if(oldNumOfRows == numOfRows)
         fireTableRowsUpdated(0, notifyRows);
      else if(oldNumOfRows < numOfRows)
      {
         fireTableRowsUpdated(0, oldNotifyRows);
         fireTableRowsInserted(oldNumOfRows, notifyRows);
      }
      else
      {
         fireTableRowsUpdated(0, notifyRows);
         fireTableRowsDeleted(numOfRows, oldNotifyRows);
      }
   }

   /**
    * Increments the number of drones of a given type being stored on the shuttle bay.
    */
   public void notifyAdd(ExpendableTypeDef def)
   {
      if(def == null)
         return;
      TypeOfDrones type = new TypeOfDrones(def);

      if(typeStorage.contains(type) == true)
      {
         int index = typeStorage.indexOf(type);
         ((TypeOfDrones)(typeStorage.elementAt(index))).incrementNum();
         // Only the row holding this type is repainted. With width 3, index 4 is in row 1.
         int row = index/width;
         fireTableRowsUpdated(row, row);
      }
      else
      {
          // A new type goes at the end, so the list grows by exactly one.
          typeStorage.addElement(type);
          notifyChanges(typeStorage.size()-1, typeStorage.size());
      }
   }

   /**
    * Decrements the number of drones of a given type being stored on the shuttle bay.
    */
   public void notifyRemove(ExpendableTypeDef def)
   {
      if(def == null)
         return;
      TypeOfDrones type = new TypeOfDrones(def);

      if(typeStorage.contains(type) == true)
      {
         int index = typeStorage.indexOf(type);
         type = (TypeOfDrones)typeStorage.elementAt(index);
         type.decrementNum();
         // At zero the type is dropped. Later types shift left one cell, so the wider notice is
         // needed. A definition not stored here is ignored.
         if(type.getNum() == 0)
         {
            typeStorage.removeElementAt(index);
            notifyChanges(typeStorage.size()+1, typeStorage.size());
         }
         else
         {
            int row = index/width;
            fireTableRowsUpdated(row, row);
         }
      }
   }

   /**
    * Retrieves a drone type definition at a given row and column.
    */
   public ExpendableTypeDef getTypeDef(int row, int col)
   {
      // Negative or past-the-end cells return null.
      if(row < 0 || col < 0 || (row * width + col/2) >= typeStorage.size())
         return null;
      TypeOfDrones type = ((TypeOfDrones)typeStorage.elementAt(row * width + col/2));
      return type.getTypeDef();
   }

   public boolean isEditable() { return editable; }

   public void setEditable(boolean value)
   {
      editable = value;
   }

   /**
    * Changes the vector of drones being stored by the shuttle bay.
    */
   public void setDroneStorage(Vector storage)
   {
      this.storage = storage;
      processStorage();
   }

   /** Column name retrieved to identify drone type and number of drones of that type. */
   public String getColumnName(int column)
   {
      if((column&0x1) == 0) return "# of Type";
      return "Type";
   }

   /** Returns number of columns available. */
   public int getColumnCount()
   {
      return width*2;
   }

   /** Given the number of elements, calculates the number of rows required to display them. */
   protected int calcRowCount(int numOfElems)
   {
      int rowCount = numOfElems/width;
      if((numOfElems % width) > 0)
         rowCount ++;
      else if(numOfElems % width == 0 && editable == true)
         rowCount ++;
      return rowCount;
   }

   /** Based on number of drone types displayed in one row, calculates the number of required
    * rows for the table.
    */
   public int getRowCount()
   {
      if(typeStorage == null)
         return 0;
      return calcRowCount(typeStorage.size());
   }

   /**
    * Returns the value of the cell defined by the given row and column.
    */
   public Object getValueAt(int row, int col)
   {
      // Blank trailing cells in the last row return null.
      if((row * width + col/2) >= typeStorage.size())
         return null;
      TypeOfDrones type = ((TypeOfDrones)typeStorage.elementAt(row * width + col/2));
      if((col&0x1) == 1)
         return new DroneTypeWrapper(type.getTypeDef());
      // The count is returned as a String, matching what setValueAt parses.
      return "" + type.getNum();
   }
      
   /** Cells are editable only while the model is editable. */
   public boolean isCellEditable(int row, int col)
   {
      return editable;
   }

   /** Sets a new value to a given cell. */
   public void setValueAt(Object obj, int row, int col)
   {
      int index = row * width + col/2;
      if((col&0x1) == 0)
      {
         if(index >= typeStorage.size())
            return;
         TypeOfDrones type = (TypeOfDrones)typeStorage.elementAt(index);
         try
         {
            // Input that is not a numeric String is silently ignored. A count of zero or less
            // removes the type and reindexes every later cell.
            type.setNum(Integer.valueOf((String)obj).intValue());
            if(type.getNum() > 0)
               fireTableCellUpdated(row, col);
            else
            {
               typeStorage.removeElementAt(index);
               fireTableDataChanged();
            }
         }
         catch(Throwable e)
         {
         }
      }
      else
      {
         DroneTypeWrapper wrap = (DroneTypeWrapper)obj;
         if(wrap == null)
            return;
         ExpendableTypeDef def = wrap.getDef();
         if(def == null)
            def = emptyDef;
         // Clearing an empty cell does nothing.
         if(def.isEmpty() == true && (row * width + col/2) >= typeStorage.size())
            return;
         TypeOfDrones type;
         if(index >= typeStorage.size())
            type = new TypeOfDrones(def);
         else
            type = (TypeOfDrones)typeStorage.elementAt(index);
         if(def.isEmpty() == true)
         {
            typeStorage.removeElementAt(index);
            fireTableDataChanged();
         }
         else if(index >= typeStorage.size())
         {
            // A type entered past the end is always appended as the last type, with a count of 1.
            typeStorage.addElement(type);
            notifyChanges(typeStorage.size()-1, typeStorage.size());
         }
         else
         {
            // Replaces the definition in place and keeps the count.
            type.setTypeDef(def);
            fireTableCellUpdated(row, col);
         }
      }
   }

   /**
    * Combines the number of a certain type of drone with the type definition.
    */
   static class TypeOfDrones
   {
      /**
       * Starts at 1 because each instance is made for the first drone of its type.
       */
      int num = 1;
      ExpendableTypeDef typeDef;
      public TypeOfDrones(ExpendableTypeDef typeDef) { this.typeDef = typeDef; }
      public int getNum() { return num; }
      public void setNum(int value) { this.num = value; }
      public void incrementNum() { this.num ++; }
      public void decrementNum() { this.num --; }
      public ExpendableTypeDef getTypeDef() { return typeDef; }
      public void setTypeDef(ExpendableTypeDef value) { typeDef = value; }
      /**
       * Vector.contains and indexOf use this, so two wrappers match when their definitions are the
       * same object or are equal.
       */
      public boolean equals(Object obj)
      {
         if(obj == null)
            return false;
         else if(obj instanceof TypeOfDrones == false)
            return false;
         TypeOfDrones type = (TypeOfDrones)obj;
         if(type.getTypeDef() == getTypeDef())
            return true;
         else if(getTypeDef() == null)
            return false;
         return getTypeDef().equals(type.getTypeDef());
      }
   }
}
