/*
 * Swing table model for picking shuttles to launch from several ships at once, with one row for
 * each free shuttle box. The addGamePiece methods build the rows. Editing the launch column hands
 * out a running launch index and renames every row using the options saved by the last rename
 * call, so rename should run before the user starts ticking rows. checkDupNames and checkFacing
 * validate the rows, and getTargetSelection turns the launched rows into per-ship arrays for the
 * caller.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class MultiShipShuttleLaunchTableModel extends AbstractTableModel
{
  public static final int LAUNCH_COLUMN = 0;
  public static final int UNIT_NAME_COLUMN = 1;
  public static final int DESIGNATOR_COLUMN = 2;
  public static final int NAME_COLUMN = 3;
  public static final int TYPE_COLUMN = 4;
  public static final int MISSION_COLUMN = 5;
  public static final int FACING_COLUMN = 6;
  public static final int SPEED_COLUMN = 7;
  public static final int TARGET_COLUMN = 8;
  public static final int INSTRUCTIONS_COLUMN = 9;
  /**
   * Returned by getValueAt for the target cell when a row has no target, so that cell never yields
   * null.
   */
  static final GamePieceListInfo empty = new GamePieceListInfo(null);

  /**
   * Rows in insertion order, so a table row number is the position in this vector.
   */
  Vector targetSelections = new Vector();
  int type;
  /**
   * Highest launch index handed out so far; -1 means none, so the first ticked row gets index 0.
   */
  int maxIndex = -1;
  /**
   * The prev fields hold the naming options from the last rename, which setValueAt reuses when a
   * launch box is toggled.
   */
  String prevPrefix;
  int prevStartingWith;
  boolean prevIncludeShipName;
  String prevPostfix;
  /**
   * When non-null, only boxes whose box type equals this string become rows; null admits every
   * free box.
   */
  String boxType;

  public MultiShipShuttleLaunchTableModel(String type)
  {
    boxType = type;
  }

  public void addGamePiece(SFBMovingGamePiece gp)
  {
    // Pieces other than ships pass null launchers and so add no rows.
    if(gp instanceof SFBShipGamePiece)
    {
      addGamePiece(gp, ((SFBShipGamePiece)gp).getShuttleBoxAssignments());
    }
    else
    {
      addGamePiece(gp, null);
    }
  }

  public void addGamePiece(SFBMovingGamePiece gp, Vector launchers)
  {
    if (launchers == null)
    {
       return;
    }

    for(int i=0; i < launchers.size(); ++i)
    {
      ShuttleBoxAssignment box = (ShuttleBoxAssignment)launchers.elementAt(i);
      // Boxes that already carry a unit ID are skipped.
      if(box.getUnitId() != null)
      {
        continue;
      }
      if(boxType != null && !boxType.equals(box.getBoxType()))
      {
        continue;
      }

      // The bay number is the 1-based position in the ship's full assignment list, counting
      // skipped boxes. For example, if the first box is skipped, the third box still gets bay 3.
      MultiShipShuttleTargetSelection sel =
         new MultiShipShuttleTargetSelection(gp, i+1, box);
      targetSelections.addElement(sel);
    }
  }

  /**
   * Names each launched row from startingWith plus its launch index. Wild Weasel rows ignore the
   * prefix and postfix and get "Wild Weasel N (ship label)". Rows that are not launched have their
   * name cleared.
   */
  public void rename(String prefix, int startingWith, String postfix,
     boolean includeShipName)
  {
    for (int i=0; i < targetSelections.size(); ++i)
    {
      MultiShipShuttleTargetSelection sel =
         (MultiShipShuttleTargetSelection)targetSelections.elementAt(i);

      String currentPrefix;

      if (includeShipName)
      {
        // For example, ship label "CA" with prefix "S" gives the prefix "CA-S".
        currentPrefix = sel.getGamePiece().getLabel() + "-" + prefix;
      }
      else
      {
        currentPrefix = prefix;
      }

      if (sel.isLaunch())
      {
        if ("Wild Weasel".equals(sel.getMission()))
        {
          sel.setName("Wild Weasel "
             + (startingWith + sel.getIndex()) + " ("
             + sel.getGamePiece().getLabel() + ")");
        }
        else
        {
          // With startingWith 1, the row at launch index 0 gets the number 1, formatted with a
          // width argument of 2, between the prefix and the postfix.
          sel.setName(currentPrefix + Util.formatInteger(startingWith +
            sel.getIndex(), 2) + postfix);
        }
      }
      else
      {
        sel.setName("");
      }
    }

    // Saved so a later launch toggle can rename with the same options.
    prevPrefix = prefix;
    prevStartingWith = startingWith;
    prevPostfix = postfix;
    prevIncludeShipName = includeShipName;

    fireTableRowsUpdated(0, targetSelections.size());
  }

  /**
   * Returns false at the first launched row whose name matches an existing piece's label. Returns
   * true otherwise, including when nothing is launched.
   */
  public boolean checkDupNames(GameController gc)
  {
     for(int i=0; i < targetSelections.size(); ++i)
     {
        MultiShipShuttleTargetSelection sel =
           (MultiShipShuttleTargetSelection)targetSelections.elementAt(i);
        if(sel.isLaunch())
        {
           if(gc.gamePieceExistsByAttribute("label", sel.getName()))
           {
              return false;
           }
        }
     }
     return true;
  }

  public boolean checkFacing()
  {
     for(int i=0; i < targetSelections.size(); ++i)
     {
        MultiShipShuttleTargetSelection sel =
           (MultiShipShuttleTargetSelection)targetSelections.elementAt(i);
        if(sel.isLaunch())
        {
           // A single space is the facing value for "none chosen", so any launched row still
           // holding it fails the check.
           if(" ".equals(sel.getFacing()))
           {
              return false;
           }
        }
     }
     return true;
  }

  public int getLaunchCount()
  {
    int count = 0;

    for (int i=0; i < targetSelections.size(); ++i)
    {
      MultiShipShuttleTargetSelection sel =
         (MultiShipShuttleTargetSelection)targetSelections.elementAt(i);

      if (sel.isLaunch())
      {
        ++count;
      }
    }

    return count;
  }

  /**
   * Copies each launched row into a plain ShuttleTargetSelection and groups the copies by the
   * owning piece's ID. Each group is sorted with ShuttleTargetSelection's comparator and returned
   * as an array keyed by that ID. Ships with no launched rows do not appear in the map.
   */
  public Map getTargetSelection()
  {
    HashMap map = new HashMap();

    for(int i=0; i < targetSelections.size(); ++i)
    {
      MultiShipShuttleTargetSelection
         multiSel = (MultiShipShuttleTargetSelection)targetSelections.get(i);

      if (multiSel.isLaunch())
      {
        ShuttleTargetSelection sel =
           new ShuttleTargetSelection(multiSel.getBayNum(),
              multiSel.getBoxAssignment());

        sel.setFacing(multiSel.getFacing());
        sel.setDesignator(multiSel.getDesignator());
        sel.setIndex(multiSel.getIndex());
        sel.setLaunch(multiSel.isLaunch());
        sel.setExpendableTypeDef(multiSel.getExpendableTypeDef());
        sel.setSpecialInstructions(multiSel.getSpecialInstructions());
        sel.setSpeed(multiSel.getSpeed());
        sel.setTarget(multiSel.getTarget());
        sel.setName(multiSel.getName());

        // Creates the group list on first sight of a piece ID.
        ArrayList vec = (ArrayList)map.get(multiSel.getGamePiece().getID());
        if (vec == null)
        {
          vec = new ArrayList();
          map.put(multiSel.getGamePiece().getID(), vec);
        }

        vec.add(sel);
      }
    }

    HashMap targets = new HashMap();
    Iterator iter = map.keySet().iterator();
    while(iter.hasNext())
    {
      String str = (String)iter.next();
      ArrayList vec = (ArrayList)map.get(str);
      SortUtil.bubbleSort(vec, ShuttleTargetSelection.getSortCompare());

      ShuttleTargetSelection[] targs =
         new ShuttleTargetSelection[vec.size()];
      vec.toArray(targs);
      targets.put(str, targs);
    }

    return targets;
  }

  /**
   * Launched rows from all ships in one array, sorted with this class's comparator rather than
   * grouped by ship.
   */
  public MultiShipShuttleTargetSelection[] getTargetSelectionList()
  {
    Vector vec = new Vector();

    for (int i=0; i < targetSelections.size(); ++i)
    {
      MultiShipShuttleTargetSelection sel =
         (MultiShipShuttleTargetSelection)targetSelections.elementAt(i);

      if (sel.isLaunch())
      {
        vec.addElement(sel);
      }
    }

    SortUtil.bubbleSort(vec, MultiShipShuttleTargetSelection.getSortCompare());
    MultiShipShuttleTargetSelection[] targets =
       new MultiShipShuttleTargetSelection[vec.size()];
    vec.copyInto(targets);

    return targets;
  }

  public MultiShipShuttleTargetSelection getTargetSelection(int row)
  {
     return(MultiShipShuttleTargetSelection)targetSelections.elementAt(row);
  }

  /**
   * Closes the gap left by an unlaunched row. Every row whose index is at least the removed one
   * moves down by one. For example, indexes 0, 1, 2 with index 1 removed become 0, 0, 1 and
   * maxIndex goes from 2 to 1. The caller then sets the removed row's index to -1. Unlaunched rows
   * at -1 are untouched, because their index is below any real index.
   */
  protected void removeIndexFromList(int index)
  {
     for(int i=0; i < targetSelections.size(); ++i)
     {
        MultiShipShuttleTargetSelection sel =
           (MultiShipShuttleTargetSelection)targetSelections.elementAt(i);
        if(sel.getIndex() >= index)
        {
           sel.setIndex(sel.getIndex() - 1);
        }
     }
     maxIndex--;
  }

  public Class getColumnClass(int column)
  {
    // Declaring Boolean makes JTable render this column as a check box.
    if(column == LAUNCH_COLUMN)
    {
      return Boolean.class;
    }
    return Object.class;
  }

  public String getColumnName(int column)
  {
    if(column == LAUNCH_COLUMN)
    {
      return "Launch";
    }
    else if(column == DESIGNATOR_COLUMN)
    {
      String typeLauncher = "Rack";
      // The header reads "Rack" only when type is 3; any other value gives "Launcher".
      if(type != 3)
      {
        typeLauncher = "Launcher";
      }
      return typeLauncher;
    }
    else if(column == NAME_COLUMN)
    {
      return "Name";
    }
    else if(column == UNIT_NAME_COLUMN)
    {
      return "Unit Name";
    }
    else if(column == TYPE_COLUMN)
    {
      return "Type";
    }
    else if(column == MISSION_COLUMN)
    {
      return "Mission";
    }
    else if(column == FACING_COLUMN)
    {
      return "Direction";
    }
    else if(column == SPEED_COLUMN)
    {
      return "Speed";
    }
    else if(column == TARGET_COLUMN)
    {
      return "Target";
    }
    else if(column == INSTRUCTIONS_COLUMN)
    {
      return "Spec. Instr.";
    }

    return "";
  }

  public int getColumnCount()
  {
    if(targetSelections == null)
    {
      return 0;
    }
    // Fixed at ten columns, matching the column constants 0 through 9.
    return 10;
  }

  public int getRowCount()
  {
    if(targetSelections == null)
    {
      return 0;
    }
    return targetSelections.size();
  }

  public Object getValueAt(int row, int col)
  {
    MultiShipShuttleTargetSelection sel =
       (MultiShipShuttleTargetSelection)targetSelections.elementAt(row);
    if(col == LAUNCH_COLUMN)
    {
      return new Boolean(sel.isLaunch());
    }
    else if(col == DESIGNATOR_COLUMN)
    {
      // Shows the box type followed by " #" and the designator.
      return "" + sel.getBoxType() + " #" + sel.getDesignator();
    }
    else if(col == UNIT_NAME_COLUMN)
    {
      return sel.getGamePiece().getLabel();
    }
    else if(col == NAME_COLUMN)
    {
      return sel.getName();
    }
    else if(col == TYPE_COLUMN)
    {
      return sel.getType();
    }
    else if(col == MISSION_COLUMN)
    {
      return sel.getMission();
    }
    else if(col == FACING_COLUMN)
    {
      return sel.getFacing();
    }
    else if(col == SPEED_COLUMN)
    {
      return "" + sel.getSpeed();
    }
    else if(col == TARGET_COLUMN)
    {
      if(sel.getTarget() == null)
      {
        return empty;
      }
      return sel.getTarget();
    }
    else if(col == INSTRUCTIONS_COLUMN)
    {
      // Fixed text shown in the special instructions cell.
      return "Edit";
    }
    return null;
  }

  public boolean isCellEditable(int row, int col)
  {
    // Only the launch column and columns above 5 (facing, speed, target, instructions) can be
    // edited.
    if(col == 0)
    {
      return true;
    }
    else if(col > 5)
    {
      return true;
    }
    return false;
  }

  public void setValueAt(Object obj, int row, int col)
  {
    MultiShipShuttleTargetSelection sel =
       (MultiShipShuttleTargetSelection)targetSelections.elementAt(row);
    if(col == LAUNCH_COLUMN)
    {
      Boolean bool = (Boolean)obj;
      // Ticking a row appends it at the next launch index; unticking closes the gap in the others'
      // indexes.
      if(bool.booleanValue())
      {
         maxIndex++;
         sel.setIndex(maxIndex);
      }
      else
      {
         removeIndexFromList(sel.getIndex());
         sel.setIndex(-1);
      }
      sel.setLaunch(bool.booleanValue());
      // Renaming again keeps the numbered names in step with the new launch order.
      rename(prevPrefix, prevStartingWith, prevPostfix, prevIncludeShipName);
    }
    else if(col == SPEED_COLUMN)
    {
      try
      {
        // Text that does not parse as an integer is ignored, and the old speed is kept.
        int speed = Integer.valueOf((String)obj).intValue();
        sel.setSpeed(speed);
      }
      catch(Throwable e)
      {
      }
    }
    else if(col == FACING_COLUMN)
    {
      sel.setFacing((String)obj);
      // A facing set on row 0 is copied to every other row, but only while all of them still hold
      // the blank " " facing. Once any other row has its own facing, only row 0 changes.
      if((row == 0))
      {
        boolean allEmpty = true;
        for(int i=1; i < targetSelections.size(); ++i)
        {
           sel = (MultiShipShuttleTargetSelection)
              this.targetSelections.elementAt(i);
           if(!" ".equals(sel.getFacing()))
           {
              allEmpty = false;
              break;
           }
        }
        if(allEmpty)
        {
           for(int j=1; j < targetSelections.size(); ++j)
           {
              sel = (MultiShipShuttleTargetSelection)
                 this.targetSelections.elementAt(j);
              sel.setFacing((String)obj);
           }
           fireTableRowsUpdated(0, targetSelections.size());
        }
      }
    }
    else if(col == TARGET_COLUMN)
    {
      GamePieceSelectInfo gpl = (GamePieceSelectInfo)obj;
      // An empty selection is stored as null, so a row with an empty selection counts as having no
      // target.
      if(gpl == null || gpl.isEmpty())
      {
        gpl = null;
      }
      sel.setTarget(gpl);
      // Mirrors the facing rule: row 0's target fills the other rows only while none of them has a
      // target.
      if((row == 0))
      {
        boolean allEmpty = true;
        for(int i=1; i < targetSelections.size(); ++i)
        {
           sel = (MultiShipShuttleTargetSelection)
              this.targetSelections.elementAt(i);
           if(sel.getTarget() != null)
           {
              allEmpty = false;
              break;
           }
        }
        if(allEmpty)
        {
           for(int j=1; j < targetSelections.size(); ++j)
           {
              sel = (MultiShipShuttleTargetSelection)
                 this.targetSelections.elementAt(j);
              sel.setTarget((GamePieceSelectInfo)obj);
           }
           fireTableRowsUpdated(0, targetSelections.size());
        }
      }
    }
  }
}
