/*
 * Models a ship's mass drivers as table rows, one ShipTargetSelection per driver box designator,
 * kept in the inherited targetSelections list. Ticking launch assigns a running index and reruns
 * rename with the settings it last stored, so names stay numbered in launch order. Names never
 * depend on the chosen type, and an extra column holds each row's board location. Edits to the
 * first row's hex, facing or target are copied to the other rows while those rows are all still
 * unset.
 */
package gub.plugins.game.sfb.gp;

import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

public class MassDriverTableModel extends TargetSelectionTableModel
{
 /**
  * Column indices used by getValueAt, setValueAt and the column-number getters; the hex column
  * sits between type and facing.
  */
 public static final int LAUNCH_COLUMN=0,DESIGNATOR_COLUMN=1,NAME_COLUMN=2,TYPE_COLUMN=3,HEX_COLUMN=4,FACING_COLUMN=5,TARGET_COLUMN=6,INSTRUCTIONS_COLUMN=7;

 public MassDriverTableModel(Vector launchers,SFBMovingGamePiece ship) {
  super(ship);
  init(launchers);
 }

 /**
  * Each element must be an ExpendableBox; a null vector leaves the table empty.
  */
 protected void init(Vector launchers) {
  if (launchers==null)
   return;
  for (int i=0;i<launchers.size();i++) {
   ShipTargetSelection sel = new ShipTargetSelection(((ExpendableBox)launchers.elementAt(i)).getDesignator());
   targetSelections.addElement(sel);
  }
 }

 /**
  * Launched rows get prefix, number and postfix; unlaunched rows get an empty name. The arguments
  * are saved for setValueAt to replay.
  */
 public void rename(String prefix,int startingWith,String postfix,boolean includeDesignator,boolean includeShipName) {
  String currentPrefix;

  if (includeShipName) {
   currentPrefix = ship.getLabel()+"-"+prefix;
  } else
   currentPrefix=prefix;
  for (int i=0;i<targetSelections.size();i++) {
   ShipTargetSelection sel = (ShipTargetSelection)targetSelections.elementAt(i);
   if (sel.isLaunch()) {
    if (includeDesignator) {
     // Example: startingWith 10 and launch index 1 give formatInteger(11,3), then the designator
     // in parentheses.
     sel.setName(currentPrefix+Util.formatInteger(startingWith+sel.getIndex(),3)+"("+sel.getDesignator()+")"+postfix);
    } else {
     sel.setName(currentPrefix+Util.formatInteger(startingWith+sel.getIndex(),3)+postfix);
    }
   } else {
    sel.setName("");
   }
  }
  prevPrefix = prefix;
  prevStartingWith = startingWith;
  prevPostfix = postfix;
  prevIncludeDesignator = includeDesignator;
  prevIncludeShipName = includeShipName;
  fireTableRowsUpdated(0,targetSelections.size());
 }

 public int getTypeColumnNo() {
  return TYPE_COLUMN;
 }

 public int getFacingColumnNo() {
  return FACING_COLUMN;
 }

 public int getTargetColumnNo() {
  return TARGET_COLUMN;
 }

 public int getInstructionsColumnNo() {
  return INSTRUCTIONS_COLUMN;
 }

 public Class getColumnClass(int column) {
  if (column==LAUNCH_COLUMN)
   return Boolean.class;
  else
   return Object.class;
 }

 public String getColumnName(int column) {
  if (column==LAUNCH_COLUMN)
   return "Launch";
  else if (column==DESIGNATOR_COLUMN)
   return "Driver";
  else if (column==NAME_COLUMN)
   return "Name";
  else if (column==TYPE_COLUMN)
   return "Type";
  else if (column==FACING_COLUMN)
   return "Direction";
  else if (column==TARGET_COLUMN)
   return "Target";
  else if (column==INSTRUCTIONS_COLUMN)
   return "Special";
  else
   return "";
 }

 /**
  * The count is fixed at eight columns once the selection list exists.
  */
 public int getColumnCount() {
  if (targetSelections==null)
   return 0;
  else
   return 8;
 }

 public Object getValueAt(int row,int col) {
  ShipTargetSelection sel = (ShipTargetSelection)targetSelections.elementAt(row);
  if (col==LAUNCH_COLUMN)
   return sel.isLaunch();
  else if (col==DESIGNATOR_COLUMN)
   return sel.getDesignator();
  else if (col==NAME_COLUMN)
   return sel.getName();
  else if (col==TYPE_COLUMN) {
   if (sel.getExpendableTypeDef()==null)
    return empty;
   else
    return sel.getExpendableTypeDef();
  } else if (col==HEX_COLUMN)
   return sel.getBoardLocation();
  else if (col==FACING_COLUMN)
   return sel.getFacing();
  else if (col==TARGET_COLUMN)
   return sel.getTarget();
  else if (col==INSTRUCTIONS_COLUMN)
   return "Orders";
  else return null;
 }

 /**
  * Columns from type onward, including hex, are editable along with launch; designator and name
  * are derived.
  */
 public boolean isCellEditable(int row,int col) {
  if (col==LAUNCH_COLUMN)
   return true;
  else if (col>=TYPE_COLUMN)
   return true;
  return false;
 }

 public void setValueAt(Object obj,int row,int col) {
  ShipTargetSelection sel = (ShipTargetSelection)targetSelections.elementAt(row);
  if (col==TYPE_COLUMN) {
   ExpendableTypeDef def = (ExpendableTypeDef)obj;
   // Empty definitions are stored as null; no rename follows since names here ignore the type.
   if ((def!=null) && (def.isEmpty()))
    def=null;
   sel.setExpendableTypeDef(def);

  } else if (col==LAUNCH_COLUMN) {
   Boolean bool = (Boolean)obj;
   // Ticking assigns the next maxIndex value before rename runs, so the new name includes it;
   // unticking frees the index through removeIndexFromList and sets -1.
   if (bool == true) {
    maxIndex++;
    sel.setIndex(maxIndex);
   } else {
    removeIndexFromList(sel.getIndex());
    sel.setIndex(-1);
   }
   sel.setLaunch(bool);
   rename(prevPrefix,prevStartingWith,prevPostfix,prevIncludeDesignator,prevIncludeShipName);
  } else if (col==HEX_COLUMN) {
   sel.setBoardLocation((String)obj);
   if (row==0) { // first row sets all others while they have no location
    boolean allEmpty=true;
    for (int i=1;i<targetSelections.size();i++) {
     sel = (ShipTargetSelection)targetSelections.elementAt(i);
     // A single row that already has a location stops the copy entirely.
     if (sel.getBoardLocation()!=null) {
      allEmpty=false;
      break;
     }
    }
    if (allEmpty) {
     for (int i=1;i<targetSelections.size();i++) {
      sel = (ShipTargetSelection)targetSelections.elementAt(i);
      sel.setBoardLocation((String)obj);
     }
     fireTableRowsUpdated(0,targetSelections.size());
    }
   }
  } else if (col==FACING_COLUMN) {
   sel.setFacing((String)obj);
   if (row==0) { // first row sets all others while they are still at the default
    boolean allEmpty=true;
    for (int i=1;i<targetSelections.size();i++) {
     sel = (ShipTargetSelection)targetSelections.elementAt(i);
     // Only rows still at the default facing "D" count as unset.
     if (!"D".equals(sel.getFacing())) {
      allEmpty=false;
      break;
     }
    }
    if (allEmpty) {
     for (int i=1;i<targetSelections.size();i++) {
      sel = (ShipTargetSelection)targetSelections.elementAt(i);
      sel.setFacing((String)obj);
     }
     fireTableRowsUpdated(0,targetSelections.size());
    }
   }
  } else if (col==TARGET_COLUMN) {
   sel.setTarget((GamePieceSelectInfo)obj);
   if (row==0) { // first row sets all others while they have no target
    boolean allEmpty=true;
    for (int i=1;i<targetSelections.size();i++) {
     sel = (ShipTargetSelection)targetSelections.elementAt(i);
     if (sel.getTarget()!=null) {
      allEmpty=false;
      break;
     }
    }
    if (allEmpty) {
     for (int i=1;i<targetSelections.size();i++) {
      sel = (ShipTargetSelection)targetSelections.elementAt(i);
      sel.setTarget((GamePieceSelectInfo)obj);
     }
     fireTableRowsUpdated(0,targetSelections.size());
    }
   }
  }
 }
}
