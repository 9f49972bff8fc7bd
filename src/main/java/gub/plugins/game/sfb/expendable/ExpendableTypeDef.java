package gub.plugins.game.sfb.expendable;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;

/**
 * One expendable as loaded or launched: a container, a speed and the packages fitted to it (all
 * by name, see ExpendableType). A definition without a container is empty. Its line form, e.g.
 * "Type-I,Medium,Standard|ECM", is kept on launched counters and in drone libraries.
 */
public class ExpendableTypeDef implements Serializable
{
   /**
    * A fixed value keeps serialized definitions readable while the fields stay compatible.
    */
   static final long serialVersionUID = -3157842274360925441L;

   String containerType;
   String speedType;
   /**
    * Package names as Strings; may be null until getPackages fills it.
    */
   Vector packages;

   public ExpendableTypeDef()
   {
   }

   /** packages may be null, which counts the same as no packages. */
   public ExpendableTypeDef(String container, String speed, Vector packages)
   {
      containerType = container;
      speedType = speed;
      // The vector is stored as given, so later changes to it by the caller show here.
      this.packages = packages;
   }

   public String getContainerType() { return containerType; }

   public String getSpeedType() { return speedType; }

   /** The package names; never null. */
   public Vector getPackages()
   {
      // Filled on first use, so even a read through getPackages can change the object.
      if(packages == null)
         packages = new Vector();
      return packages;
   }

   public boolean isEmpty()
   {
      return containerType == null || containerType.trim().length() == 0;
   }

   /**
    * "container,speed,package|package"; blank fields are written as they are.
    */
   public String createLine()
   {
      StringBuffer buf = new StringBuffer();
      buf.append(containerType == null ? "" : containerType);
      buf.append(",");
      buf.append(speedType == null ? "" : speedType);
      buf.append(",");
      buf.append(StringSplitter.join(getPackages(), "|"));
      return buf.toString();
   }

   /**
    * Reads a line written by createLine. A null or empty line leaves an empty definition.
    */
   public void processLine(String line)
   {
      // Every field is reset first, so a reused definition keeps nothing from an earlier line.
      containerType = null;
      speedType = null;
      packages = new Vector();
      if(line == null || line.length() == 0)
         return;
      Vector parts = StringSplitter.splitString(line, ",");
      // Fields after the third are ignored.
      containerType = (String)parts.elementAt(0);
      if(parts.size() > 1)
         speedType = (String)parts.elementAt(1);
      if(parts.size() > 2 && ((String)parts.elementAt(2)).length() > 0)
         packages = StringSplitter.splitString((String)parts.elementAt(2), "|");
   }

   /**
    * Long text for a launched counter, using the descriptions and speeds of the given type, e.g.
    * "Type-I (Standard drone frame), Medium (12), Standard warhead". Names the type does not know
    * are shown as they are.
    */
   public String getFullDescription(ExpendableType type)
   {
      StringBuffer buf = new StringBuffer();
      ContainerType cont = (type == null) ? null : type.getContainerType(containerType);
      buf.append(containerType);
      if(cont != null && cont.getDescription() != null && cont.getDescription().length() > 0)
         buf.append(" (" + cont.getDescription() + ")");
      if(speedType != null && speedType.trim().length() > 0)
      {
         SpeedType speed = (type == null) ? null : type.getSpeedType(speedType);
         buf.append(", " + (speed == null ? speedType : speed.toString()));
      }
      for(int i = 0; i < getPackages().size(); i++)
      {
         String name = (String)getPackages().elementAt(i);
         // Blank package names are skipped, matching equals and toString.
         if(name.trim().length() == 0)
            continue;
         PackageType pack = (type == null) ? null : type.getPackageType(name);
         buf.append(", " + (pack == null ? name : pack.getDescription()));
      }
      return buf.toString();
   }

   /**
    * Same container, speed and packages (in order); null and blank fields, and blank package
    * names, count as nothing.
    */
   public boolean equals(Object obj)
   {
      if(obj == this)
         return true;
      if(!(obj instanceof ExpendableTypeDef))
         return false;
      ExpendableTypeDef def = (ExpendableTypeDef)obj;
      return same(containerType, def.containerType) && same(speedType, def.speedType) &&
         packageNames().equals(def.packageNames());
   }

   /** The trimmed package names without blank ones. */
   Vector packageNames()
   {
      Vector names = new Vector();
      for(int i = 0; i < getPackages().size(); i++)
      {
         String name = ((String)getPackages().elementAt(i)).trim();
         if(name.length() > 0)
            names.addElement(name);
      }
      return names;
   }

   static boolean same(String a, String b)
   {
      a = (a == null) ? "" : a.trim();
      b = (b == null) ? "" : b.trim();
      return a.equals(b);
   }

   public int hashCode()
   {
      // Speed is left out, which still agrees with equals, since equal definitions have the same
      // trimmed container and package names. A null container gives 0, the same as a blank one,
      // because "".hashCode() is 0.
      return (containerType == null ? 0 : containerType.trim().hashCode()) ^ packageNames().hashCode();
   }

   /**
    * Short text: container, speed and packages, blanks left out, e.g. "Type-I Medium ECM".
    */
   public String toString()
   {
      if(isEmpty())
         return "";
      // containerType is not null here because isEmpty returned false; unlike the speed, it is
      // used untrimmed.
      StringBuffer buf = new StringBuffer(containerType);
      if(speedType != null && speedType.trim().length() > 0)
         buf.append(" " + speedType.trim());
      Vector names = packageNames();
      for(int i = 0; i < names.size(); i++)
         buf.append(" " + names.elementAt(i));
      return buf.toString();
   }
}
