package gub.plugins.game.sfb.expendable;

/**
 * A body an expendable comes in (drone frame, plasma torpedo, ...) and the rack space it takes.
 */
public class ContainerType {
 String name;
 String description;
 /**
  * The rack space the container takes.
  */
 float size;

 public ContainerType(String name, String desc, float size) {
   this.name = name;
   description = desc;
   this.size = size;
 }

 public String getName() {
   return(name);
 }

 public String getDescription() {
   return(description);
 }

 public float getSize() {
   return(size);
 }

 /**
  * The frame combo box shows this text, e.g. "name - description".
  */
 public String toString() {
   return(name + " - " + description);
 }
}
