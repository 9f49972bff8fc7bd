/*
 * Table model with one row per armor number, from startingArmorNum to endingArmorNum. Each row
 * holds the box strength and the damage entered, and internals are the damage beyond strength.
 * initArray runs once, at construction: it scans the boxes found by hit 30 for numeric
 * designations, turns an ending of -1 into the highest number found, creates the rows and sets
 * each row's strength from the destroyable boxes with that number. The dialog sets damage through
 * setValueAt or setDamage and reads the rows back with getArmorAllocation.
 */
package gub.plugins.game.sfb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DirArmorTableModel extends AbstractTableModel
{
  /**
   * Row index is the armor number minus startingArmorNum.
   */
  Vector sidesOfArmor=new Vector();
  Vector ssds;

  int startingArmorNum;
  int endingArmorNum;
  private boolean allowEditDamage;

  public DirArmorTableModel(Vector ssds)
  {
    // The default range 7 to 8 gives two rows.
    this(ssds, 7,8);
  }
  public DirArmorTableModel(Vector ssds, int starting, int ending)
  {
    super();
    startingArmorNum = starting;
    endingArmorNum = ending;
    this.ssds = ssds;
    // Rows are built only here, so changing the starting or ending number later does not rebuild
    // them.
    initArray();
  }

  protected void initArray()
  {
    SSD.Box boxes[] = getBoxes();
    int maxArmorNum = 0;

    if(boxes==null ||
       boxes.length==0)
    {
      // With no boxes, no rows are created and getArmorAllocation returns null.
      return;
    }

    for(int i=0;i<boxes.length;i++)
    {
      String s_array[] = boxes[i].getDesignations().toArray(new String[0]);
      int currArmorNum;
      for(String str: s_array)
      {
        try
        {
          currArmorNum = Integer.valueOf(str).intValue();
        }
        catch(Throwable u)
        {
          // Designations that are not numeric count as 0, which can still raise maxArmorNum no
          // higher than 0.
          currArmorNum=0;
        }
        if(currArmorNum>maxArmorNum)
        {
          maxArmorNum = currArmorNum;
        }
      }
    }

    //An ending number of -1 means up to the highest armor number found
    if(endingArmorNum == -1)
    {
      endingArmorNum = maxArmorNum;
    }

    Armor armor;
    // A range of 7 to 8 creates two rows, both with strength 0 until a matching box is found.
    for(int i=startingArmorNum;i<=endingArmorNum;i++)
    {
      armor=createArmor();
      sidesOfArmor.addElement(armor);
    }

    for(int i=0;i<boxes.length;i++)
    {
      String s_array[] = boxes[i].getDesignations().toArray(new String[0]);
      int currArmorNum;
      for(String str: s_array)
      {
        try
        {
          currArmorNum = Integer.valueOf(str).intValue();
        }
        catch(Throwable u)
        {
          currArmorNum=0;
        }
        // Numbers outside the range are skipped; a later destroyable box with the same number
        // overwrites the strength instead of adding to it.
        if(currArmorNum>=startingArmorNum && currArmorNum <= endingArmorNum)
        {
          if(boxes[i].canBeDestroyed())
          {
            armor = (Armor)sidesOfArmor.elementAt(currArmorNum-startingArmorNum);
            armor.strength = boxes[i].getNumOfBoxes();
          }
        }
      }
    }
  }
  /**
   * Subclasses can override these three hooks to use other boxes or Armor subtypes.
   */
  protected SSD.Box[] getBoxes()
  {
    return MultiSSD.findBoxByHit(ssds, 30, false);
  }
  protected Armor createArmor()
  {
    return new Armor();
  }
  protected Armor[] createArmorArray(int size)
  {
    return new Armor[size];
  }
  public String getColumnName(int column)
  {
      switch(column)
      {
        case 0:
          return "Armor #";
        case 1:
          return "Strength";
        case 2:
          return "Damage";
        case 3:
          return "Internals";
      }
    return "";
  }
  public int getColumnCount()
  {
    return 4;
  }
  public int getRowCount()
  {
    if(sidesOfArmor==null) return 0;
    return sidesOfArmor.size();
  }
  public Object getValueAt(int row, int col)
  {
    Armor armor = (Armor)sidesOfArmor.elementAt(row);
    switch(col)
    {
      case 0:
        // Shows the armor number, not the row index.
        return new Integer(row+startingArmorNum).toString();
      case 1:
        return new Integer(armor.strength).toString();
      case 2:
        return new Integer(armor.damage).toString();
      case 3:
        return new Integer(armor.getInternals()).toString();
    }
    return "";
  }
  public void setValueAt(Object obj, int row, int col)
  {
    Armor armor = (Armor)sidesOfArmor.elementAt(row);
    switch(col)
    {
      case 2:
        try
        {
          String str = (String)obj;
          // Input that is not numeric is swallowed by the catch and keeps the old damage; an
          // update fires only when the value changes.
          int value = Integer.valueOf(str).intValue();
          if(armor.damage != value)
          {
            armor.damage = value;
            fireTableRowsUpdated(row, row);
          }
        }
        catch(Throwable u)
        {
        }
        break;
    }
  }
  public boolean isCellEditable(int row, int col)
  {
    // Only the damage column is editable, and only while allowEditDamage is set.
    if(isAllowEditDamage() && col==2)
    {
      return true;
    }
    return false;
  }
  public void setDamage(int row, int damage)
  {
    Armor armor = (Armor)sidesOfArmor.elementAt(row);
    if(damage != armor.damage)
    {
      armor.damage = damage;
      fireTableRowsUpdated(row, row);
    }
  }
  public Armor[] getArmorAllocation()
  {
    // Returns null, not an empty array, when there are no rows.
    if(sidesOfArmor==null || sidesOfArmor.size()==0) return null;
    Armor armor[] = createArmorArray(sidesOfArmor.size());
    sidesOfArmor.copyInto(armor);
    return armor;
  }
  public int getTotalInternals()
  {
    int totalInternals=0;
    Armor armor;
    for(int i=0;i<sidesOfArmor.size();i++)
    {
      armor = (Armor)sidesOfArmor.elementAt(i);
      totalInternals += armor.getInternals();
    }
    return totalInternals;
  }
  public class Armor
  {
    public int strength;
    public int damage;
    public int getInternals()
    {
      // Strength 3 with damage 5 gives 2 internals, and damage below strength gives 0.
      int internals = damage-strength;
      if(internals<0) return 0;
      return internals;
    }
    public int getArmorDamage()
    {
      // Clamped to 0..strength; damage 5 on strength 3 gives 3.
      int armorDamage = damage;
      if(armorDamage<0) return 0;
      else if(armorDamage>strength) return strength;
      return armorDamage;
    }
    public int getRemainingArmorNum()
    {
      // Strength 3 with damage 1 leaves 2, and negative damage is capped back to the strength.
      int armorStrength = strength-damage;
      if(armorStrength<0) return 0;
      if(armorStrength>strength) return strength;
      return armorStrength;
    }
  }
  public int getStartingArmorNum()
  {
    return startingArmorNum;
  }
  public void setStartingArmorNum(int value)
  {
    startingArmorNum = value;
  }
  public int getEndingArmorNum()
  {
    return endingArmorNum;
  }
  public void setEndingArmorNum(int value)
  {
    endingArmorNum = value;
  }
  public boolean isAllowEditDamage()
  {
    return allowEditDamage;
  }
  public void setAllowEditDamage(boolean allowEditDamage)
  {
    this.allowEditDamage = allowEditDamage;
  }
}
