package gub.plugins.game.sfb.expendable;

/**
* Special wrapper to allow display of drone type only.
*/
public class DroneTypeWrapper extends ExpendableTypeWrapper
{
   public DroneTypeWrapper(ExpendableTypeDef def) { super(def); }
   public DroneTypeWrapper() { super(); }
   public String toString()
   {
      if(def == null) return "";
      String str = def.toString();
      // Drops a leading "Type-" so only the drone type is shown; "Type-X" shows as "X".
      if(str.startsWith("Type-"))
         return str.substring("Type-".length());
      return str;
   }
}
