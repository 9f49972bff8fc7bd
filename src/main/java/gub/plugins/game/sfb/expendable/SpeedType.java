package gub.plugins.game.sfb.expendable;

/**
 * A named speed an expendable can be bought with, e.g. "Medium" moving 12 hexes a turn.
 */
public class SpeedType {
 String name;
 int speed;

 public SpeedType(String name, int speed) {
   this.name = name;
   this.speed = speed;
 }

 public String getName() {
   return(name);
 }

 public int getSpeed() {
   return(speed);
 }

 /**
  * Shows the name with the speed after it, e.g. "Medium (12)".
  */
 public String toString() {
   return(name + " (" + speed + ")");
 }
}
