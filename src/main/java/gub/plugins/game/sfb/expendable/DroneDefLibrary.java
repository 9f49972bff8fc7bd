package gub.plugins.game.sfb.expendable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;

/**
 * A named list of expendable definitions of one type, e.g. the drones a player has designed.
 * The library file holds one "name=container,speed,package|package" line per definition (see
 * ExpendableTypeDef.createLine); blank lines and lines starting with '#' are skipped.
 */
public class DroneDefLibrary
{
   Vector definitions = new Vector();

   /**
    * Replaces the definitions with those in the file. A line without '=' is skipped.
    */
   public void load(String path, boolean asResource) throws FileNotFoundException, IOException
   {
      // Built in a separate vector and assigned only at the end, so a read or parse failure
      // partway through leaves the old definitions in place.
      Vector defs = new Vector();
      try(BufferedReader reader = new BufferedReader(ReaderUtil.getReader(path, asResource)))
      {
         String line;
         while((line = reader.readLine()) != null)
         {
            int index = line.indexOf('=');
            // The '#' test uses the trimmed line, so indented comment lines are skipped too.
            if(line.trim().startsWith("#") || index < 0)
               continue;
            ExpendableTypeDef def = new ExpendableTypeDef();
            // Only the first '=' splits the line, so a name cannot hold '=' but the definition
            // text can.
            def.processLine(line.substring(index + 1).trim());
            defs.addElement(new DroneDefinition(line.substring(0, index).trim(), def));
         }
      }
      definitions = defs;
   }

   /**
    * Writes every definition, creating the directory when needed.
    */
   public void save(String path) throws IOException
   {
      File file = new File(path);
      if(file.getParentFile() != null)
         file.getParentFile().mkdirs();
      try(PrintWriter out = new PrintWriter(new FileWriter(file)))
      {
         for(int i = 0; i < definitions.size(); i++)
         {
            DroneDefinition def = getDefinition(i);
            // An entry with no definition is written as "name=", which load reads back as an empty
            // definition, not as null.
            out.println(def.getName() + "=" +
               (def.getExpendableTypeDef() == null ? "" : def.getExpendableTypeDef().createLine()));
         }
         // PrintWriter hides write errors, so they are checked here
         if(out.checkError())
            throw new IOException("Problems writing " + path);
      }
   }

   public int getNumOfDefinitions() { return definitions.size(); }

   public DroneDefinition getDefinition(int index)
   {
      return (DroneDefinition)definitions.elementAt(index);
   }

   /** Appends a definition at the end. */
   public void addDefinition(String name, ExpendableTypeDef def)
   {
      definitions.addElement(new DroneDefinition(name, def));
   }

   public void removeDefinitionAt(int index)
   {
      definitions.removeElementAt(index);
   }

   /**
    * The definitions themselves, in library order, leaving out entries without one.
    */
   public Vector getPossibleTypeDefs()
   {
      Vector vec = new Vector();
      for(int i = 0; i < definitions.size(); i++)
         if(getDefinition(i).getExpendableTypeDef() != null)
            vec.addElement(getDefinition(i).getExpendableTypeDef());
      return vec;
   }

   /**
    * One named library entry.
    */
   public static class DroneDefinition
   {
      String name;
      ExpendableTypeDef def;

      public DroneDefinition(String name, ExpendableTypeDef def)
      {
         this.name = name;
         this.def = def;
      }

      public String getName() { return name; }
      public ExpendableTypeDef getExpendableTypeDef() { return def; }
      public void setExpendableTypeDef(ExpendableTypeDef def) { this.def = def; }
      public String toString() { return name; }
   }
}
