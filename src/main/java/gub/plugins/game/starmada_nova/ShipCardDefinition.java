/*
 * Reads and writes the plain-text ship card format. loadDefinition parses a NAME line, then a
 * header line with race, class, unit type, an optional point value and an optional STAR FLEET
 * flag, then KEY: value lines and weapon battery lines. toString writes the same layout back, so a
 * saved card can be reloaded. Track keys become int arrays, SYSTEMS becomes SpecialTrait objects,
 * any other key becomes a counted tracking trait, and lines with no colon become BatteryWeapon
 * objects. Each battery holds ArcModifier entries and BatteryWeaponMode entries, and lines
 * starting with ">>" add modes to the most recent battery.
 */
package gub.plugins.game.starmada_nova;

import gub.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.Writer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StringSplitter;

public class ShipCardDefinition implements Serializable
{
   static final long serialVersionUID = 8196493632042543L;
   
   /**
    * Set only when the header carries the two tokens STAR FLEET in the expected place; toString
    * appends them again.
    */
   private boolean starFleet;
   /**
    * Point value from the header's parenthesised token, or -1 when the header has none; toString
    * leaves the parentheses out for any negative value.
    */
   private int pointValue;
   private String classDesignation;
   private String unitType;
   private String race;
   private String name;
   /**
    * Each track stays null until its KEY line is read, and toString then skips that track
    * entirely.
    */
   private int[] hullTrack;
   private int[] thrustTrack;
   private int[] shieldTrack;
   private int[] armorTrack;
   private int[] weaponTrack;
   /**
    * Filled from the SYSTEMS line and left null when the card has none.
    */
   private SpecialTrait[] specialTraits;
   /**
    * Holds every unrecognised KEY: number line; after loading it is an empty array, not null, when
    * there are none.
    */
   private SpecialTrait[] trackingTraits;
   /**
    * Batteries in file order; an empty array after loading a card with no battery lines.
    */
   private BatteryWeapon[] batteries;
   
   /**
    * Trims each entry and parses it as a decimal int, so " 4" gives 4; a null array gives null,
    * and a non-numeric entry throws NumberFormatException.
    */
   public static int[] convertToIntArray(String[] values)
   {
      if (values == null) 
         return null;
      int[] result = new int[values.length];
      for (int i=0;i<values.length;i++)
      {
         result[i] = Integer.valueOf(values[i].trim());
      }
      return result;
   }
   
   /**
    * List form used by the track, range and dice parsers; a null list gives null.
    */
   public static int[] convertListToIntArray(List<String> list)
   {
      if (list == null) 
         return null;
      return convertToIntArray(list.toArray(new String[list.size()]));
   }
   
   public static ShipCardDefinition loadDefinition(byte [] bytes) 
   throws IOException
   {
      // InputStreamReader without a charset decodes the bytes with the platform default charset.
      BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes)));
      return loadDefinition(reader);
   }
   
   public static ShipCardDefinition loadDefinition(String baseDir, String filename, boolean loadAsResource)
   throws IOException 
   {
      // The same loadAsResource flag goes both to Util.getFullPath and to ReaderUtil.getReader, so
      // it decides both how the path is built and how it is opened.
      BufferedReader reader =
         new BufferedReader(ReaderUtil.getReader(Util.getFullPath(baseDir, filename, loadAsResource),loadAsResource));
      return loadDefinition(reader);
      
   }
   
   /**
    * Parses in one pass: the first two lines are fixed, each later line is classified by whether
    * it contains a colon, and the collected batteries and tracking traits are stored only after
    * end of input.
    */
   private static ShipCardDefinition loadDefinition(BufferedReader reader) 
   throws IOException
   {
      ShipCardDefinition def = new ShipCardDefinition();
      String line = reader.readLine();

      if (line == null)
      {
         // Empty input is reported as EOFException, while the format errors below use
         // InvalidParameterException.
         throw new EOFException("The definition file is an empty file.");
      }
      
      line = line.trim();
      if (! line.startsWith("NAME:"))
      {
         throw new InvalidParameterException("The first line needs to start with NAME:");
      }

      // Everything after the five characters of "NAME:" is the name, so "NAME: Alpha" gives
      // "Alpha".
      def.setName(line.substring(5).trim());
      line = reader.readLine();
      line = line.trim();
      List<String> parts = StringSplitter.splitString(line, " ");
      // Race, class and unit type are required, so fewer than three tokens is rejected.
      if (parts.size() < 3)
      {
         throw new InvalidParameterException("The second line should have at least 3 parts. <Empire> class type [(PV)]" );
      }
      
      // STAR FLEET is recognised only as the two tokens after the point-value token, or after the
      // unit type when there is no point value.
      int sf = (parts.size() > 3 && parts.get(3).indexOf("(") >= 0) ? 4 : 3;
      // For "Sol Beta-class Cruiser (120) STAR FLEET", sf is 4 and six tokens satisfy 6 > 5, so
      // tokens 4 and 5 are STAR and FLEET. Without "(120)", sf is 3 and five tokens are needed.
      // The match ignores case.
      if ( parts.size() > sf+1 && parts.get(sf).equalsIgnoreCase("STAR") && 
            parts.get(sf+1).equalsIgnoreCase("FLEET"))
      {
         def.setStarFleet(true);
      }
      
      String classPart = parts.get(1);
      // The class token must contain "-class", and only the text before it is kept, so
      // "Beta-class" gives "Beta".
      int classIndex = classPart.indexOf("-class");
      if (classIndex < 0)
      {
         throw new InvalidParameterException("Missing the -class from first line");
      }
      def.setClassDesignation(classPart.substring(0,classIndex).trim());
      def.setUnitType(parts.get(2));
      def.setRace(parts.get(0));
      // A fourth token without "(", such as STAR, leaves the point value at -1.
      if (parts.size() < 4 || parts.get(3).indexOf("(") < 0) //If no parens then no value
         def.setPointValue(-1);
      else
      {
         String pvStr = parts.get(3);
         int start = pvStr.indexOf("(");
         int end = pvStr.indexOf(")");
         // A missing ")" makes end -1, so start > end and the line is rejected; for "(120)", start
         // 0 and end 4 give "120".
         if(start>end)
            throw new InvalidParameterException("End parenthese. is before the Starting parenthese.");
         def.setPointValue(Integer.valueOf(pvStr.substring(start+1,end)));
      }
      // Tracks the most recent battery so that later ">>" lines can extend it; it stays null until
      // the first battery line.
      BatteryWeapon btty = null;
      List<BatteryWeapon> bttyWeapons=new ArrayList<BatteryWeapon>();
      List<SpecialTrait> tracking=new ArrayList<SpecialTrait>();
      while( (line=reader.readLine()) != null)
      {
         line = line.trim();
         // Lines without a colon are battery lines, or extra modes when they begin with ">>".
         // Blank lines are skipped.
         if(line.length()==0)
            continue;
         int index = line.indexOf(":");
         if(index<0)
         {
            if(line.startsWith(">>"))
            {
               // A ">>" line that comes before any battery line is dropped without error.
               if(btty!=null)
               {
                  btty.addWeaponMode(line.substring(2).trim());
               }
            }
            else
            {
               // Every colonless line not starting with ">>" counts as a battery line, so battery
               // text must not contain a colon or it would be read as a KEY line.
               btty = BatteryWeapon.createBatteryWeapon(line);
               bttyWeapons.add(btty);
            }
         }
         else
         {
            String type = line.substring(0,index).trim();
            String value = line.substring(index+1).trim();
            // Keys match case-sensitively, and a repeated key replaces the earlier value. Track
            // values are slash-separated, so "4/3/2" gives {4,3,2}.
            if("SHIELDS".equals(type))
            {
               List<String> track = StringSplitter.splitString(value,"/");
               def.setShieldTrack(convertListToIntArray(track));
            }
            else if ("HULL".equals(type))
            {
               List<String> track = StringSplitter.splitString(value,"/");
               def.setHullTrack(convertListToIntArray(track));
            }
            else if("THRUST".equals(type))
            {
               List<String> track = StringSplitter.splitString(value,"/");
               def.setThrustTrack(convertListToIntArray(track));
            }
            else if("WEAPONS".equals(type))
            {
               List<String> track = StringSplitter.splitString(value,"/");
               def.setWeaponTrack(convertListToIntArray(track));
            }
            else if("ARMOR".equals(type))
            {
               List<String> track = StringSplitter.splitString(value,"/");
               def.setArmorTrack(convertListToIntArray(track));
            }
            else if("SYSTEMS".equals(type))
            {
               // SYSTEMS entries are separated by semicolons and each goes through
               // SpecialTrait.createSpecialTrait, so "A; B(2)" gives A with count 1 and B with
               // count 2.
               StringTokenizer splitter = new StringTokenizer(value,";");
               List<SpecialTrait> traits = new ArrayList<SpecialTrait>();
               while(splitter.hasMoreTokens())
               {
                  traits.add(SpecialTrait.createSpecialTrait(splitter.nextToken()));
               }
               def.setSpecialTraits(traits.toArray(new SpecialTrait[0]));
            }
            else
            {
               // Any other key becomes a tracking trait, and its value must be a plain integer or
               // Integer.valueOf throws; "CREW: 3" gives trait CREW with count 3.
               SpecialTrait trait = new SpecialTrait();
               trait.setTrait(type);
               trait.setNumOf(Integer.valueOf(value.trim()));
               tracking.add(trait);
            }
         }
      }
      
      // Converted even when the lists are empty, so getBatteries and getTrackingTraits are
      // non-null on a loaded card.
      def.setBatteries(bttyWeapons.toArray(new BatteryWeapon[0]));
      def.setTrackingTraits(tracking.toArray(new SpecialTrait[tracking.size()]));
      return def;
   }
   
   /**
    * Writes toString plus a trailing newline through FileWriter, which overwrites an existing file
    * and uses the platform default charset. The finally block closes the writer even when writing
    * fails.
    */
   public void saveDefinition(String filename) 
   throws IOException
   {
      Writer writer = new FileWriter(filename);
      try
      {
         writer.write(toString());
         writer.write("\n");
      }
      finally
      {
         writer.close();
      }
   }
   
   /**
    * Builds text in the order the loader accepts (NAME line, header, the five tracks, battery
    * lines, SYSTEMS, then tracking traits), so saveDefinition output can be fed back to
    * loadDefinition.
    */
   public String toString() 
   {
      StringBuilder builder = new StringBuilder();
      
      builder.append("NAME:");
      // A null name still writes "NAME:", which reloads as an empty name.
      if (getName() != null)
      {
         builder.append(" ");
         builder.append(getName());
      }
      builder.append("\n");
      
      // A negative value, such as the -1 set when none was parsed, omits the parenthesised value;
      // zero is still written as "(0)".
      if (getPointValue() < 0)
      {
         builder.append(getRace());
         builder.append(" ");
         builder.append(getClassDesignation());
         builder.append("-class ");
         builder.append(getUnitType());
      }
      else 
      {
         builder.append(getRace());
         builder.append(" ");
         builder.append(getClassDesignation());
         builder.append("-class ");
         builder.append(getUnitType());
         builder.append(" (");
         builder.append(getPointValue());
         builder.append(")");
      }
      if(isStarFleet())
         builder.append(" STAR FLEET");
      builder.append("\n");
      
      appendTrack(builder, "SHIELDS", getShieldTrack());
      appendTrack(builder, "HULL", getHullTrack());
      appendTrack(builder, "THRUST", getThrustTrack());
      appendTrack(builder, "WEAPONS", getWeaponTrack());
      appendTrack(builder, "ARMOR", getArmorTrack());
      
      if(getBatteries() !=null)
      {
         for(int i=0;i<getBatteries().length;i++)
         {
            // Each battery writes its own newline-terminated lines, including ">>" lines for its
            // extra modes.
            builder.append( getBatteries()[i].toString());
         }
      }
      
      if (getSpecialTraits() != null)
      {
         // Joined with "; " to match the semicolon split used when loading.
         builder.append("SYSTEMS: ");
         for (int i=0;i<getSpecialTraits().length;i++)
         {
            if (i>0)
               builder.append("; ");
            builder.append(getSpecialTraits()[i].toString());
         }
         builder.append("\n");
      }
      
      if(getTrackingTraits() !=null)
      {
         for(SpecialTrait trait:getTrackingTraits())
         {
            // The count is always written, unlike SpecialTrait.toString, because the loader
            // requires an integer after the colon.
            builder.append(trait.getTrait());
            builder.append(": ");
            builder.append(trait.getNumOf());
            builder.append("\n");
         }
      }
      
      return builder.toString();
   }
   
   public int getPointValue() {
      return pointValue;
   }
   public void setPointValue(int pointValue) {
      this.pointValue = pointValue;
   }
   public String getClassDesignation() {
      return classDesignation;
   }
   public void setClassDesignation(String classDesignation) {
      this.classDesignation = classDesignation;
   }
   public String getUnitType() {
      return unitType;
   }
   public void setUnitType(String unitType) {
      this.unitType = unitType;
   }
   public String getRace() {
      return race;
   }
   public void setRace(String race) {
      this.race = race;
   }
   public int[] getHullTrack() {
      return hullTrack;
   }
   public void setHullTrack(int[] hullTrack) {
      this.hullTrack = hullTrack;
   }
   public int[] getThrustTrack() {
      return thrustTrack;
   }
   public void setThrustTrack(int[] thrustTrack) {
      this.thrustTrack = thrustTrack;
   }
   public int[] getShieldTrack() {
      return shieldTrack;
   }
   public void setShieldTrack(int[] shieldTrack) {
      this.shieldTrack = shieldTrack;
   }
   public SpecialTrait[] getSpecialTraits() {
      return specialTraits;
   }
   public void setSpecialTraits(SpecialTrait[] specialTraits) {
      this.specialTraits = specialTraits;
   }
   public BatteryWeapon[] getBatteries() {
      return batteries;
   }
   public void setBatteries(BatteryWeapon[] batteries) {
      this.batteries = batteries;
   }
   public int[] getWeaponTrack() {
      return weaponTrack;
   }
   public void setWeaponTrack(int[] weaponTrack) {
      this.weaponTrack = weaponTrack;
   }
   
   public boolean isStarFleet() {
      return starFleet;
   }

   public void setStarFleet(boolean starFleet) {
      this.starFleet = starFleet;
   }
   
   public int[] getArmorTrack() {
      return armorTrack;
   }

   public void setArmorTrack(int[] armorTrack) {
      this.armorTrack = armorTrack;
   }
   
   public SpecialTrait[] getTrackingTraits() {
      return trackingTraits;
   }

   public void setTrackingTraits(SpecialTrait[] trackingTraits) {
      this.trackingTraits = trackingTraits;
   }
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * One weapon battery with its arcs and its modes, where modes[0] is the primary mode parsed
    * from the battery line and later entries come from ">>" lines.
    */
   public static class BatteryWeapon implements Serializable
   {
      static final long serialVersionUID=8166493632042543L;
      
      /**
       * Copied from the primary mode's weapon type when the battery is created.
       */
      private String battery;
      private ArcModifier[] arcsOfWeapon;
      private BatteryWeaponMode[] modes;
      
      /**
       * Expects "Type (traits) [arcs] range dice". The primary mode is parsed from the whole line,
       * then the arcs are taken from the first "[" to the last "]". For "Laser (A/B) [F][S2] 2-4-6
       * 3-2-1" this gives traits A and B, arcs F and S with modifier 2, range {2,4,6} and dice
       * {3,2,1}.
       */
      public static BatteryWeapon createBatteryWeapon(String line)
      {
         BatteryWeapon wpn = new BatteryWeapon();
         
         int index = line.indexOf("//");
         String firstMode=null, secondMode=null;
         
         
         BatteryWeaponMode [] weaponModes= new BatteryWeaponMode[1];
         weaponModes[0] = BatteryWeaponMode.createBatteryWeaponMode(line, true);
         
         int begin = line.indexOf("[");
         int end = line.lastIndexOf("]");
         // A "]" that is missing or placed before the first "[" is rejected here.
         if(begin>end)
            throw new InvalidParameterException("End brace. is before the Starting brace for arcs.");
            
         String arcs = line.substring(begin,end+1);
         List<ArcModifier> arcEntries = processArcModifiers(arcs);
         
         wpn.setArcsOfWeapon(arcEntries.toArray(new ArcModifier[arcEntries.size()]));
         wpn.setModes(weaponModes);
         wpn.setBattery(weaponModes[0].getWeaponType());
         
         return wpn;
      }
      
      /**
       * Re-reads trait text for existing modes. Text before "//" goes to modes[0], and text after
       * it goes to modes[1] with any "label:" prefix removed, so "A/B // Alt: C" gives traits A
       * and B, then C. The modes must already exist, and there must be two of them when "//" is
       * present.
       */
      public void processTraits(String line)
      {
         int index = line.indexOf("//");
         String firstMode=null, secondMode=null;
         
         BatteryWeaponMode [] weaponModes = getModes();
         if(index>=0)
         {
            firstMode = line.substring(0,index);
            secondMode = line.substring(index+2).trim();
            int mode = secondMode.indexOf(":");
            if(mode>=0)
               secondMode = secondMode.substring(mode+1).trim();
            weaponModes[1].processTraits(secondMode);
         }
         else
         {
            firstMode = line.trim();
         }
         
         weaponModes[0].processTraits(firstMode);
      }

      /**
       * Scans character by character and closes an entry at each "]". Inside an entry, the
       * trailing digits are the modifier and the rest is the arc, so "[F][S2]" gives F with 0 and
       * S with 2. Text after the last "]" is ignored, and an entry that is empty or all digits is
       * rejected.
       */
      public static List<ArcModifier> processArcModifiers(String arcs) {
         StringBuilder buf=new StringBuilder(arcs.trim());
         StringBuilder weaponTrack=new StringBuilder();
         List<ArcModifier> arcEntries = new ArrayList<ArcModifier>();
         for(int i=0;i<buf.length();i++)
         {
            char ch =buf.charAt(i);
            weaponTrack.append(ch);
            if(ch==']')
            {
               String str = weaponTrack.toString().trim();
               int startIndex = str.indexOf("[");
               int lastIndex=str.indexOf("]");
               if(lastIndex<0||startIndex<0||startIndex>lastIndex)
                  throw new InvalidParameterException("Weapon Arcs Modifer Entry Brackets are missing or in the wrong order.");
               str=str.substring(startIndex+1,lastIndex).trim();
               int index=-1;
               // Walks from the right to the last non-digit; index becomes the start of the
               // trailing number, or the length when there is none.
               for(int pos=str.length()-1;pos>=0;pos--)
               {
                  if("0123456789".indexOf(str.charAt(pos))<0)
                  {
                     index=pos+1;
                     break;
                  }
               }
               if(index<0)
                  throw new InvalidParameterException("Weapon Arcs Entry needs a non-numberic arc.");
               // Without trailing digits, the modifier keeps its default of 0.
               if(index==str.length())
               {
                  //No number
                  ArcModifier mod = new ArcModifier();
                  mod.setArc(str);
                  arcEntries.add(mod);
                  weaponTrack = new StringBuilder();
                  
               }
               else
               {
                  String arc = str.substring(0,index);
                  int num = Integer.valueOf(str.substring(index));
                  ArcModifier mod = new ArcModifier();
                  mod.setArc(str.substring(0,index));
                  mod.setModifier(num);
                  arcEntries.add(mod);
                  weaponTrack = new StringBuilder();
               }
            }
         }
         return arcEntries;
      }
      
      /**
       * A ">>" line is parsed as a secondary mode, which has no arc group, so range and dice are
       * the first two tokens after the traits.
       */
      public void addWeaponMode(String newMode)
      {
         BatteryWeaponMode mode = BatteryWeaponMode.createBatteryWeaponMode(newMode, false);
         if(mode!=null)
            addWeaponMode(mode);
      }
      
      /**
       * Grows the array by one on each call and keeps earlier modes in order; on a battery without
       * modes, it creates a one-element array.
       */
      public void addWeaponMode(BatteryWeaponMode mode)
      {
         if(modes==null)
         {
            modes = new BatteryWeaponMode[1];
            modes[0]=mode;
         }
         else
         {
            BatteryWeaponMode[] newModes = new BatteryWeaponMode[modes.length+1];
            System.arraycopy(modes, 0, newModes, 0, modes.length);
            newModes[modes.length]=mode;
            modes = newModes;
         }
      }
      
      /**
       * Rebuilds the bracket form that processArcModifiers reads. A modifier of 0 is not printed,
       * and groups have no spaces between them, so the arc group stays one token for the primary
       * mode parser on reload.
       */
      public String createArcSummary()
      {
         List<ArcModifier> parts = new ArrayList<ArcModifier>();
         StringBuilder builder=new StringBuilder();
         for(ArcModifier arc: getArcsOfWeapon())
         {
            builder.append("[");
            builder.append(arc.getArc());
            if(arc.getModifier()>0)
               builder.append(arc.getModifier());
            builder.append("]");
         }
         
         return builder.toString().trim();
      }
      
      /**
       * Writes the primary mode with the arc group between traits and range, then each further
       * mode on its own ">>" line, matching what loadDefinition reads back.
       */
      public String toString()
      {
         StringBuilder builder = new StringBuilder();
         
         for(int i=0;i<modes.length;i++)
         {
            if(i>0)
            {
               builder.append(">> ");
               builder.append(modes[i].getBatteryLine());
            }
            else
            {
               builder.append(modes[i].getWeaponType());
               builder.append(" (");
               builder.append(modes[i].getWeaponTraitsLine());
               builder.append(") ");
               builder.append(createArcSummary());
               builder.append(" ");
               builder.append(modes[i].getRangeAttackLine());
            }
            builder.append("\n");
         }
         
         return builder.toString();
      }

      public String getBattery() {
         return battery;
      }

      public void setBattery(String battery) {
         this.battery = battery;
      }

      public ArcModifier[] getArcsOfWeapon() {
         return arcsOfWeapon;
      }

      public void setArcsOfWeapon(ArcModifier[] arcsOfWeapon) {
         this.arcsOfWeapon = arcsOfWeapon;
      }

      public BatteryWeaponMode[] getModes() 
      {
         return modes;
      }

      public void setModes(BatteryWeaponMode[] modes) {
         this.modes = modes;
      }
   }
   
   /**
    * Appends a track line such as "HULL: 4/3/2", or nothing when the track is null.
    */
   private static void appendTrack(StringBuilder builder, String name, int[] track)
   {
      if (track == null)
         return;
      builder.append(name + ": ");
      for (int i=0;i<track.length;i++)
      {
         if (i>0)
            builder.append("/");
         builder.append(track[i]);
      }
      builder.append("\n");
   }
   
   /**
    * An arc label with an optional numeric modifier, which is 0 when none was given.
    */
   public static class ArcModifier implements Serializable
   {
      private String arc;
      private int modifier;
      public String getArc() {
         return arc;
      }
      public void setArc(String arc) {
         this.arc = arc;
      }
      public int getModifier() {
         return modifier;
      }
      public void setModifier(int modifier) {
         this.modifier = modifier;
      }
      public String toString()
      {
         // Arc S with modifier 2 prints "S2", and a modifier of 0 prints the bare arc.
         return getModifier()==0?arc:arc+getModifier();
      }
      
      
   }
   
   
   /**
    * One firing mode: weapon type, a trait list and two hyphen-separated number sequences, one for
    * range and one for attack dice.
    */
   public static class BatteryWeaponMode implements Serializable
   {
      static final long serialVersionUID = 8166493632027543L;
      
      private String weaponType; // Name of the weapon
      private String[] weaponTraits;
      private int[] range;
      private int[] attackDice;
      
      /**
       * Returns the number after the first hyphen, or the whole value when there is no hyphen:
       * "2-6" gives 6 and "4" gives 4.
       */
      static int getRange(String str)
      {
         int index = str.indexOf("-");
         if(index<0)
         {
            return Integer.valueOf(str.trim());
         }
         else
         {
            return Integer.valueOf(str.substring(index+1).trim());
         }
      }
      
      /**
       * The type is the text before the first "(", the traits lie between it and the first ")",
       * and the text after ")" is split on spaces. A primary line skips one token, the arc group,
       * so that group must contain no spaces. Too few tokens makes parts.get throw
       * IndexOutOfBoundsException.
       */
      static BatteryWeaponMode createBatteryWeaponMode(String line, boolean primaryMode)
      {
         BatteryWeaponMode mode = new BatteryWeaponMode();
         
         int index = line.indexOf("(");
         int index2 = line.indexOf(")");
         if(index<0)
            throw new InvalidParameterException("Starting paranthese for traits is missing.");
         if(index2<0)
            throw new InvalidParameterException("Ending paranthese for traits is missing.");
         if(index>index2)
            throw new InvalidParameterException("End paranthese is before the Starting paranthese for traits.");
         
         String name = line.substring(0,index).trim();

         List<String> parts = StringSplitter.splitString(line.substring(index2+1).trim(), " ");
         
         // For "Laser (C) 3-5 2-1" as a secondary mode, offset 0 gives range {3,5} and dice {2,1}.
         int offset = (primaryMode) ? 1 : 0;
         mode.setWeaponType(name);
         mode.processTraits(line.substring(index+1,index2));
         mode.processRange(parts.get(0+offset));
         mode.processAttackDice(parts.get(1+offset));
         
         return mode;
      }
      
      /**
       * Joins range values with hyphens, the separator processRange splits on; gives an empty
       * string when the range is null.
       */
      public String getRangeLine()
      {
         StringBuilder builder = new StringBuilder();
         if(range!=null)
         {
            for (int i=0;i<range.length;i++)
            {
               if (i>0)
                  builder.append("-");
               builder.append(range[i]);
            }
         }
         return builder.toString();
      }
      
      /**
       * Separates range and dice with one space, matching the two tokens the parser reads; a null
       * dice array leaves only the range.
       */
      public String getRangeAttackLine()
      {
         StringBuilder builder = new StringBuilder(getRangeLine());
         if (attackDice != null)
         {
            builder.append(" ");
            for (int i=0;i<attackDice.length;i++)
            {
               if (i>0)
                  builder.append("-");
               builder.append(attackDice[i]);
            }
         }
         return builder.toString();
      }
      
      /**
       * Gives the same text as toString; ">>" lines use it because they carry no arc group.
       */
      public String getBatteryLine()
      {
         StringBuilder builder = new StringBuilder();
         builder.append(getWeaponType());
         builder.append(" (");
         builder.append(getWeaponTraitsLine());
         builder.append(") ");
         builder.append(getRangeAttackLine());
         return builder.toString();
      }
      
      /**
       * Always joins with "/", so traits that were read with commas are written back with slashes.
       */
      public String getWeaponTraitsLine()
      {
         StringBuilder builder = new StringBuilder();
         if (weaponTraits != null)
         {
            for (int i=0;i<weaponTraits.length;i++)
            {
               if (i>0)
                  builder.append("/");
               builder.append(weaponTraits[i]);
            }
         }
         return builder.toString();
      }
      
      public String toString()
      {
         StringBuilder builder = new StringBuilder();
         builder.append(getWeaponType());
         builder.append(" (");
         builder.append(getWeaponTraitsLine());
         builder.append(") ");
         builder.append(getRangeAttackLine());
         return builder.toString();
      }
      
      /**
       * Splits on "/" if the text contains one, otherwise on commas, and trims each token: "A, B"
       * gives A and B, while "A/B,C" gives A and "B,C". A null argument leaves the current traits
       * unchanged.
       */
      public void processTraits(String traits)
      {
         if(traits==null)
            return;
         String sep=",";
         if(traits.indexOf("/")>=0)
            sep="/";
         StringTokenizer tokenizer = new StringTokenizer(traits.trim(), sep);
         List<String> list = new ArrayList<String>();
         while(tokenizer.hasMoreTokens())
         {
            list.add(tokenizer.nextToken().trim());
         }
         setWeaponTraits(list.toArray(new String[0]));
      }
      
      /**
       * "3-2-1" becomes {3,2,1}; a non-numeric part throws NumberFormatException.
       */
      public void processAttackDice(String ad)
      {
         setAttackDice(convertListToIntArray(StringSplitter.splitString(ad, "-")));
      }
      
      public void processRange(String rng)
      {
         setRange(convertListToIntArray(StringSplitter.splitString(rng, "-")));
      }
      
      public String getWeaponType() {
         return weaponType;
      }
      
      public void setWeaponType(String weaponType) {
         this.weaponType = weaponType;
      }
      
      public String[] getWeaponTraits() {
         return weaponTraits;
      }
      
      public void setWeaponTraits(String[] weaponTraits) {
         this.weaponTraits = weaponTraits;
      }
      
      public int[] getRange() {
         return range;
      }
      
      public void setRange(int[] range) {
         this.range = range;
      }
      
      public int[] getAttackDice() {
         return attackDice;
      }
      
      public void setAttackDice(int[] attackDice) {
         this.attackDice = attackDice;
      }
      
   }
   
   /** Loads a definition file and prints it.
    */
   public static void main(String[] argv)
   {
      try
      {
         // Takes the base directory and file name from the first two arguments and reads from the
         // file system rather than as a resource. Any failure, including missing arguments, is
         // printed as a stack trace.
         ShipCardDefinition def = ShipCardDefinition.loadDefinition(argv[0],argv[1],false);
         System.out.println("Ship Loaded Successfully!!");
         System.out.println(def.toString());
      }
      catch(Exception exc)
      {
         exc.printStackTrace();
      }
      
   }
}
