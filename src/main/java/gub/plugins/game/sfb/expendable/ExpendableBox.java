package gub.plugins.game.sfb.expendable;

import gub.plugins.game.sfb.SSD;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

/**
* Contains information for 1 box to store expendables.  In this case, it is a box
* loaded with expendables ready for the racks.
*/
public class ExpendableBox implements Serializable
{
   /**
    * Keep this value fixed so existing serialized boxes can still be read.
    */
   static final long serialVersionUID = -7824992012003594898L;
   
   int boxType;
   String designator;
   Vector/*ExpendableTypeDef*/ ammo = new Vector();
   /**
    * Not serialized. It is rebuilt on first use after loading and then cached, so later changes to
    * the box definition do not show. A null designator gives a null label.
    */
   transient String label;
   static Compare comparator = new Compare();
   
   public static Compare getComparator()
   {
      return comparator;
   }

   public ExpendableBox(int boxType, String desig)
   {
      this.boxType = boxType;
      designator = desig;
   }
   public int getBoxType() { return boxType; }
   public String getDesignator() { return designator; }
   public String getLabel()
   {
      if(label == null && designator != null)
      {
         SSD.BoxDefinition def = SSD.getBoxDefinition(boxType);
         if(def != null && def.getExpendableDesignator() != null)
            label = designator + " (" + def.getExpendableDesignator() + ")";
         else
            label = designator;
      }
      return label;
   }
   public void addExpendable(ExpendableTypeDef def)
   {
      ammo.addElement(def);
   }
   public ExpendableTypeDef getExpendable(int index)
   {
      return (ExpendableTypeDef)ammo.elementAt(index);
   }
   public void setExpendable(int index, ExpendableTypeDef def)
   {
      ammo.setElementAt(def, index);
   }
   public float getTotalSizeUsed()
   {
      float total = 0f;
      ExpendableBoxDef def = ExpendableBoxDef.getDefinition(getBoxType());
      // An unknown box type counts as zero size. Null entries and unknown container types add
      // nothing.
      if(def == null)
         return 0f;
      ExpendableType type = ExpendableType.getType(def.getExpendableType());
      for(int i = 0; i < getNumOfExpendables(); i ++)
      {
         ExpendableTypeDef typeDef = getExpendable(i);
         if(typeDef != null)
         {
            ContainerType contType = type.getContainerType(typeDef.getContainerType());
            if(contType != null)
               total += contType.getSize();
         }
      }
      return total;
   }

   /**
    * Removes the first instance of the given type.
    */
   public void launch(ExpendableTypeDef def)
   {
      if(def == null)
         return;
      // Only the first equal entry is removed. A null definition, or one not in the box, leaves
      // the box unchanged.
      for(int i = 0; i < ammo.size(); i ++)
      {
         if(def.equals(ammo.elementAt(i)))
         {
            removeExpendable(i);
            break;
         }
      }
   }

   /**
    * Retrieves the set of unique expendable types held in this box.
    */
   public Vector getAvailableToLaunch()
   {
      // With zero or one item this returns the live ammo vector itself. Otherwise it returns a new
      // vector of distinct items in first-seen order.
      if(ammo.size() <= 1)
         return ammo;
      Vector vec = new Vector();
      vec.addElement(ammo.elementAt(0));
      for(int i = 1; i < ammo.size(); i ++)
      {
         int j = 0;
         for(j = 0; j < vec.size(); j ++)
            if(vec.elementAt(j).equals(ammo.elementAt(i)) == true)
               break;
         if(j >= vec.size())
            vec.addElement(ammo.elementAt(i));
      }
      return vec;
   }
   public Vector getAmmo()
   {
      // Returns the live vector, so changes made by callers alter the box.
      return ammo;
   }
   
   /** Returns number of ExpendableTypeDefs in this ExpendableBox.  */
   public int getNumOfExpendables()
   {
      return ammo.size();
   }
   
   /**
    * Removes an expendable in given box at given index.
    * @param index - integer identifying index in vector of ammo for box to remove.
    */
   public void removeExpendable(int index)
   {
      ammo.removeElementAt(index);
   }
   
   /**
    * Compares boxes alphabetically based on their designators; null boxes sort last.
    */
   public static class Compare implements SortUtil.Compare
   {
      public int compare(Object first, Object second)
      {
         if(first == second)
            return 0;
         else if(first == null && second != null)
            return 1;
         else if(first != null && second == null)
            return -1;
         ExpendableBox box1 = (ExpendableBox)first;
         ExpendableBox box2 = (ExpendableBox)second;
         // String.compareTo orders by character code, so uppercase designators sort before
         // lowercase ones.
         return box1.getDesignator().compareTo(box2.getDesignator());
      }
   }
}
