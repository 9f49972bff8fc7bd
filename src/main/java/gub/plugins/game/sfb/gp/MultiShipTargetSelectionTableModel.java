/*
 * Abstract base for multi-ship seeking-weapon launch tables, with one MultiShipTargetSelection row
 * for each expendable launcher. Subclasses add pieces and supply the column numbers, the type
 * choices per row and the naming scheme. This base builds the rows, runs the validation checks,
 * and groups launched rows by ship ID. setTargetSelection reverses getTargetSelection by putting
 * stored selections back into matching rows. The GameController given to the constructor resolves
 * each row's piece when rows are grouped or restored.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public abstract class MultiShipTargetSelectionTableModel
   extends AbstractTableModel
{
  public static final ExpendableTypeDef empty = new ExpendableTypeDef();

  ArrayList targetSelections = new ArrayList();
  /**
   * Highest launch index handed out; -1 means none.
   */
  int maxIndex = -1;
  /**
   * Naming options from the last rename, for subclasses to reapply.
   */
  String prevPrefix;
  int prevStartingWith;
  String prevPostfix;
  boolean prevIncludeDesignator;
  boolean prevIncludeShipName;
  GameController gc;

  public MultiShipTargetSelectionTableModel(GameController gc)
  {
    this.gc = gc;
  }

  public abstract void addGamePiece(SFBMovingGamePiece gp);

  public abstract int getTypeColumnNo();

  public abstract int getFacingColumnNo();

  public abstract int getTargetColumnNo();

  public abstract int getInstructionsColumnNo();

  public abstract Vector getExpendableTypeDefs(int row);

  public abstract void rename(String prefix, int startingWith, String postfix,
     boolean includeDesignator, boolean includeShipName);

  public void addGamePiece(Vector launchers, SFBMovingGamePiece gp)
  {
    if (launchers == null)
    {
      return;
    }

    for (int i=0; i < launchers.size(); ++i)
    {
      ExpendableBox expBox = (ExpendableBox)launchers.elementAt(i);
      MultiShipTargetSelection sel =
         new MultiShipTargetSelection(gp, expBox.getDesignator());

      // A row is marked destroyed when its box status is non-zero, and it takes the box's
      // last-used turn and impulse. A box with no status leaves both at their defaults.
      SystemBoxStatus status = gp.getSystemBox(expBox);
      if (status != null)
      {
        sel.setDestroyed(status.getStatus() != 0);
        sel.setLastUsed(status.getLastUsedTurnImpulse());
      }
      targetSelections.add(sel);
    }
  }

  /**
   * Rows offering exactly one expendable type get it preselected; rows with none or several
   * choices are left alone.
   */
  public void autoSelect()
  {
    for (int i=0; i < targetSelections.size(); ++i)
    {
      Vector vec = getExpendableTypeDefs(i);
      if (vec != null && vec.size() == 1)
      {
        setExpendableTypeDef(i, (ExpendableTypeDef)vec.elementAt(0));
      }
    }
  }

  /**
   * Fails on the first launched row whose name is already some piece's label.
   */
  public boolean checkDupNames(GameController gc)
  {
     for (int i=0; i < targetSelections.size(); ++i)
     {
        MultiShipTargetSelection sel =
           (MultiShipTargetSelection)targetSelections.get(i);

        if (sel.isLaunch())
        {
           if (gc.gamePieceExistsByAttribute("label", sel.getName()))
           {
              return false;
           }
        }
     }

     return true;
  }

  /**
   * Fails when any launched row has no expendable type chosen.
   */
  public boolean checkNotTypeSelected()
  {
    for (int i=0; i < targetSelections.size(); ++i)
    {
      MultiShipTargetSelection sel =
         (MultiShipTargetSelection)targetSelections.get(i);
      if (sel.isLaunch() && sel.getExpendableTypeDef() == null)
      {
        return false;
      }
    }

    return true;
  }

  public boolean checkFacing()
  {
     for (int i=0; i < targetSelections.size(); ++i)
     {
        MultiShipTargetSelection sel =
           (MultiShipTargetSelection)targetSelections.get(i);

        if (sel.isLaunch() && " ".equals(sel.getFacing()))
        {
           return false;
        }
     }

     return true;
  }

  /**
   * Fails when any launched row has no target.
   */
  public boolean checkNotTargeted()
  {
    for (int i=0; i < targetSelections.size(); ++i)
    {
      MultiShipTargetSelection sel =
         (MultiShipTargetSelection)targetSelections.get(i);
      if (sel.isLaunch() && sel.getTarget() == null)
      {
        return false;
      }
    }

    return true;
  }

  public void setExpendableTypeDef(int row, ExpendableTypeDef def)
  {
    MultiShipTargetSelection sel =
       (MultiShipTargetSelection)targetSelections.get(row);
    sel.setExpendableTypeDef(def);

    // Update only the type column.
    fireTableCellUpdated(row, getTypeColumnNo());
  }

  public int getLaunchCount()
  {
    int count = 0;
    for (int i=0; i < targetSelections.size(); ++i)
    {
      MultiShipTargetSelection sel =
         (MultiShipTargetSelection)targetSelections.get(i);

      if (sel.isLaunch())
      {
        ++count;
      }
    }
    return count;
  }

  /**
   * Groups the launched rows themselves, not copies, by piece ID, sorts each group, and returns
   * arrays keyed by that ID. The returned arrays therefore share objects with the table rows.
   */
  public Map getTargetSelection()
  {
    HashMap map = new HashMap();
    int count = 0;
    for (int i=0; i < targetSelections.size(); ++i)
    {
      MultiShipTargetSelection sel =
         (MultiShipTargetSelection)targetSelections.get(i);

      if (sel.isLaunch())
      {
System.out.println("sel.isLaunch");
        ++count;
        ArrayList vec = (ArrayList)map.get(sel.getGamePiece(gc).getID());
        if (vec == null)
        {
          vec = new ArrayList();
          map.put(sel.getGamePiece(gc).getID(), vec);
        }

        vec.add(sel);
      }
    }
System.out.println("getTargetSelection: count = " + count);

    HashMap targets = new HashMap();
    Iterator iter = map.keySet().iterator();
    while (iter.hasNext())
    {
      String str = (String)iter.next();
      ArrayList vec = (ArrayList)map.get(str);
      SortUtil.bubbleSort(vec, MultiShipTargetSelection.getSortCompare());

      MultiShipTargetSelection[] targs =
         new MultiShipTargetSelection[vec.size()];
      vec.toArray(targs);
      targets.put(str, targs);
    }

    return targets;
  }

  /**
   * For each row whose piece ID appears in the map, the row is replaced by the stored selection
   * with the same designator. Rows without a match keep their current selection, and if several
   * stored entries share a designator, the last one wins.
   */
  public void setTargetSelection(Map targetting)
  {
    HashMap map = new HashMap();
    for (int i=0; i < targetSelections.size(); ++i)
    {
       MultiShipTargetSelection sel =
          (MultiShipTargetSelection)targetSelections.get(i);
       if (targetting.containsKey(sel.getGamePiece(gc).getID()))
       {
          MultiShipTargetSelection[] targs =
             (MultiShipTargetSelection[])targetting.get(sel.getGamePiece(gc).getID());
          for (int j=0; j < targs.length; ++j)
          {
             if (targs[j].getDesignator().equals(sel.getDesignator()))
             {
                this.targetSelections.set(i, targs[j]);
             }
          }
       }
    }

    fireTableDataChanged();
  }

  /**
   * Every row with an index at least equal to the removed index shifts down one, closing the gap
   * in launch order.
   */
  protected void removeIndexFromList(int index)
  {
     for (int i=0; i < targetSelections.size(); ++i)
     {
        MultiShipTargetSelection sel =
           (MultiShipTargetSelection)targetSelections.get(i);
        if (sel.getIndex() >= index)
        {
           sel.setIndex(sel.getIndex() - 1);
        }
     }
     --maxIndex;
  }

  public int getRowCount()
  {
    if(targetSelections == null)
    {
      return 0;
    }
    return targetSelections.size();
  }

  public MultiShipTargetSelection getTargetSelection(int row)
  {
     return(MultiShipTargetSelection)targetSelections.get(row);
  }
}
