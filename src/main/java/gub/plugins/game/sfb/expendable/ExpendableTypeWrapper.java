package gub.plugins.game.sfb.expendable;

/**
 * Holds an expendable definition for display in tables and lists; an empty wrapper shows as an
 * empty cell.
 */
public class ExpendableTypeWrapper
{
   protected ExpendableTypeDef def;

   /**
    * def may be null here as well; it shows the same as a wrapper made with no def.
    */
   public ExpendableTypeWrapper(ExpendableTypeDef def) { this.def = def; }
   public ExpendableTypeWrapper() { }

   public ExpendableTypeDef getDef() { return def; }

   public String toString()
   {
      if(def == null) return "";
      return def.toString();
   }
}
