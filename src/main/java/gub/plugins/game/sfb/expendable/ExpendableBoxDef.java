/*
 * Holds the storage limits for each box type in one static table keyed by box type: the total
 * size, the number of containers and the allowed container size range. `loadExpendable` fills the
 * table from a delimited file, with the box type to the left of "=" and a comma-separated list to
 * the right. `getDefinition` reads entries back, so it returns null until a load has supplied that
 * box type.
 */
package gub.plugins.game.sfb.expendable;

import gub.GUB;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class ExpendableBoxDef
{
   int boxType;
   String expendableType;
   float size;
   float minContainerSize;
   float maxContainerSize;
   int maxNumOfContainers;
   
   /**
    * Shared by all callers and never cleared, so repeated loads add to or overwrite the entries
    * already present.
    */
   static Hashtable hash = new Hashtable();

   public static ExpendableBoxDef getDefinition(int boxType)
   {
      // The key is boxed as an Integer to match the keys stored by `loadExpendable`; an unknown
      // box type gives null.
      return (ExpendableBoxDef) hash.get(new Integer(boxType));
   }

   public static void loadExpendable(String fileName)
   {
      try
      {
         DelimitedFile file =
            new DelimitedFile(fileName, "=", false, GUB.loadFilesAsResource());
         file.readFile();
         for (int i = 0; i < file.getRowCount(); i++)
         {
            DelimitedLine line = file.getRow(i);
            String boxType = line.elementAt(0);
            Vector parts = StringSplitter.splitString(line.elementAt(1), ",");
            // A row needs five parts. For example, "T,6,4,0.5,1" gives expendable type T, total
            // size 6, up to 4 containers and container sizes from 0.5 to 1.
            if (parts.size() < 5)
               continue;
            Integer type;
            float size;
            int maxNumOfContainers;
            float minSizeOfVehicle;
            float maxSizeOfVehicle;
            try
            {
               type = Integer.valueOf(boxType);
               size = Float.valueOf((String) parts.elementAt(1)).floatValue();
               maxNumOfContainers =
                  Float.valueOf((String) parts.elementAt(2)).intValue();
               minSizeOfVehicle =
                  Float.valueOf((String) parts.elementAt(3)).floatValue();
               maxSizeOfVehicle =
                  Float.valueOf((String) parts.elementAt(4)).floatValue();
            }
            catch (Throwable t)
            {
               // Any number that fails to parse drops only this row; the remaining rows still
               // load.
               continue;
            }
            // A later row with the same box type replaces the earlier definition.
            hash.put(type, new ExpendableBoxDef(type, (String) parts.elementAt(0), size,
                  maxNumOfContainers, minSizeOfVehicle, maxSizeOfVehicle));
            type = null;
            parts = null;
            boxType = null;
         }
         file = null;
      }
      catch (FileNotFoundException e)
      {
      }
   }

   public ExpendableBoxDef(
      int boxType, String expendableType, float size, int maxNumOfContainers,
      float minContainerSize, float maxContainerSize)
   {
      this.boxType = boxType;
      this.expendableType = expendableType;
      this.size = size;
      this.maxNumOfContainers = maxNumOfContainers;
      this.minContainerSize = minContainerSize;
      this.maxContainerSize = maxContainerSize;
   }

   public int getBoxType()
   {
      return boxType;
   }

   public String getExpendableType()
   {
      return expendableType;
   }

   public float getSize()
   {
      return size;
   }

   public int getMaxNumOfContainers()
   {
      return maxNumOfContainers;
   }

   public float getMinContainerSize() {
      return minContainerSize;
   }

   /**
    * This changes the shared instance that `getDefinition` returns, so every user of this box type
    * sees the new limit.
    */
   public void setMinContainerSize(float value) {
      minContainerSize = value;
   }

   public float getMaxContainerSize() {
      return maxContainerSize;
   }

   public void setMaxContainerSize(float value) {
      maxContainerSize = value;
   }
}
