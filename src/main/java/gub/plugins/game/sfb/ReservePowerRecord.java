/*
 * Holds one reserve-power entry (impulse segment, amount, power left and description) and converts
 * it to and from a pipe-delimited string in that field order.
 */
package gub.plugins.game.sfb;

import java.util.StringTokenizer;

public class ReservePowerRecord
{
   private String
      impulseSegment;
   private double
      amount;
   private double
      powerLeft;
   private String
      description;


   public ReservePowerRecord( String str )
   {
      processString( str );
   }

   public String getImpulseSegment()
   {
      return impulseSegment;
   }

   public void setImpulseSegment( String impulseSegment )
   {
      this.impulseSegment = impulseSegment;
   }

   public double getAmount()
   {
      return amount;
   }

   public void setAmount( double amount )
   {
      this.amount = amount;
   }

   public double getPowerLeft()
   {
      return powerLeft;
   }

   public void setPowerLeft( double powerLeft )
   {
      this.powerLeft = powerLeft;
   }

   public String getDescription()
   {
      return description;
   }

   public void setDescription( String description )
   {
      this.description = description;
   }

   /**
    * Fields are filled in order from the tokens present. Missing trailing tokens leave their
    * fields unchanged, and a null string leaves every field untouched. StringTokenizer skips empty
    * tokens, so "3|||x" tries to parse x as the amount; that parse fails and is printed, and the
    * description stays unset.
    */
   public void processString( String str )
   {
      if( str == null )
      {
         return;
      }
      StringTokenizer
         token = new StringTokenizer( str, "|" );
      if( token.hasMoreTokens())
      {
         setImpulseSegment( token.nextToken());
      }
      if( token.hasMoreTokens())
      {
         try
         {
            setAmount( Double.valueOf( token.nextToken()));
         }
         catch( Throwable t )
         {
            t.printStackTrace();
         }
      }
      if( token.hasMoreTokens())
      {
         try
         {
            setPowerLeft( Double.valueOf( token.nextToken()));
         }
         catch( Throwable t )
         {
            t.printStackTrace();
         }
      }
      if( token.hasMoreTokens())
      {
         setDescription( token.nextToken());
      }
   }

   /**
    * Writes the four fields joined by pipes, so "a", 1.5, 4.0 and "fire" give "a|1.5|4.0|fire". A
    * null text field appears as the word null.
    */
   public String convertToString()
   {
      StringBuffer
         buf = new StringBuffer();
      buf.append( getImpulseSegment());
      buf.append( "|" );
      buf.append( getAmount());
      buf.append( "|" );
      buf.append( getPowerLeft());
      buf.append( "|" );
      buf.append( getDescription());
      return buf.toString();
   }
}
