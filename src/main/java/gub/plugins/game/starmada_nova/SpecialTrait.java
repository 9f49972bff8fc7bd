/*
 * A named ship system with a count, parsed from text such as "Shield(3)" and written back in the
 * same form, plus helpers that split and join semicolon-separated lists of traits.
 */
package gub.plugins.game.starmada_nova;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SpecialTrait implements Serializable
{
   static final long serialVersionUID=81664936320443L;

   String trait;
   /**
    * Defaults to 1, the count kept when the text has no parenthesised number or when that number
    * cannot be parsed.
    */
   int numOf=1;

   public static SpecialTrait createSpecialTrait(String line)
   {
      SpecialTrait trait=new SpecialTrait();
      if(line==null)
         throw new InvalidParameterException("String to convert to Special Trait is null");
      int index=line.indexOf("(");
      int index2=line.indexOf(")");
      // A count is read only when both parentheses exist and are in order: "Shield(3)" gives
      // Shield with 3, while "Shield" keeps the whole trimmed text with count 1.
      if(index>=0&&index2>=0&&index<=index2)
      {
         trait.setTrait(line.substring(0, index).trim());
         try
         {
            int temp=Integer.valueOf(line.substring(index+1,index2).trim());
            trait.setNumOf(temp);
         }
         catch(Exception exc)
         {
            // A non-numeric count prints the stack trace and leaves the count at 1, with the name
            // already set.
            exc.printStackTrace();
         }
      }
      else
         trait.setTrait(line.trim());
      
      return trait;
   }
   
   public static SpecialTrait[] processTraits(String value) 
   {
      // Null or empty input gives an empty array rather than null.
      if(value == null || value.length()==0)
         return new SpecialTrait[0];
      
      StringTokenizer splitter = new StringTokenizer(value.trim(),";");
      List<SpecialTrait> traits = new ArrayList<SpecialTrait>();
      while(splitter.hasMoreTokens())
      {
         traits.add( SpecialTrait.createSpecialTrait(splitter.nextToken()) );
      }
      return traits.toArray(new SpecialTrait[0]);
   }
   
   public static String createTraitsString(SpecialTrait[] traits) 
   {
      StringBuilder builder = new StringBuilder();
      // Null gives the empty string; entries are joined with "; " to match the semicolon split in
      // processTraits.
      if(traits==null)
         return "";
      for (int i=0;i<traits.length;i++)
      {
         if (i>0)
            builder.append("; ");
         builder.append(traits[i].toString());
      }
      return builder.toString();
   }
   
   public SpecialTrait(){}
   
   public SpecialTrait(String trait, int num)
   {
      setTrait(trait);
      setNumOf(num);
   }

   public void setTrait(String trait) {
      this.trait = trait;
   }

   public String getTrait() {
      return trait;
   }

   public void setNumOf(int numOf) {
      this.numOf = numOf;
   }

   public int getNumOf() {
      return numOf;
   }
   
   public String toString()
   {
      // A count of 1 or less prints only the name, while a count of 3 prints "Shield(3)".
      if(getNumOf()>1)
      {
         StringBuilder builder = new StringBuilder();
         builder.append(getTrait());
         builder.append("(");
         builder.append(getNumOf());
         builder.append(")");
         return builder.toString();
      }
      else
         return getTrait();
   }
}
