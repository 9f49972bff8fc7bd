/*
 * Loads families of expendables from data files into a static registry keyed by name, and looks up
 * their containers, speeds and packages by name. loadTypes reads the list file and makes one type
 * per line. load then parses that type's file into three vectors, and the type is registered only
 * if its file could be opened. ExpendableTypeDef keeps names only and finds the matching objects
 * through the getters here.
 */
package gub.plugins.game.sfb.expendable;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * A family of expendables (e.g. "AlphaDrones"): the containers, speeds and packages its
 * definitions are built from. The list file holds "name=file" lines; each named file, relative to
 * the base directory, holds comma separated lines:
 * <pre>
 * container,name,size,description
 * speed,name,hexes per turn
 * package,name,description,size,max per container[,conflicting package|...]
 * </pre>
 */
public class ExpendableType
{
   /**
    * Shared by all callers. Loading a type with a name that is already present replaces it, and
    * nothing ever clears the table.
    */
   static Hashtable types = new Hashtable();

   String name;
   Vector containers = new Vector();
   Vector speeds = new Vector();
   Vector packages = new Vector();

   public static ExpendableType getType(String name)
   {
      // Hashtable.get throws NullPointerException for a null key, so null is answered here first.
      if(name == null)
         return null;
      return (ExpendableType)types.get(name);
   }

   /**
    * Reads every type named in the list file. A missing list file leaves the types as they were;
    * a missing type file or a bad line is reported and skipped.
    */
   public static void loadTypes(String path, String baseDir, boolean asResource)
   {
      DelimitedFile file = new DelimitedFile(path, "=", false, asResource);
      try
      {
         file.readFile();
      }
      catch(FileNotFoundException e)
      {
         System.err.println("ExpendableType: missing " + path);
         return;
      }
      for(int i = 0; i < file.getRowCount(); i++)
      {
         DelimitedLine line = file.getRow(i);
         // Skips lines with fewer than two fields and comment lines.
         if(line.size() < 2 || line.elementAt(0).trim().startsWith("#"))
            continue;
         ExpendableType type = new ExpendableType(line.elementAt(0).trim());
         try
         {
            // The path is joined with "/", so a base directory of "data" and the entry
            // "drones.txt" give "data/drones.txt".
            type.load(baseDir + "/" + line.elementAt(1).trim(), asResource);
            // Reached only when load did not throw. Bad lines inside the file are skipped, but the
            // type is still registered.
            types.put(type.getName(), type);
         }
         catch(FileNotFoundException e)
         {
            System.err.println("ExpendableType: missing " + line.elementAt(1));
         }
      }
   }

   public ExpendableType(String name)
   {
      this.name = name;
   }

   protected void load(String path, boolean asResource) throws FileNotFoundException
   {
      DelimitedFile file = new DelimitedFile(path, ",", false, asResource);
      file.readFile();
      for(int i = 0; i < file.getRowCount(); i++)
      {
         Vector parts = file.getRow(i).getVector();
         String kind = ((String)parts.elementAt(0)).trim();
         // A missing field, which Vector.elementAt reports with ArrayIndexOutOfBoundsException, or
         // a bad number, which raises NumberFormatException, skips only that line. A line of an
         // unknown kind is ignored without a message.
         try
         {
            // The file order is name, size, description, but the constructor takes the name, then
            // the description, then the size.
            if(kind.equals("container"))
               containers.addElement(new ContainerType(field(parts, 1), field(parts, 3),
                  Float.parseFloat(field(parts, 2))));
            else if(kind.equals("speed"))
               speeds.addElement(new SpeedType(field(parts, 1), Integer.parseInt(field(parts, 2))));
            else if(kind.equals("package"))
            {
               Vector conflicts = null;
               // The sixth field is optional. When it is missing, conflicts stays null.
               if(parts.size() > 5)
                  conflicts = StringSplitter.splitString(field(parts, 5), "|");
               packages.addElement(new PackageType(field(parts, 1), field(parts, 2),
                  Float.parseFloat(field(parts, 3)), Integer.parseInt(field(parts, 4)), conflicts));
            }
         }
         catch(RuntimeException e)
         {
            System.err.println("ExpendableType " + name + ": bad line <" + file.getRow(i) + ">");
         }
      }
   }

   static String field(Vector parts, int index)
   {
      // Every field is trimmed, so spaces around the commas are ignored.
      return ((String)parts.elementAt(index)).trim();
   }

   public String getName() { return name; }

   /**
    * Returns the type's own vectors, which also fill the dialog lists, so changing them changes
    * the type.
    */
   public Vector getContainerTypes() { return containers; }

   public Vector getSpeeds() { return speeds; }

   public Vector getPackageTypes() { return packages; }

   public ContainerType getContainerType(String name)
   {
      // A linear search that returns the first name that matches, or null when none does. A null
      // name never matches.
      for(int i = 0; i < containers.size(); i++)
         if(((ContainerType)containers.elementAt(i)).getName().equals(name))
            return (ContainerType)containers.elementAt(i);
      return null;
   }

   public SpeedType getSpeedType(String name)
   {
      for(int i = 0; i < speeds.size(); i++)
         if(((SpeedType)speeds.elementAt(i)).getName().equals(name))
            return (SpeedType)speeds.elementAt(i);
      return null;
   }

   public PackageType getPackageType(String name)
   {
      for(int i = 0; i < packages.size(); i++)
         if(((PackageType)packages.elementAt(i)).getName().equals(name))
            return (PackageType)packages.elementAt(i);
      return null;
   }

   public String toString() { return name; }
}
