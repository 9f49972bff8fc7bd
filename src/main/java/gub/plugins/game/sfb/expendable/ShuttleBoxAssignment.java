package gub.plugins.game.sfb.expendable;

import java.io.Serializable;
import java.util.Vector;

/**
 * What one shuttle or fighter bay box of a ship holds. An empty bay has kind "". While the unit
 * of the bay is out on the board, its piece id is kept in unitId.
 */
public class ShuttleBoxAssignment implements Serializable
{
   /**
    * Part of the serialized form, so a change can stop earlier saved streams from being read.
    */
   static final long serialVersionUID = 4402318717022741315L;

   int boxNum;
   String boxType;   // "Shuttle" or "Fighter"
   String unitId;
   String kind;
   String mission;
   /**
    * null when the bay carries nothing.
    */
   Vector load;

   /**
    * boxNum counts the bays of one type from 1. Shuttle bays start with an admin shuttle, fighter
    * bays start empty.
    */
   public ShuttleBoxAssignment(int boxNum, String boxType)
   {
      this.boxNum = boxNum;
      this.boxType = boxType;
      // reset clears everything first, so the admin kind set after it stays.
      reset();
      if("Shuttle".equals(boxType))
         kind = "Admin";
   }

   public int getBoxNum() { return boxNum; }
   public String getBoxType() { return boxType; }

   public String getUnitId() { return unitId; }
   public void setUnitId(String id) { unitId = id; }

   public String getKind() { return kind; }
   public void setKind(String kind) { this.kind = kind; }

   public String getMission() { return mission; }
   public void setMission(String mission) { this.mission = mission; }

   /** The drones carried, e.g. by a scatter pack (ExpendableTypeDefs). */
   public Vector getLoad() { return load; }
   public void setLoad(Vector load) { this.load = load; }

   /**
    * Empties the bay: no unit out, no kind, no mission, no load.
    */
   public void reset()
   {
      unitId = null;
      kind = "";
      mission = "";
      load = null;
   }

   public String toString()
   {
      // For example, "Shuttle 1: Admin".
      return boxType + " " + boxNum + ": " + kind;
   }
}
