/*
 * Presents a ship's launchers as editable table rows, one ShipTargetSelection per launcher box,
 * kept in the inherited targetSelections list. Ticking the launch column assigns a running index,
 * then rebuilds every name by replaying the arguments rename last stored. For type values 2, 13
 * and 16, names come from the chosen expendable type's container size, so changing the type cell
 * also renames. Setting facing or target on the first row copies it to the other rows while they
 * are all untouched.
 */
package gub.plugins.game.sfb.gp;

import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.expendable.ContainerType;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

public class LauncherTableModel extends TargetSelectionTableModel
{

 public static final int LAUNCH_COLUMN       = 0;
 public static final int DESIGNATOR_COLUMN   = 1;
 public static final int NAME_COLUMN         = 2;
 public static final int TYPE_COLUMN         = 3;
 public static final int FACING_COLUMN       = 4;
 public static final int TARGET_COLUMN       = 5;
 public static final int INSTRUCTIONS_COLUMN = 6;

 /**
  * Launcher type code; it picks the designator column header and whether names use container sizes
  * (values 2, 13, 16).
  */
 int type;

 public LauncherTableModel(Vector launchers,int type,SFBMovingGamePiece ship) {
  super(ship);
  this.type = type;
  init(launchers);
 }

 /**
  * Each element must be an ExpendableBox, whose designator keys the row; a null vector leaves the
  * model with no rows.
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
  * Unlaunched rows get an empty name; launched rows get prefix, then a number or designator form,
  * then postfix. The arguments are saved so setValueAt can repeat the same naming after an edit.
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
     // Numbered form: startingWith plus the row's launch index, formatted with width 3, followed
     // by the designator in parentheses.
     if ((type!=2) && (type!=13) && (type!=16)) {
      sel.setName(currentPrefix+Util.formatInteger(startingWith+sel.getIndex(),3)+"("+sel.getDesignator()+")"+postfix);
     } else if (sel.getExpendableTypeDef() != null) {

      // name: prefix + designator + (container size)

      String typeExp = ship.getExpendableType(type,sel.getDesignator());
      // Looks up the ship's expendable type for this designator, then the container matching the
      // row's chosen type definition; this branch relies on both lookups finding a value.
      ExpendableType expType = ExpendableType.getType(typeExp);
      ContainerType container = expType.getContainerType(sel.getExpendableTypeDef().getContainerType());
      int size = (int)container.getSize();
      if (size==25)
       size=20;

      Vector packages = sel.getExpendableTypeDef().getPackages();

      String pfix=currentPrefix;
      // Example: a container of size 10 with an Envelope package is named with 20, giving prefix +
      // designator + "(20)" + postfix.
      if (packages.contains("Envelope")) {
       size <<=1; // envelope doubles the size
      }
      // An ECP package replaces the caller's prefix with "ECP", still preceded by the ship label
      // and a dash when the ship name is included.
      if (packages.contains("ECP")) {
       pfix = (includeShipName?ship.getLabel()+"-ECP":"ECP");
      }
      sel.setName(pfix+sel.getDesignator()+"("+size+")"+postfix);
     } else
      sel.setName(currentPrefix+sel.getDesignator()+postfix);

    } else {
     // Without the designator only the number remains: startingWith 1 and launch index 2 give
     // formatInteger(3,3) between prefix and postfix.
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
  else if (column==DESIGNATOR_COLUMN) {
   String typeLauncher = "Rack";
   // Type 3 is labelled "Rack"; every other type is labelled "Launcher".
   if (type!=3)
    typeLauncher= "Launcher";
   return typeLauncher;
  } else if (column==NAME_COLUMN)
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

 public int getColumnCount() {
  if (targetSelections==null)
   return 0;
  else
   return 7;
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
  } else if (col==FACING_COLUMN)
   return sel.getFacing();
  else if (col==TARGET_COLUMN)
   return sel.getTarget();
  else if (col==INSTRUCTIONS_COLUMN)
   return "Orders";
  else return null;
 }

 /**
  * Designator and name are derived, so only they stay read-only.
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
   // An empty type definition is stored as null, which the type column shows as the placeholder
   // and rename treats as no type chosen.
   if ((def!=null) && (def.isEmpty()))
    def=null;
   sel.setExpendableTypeDef(def);
   if ((type==2) || (type==13) || (type==16)) {
    // names depend on the type for these launchers
    rename(prevPrefix,prevStartingWith,prevPostfix,prevIncludeDesignator,prevIncludeShipName);
   }

  } else if (col==LAUNCH_COLUMN) {
   Boolean bool = (Boolean)obj;
   // Ticking gives the row the next value of the inherited maxIndex counter; unticking frees its
   // index and marks it -1. The index is set before rename so the new name uses it.
   if (bool == true) {
    maxIndex++;
    sel.setIndex(maxIndex);
   } else {
    removeIndexFromList(sel.getIndex());
    sel.setIndex(-1);
   }
   sel.setLaunch(bool);
   rename(prevPrefix,prevStartingWith,prevPostfix,prevIncludeDesignator,prevIncludeShipName);
  } else if (col==FACING_COLUMN) {
   sel.setFacing((String)obj);
   if (row==0) { // first row sets all others while they are still at the default
    boolean allEmpty=true;
    for (int i=1;i<targetSelections.size();i++) {
     sel = (ShipTargetSelection)targetSelections.elementAt(i);
     // Any row already moved off the default facing "D" stops the copy, so row 0 only fills rows
     // nobody has set.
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
