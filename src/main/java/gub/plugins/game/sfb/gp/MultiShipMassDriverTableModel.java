/*
 * Builds the table model behind a mass driver launch table, with one row per mass driver on each
 * ship. Each row is a MultiShipTargetSelection held in the inherited targetSelections list.
 * Ticking Launch gives a row the next number from maxIndex and then calls rename again with the
 * naming settings saved by the last rename call, so names follow that numbering. Setting location,
 * direction or target on row 0 copies the value to every other row, but only if none of those rows
 * has that value set yet.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

/**
 * Column constants run 0 through 8; getColumnCount and getColumnName depend on this exact order.
 */
public class MultiShipMassDriverTableModel extends MultiShipTargetSelectionTableModel {
   public static final int LAUNCH_COLUMN =         0;
   public static final int UNIT_NAME_COLUMN =      1;
   public static final int DESIGNATOR_COLUMN =     2;
   public static final int NAME_COLUMN =           3;
   public static final int TYPE_COLUMN =           4;
   public static final int HEX_COLUMN =            5;
   public static final int FACING_COLUMN =         6;
   public static final int TARGET_COLUMN =         7;
   public static final int INSTRUCTIONS_COLUMN =   8;

   public MultiShipMassDriverTableModel(GameController gc) {
      super(gc);
   }

   /**
    * The rows come from the piece's drone racks, which are passed to the inherited addGamePiece
    * together with the piece.
    */
   public void addGamePiece(SFBMovingGamePiece gp) {
      addGamePiece(gp.getDroneRacks(), gp);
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

   /**
    * Lists the type definitions the row's game piece offers for the row's designator; the literal
    * 15 is passed through as it stands.
    */
   public Vector getExpendableTypeDefs(int row) {
      MultiShipTargetSelection sel = (MultiShipTargetSelection)targetSelections.get(row);
      return sel.getGamePiece(gc).getExpendableTypeDef(15, sel.getDesignator());
   }

   /**
    * Each launching row is named prefix + (startingWith + index), formatted by Util.formatInteger
    * with width 3, then an optional "(designator)", then postfix; a row that is not launching gets
    * an empty name. For example, with prefix "M", startingWith 1, index 2, designator "A" and
    * includeDesignator set, the number passed is 3 and "(A)" follows it.
    */
   public void rename(String prefix, int startingWith, String postfix, boolean includeDesignator, boolean includeShipName) {
      for (int i=0; i<targetSelections.size(); i++) {
         MultiShipTargetSelection sel = (MultiShipTargetSelection)targetSelections.get(i);
         String currentPrefix = null;
         if (includeShipName) {
            // With the ship name included, a ship labelled "X" and prefix "M" give the prefix
            // "X-M".
            currentPrefix = sel.getGamePiece(gc).getLabel() + "-" + prefix;
         }
         else {
            currentPrefix = prefix;
         }
         if (sel.isLaunch()) {
            if (includeDesignator) {
               sel.setName(currentPrefix + Util.formatInteger(startingWith + sel.getIndex(), 3) + "(" + sel.getDesignator() + ")" + postfix);
            }
            else {
               sel.setName(currentPrefix + Util.formatInteger(startingWith + sel.getIndex(), 3) + postfix);
            }
         }
         else {
            sel.setName("");
         }
      }
      // The settings are kept so that toggling the Launch checkbox in setValueAt can rename every
      // row the same way.
      prevPrefix = prefix;
      prevStartingWith = startingWith;
      prevPostfix = postfix;
      prevIncludeDesignator = includeDesignator;
      prevIncludeShipName = includeShipName;

      fireTableRowsUpdated(0, targetSelections.size());
   }

   /**
    * Returning Boolean.class for the launch column makes JTable draw that column as a checkbox by
    * default.
    */
   public Class getColumnClass(int column) {
      if (column == LAUNCH_COLUMN) {
         return Boolean.class;
      }
      else {
         return Object.class;
      }
   }

   public String getColumnName(int column) {
      if (column == LAUNCH_COLUMN) {
         return "Launch";
      }
      else if (column == UNIT_NAME_COLUMN) {
         return "Unit Name";
      }
      else if (column == DESIGNATOR_COLUMN) {
         return "Mass Driver";
      }
      else if (column == NAME_COLUMN) {
         return "Name";
      }
      else if (column == TYPE_COLUMN) {
         return "Type";
      }
      else if (column == HEX_COLUMN) {
         return "Location";
      }
      else if (column == FACING_COLUMN) {
         return "Direction";
      }
      else if (column == TARGET_COLUMN) {
         return "Target";
      }
      else if (column == INSTRUCTIONS_COLUMN) {
         return "Special";
      }
      else {
         return "";
      }
   }

   public int getColumnCount() {
      return 9;
   }

   /**
    * The Unit Name, Designator and Name columns are read-only views of the selection. An unknown
    * column returns null.
    */
   public Object getValueAt(int row, int col) {
      MultiShipTargetSelection sel = (MultiShipTargetSelection)getTargetSelection(row);

      if (col == UNIT_NAME_COLUMN) {
         return sel.getGamePiece(gc).getLabel();
      }
      if (col == LAUNCH_COLUMN) {
         return sel.isLaunch();
      }
      else if (col == DESIGNATOR_COLUMN) {
         return sel.getDesignator();
      }
      else if (col == NAME_COLUMN) {
         return sel.getName();
      }
      else if (col == TYPE_COLUMN) {
         if (sel.getExpendableTypeDef() == null) {
            // When a row has no type, the inherited placeholder empty is shown instead of null.
            return empty;
         }
         else {
            return sel.getExpendableTypeDef();
         }
      }
      else if (col == HEX_COLUMN) {
         return sel.getBoardLocation();
      }
      else if (col == FACING_COLUMN) {
         return sel.getFacing();
      }
      else if (col == TARGET_COLUMN) {
         return sel.getTarget();
      }
      else if (col == INSTRUCTIONS_COLUMN) {
         // The Special column always shows the fixed text "Orders", not the stored instructions.
         return "Orders";
      }
      return null;
   }

   /**
    * Launch and every column from Type onward can be edited. Unit name, designator and name
    * cannot, because rename sets the name.
    */
   public boolean isCellEditable(int row, int col) {
      if (col == LAUNCH_COLUMN) {
         return true;
      }
      if (col >= TYPE_COLUMN) {
         return true;
      }
      else {
         return false;
      }
   }

   public void setValueAt(Object obj, int row, int col) {
      MultiShipTargetSelection sel = (MultiShipTargetSelection)targetSelections.get(row);
      
      if (col == TYPE_COLUMN) {
         ExpendableTypeDef def = (ExpendableTypeDef)obj;
         // Clearing the type, or choosing an empty definition, stores null, so getValueAt shows
         // the placeholder again.
         if ((def == null) || (def.isEmpty())) {
            def = null;
         } 
         sel.setExpendableTypeDef(def);
      }
      else if (col == LAUNCH_COLUMN) {
         // Ticking takes maxIndex + 1 as the row's index; for example, maxIndex 2 becomes 3.
         // Unticking releases the index through removeIndexFromList and stores -1. The index must
         // be set before rename runs, because rename reads it to build the name.
         Boolean bool = (Boolean)obj;
         if (bool.booleanValue()) {
            maxIndex += 1;
            sel.setIndex(maxIndex); 
         }
         else {
            removeIndexFromList(sel.getIndex());
            sel.setIndex(-1);
         }
         sel.setLaunch(bool.booleanValue());
         rename(prevPrefix, prevStartingWith, prevPostfix, prevIncludeDesignator, prevIncludeShipName);
      }
      else if (col == HEX_COLUMN) {
         sel.setBoardLocation((String)obj);
         // Row 0 works as a template: its new location is copied to rows 1 and up only when all of
         // them still have a null location. Note that sel is reused as the loop variable.
         if (row == 0) {
            boolean allEmpty = true;
            for (int i=1; i<targetSelections.size(); i++) {
               sel = (MultiShipTargetSelection)targetSelections.get(i);
               if (sel.getBoardLocation() != null) {
                  allEmpty = false;
                  break;
               }
            }
            if (allEmpty) {
               for (int i=1; i<targetSelections.size(); i++) {
                  sel = (MultiShipTargetSelection)targetSelections.get(i);
                  sel.setBoardLocation((String)obj);
               }
               fireTableRowsUpdated(0, targetSelections.size());
            }
         }
      }
      else if (col == FACING_COLUMN) {
         sel.setFacing((String)obj);
         if (row == 0) {
            boolean allEmpty = true;
            for (int i=1; i<targetSelections.size(); i++) {
               sel = (MultiShipTargetSelection)targetSelections.get(i);
               // Here an unset facing is the value "D", not null, so rows count as untouched only
               // when their facing equals "D".
               if (!"D".equals(sel.getFacing())) {
                  allEmpty = false;
                  break;
               }
            }
            if (allEmpty) {
               for (int i=1; i<targetSelections.size(); i++) {
                  sel = (MultiShipTargetSelection)targetSelections.get(i);
                  sel.setFacing((String)obj);
               }
               fireTableRowsUpdated(0, targetSelections.size());
            }
         }
      }
      else if (col == TARGET_COLUMN) {
         sel.setTarget((GamePieceSelectInfo)obj);
         if (row == 0) {
            boolean allEmpty = true;
            for (int i=1; i<targetSelections.size(); i++) {
               sel = (MultiShipTargetSelection)targetSelections.get(i);
               // A target counts as unset when it is null; a single row with a target stops the
               // copying.
               if (sel.getTarget() != null) {
                  allEmpty = false;
                  break;
               }
            }
            if (allEmpty) {
               for (int i=1; i<targetSelections.size(); i++) {
                  sel = (MultiShipTargetSelection)targetSelections.get(i);
                  sel.setTarget((GamePieceSelectInfo)obj);
               }
               fireTableRowsUpdated(0, targetSelections.size());
            }
         }
      }
   }
}
