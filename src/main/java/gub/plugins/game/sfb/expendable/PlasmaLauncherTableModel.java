/*
 * Presents a vector of PlasmaLauncher objects as a Swing table with one row per launcher. Columns
 * are the designator, an editable loaded-with column, and a run of Boolean columns marking how
 * much of each launcher's count has been used. The number of Boolean columns equals the largest
 * getTotalPpts, computed by calcMaxCol at construction. Edits write straight into the launcher
 * objects and fire a cell update.
 */
package gub.plugins.game.sfb.expendable;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PlasmaLauncherTableModel extends AbstractTableModel {
 /**
  * Shared placeholder shown in the loaded-with column for an empty tube; setValueAt treats an
  * empty entry as unloading.
  */
 public static final ExpendableTypeDef empty = new ExpendableTypeDef();
 
 Vector tubes;
 
 int maxCols;
 
 public PlasmaLauncherTableModel(Vector tubes) {
   this.tubes = tubes;
   
   calcMaxCol();
 }
 
 protected void calcMaxCol() {
   int i;
   PlasmaLauncher usage;
   
   maxCols = 0;
   
   for (i=0; i<tubes.size(); ++i) {
	 usage = (PlasmaLauncher) tubes.elementAt(i);
     maxCols = Math.max(maxCols, usage.getTotalPpts());
     usage = null;
   }
 }
 
 public Class getColumnClass(int column) {
   if (column > 1)
     return(Boolean.class);
   else return(Object.class);
 }
 
 public String getColumnName(int column) {
   if (column == 0)
     return("Launcher");
   else if (column == 1)
     return("Loaded With");
   else return("PPT Used");
 }
 
 public int getColumnCount() {
   if (tubes == null)
     return 0;
   else return(maxCols + 2);
 } 
 
 public int getRowCount() {
   if (tubes == null)
     return 0;
   else return(tubes.size());
 } 
 
 public Object getValueAt(int row, int col) {
   int used;
   PlasmaLauncher usage;
   
   usage = (PlasmaLauncher) tubes.elementAt(row);
   
   if (col == 0)
     return(usage.getDesignator());
   else if (col == 1) {
     if (usage.getLoadedWith() == null) return(empty);
       else return(usage.getLoadedWith());
   } else {
     // Boxes fill from the left: with a total of 4 and 1 left, used is 3, so columns 2 to 4 are
     // true and column 5 is false; launchers with smaller totals show false in the extra columns.
     used = usage.getTotalPpts() - usage.getNumPptsLeft();
     
     if (col >= (used+2))
       return(false);
     else return(true);
   }
 }
 
 /**
  * Only the loaded-with column is editable, so the Boolean branch of setValueAt is reached only by
  * direct calls.
  */
 public boolean isCellEditable(int row, int col) {
   if (col == 1)
     return(true);
   else return(false);
 }
 
 public void setValueAt(Object obj, int row, int col) {
   ExpendableTypeDef def;
   Boolean bool;
   PlasmaLauncher usage;
   
   usage = (PlasmaLauncher) tubes.elementAt(row);
   
   if (col == 1) {
     def = (ExpendableTypeDef) obj;
     
     // A null or empty entry unloads the tube rather than storing the placeholder.
     if ((def == null) || (def.isEmpty()))
       usage.setLoadedWith(null);
     else usage.setLoadedWith((ExpendableTypeDef) obj);
   } else if (col > 1) {
     bool = (Boolean) obj;
     
     // True uses one count and false gives one back, changing numLeft by one whichever Boolean
     // column is set.
     if (bool.booleanValue())
       usage.setNumPptsLeft(usage.getNumPptsLeft()-1);
     else usage.setNumPptsLeft(usage.getNumPptsLeft()+1);
   }
   
   fireTableCellUpdated(row, col);
 }
}
